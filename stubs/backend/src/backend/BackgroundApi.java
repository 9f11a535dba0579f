// Backend stand-in for tests and the start: Background jobs: crash logs and client logs.
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Store.str;

final class BackgroundApi {

	private BackgroundApi() {
	}

	static void routes() {
		Api.ROUTES.put("outface/uploadLogFile.do", BackgroundApi::uploadLogFile);
		Api.ROUTES.put("restful/general/sendClientLog", BackgroundApi::sendClientLog);
	}

	/** {file: the stored log's URL} → {filePath}. */
	static JsonElement uploadLogFile(JsonObject req) {
		if (str(req, "file").isEmpty()) {
			throw new Api.Fail("没有日志文件");
		}
		JsonObject body = new JsonObject();
		body.addProperty("filePath", str(req, "file"));
		return body;
	}

	/** The client's report of a stored log, kept in "clientLogs". */
	static JsonElement sendClientLog(JsonObject req) {
		req.addProperty("createTime", Store.now());
		Store.list("clientLogs").add(req);
		return new JsonObject();
	}
}
