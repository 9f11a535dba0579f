// Backend stand-in for tests and the start: The Message tab: member basics, comments and likes received (issue 11).
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.str;

final class ChatApi {

	private ChatApi() {
	}

	static void routes() {
		Api.ROUTES.put("restful/member/memberBasic", ChatApi::memberBasic);
		// the owners' versions, registered before this class, win (putIfAbsent)
		Api.ROUTES.putIfAbsent("restful/file/upload", ChatApi::upload); // also in AccountApi
		Api.ROUTES.putIfAbsent("restful/member/memberDetail", ChatApi::memberDetail); // also in MeApi
		Api.ROUTES.putIfAbsent("restful/member/attentionList", ChatApi::attentionList); // also in MeApi
		Api.ROUTES.putIfAbsent("restful/train/coursePager", ChatApi::coursePager); // also in TrainApi
		Api.ROUTES.putIfAbsent("restful/member/attention", ChatApi::attention); // also in MeApi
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

	/** The page of records a request names (pageIndex from 1, pageSize) as a pager {datas, pageIndex, pageCount, dataCount, pageSize}. */
	static JsonObject page(JsonObject req, List<JsonObject> all) {
		int size = Math.max(1, Store.num(req, "pageSize") == 0 ? 10 : Store.num(req, "pageSize"));
		int index = Math.max(1, Store.num(req, "pageIndex"));
		JsonArray datas = new JsonArray();
		for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) {
			datas.add(all.get(i));
		}
		JsonObject p = new JsonObject();
		p.add("datas", datas);
		p.addProperty("pageIndex", index);
		p.addProperty("pageSize", size);
		p.addProperty("dataCount", all.size());
		p.addProperty("pageCount", (all.size() + size - 1) / size);
		return p;
	}

	/** {memberId, type 0 followed / 1 fans / 2 followed coaches, paging} → AttentionPager. Also in MeApi. */
	static JsonElement attentionList(JsonObject req) {
		String self = str(req, "memberId");
		int type = Store.num(req, "type");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject f : Store.where("follows", type == 1 ? "memberAttenId" : "memberId", self)) {
			String otherId = str(f, type == 1 ? "memberId" : "memberAttenId");
			JsonObject other = Store.member(otherId);
			if (other == null || type == 2 && Store.num(other, "userType") != 1) {
				continue;
			}
			JsonObject a = new JsonObject();
			a.addProperty("memberId", str(f, "memberId"));
			a.addProperty("memberAttenId", str(f, "memberAttenId"));
			a.addProperty("createTime", str(f, "createTime"));
			a.addProperty("nick", str(other, "nick"));
			a.addProperty("head", str(other, "head"));
			a.addProperty("solgan", str(other, "solgan"));
			a.addProperty("userType", Store.num(other, "userType"));
			a.addProperty("isEach", Store.follows(otherId, self) && Store.follows(self, otherId) ? 1 : 0);
			a.addProperty("isAttention", Store.follows(self, otherId) ? 1 : 0);
			rows.add(a);
		}
		return page(req, rows);
	}

	/** {type "3", coachId | type "1", courseType, paging} → the coach's or the machine's courses. Also in TrainApi. */
	static JsonElement coursePager(JsonObject req) {
		List<JsonObject> rows = "3".equals(str(req, "type"))
				? Store.where("courses", "memberCoachId", str(req, "coachId"))
				: Store.where("courses", "courseMachineId", str(req, "courseType"));
		return page(req, rows);
	}

	/** {memberId, memberAttenId, type 0 follow / 1 unfollow} → {taskResult}: the follow is made or dropped. Also in MeApi. */
	static JsonElement attention(JsonObject req) {
		String self = str(req, "memberId");
		String other = str(req, "memberAttenId");
		if (self.equals(other)) {
			throw new Api.Fail("不能关注自己");
		}
		boolean follow = Store.num(req, "type") == 0;
		if (follow && !Store.follows(self, other)) {
			JsonObject f = new JsonObject();
			f.addProperty("memberId", self);
			f.addProperty("memberAttenId", other);
			f.addProperty("createTime", Store.now());
			Store.list("follows").add(f);
		} else if (!follow) {
			Store.list("follows").asList().removeIf(e -> self.equals(str(e.getAsJsonObject(), "memberId"))
					&& other.equals(str(e.getAsJsonObject(), "memberAttenId")));
		}
		JsonObject body = new JsonObject();
		body.addProperty("taskResult", true);
		return body;
	}
}
