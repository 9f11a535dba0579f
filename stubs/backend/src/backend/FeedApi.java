// Backend stand-in for tests and the start: The Find tab and the social feed: banners, specials, posts, likes, comments, follows.
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
// Lists: circles (posts; record.imageList holds the pictures), comments and favours (generic over
// belongType / favourType: 0 a post, 1 a course), adverts (banners), specials (featured members),
// places (the address picker's nearby places).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Store.num;
import static backend.Store.page;
import static backend.Store.str;

final class FeedApi {

	private FeedApi() {
	}

	static void routes() {
		Api.ROUTES.put("restful/look/advertList2", FeedApi::advertList2);
		Api.ROUTES.put("restful/look/specialDetailPager", FeedApi::specialDetailPager);
		Api.ROUTES.put("restful/look/specialPager", FeedApi::specialPager);
		Api.ROUTES.put("v2/member/memberDetail", FeedApi::rootUserInfo);
		Api.ROUTES.put("restful/news/circlePager", FeedApi::circlePager);
		Api.ROUTES.put("restful/news/sendRecord", FeedApi::sendRecord);
		Api.ROUTES.put("v2/infor/releaseNews", FeedApi::releaseNews);
		Api.ROUTES.put("v2/infor/deleteCircle", FeedApi::deleteCircle);
		Api.ROUTES.put("restful/news/commentPager", FeedApi::commentPager);
		Api.ROUTES.put("restful/news/memberComment", FeedApi::memberComment);
		Api.ROUTES.put("v2/infor/deleteComment", FeedApi::deleteComment);
		Api.ROUTES.put("restful/member/memberFavour", FeedApi::memberFavour);
		Api.ROUTES.put("restful/member/cancelFavour", FeedApi::cancelFavour);
		Api.ROUTES.put("lbs/sn", FeedApi::places);
	}

	// ---- shared helpers ----

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("isSuccess", true);
		o.addProperty("taskResult", false);
		return o;
	}

	private static JsonObject memberOf(String memberId, String viewerId) {
		JsonObject m = Store.member(memberId);
		if (m == null) {
			throw new Api.Fail("用户不存在");
		}
		return Store.memberView(m, viewerId);
	}

	/** Records of a list, newest first (by createTime, then id). */
	private static List<JsonObject> newest(List<JsonObject> records, String idKey) {
		records.sort(Comparator.comparing((JsonObject o) -> str(o, "createTime"))
				.thenComparing(o -> Long.parseLong(str(o, idKey))).reversed());
		return records;
	}

	private static List<JsonObject> all(String list) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : Store.list(list)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private static boolean favoured(String memberId, int type, String value) {
		for (JsonObject f : Store.where("favours", "favourValue", value)) {
			if (num(f, "favourType") == type && memberId.equals(str(f, "memberId"))) {
				return true;
			}
		}
		return false;
	}

	private static int favourCount(int type, String value) {
		int n = 0;
		for (JsonObject f : Store.where("favours", "favourValue", value)) {
			n += num(f, "favourType") == type ? 1 : 0;
		}
		return n;
	}

	private static int commentCount(int type, String belongId) {
		int n = 0;
		for (JsonObject c : Store.where("comments", "belongId", belongId)) {
			n += num(c, "belongType") == type ? 1 : 0;
		}
		return n;
	}

	/** The entity CircleInfo of a post as the viewer sees it: counts, like state and author drawn from the lists. */
	static JsonObject circleView(JsonObject c, String viewerId) {
		JsonObject v = c.deepCopy();
		String id = str(c, "circleId");
		v.addProperty("commentCount", commentCount(0, id));
		v.addProperty("favourCount", favourCount(0, id));
		v.addProperty("isFavour", favoured(viewerId, 0, id) ? 1 : 0);
		v.add("member", memberOf(str(c, "memberId"), viewerId));
		if (!c.has("record")) {
			v.add("record", new JsonObject());
		}
		return v;
	}

	// ---- Find tab: banners and featured members ----

	/** {versionType} → the banners on sale (status 2), each with the object its advertType opens. */
	static JsonElement advertList2(JsonObject req) {
		JsonArray out = new JsonArray();
		for (JsonObject a : all("adverts")) {
			if (num(a, "status") != 2) {
				continue;
			}
			JsonObject v = a.deepCopy();
			switch (num(a, "advertType")) {
			case 1:
				v.add("course", linked("courses", "courseId", str(a, "courseId")));
				break;
			case 3:
				v.add("topic", linked("topics", "readId", str(a, "readId")));
				break;
			case 4:
				v.add("article", linked("articles", "readId", str(a, "readId")));
				break;
			case 5:
				v.add("member", memberOf(str(a, "memberId"), str(req, "memberId")));
				break;
			case 6:
				v.add("team", linked("teams", "teamId", str(a, "teamId")));
				break;
			case 7:
				v.add("exercise", linked("exercises", "uuid", str(a, "uuid")));
				break;
			default:
				break;
			}
			out.add(v);
		}
		return out;
	}

	/** The record of another area's list a banner points at, or just its id when that list lacks it. */
	private static JsonObject linked(String list, String key, String id) {
		JsonObject o = Store.find(list, key, id);
		if (o != null) {
			return o;
		}
		o = new JsonObject();
		o.addProperty(key, id);
		return o;
	}

	/** {memberId, specialType, pageIndex, pageSize} → CircleRecPager: featured members of that type with their latest public post. */
	static JsonElement specialDetailPager(JsonObject req) {
		String viewer = str(req, "memberId");
		List<JsonObject> recs = new ArrayList<>();
		for (JsonObject s : Store.where("specials", "specialType", str(req, "specialType"))) {
			JsonObject m = Store.member(str(s, "memberId"));
			if (m == null) {
				continue;
			}
			JsonObject rec = special(s, m, viewer);
			List<JsonObject> posts = publicPosts(str(m, "memberId"));
			if (!posts.isEmpty()) {
				rec.add("circle", circleView(posts.get(0), viewer));
			}
			recs.add(rec);
		}
		return page(recs, req);
	}

	/** {memberId, specialType, pageIndex, pageSize} → MemberSpecialPager: featured members of that type. */
	static JsonElement specialPager(JsonObject req) {
		List<JsonObject> recs = new ArrayList<>();
		for (JsonObject s : Store.where("specials", "specialType", str(req, "specialType"))) {
			JsonObject m = Store.member(str(s, "memberId"));
			if (m != null) {
				JsonObject rec = special(s, m, str(req, "memberId"));
				rec.addProperty("fansCount", Store.count("follows", "memberAttenId", str(m, "memberId")));
				recs.add(rec);
			}
		}
		return page(recs, req);
	}

	private static JsonObject special(JsonObject s, JsonObject m, String viewer) {
		JsonObject rec = new JsonObject();
		String id = str(m, "memberId");
		rec.addProperty("specialId", str(s, "specialId"));
		rec.addProperty("specialType", num(s, "specialType"));
		rec.addProperty("memberId", id);
		rec.addProperty("nick", str(m, "nick"));
		rec.addProperty("head", str(m, "head"));
		rec.addProperty("solgan", str(m, "solgan"));
		rec.addProperty("userType", num(m, "userType"));
		rec.addProperty("isAttention", Store.follows(viewer, id) ? 1 : 0);
		return rec;
	}

	// ---- member pages ----

	/** {memberId (viewer), viewId} → RootUserInfo: the member with counts, latest posts, courses, groups and photos. */
	static JsonElement rootUserInfo(JsonObject req) {
		String viewer = str(req, "memberId");
		String id = str(req, "viewId");
		JsonObject m = Store.member(id);
		if (m == null) {
			throw new Api.Fail("用户不存在");
		}
		JsonObject v = Store.memberView(m, viewer);
		v.addProperty("areaName1", str(m, "areaName1"));
		v.addProperty("areaName2", str(m, "areaName2"));
		JsonObject sm = Store.superMember(m, viewer);
		for (String k : new String[] {"memberAttention", "memberFans", "coachAttention", "isAttention"}) {
			v.add(k, sm.get(k));
		}
		JsonArray circles = new JsonArray();
		JsonArray images = new JsonArray();
		for (JsonObject c : posts(id, viewer)) {
			if (circles.size() < 3) {
				circles.add(circleView(c, viewer));
			}
			JsonObject record = c.getAsJsonObject("record");
			if (record != null && record.has("imageList")) {
				for (JsonElement img : record.getAsJsonArray("imageList")) {
					images.add(str(img.getAsJsonObject(), "imageUrl"));
				}
			}
		}
		JsonArray courses = new JsonArray();
		for (JsonObject c : Store.where("courses", "memberCoachId", id)) {
			courses.add(c);
		}
		JsonArray teams = new JsonArray();
		for (JsonElement e : Store.list("teams")) {
			JsonObject t = e.getAsJsonObject();
			String teamId = str(t, "teamId");
			boolean in = id.equals(str(t, "coachId"));
			for (JsonObject tm : Store.where("teamMembers", "teamId", teamId)) {
				in |= id.equals(str(tm, "memberId")) && (num(tm, "state") == 1 || num(tm, "state") == 2);
			}
			if (in && num(t, "state") == 1) {
				teams.add(t);
			}
		}
		v.add("circleList", circles);
		v.add("imageList", images);
		v.add("courseList", courses);
		v.add("teamList", teams);
		return v;
	}

	// ---- posts ----

	/**
	 * The posts of a member the viewer may see (all of them for the author, else the public ones),
	 * newest first; a group's post only where it is shown in the circle too (teamCircle 1).
	 */
	private static List<JsonObject> posts(String owner, String viewer) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : Store.where("circles", "memberId", owner)) {
			if ((owner.equals(viewer) || num(c, "isCircle") != 0) && (str(c, "teamId").isEmpty() || num(c, "teamCircle") == 1)) {
				out.add(c);
			}
		}
		return newest(out, "circleId");
	}

	private static List<JsonObject> publicPosts(String owner) {
		return posts(owner, "");
	}

	/**
	 * {memberId, type, pageIndex, pageSize, viewerId?, teamId?} → CirclePager. Type "0": the community
	 * circle (public posts outside groups, or a group's posts with teamId; none of a dissolved group);
	 * type "1": the posts of viewerId (the member whose page is shown; memberId itself when absent).
	 */
	static JsonElement circlePager(JsonObject req) {
		String viewer = str(req, "memberId");
		List<JsonObject> found;
		if ("1".equals(str(req, "type"))) {
			found = posts(str(req, "viewerId").isEmpty() ? viewer : str(req, "viewerId"), viewer);
		} else {
			found = new ArrayList<>();
			for (JsonObject c : all("circles")) {
				boolean shared = str(req, "teamId").isEmpty() && num(c, "teamCircle") == 1;
				JsonObject team = Store.find("teams", "teamId", str(c, "teamId"));
				if (num(c, "isCircle") != 0 && (shared || str(c, "teamId").equals(str(req, "teamId")))
						&& (team == null || num(team, "state") == 1)) {
					found.add(c);
				}
			}
			newest(found, "circleId");
		}
		List<JsonObject> views = new ArrayList<>();
		for (JsonObject c : found) {
			views.add(circleView(c, viewer));
		}
		return page(views, req);
	}

	/** {memberId, imgUrls, recordContent, recordType, isCircle, longitude?, latitude?, address?} → SendLog; the post heads the circle. */
	static JsonElement sendRecord(JsonObject req) {
		return post(req, "", str(req, "isCircle").isEmpty() ? 1 : num(req, "isCircle"));
	}

	/** {memberId, imgUrls, recordContent, recordType, teamCircle, teamId?, isCircle?, longitude?, latitude?, address?} → SendLog; with teamId the post goes into that group (teamCircle 1: shown in the circle too). */
	static JsonElement releaseNews(JsonObject req) {
		return post(req, str(req, "teamId"), str(req, "isCircle").isEmpty() ? 1 : num(req, "isCircle"));
	}

	private static JsonElement post(JsonObject req, String teamId, int isCircle) {
		String memberId = str(req, "memberId");
		if (Store.member(memberId) == null) {
			throw new Api.Fail("用户不存在");
		}
		String content = str(req, "recordContent");
		JsonArray urls = req.has("imgUrls") && req.get("imgUrls").isJsonArray() ? req.getAsJsonArray("imgUrls") : new JsonArray();
		if (content.isEmpty() && urls.isEmpty()) {
			throw new Api.Fail("内容不能为空");
		}
		String id = Store.newId("circles", "circleId", 801);
		String now = Store.now();
		JsonArray images = new JsonArray();
		for (JsonElement u : urls) {
			JsonObject img = new JsonObject();
			img.addProperty("imageUrl", u.getAsString());
			img.addProperty("imageType", images.isEmpty() ? 1 : 2);
			images.add(img);
		}
		JsonObject record = new JsonObject();
		record.addProperty("recordId", id);
		record.addProperty("memberId", memberId);
		record.addProperty("recordType", num(req, "recordType"));
		record.addProperty("recordContent", content);
		record.addProperty("isCircle", isCircle);
		record.addProperty("createTime", now);
		record.add("imageList", images);
		JsonObject c = new JsonObject();
		c.addProperty("circleId", id);
		c.addProperty("memberId", memberId);
		c.addProperty("circleType", images.isEmpty() ? 0 : 1);
		c.addProperty("isCircle", isCircle);
		c.addProperty("content", content);
		c.addProperty("createTime", now);
		c.addProperty("teamId", teamId);
		c.addProperty("teamCircle", num(req, "teamCircle"));
		for (String k : new String[] {"longitude", "latitude", "address"}) {
			c.addProperty(k, str(req, k));
			record.addProperty(k, str(req, k));
		}
		c.add("record", record);
		Store.list("circles").add(c);
		JsonObject log = new JsonObject();
		log.addProperty("taskResult", false);
		log.addProperty("tosubject", "");
		log.addProperty("toscore", "");
		log.addProperty("desc", "");
		return log;
	}

	/** {memberId, circleId} → the author's post is gone, with its comments and likes. */
	static JsonElement deleteCircle(JsonObject req) {
		JsonObject c = Store.find("circles", "circleId", str(req, "circleId"));
		if (c == null) {
			throw new Api.Fail("该动态已被删除");
		}
		if (!str(c, "memberId").equals(str(req, "memberId"))) {
			throw new Api.Fail("只能删除自己的动态");
		}
		Store.list("circles").remove(c);
		String id = str(c, "circleId");
		for (JsonObject o : Store.where("comments", "belongId", id)) {
			if (num(o, "belongType") == 0) {
				Store.list("comments").remove(o);
			}
		}
		for (JsonObject o : Store.where("favours", "favourValue", id)) {
			if (num(o, "favourType") == 0) {
				Store.list("favours").remove(o);
			}
		}
		return ok();
	}

	// ---- comments (belongType 0 a post, 1 a course) ----

	/** {belongType, belongId, pageIndex, pageSize} → MemberCommentPager, newest first; dataCount is the total. */
	static JsonElement commentPager(JsonObject req) {
		int type = num(req, "belongType");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject c : Store.where("comments", "belongId", str(req, "belongId"))) {
			if (num(c, "belongType") == type) {
				found.add(c);
			}
		}
		newest(found, "commentId");
		List<JsonObject> views = new ArrayList<>();
		for (JsonObject c : found) {
			JsonObject v = c.deepCopy();
			v.add("commentMember", memberOf(str(c, "memberCommentId"), ""));
			JsonObject belong = Store.member(str(c, "belongMemberId"));
			if (belong != null) {
				v.add("belongMember", Store.memberView(belong, ""));
			}
			v.add("replyList", new JsonArray());
			views.add(v);
		}
		return page(views, req);
	}

	/** {commentType 0/1, memberCommentId (author), belongMemberId, content, belongType, belongId, oneCommentId?} → a new comment or reply. */
	static JsonElement memberComment(JsonObject req) {
		String author = str(req, "memberCommentId");
		if (Store.member(author) == null) {
			throw new Api.Fail("用户不存在");
		}
		if (str(req, "content").trim().isEmpty()) {
			throw new Api.Fail("评论内容不能为空");
		}
		int type = num(req, "belongType");
		String belongId = str(req, "belongId");
		if (type == 0 && Store.find("circles", "circleId", belongId) == null) {
			throw new Api.Fail("该动态已被删除");
		}
		JsonObject c = new JsonObject();
		c.addProperty("commentId", Store.newId("comments", "commentId", 801));
		c.addProperty("memberCommentId", author);
		c.addProperty("belongMemberId", str(req, "belongMemberId"));
		c.addProperty("belongId", belongId);
		c.addProperty("belongType", type);
		c.addProperty("commentType", num(req, "commentType"));
		c.addProperty("oneCommentId", str(req, "oneCommentId"));
		c.addProperty("content", str(req, "content").trim());
		c.addProperty("createTime", Store.now());
		Store.list("comments").add(c);
		return ok();
	}

	/** {memberId, commentId} → the author's comment is gone, with the replies to it. */
	static JsonElement deleteComment(JsonObject req) {
		JsonObject c = Store.find("comments", "commentId", str(req, "commentId"));
		if (c == null) {
			throw new Api.Fail("该评论已被删除");
		}
		if (!str(c, "memberCommentId").equals(str(req, "memberId"))) {
			throw new Api.Fail("只能删除自己的评论");
		}
		Store.list("comments").remove(c);
		for (JsonObject r : Store.where("comments", "oneCommentId", str(c, "commentId"))) {
			Store.list("comments").remove(r);
		}
		return ok();
	}

	// ---- likes (favourType 0 a post, 1 a course) ----

	/** {memberId, favourValue, favourType} → the member likes it (once). */
	static JsonElement memberFavour(JsonObject req) {
		String memberId = str(req, "memberId");
		int type = num(req, "favourType");
		String value = str(req, "favourValue");
		if (Store.member(memberId) == null) {
			throw new Api.Fail("用户不存在");
		}
		if (favoured(memberId, type, value)) {
			throw new Api.Fail("已经赞过了");
		}
		JsonObject f = new JsonObject();
		f.addProperty("favourId", Store.newId("favours", "favourId", 801));
		f.addProperty("memberId", memberId);
		f.addProperty("favourType", type);
		f.addProperty("favourValue", value);
		f.addProperty("createTime", Store.now());
		Store.list("favours").add(f);
		return ok();
	}

	/** {memberId, favourValue, favourType} → the member's like is gone. */
	static JsonElement cancelFavour(JsonObject req) {
		String memberId = str(req, "memberId");
		int type = num(req, "favourType");
		for (JsonObject f : Store.where("favours", "favourValue", str(req, "favourValue"))) {
			if (num(f, "favourType") == type && memberId.equals(str(f, "memberId"))) {
				Store.list("favours").remove(f);
				return ok();
			}
		}
		throw new Api.Fail("还没有赞过");
	}

	// ---- places ----

	/** {longitude, latitude, addr?} → AddressPager {lbs}: the places matching addr, nearest first. */
	static JsonElement places(JsonObject req) {
		String addr = str(req, "addr");
		double lat = req.has("latitude") ? Double.parseDouble("0" + str(req, "latitude")) : 0;
		double lng = req.has("longitude") ? Double.parseDouble("0" + str(req, "longitude")) : 0;
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject p : all("places")) {
			if (addr.isEmpty() || str(p, "title").contains(addr) || str(p, "address").contains(addr)) {
				found.add(p);
			}
		}
		found.sort(Comparator.comparingDouble(p -> Math.hypot(p.get("lat").getAsDouble() - lat, p.get("lng").getAsDouble() - lng)));
		JsonArray lbs = new JsonArray();
		found.forEach(lbs::add);
		JsonObject out = new JsonObject();
		out.add("lbs", lbs);
		out.addProperty("count", lbs.size());
		out.addProperty("pageCount", 1);
		return out;
	}
}
