/*
 * Lets Volley send through OkHttp: performRequest copies the Volley request's URL, headers, body
 * and method onto an OkHttp request. It runs that request on a clone of the shared client and
 * wraps the reply as an Apache HttpResponse for Volley to parse.
 */
package com.galtenor.student.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Volley HttpStack that sends each request through OkHttp.
 */
public class OkHttpStack implements HttpStack {

	private final OkHttpClient client;

	public OkHttpStack(OkHttpClient client) {
		this.client = client;
	}

	@Override
	public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		// Timeouts are set on a clone so the shared client keeps its own settings for other calls.
		OkHttpClient call = client.clone();
		// One value from the Volley request covers connect, read and write timeouts; HttpUtil's
		// requests give 15000 ms.
		int timeout = request.getTimeoutMs();
		call.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
		call.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
		call.setWriteTimeout(timeout, TimeUnit.MILLISECONDS);

		com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder()
				.url(request.getUrl());
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			builder.addHeader(header.getKey(), header.getValue());
		}
		// addHeader keeps duplicates, so a name present in both maps is sent twice.
		for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
			builder.addHeader(header.getKey(), header.getValue());
		}
		byte[] body = request.getBody();
		RequestBody requestBody = body == null ? null
				: RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
		switch (request.getMethod()) {
		case Request.Method.GET:
		// A GET that carries a body goes out as POST.
		case Request.Method.DEPRECATED_GET_OR_POST:
			if (requestBody == null) {
				builder.get();
			} else {
				builder.post(requestBody);
			}
			break;
		case Request.Method.DELETE:
			builder.delete();
			break;
		case Request.Method.PUT:
			builder.put(requestBody);
			break;
		default:
			// POST and every other method go out as POST, with an empty body when there is none,
			// since OkHttp requires one for POST.
			builder.post(requestBody == null ? RequestBody.create(null, new byte[0]) : requestBody);
			break;
		}

		Response response = call.newCall(builder.build()).execute();
		BasicHttpResponse result = new BasicHttpResponse(new BasicStatusLine(
				new ProtocolVersion("HTTP", 1, 1), response.code(), response.message()));
		ResponseBody responseBody = response.body();
		ByteArrayEntity entity = new ByteArrayEntity(responseBody.bytes());
		MediaType type = responseBody.contentType();
		if (type != null) {
			entity.setContentType(type.toString());
		}
		result.setEntity(entity);
		// header(name) returns one value per name, so a repeated header keeps only its last value.
		for (String name : response.headers().names()) {
			result.addHeader(name, response.header(name));
		}
		return result;
	}
}
