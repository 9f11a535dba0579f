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
	}

	/** {memberId} → Member: the nick, head and userType shown on a chat and a conversation. */
	static JsonElement memberBasic(JsonObject req) {
		JsonObject m = Store.member(str(req, "memberId"));
		if (m == null) {
			throw new Api.Fail("用户不存在");
		}
		return Store.memberView(m, str(m, "memberId"));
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
}
