// Backend stand-in for tests and the start: the app's REST backend as an in-memory server on
// port 80 of the address the hosts file gives the app's hosts (and :443 when the build's keystore
// exists). It routes by the path after the first segment ("//" collapsed) to Api.ROUTES and wraps each answer in the TaskResult envelope.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

	private static final char[] PASSWORD = "changeit".toCharArray();
	private static HttpServer http;

	private BackendServer() {
	}

	/** Loads the state and starts listening; later calls do nothing. */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		reset();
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
		synchronized (Store.class) {
			Store.load();
		}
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
		byte[] media = tail.startsWith("media/") ? Store.media(tail.substring(6)) : null;
		if (media != null) { // a video file (data/media), as a file server sends it
			ex.sendResponseHeaders(200, media.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(media);
			}
			return;
		}
		JsonObject req = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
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
			} catch (RuntimeException e) {
				e.printStackTrace();
				status = 500;
				fail(out, "服务器错误: " + e);
			}
		}
		System.out.println("backend: " + ex.getRequestMethod() + " " + tail + " -> " + out.get("code").getAsString());
		byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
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
