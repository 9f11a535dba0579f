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
		Api.ROUTES.put("restful/news/memberCommentPager", ChatApi::memberCommentPager);
		// the owners' versions, registered before this class, win (putIfAbsent)
		Api.ROUTES.putIfAbsent("restful/file/upload", ChatApi::upload); // also in AccountApi
		Api.ROUTES.putIfAbsent("restful/member/memberDetail", ChatApi::memberDetail); // also in MeApi
		Api.ROUTES.putIfAbsent("restful/member/attentionList", ChatApi::attentionList); // also in MeApi
		Api.ROUTES.putIfAbsent("restful/train/coursePager", ChatApi::coursePager); // also in TrainApi
		Api.ROUTES.putIfAbsent("restful/member/attention", ChatApi::attention); // also in MeApi
		Api.ROUTES.putIfAbsent("restful/news/memberComment", ChatApi::memberComment); // also in FeedApi
		Api.ROUTES.putIfAbsent("restful/news/favourPager", ChatApi::favourPager); // also in FeedApi
		Api.ROUTES.putIfAbsent("restful/news/circlePager", ChatApi::circlePager); // also in FeedApi
		Api.ROUTES.putIfAbsent("restful/member/memberFavour", ChatApi::memberFavour); // also in FeedApi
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

	/** {memberId, apiType 0 comments on my posts and courses by others / 1 comments I wrote, paging} → CommentPager, newest first. */
	static JsonElement memberCommentPager(JsonObject req) {
		String self = str(req, "memberId");
		boolean mine = Store.num(req, "apiType") == 1;
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : Store.list("comments")) {
			JsonObject c = e.getAsJsonObject();
			boolean wrote = self.equals(str(c, "memberCommentId"));
			if (mine ? wrote : !wrote && self.equals(str(c, "belongMemberId"))) {
				rows.add(0, commentView(c, self));
			}
		}
		return page(req, rows);
	}

	/** A comment as CommentInfo: with its author, the member it answers and the post or course it is on. */
	static JsonObject commentView(JsonObject c, String viewer) {
		JsonObject v = c.deepCopy();
		v.add("commentMember", Store.memberView(Store.member(str(c, "memberCommentId")), viewer));
		JsonObject belong = Store.member(str(c, "belongMemberId"));
		v.add("belongMember", belong == null ? new JsonObject() : Store.memberView(belong, viewer));
		addBelonging(v, Store.num(c, "belongType"), str(c, "belongId"), viewer);
		return v;
	}

	/** Adds circle (type 0) or course (type 1) by id to a view. */
	static void addBelonging(JsonObject v, int type, String id, String viewer) {
		JsonObject circle = type == 0 ? Store.find("circles", "circleId", id) : null;
		JsonObject course = type == 1 ? Store.find("courses", "courseId", id) : null;
		if (circle != null) {
			v.add("circle", circleView(circle, viewer));
		}
		if (course != null) {
			v.add("course", course.deepCopy());
		}
	}

	/** A post as CircleInfo: its author, like and comment counts and whether the viewer liked it. */
	static JsonObject circleView(JsonObject c, String viewer) {
		JsonObject v = c.deepCopy();
		String id = str(c, "circleId");
		v.add("member", Store.memberView(Store.member(str(c, "memberId")), viewer));
		int favours = 0;
		boolean liked = false;
		for (JsonObject f : Store.where("favours", "favourValue", id)) {
			if (Store.num(f, "favourType") == 0) {
				favours++;
				liked |= viewer.equals(str(f, "memberId"));
			}
		}
		int comments = 0;
		for (JsonObject cm : Store.where("comments", "belongId", id)) {
			comments += Store.num(cm, "belongType") == 0 ? 1 : 0;
		}
		v.addProperty("favourCount", favours);
		v.addProperty("commentCount", comments);
		v.addProperty("isFavour", liked ? 1 : 0);
		return v;
	}

	/** {commentType 0/1, memberCommentId, belongMemberId, content, belongType, belongId, oneCommentId?} → {}: the comment is stored. Also in FeedApi. */
	static JsonElement memberComment(JsonObject req) {
		if (str(req, "content").trim().isEmpty()) {
			throw new Api.Fail("评论内容不能为空");
		}
		JsonObject c = new JsonObject();
		c.addProperty("commentId", Store.newId("comments", "commentId", 1101));
		for (String k : new String[] {"memberCommentId", "belongMemberId", "content", "belongId", "oneCommentId"}) {
			c.addProperty(k, str(req, k));
		}
		c.addProperty("commentType", Store.num(req, "commentType"));
		c.addProperty("belongType", Store.num(req, "belongType"));
		c.addProperty("createTime", Store.now());
		Store.list("comments").add(c);
		return new JsonObject();
	}

	/** {memberId, favourType, favourValue?, paging} → FavourPager: the likes of one thing, or without favourValue the likes others gave memberId's posts and courses. Also in FeedApi. */
	static JsonElement favourPager(JsonObject req) {
		String self = str(req, "memberId");
		String value = str(req, "favourValue");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : Store.list("favours")) {
			JsonObject f = e.getAsJsonObject();
			int type = Store.num(f, "favourType");
			boolean match;
			if (!value.isEmpty()) {
				match = value.equals(str(f, "favourValue")) && type == Store.num(req, "favourType");
			} else {
				JsonObject thing = type == 0 ? Store.find("circles", "circleId", str(f, "favourValue"))
						: Store.find("courses", "courseId", str(f, "favourValue"));
				String owner = str(thing, type == 0 ? "memberId" : "memberCoachId");
				match = self.equals(owner) && !self.equals(str(f, "memberId"));
			}
			if (match) {
				JsonObject v = f.deepCopy();
				v.add("member", Store.memberView(Store.member(str(f, "memberId")), self));
				addBelonging(v, type, str(f, "favourValue"), self);
				rows.add(0, v);
			}
		}
		return page(req, rows);
	}

	/** {memberId, type "0" all posts / else memberId's, paging} → CirclePager, newest first. Also in FeedApi. */
	static JsonElement circlePager(JsonObject req) {
		String self = str(req, "memberId");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : Store.list("circles")) {
			JsonObject c = e.getAsJsonObject();
			if ("0".equals(str(req, "type")) || self.equals(str(c, "memberId"))) {
				rows.add(0, circleView(c, self));
			}
		}
		return page(req, rows);
	}

	/** {memberId, favourValue, favourType 0 circle / 1 course} → {}: the like is stored. Also in FeedApi. */
	static JsonElement memberFavour(JsonObject req) {
		for (JsonObject f : Store.where("favours", "favourValue", str(req, "favourValue"))) {
			if (str(req, "memberId").equals(str(f, "memberId")) && Store.num(f, "favourType") == Store.num(req, "favourType")) {
				throw new Api.Fail("已经赞过了");
			}
		}
		JsonObject f = new JsonObject();
		f.addProperty("favourId", Store.newId("favours", "favourId", 1101));
		f.addProperty("favourType", Store.num(req, "favourType"));
		f.addProperty("favourValue", str(req, "favourValue"));
		f.addProperty("memberId", str(req, "memberId"));
		f.addProperty("createTime", Store.now());
		Store.list("favours").add(f);
		return new JsonObject();
	}
}
