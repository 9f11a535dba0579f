package com.galtenor.student.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.entity.Result;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.util.NetworkUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 网络请求: sends requests through MApplication.mRequestQueue (Volley over OkHttp), tagged with
 * String.valueOf(tag) so they can be cancelled, and parses the answer with Gson. The callback gets
 * start, then success with the parsed envelope (callers check isSuccess) or error with "01"
 * (timeout) or "02" (network or server failure), then end, all on the main thread.
 */
public class HttpUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String ERROR_TIMEOUT = "01";
	private static final String ERROR_NETWORK = "02";
	private static final Gson gson = new Gson();

	/** Posts params as a JSON body; the answer is a TaskResult of the given type. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void postTaskJson(final int tag, String url, JSONObject params, final Type type,
			final TaskIHttpCallBack cb) {
		byte[] body = params == null ? new byte[0] : params.toString().getBytes(UTF8);
		send(tag, Request.Method.POST, url, body, "application/json; charset=utf-8", type, new Answer() {
			public void start() {
				cb.start(tag);
			}

			public void success(Object result) {
				cb.success(tag, (TaskResult) result);
			}

			public void error(String desc) {
				cb.error(tag, desc);
			}

			public void end() {
				cb.end(tag);
			}
		});
	}

	/** GET; the answer is a Result of the given type. */
	public static <T> void getData(int tag, String url, Type type, IHttpCallBack<T> cb) {
		send(tag, Request.Method.GET, url, null, null, type, resultAnswer(tag, cb));
	}

	/** Posts params as form fields; the answer is a Result of the given type. */
	public static <T> void postMap(int tag, String url, Map<String, Object> params, Type type,
			IHttpCallBack<T> cb) {
		StringBuilder form = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		send(tag, Request.Method.POST, url, form.toString().getBytes(UTF8),
				"application/x-www-form-urlencoded; charset=utf-8", type, resultAnswer(tag, cb));
	}

	@SuppressWarnings("unchecked")
	private static <T> Answer resultAnswer(final int tag, final IHttpCallBack<T> cb) {
		return new Answer() {
			public void start() {
				cb.start(tag);
			}

			public void success(Object result) {
				cb.success(tag, (Result<T>) result);
			}

			public void error(String desc) {
				cb.error(tag, desc);
			}

			public void end() {
				cb.end(tag);
			}
		};
	}

	/** The callback, whatever envelope its success takes. */
	private interface Answer {
		void start();

		void success(Object result);

		void error(String desc);

		void end();
	}

	private static void send(int tag, int method, String url, final byte[] body, final String contentType,
			final Type type, final Answer answer) {
		answer.start();
		if (!NetworkUtil.checkNetwork(MApplication.mContext)) {
			answer.error(ERROR_NETWORK);
			answer.end();
			return;
		}
		Request<Object> request = new Request<Object>(method, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				answer.error(error instanceof TimeoutError ? ERROR_TIMEOUT : ERROR_NETWORK);
				answer.end();
			}
		}) {
			@Override
			public String getBodyContentType() {
				return contentType != null ? contentType : super.getBodyContentType();
			}

			@Override
			public byte[] getBody() {
				return body;
			}

			@Override
			protected Response<Object> parseNetworkResponse(NetworkResponse response) {
				try {
					Object result = gson.fromJson(new String(response.data, UTF8), type);
					if (result == null) {
						return Response.error(new VolleyError("empty answer"));
					}
					return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
				} catch (RuntimeException e) {
					return Response.error(new VolleyError(e));
				}
			}

			@Override
			protected void deliverResponse(Object result) {
				answer.success(result);
				answer.end();
			}
		};
		request.setTag(String.valueOf(tag));
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		MApplication.mRequestQueue.add(request);
	}
}
