// Backend stand-in for tests and the start: The Message tab: member basics, comments and likes received (issue 11).
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Store.str;

final class ChatApi {

	private ChatApi() {
	}

	static void routes() {
		Api.ROUTES.put("restful/member/memberBasic", ChatApi::memberBasic);
		// the owners' versions, registered before this class, win (putIfAbsent)
		Api.ROUTES.putIfAbsent("restful/file/upload", ChatApi::upload); // also in AccountApi
		Api.ROUTES.putIfAbsent("restful/member/memberDetail", ChatApi::memberDetail); // also in MeApi
	}

	/** {memberId} → Member: the nick, head and userType shown on a chat and a conversation. */
	static JsonElement memberBasic(JsonObject req) {
		JsonObject m = Store.member(str(req, "memberId"));
		if (m == null) {
			throw new Api.Fail("用户不存在");
		}
		return Store.memberView(m, str(m, "memberId"));
	}

	/** Multipart {data, file} → [url]: a new file record; its URL is where the upload is kept. Also in AccountApi. */
	static JsonElement upload(JsonObject req) {
		String id = Store.newId("files", "fileId", 1101);
		JsonObject f = new JsonObject();
		f.addProperty("fileId", id);
		f.addProperty("url", "http://www.fitapp.example/files/" + id);
		f.addProperty("createTime", Store.now());
		Store.list("files").add(f);
		JsonArray body = new JsonArray();
		body.add(str(f, "url"));
		return body;
	}

	/** {memberId, otherId} → SuperMember of otherId as memberId sees it. Also in MeApi. */
	static JsonElement memberDetail(JsonObject req) {
		String other = str(req, "otherId").isEmpty() ? str(req, "memberId") : str(req, "otherId");
		JsonObject m = Store.member(other);
		if (m == null) {
			throw new Api.Fail("用户不存在");
		}
		return Store.superMember(m, str(req, "memberId"));
	}
}
