// Backend stand-in for tests and the start: The Message tab: member basics, comments and likes received.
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
		return Store.page(all, req);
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
			v.add("circle", FeedApi.circleView(circle, viewer));
		}
		if (course != null) {
			v.add("course", course.deepCopy());
		}
	}
}
