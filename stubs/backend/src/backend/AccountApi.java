// Backend stand-in for tests and the start: Account jobs: register, reset and change the password, feedback, the login task.
// Also the shared upload (restful/file/upload: BackendServer keeps the multipart's file in the
// "files" list and serves it back) and the member update (restful/member/manageMember).
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.Map;

import static backend.Store.str;

final class AccountApi {

	private static final SecureRandom RANDOM = new SecureRandom();

	private AccountApi() {
	}

	static void routes() {
		Api.ROUTES.put("restful/login/sendCode", req -> sendCode(req, "register"));
		Api.ROUTES.put("restful/login/validCode", req -> validCode(req, "register", "validCode"));
		Api.ROUTES.put("restful/login/register2Simplify", AccountApi::register2Simplify);
		Api.ROUTES.put("restful/login/register", AccountApi::register);
		Api.ROUTES.put("restful/login/resetCode", req -> sendCode(req, "reset"));
		Api.ROUTES.put("restful/login/validResetCode", req -> validCode(req, "reset", "validResetCode"));
		Api.ROUTES.put("restful/login/resetPassword", AccountApi::resetPassword);
		Api.ROUTES.put("restful/member/updatePassword", AccountApi::updatePassword);
		Api.ROUTES.put("restful/file/upload", AccountApi::upload);
		Api.ROUTES.put("task/loginTask", AccountApi::loginTask);
		Api.ROUTES.put("restful/common/feedback", AccountApi::feedback);
	}

	/** {mobile} → {}: "sends" a new code (kept in codes); a register code needs a new mobile, a reset code a member's. */
	static JsonElement sendCode(JsonObject req, String type) {
		String mobile = str(req, "mobile");
		if (!mobile.matches("1\\d{10}")) {
			throw new Api.Fail("请输入正确的手机号码");
		}
		boolean member = Store.find("members", "mobile", mobile) != null;
		if ("register".equals(type) && member) {
			throw new Api.Fail("该手机号已注册");
		}
		if ("reset".equals(type) && !member) {
			throw new Api.Fail("该手机号未注册");
		}
		JsonObject code = new JsonObject();
		code.addProperty("codeId", Store.newId("codes", "codeId", 501));
		code.addProperty("mobile", mobile);
		code.addProperty("type", type);
		code.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
		code.addProperty("state", "sent");
		code.addProperty("createTime", Store.now());
		Store.list("codes").add(code);
		return new JsonObject();
	}

	/** The latest code of that type sent to the mobile. */
	private static JsonObject latestCode(String mobile, String type) {
		JsonObject last = null;
		for (JsonObject c : Store.where("codes", "mobile", mobile)) {
			if (type.equals(str(c, "type"))) {
				last = c;
			}
		}
		return last;
	}

	/** The latest code, which must equal the one given and not be used yet. */
	private static JsonObject checkCode(String mobile, String type, String given) {
		JsonObject c = latestCode(mobile, type);
		if (c == null || given.isEmpty() || !given.equals(str(c, "code")) || "used".equals(str(c, "state"))) {
			throw new Api.Fail("验证码错误");
		}
		return c;
	}

	/** {mobile, key: code} → {}; the code is marked valid for the next step. */
	static JsonElement validCode(JsonObject req, String type, String key) {
		checkCode(str(req, "mobile"), type, str(req, key)).addProperty("state", "valid");
		return new JsonObject();
	}

	private static JsonObject newMember(String mobile, String password) {
		if (Store.find("members", "mobile", mobile) != null) {
			throw new Api.Fail("该手机号已注册");
		}
		if (password.length() < 6) {
			throw new Api.Fail("密码不能少于6位");
		}
		String id = Store.newId("members", "memberId", 10001);
		JsonObject m = new JsonObject();
		m.addProperty("memberId", id);
		m.addProperty("mobile", mobile);
		m.addProperty("password", password);
		m.addProperty("nick", "");
		m.addProperty("sex", 0);
		m.addProperty("userType", 0);
		m.addProperty("jobType", 0);
		m.addProperty("modelType", 1);
		m.addProperty("createTime", Store.now());
		m.addProperty("rongToken", id); // the IM stand-in takes the token as the user id
		Store.list("members").add(m);
		return m;
	}

	/** {mobile, password, validCode} → Member of the new member. */
	static JsonElement register2Simplify(JsonObject req) {
		String mobile = str(req, "mobile");
		JsonObject code = checkCode(mobile, "register", str(req, "validCode"));
		JsonObject m = newMember(mobile, str(req, "password"));
		code.addProperty("state", "used");
		return Store.memberView(m, str(m, "memberId"));
	}

	/** Older chain: {mobile, password, nick, sex, userType, head} after validCode accepted the mobile's code → Member. */
	static JsonElement register(JsonObject req) {
		String mobile = str(req, "mobile");
		JsonObject code = latestCode(mobile, "register");
		if (code == null || !"valid".equals(str(code, "state"))) {
			throw new Api.Fail("请先验证手机号");
		}
		JsonObject m = newMember(mobile, str(req, "password"));
		for (String k : new String[] {"nick", "sex", "userType", "head"}) {
			if (req.has(k)) {
				m.add(k, req.get(k));
			}
		}
		code.addProperty("state", "used");
		return Store.memberView(m, str(m, "memberId"));
	}

	/** {mobile, password} after validResetCode accepted the mobile's code → {}: the new password replaces the old. */
	static JsonElement resetPassword(JsonObject req) {
		String mobile = str(req, "mobile");
		JsonObject code = latestCode(mobile, "reset");
		JsonObject m = Store.find("members", "mobile", mobile);
		if (m == null || code == null || !"valid".equals(str(code, "state"))) {
			throw new Api.Fail("请先验证手机号");
		}
		if (str(req, "password").length() < 6) {
			throw new Api.Fail("密码不能少于6位");
		}
		m.addProperty("password", str(req, "password"));
		code.addProperty("state", "used");
		return new JsonObject();
	}

	/** {memberId, oldPsd, newPsd, confirmPsd} → {isSuccess}. */
	static JsonElement updatePassword(JsonObject req) {
		JsonObject m = Store.member(str(req, "memberId"));
		if (m == null) {
			throw new Api.Fail("用户不存在");
		}
		if (!str(m, "password").equals(str(req, "oldPsd"))) {
			throw new Api.Fail("原密码错误");
		}
		if (!str(req, "newPsd").equals(str(req, "confirmPsd"))) {
			throw new Api.Fail("两次输入的密码不一致");
		}
		m.addProperty("password", str(req, "newPsd"));
		JsonObject body = new JsonObject();
		body.addProperty("isSuccess", true);
		return body;
	}

	/** {umid, tlclass, tltype} → {}: the login task is recorded. */
	static JsonElement loginTask(JsonObject req) {
		if (Store.member(str(req, "umid")) == null) {
			throw new Api.Fail("用户不存在");
		}
		JsonObject t = new JsonObject();
		t.addProperty("umid", str(req, "umid"));
		t.addProperty("tlclass", str(req, "tlclass"));
		t.addProperty("tltype", str(req, "tltype"));
		t.addProperty("createTime", Store.now());
		Store.list("loginTasks").add(t);
		return new JsonObject();
	}

	/** {memberId, content} → {}: the feedback is stored. */
	static JsonElement feedback(JsonObject req) {
		if (str(req, "content").trim().isEmpty()) {
			throw new Api.Fail("提交内容不能为空");
		}
		JsonObject f = new JsonObject();
		f.addProperty("feedbackId", Store.newId("feedbacks", "feedbackId", 501));
		f.addProperty("memberId", str(req, "memberId"));
		f.addProperty("content", str(req, "content"));
		f.addProperty("createTime", Store.now());
		Store.list("feedbacks").add(f);
		return new JsonObject();
	}

	/** Multipart {data: JSON text {memberId, fileType, moduleType}, file: the stored file's URL} → [its URL]. */
	static JsonElement upload(JsonObject req) {
		// a request without its file part names none (a seeded file without a url is no match)
		JsonObject f = str(req, "file").isEmpty() ? null : Store.find("files", "url", str(req, "file"));
		if (f == null) {
			throw new Api.Fail("没有上传文件");
		}
		JsonObject data;
		try {
			data = JsonParser.parseString(str(req, "data")).getAsJsonObject();
		} catch (RuntimeException e) {
			data = new JsonObject();
		}
		f.addProperty("memberId", str(data, "memberId"));
		f.addProperty("fileType", str(data, "fileType"));
		f.addProperty("moduleType", str(data, "moduleType"));
		f.addProperty("createTime", Store.now());
		JsonArray body = new JsonArray();
		body.add(str(f, "url"));
		return body;
	}
}
