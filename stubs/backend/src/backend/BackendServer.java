// Backend stand-in for tests and the start: the app's REST backend as an in-memory server on
// port 80 of the address the hosts file gives the app's hosts (and :443 when the build's keystore
// exists). It routes by the path after the first segment ("//" collapsed) to Api.ROUTES and wraps
// each answer in the TaskResult envelope (the log upload's ".do" its own); it serves stored files.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

	private static final char[] PASSWORD = "changeit".toCharArray();
	private static HttpServer http;
	/** The paths asked for over plain http since the last reset. */
	private static final Set<String> CLEARTEXT = ConcurrentHashMap.newKeySet();

	private BackendServer() {
	}

	/** Loads the state and starts listening; later calls do nothing. */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		reset();
		// An answer goes out as headers then body: without TCP_NODELAY a kept-alive connection holds
		// the body until the app's delayed ACK (up to 40 ms), so an earlier request's answer could
		// arrive after a later one's. A real server sends at once.
		System.setProperty("sun.net.httpserver.nodelay", "true");
		try {
			InetAddress host = InetAddress.getByName("api.app.example"); // where the hosts file points the app
			HttpServer server = HttpServer.create(new InetSocketAddress(host, 80), 0);
			server.createContext("/", BackendServer::serve);
			server.start();
			http = server;
			File keystore = new File(System.getProperty("backend.keystore", "target/backend.jks"));
			if (!keystore.isFile()) {
				System.out.println("backend: no keystore at " + keystore + ", https (443) not served");
				return;
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(KeyStore.getInstance(keystore, PASSWORD), PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", BackendServer::serve);
			https.start();
		} catch (Exception e) {
			throw new IllegalStateException("backend: cannot start", e);
		}
	}

	/** Puts the state back to the data file's. */
	public static synchronized void reset() {
		CLEARTEXT.clear();
		synchronized (Store.class) {
			Store.load();
		}
	}

	/** Whether the path (as the routes name it) was asked for over plain http, for a test of what goes out in the clear. */
	public static boolean sentInClear(String path) {
		return CLEARTEXT.contains(path);
	}

	/** The named list of the state as JSON text, for a test that reads what the app never shows (a sent code). */
	public static String list(String name) {
		synchronized (Store.class) {
			return Store.list(name).toString();
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		String[] parts = path.split("/", 3);
		String tail = parts.length > 2 ? parts[2].replaceAll("/$", "") : "";
		if (!(ex instanceof HttpsExchange)) {
			CLEARTEXT.add(tail);
		}
		byte[] file;
		synchronized (Store.class) {
			file = tail.startsWith("media/") ? Store.media(tail.substring(6)) : Store.file(tail);
		}
		if (file != null) { // a stored file (an upload, a coach's voice note, a video) is served as it is
			System.out.println("backend: " + ex.getRequestMethod() + " " + tail + " -> file");
			String fileType = java.net.URLConnection.guessContentTypeFromName(tail); // a picture's download checks its type
			if (fileType != null) {
				ex.getResponseHeaders().set("Content-Type", fileType);
			}
			ex.sendResponseHeaders(200, file.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(file);
			}
			return;
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] raw = ex.getRequestBody().readAllBytes();
		JsonObject req = type.startsWith("multipart/form-data") ? multipart(type, raw)
				: parse(new String(raw, StandardCharsets.UTF_8));
		JsonObject out = new JsonObject();
		int status = 200;
		Api.Handler handler = Api.ROUTES.get(tail);
		if (handler == null) {
			status = 404;
			fail(out, "no such endpoint: " + tail);
		} else {
			try {
				JsonElement body;
				synchronized (Store.class) {
					body = handler.handle(req);
				}
				out.addProperty("code", "0");
				out.addProperty("desc", "操作成功");
				out.add("body", body);
			} catch (Api.Fail f) {
				fail(out, f.getMessage());
				if (f.body != null) {
					out.add("body", f.body);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				status = 500;
				fail(out, "服务器错误: " + e);
			}
		}
		System.out.println("backend: " + ex.getRequestMethod() + " " + tail + " -> " + out.get("code").getAsString());
		if (tail.endsWith(".do")) { // {result: 200, data}
			out.addProperty("result", out.get("code").getAsString().equals("0") ? "200" : "500");
			out.add("data", out.get("body"));
		}
		byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/**
	 * A multipart form as a request object: each text part by its name, each file part stored in
	 * the "files" list and given by name as its id.
	 */
	private static JsonObject multipart(String type, byte[] raw) {
		JsonObject req = new JsonObject();
		String body = new String(raw, StandardCharsets.ISO_8859_1);
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String name = head.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
			byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=\"")) {
				synchronized (Store.class) {
					req.addProperty(name, Store.addFile(head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), content));
				}
			} else {
				req.addProperty(name, new String(content, StandardCharsets.UTF_8));
			}
		}
		return req;
	}

	private static void fail(JsonObject out, String desc) {
		out.addProperty("code", "1");
		out.addProperty("desc", desc);
	}

	/** The request body as a JSON object; an empty, null or non-object body gives {}. */
	private static JsonObject parse(String text) {
		try {
			JsonElement e = JsonParser.parseString(text);
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}
}
