// Backend stand-in for tests and the start: the endpoints, one handler per path tail
// (backend-endpoints.md). A handler gets the request JSON and returns the envelope's body, or
// throws Fail for code "1" with its desc. BackendServer calls them under the Store lock.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static backend.Store.str;

final class Api {

	interface Handler {
		JsonElement handle(JsonObject req);
	}

	/** A failure answer: code "1", desc the message, and a body when one is given. */
	static final class Fail extends RuntimeException {
		final JsonElement body;

		Fail(String desc) {
			this(desc, null);
		}

		Fail(String desc, JsonElement body) {
			super(desc);
			this.body = body;
		}
	}

	static final Map<String, Handler> ROUTES = new HashMap<>();

	static {
		// login
		ROUTES.put("restful/login/memberLogin", Api::memberLogin);
		ROUTES.put("restful/login/memberLogin2Simplify", Api::memberLogin);
		ROUTES.put("restful/login/thirdLogin", Api::thirdLogin);
		AccountApi.routes();
		MeApi.routes();
		TrainApi.routes();
		FeedApi.routes();
		GroupApi.routes();
		CoachApi.routes();
		ChatApi.routes();
		ArticleApi.routes();
		BackgroundApi.routes();
	}

	private Api() {
	}

	/** {mobile, password} → SuperMember of the member with that mobile and password. */
	static JsonElement memberLogin(JsonObject req) {
		String mobile = str(req, "mobile");
		JsonObject m = mobile.isEmpty() ? null : Store.find("members", "mobile", mobile);
		if (m == null || !str(m, "password").equals(str(req, "password"))) {
			throw new Fail("手机号或密码错误");
		}
		m.addProperty("lastLoginTime", Store.now());
		return Store.superMember(m, str(m, "memberId"));
	}

	/** {account, loginType, nick?, sex?, head?} → SuperMember of the member bound to that account, made on first use. */
	static JsonElement thirdLogin(JsonObject req) {
		String account = str(req, "account");
		String type = str(req, "loginType");
		if (account.isEmpty()) {
			throw new Fail("第三方账号不能为空");
		}
		JsonObject m = null;
		for (JsonObject o : Store.where("members", "account", account)) {
			if (type.equals(str(o, "loginType"))) {
				m = o;
			}
		}
		if (m == null) {
			String id = Store.newId("members", "memberId", 10001);
			String sex = str(req, "sex");
			m = new JsonObject();
			m.addProperty("memberId", id);
			m.addProperty("loginType", type);
			m.addProperty("account", account);
			m.addProperty("nick", str(req, "nick").isEmpty() ? "用户" + id : str(req, "nick"));
			m.addProperty("head", str(req, "head"));
			m.addProperty("sex", sex.isEmpty() ? 0 : "1".equals(sex) || "男".equals(sex) ? 1 : 2);
			m.addProperty("userType", 0);
			m.addProperty("modelType", 1);
			m.addProperty("createTime", Store.now());
			m.addProperty("rongToken", id); // the IM stand-in takes the token as the user id
			Store.list("members").add(m);
		}
		m.addProperty("lastLoginTime", Store.now());
		return Store.superMember(m, str(m, "memberId"));
	}
}
