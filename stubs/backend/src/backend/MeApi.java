// Backend stand-in for tests and the start: The Me tab: my page, profile, follow lists, favourites, tasks and points, photos.
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
// State: members and follows (shared), collects (favourites), areas, tasks (task definitions: toid,
// pid = parent toid or 0, leaf 1 for a task one does, daily 1 when it counts per day) and taskLogs
// (a member's done tasks: tuid, umid, toid, day, claimed).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static backend.Store.num;
import static backend.Store.str;

final class MeApi {

	/** Fields of the member that manageMember may change. */
	private static final String[] EDITABLE = {"head", "nick", "sex", "birthday", "areaId1", "areaName1", "areaId2",
			"areaName2", "solgan", "height", "weight", "figure", "bmi", "isPro"};

	private MeApi() {
	}

	static void routes() {
		Api.ROUTES.put("restful/member/memberDetail", MeApi::memberDetail);
		Api.ROUTES.put("restful/member/manageMember", MeApi::manageMember);
		Api.ROUTES.put("restful/member/targetList", req -> Store.list("targets").deepCopy());
		Api.ROUTES.put("restful/member/attentionList", MeApi::attentionList);
		Api.ROUTES.put("restful/member/attention", MeApi::attention);
		Api.ROUTES.put("restful/member/collectList", MeApi::collectList);
		Api.ROUTES.put("restful/member/addCollect", MeApi::addCollect);
		Api.ROUTES.put("restful/member/cancelCollect", MeApi::cancelCollect);
		Api.ROUTES.put("restful/member/memberImagePager", MeApi::memberImagePager);
		Api.ROUTES.put("restful/common/areaList", MeApi::areaList);
		Api.ROUTES.put("tasks/home", MeApi::taskHome);
		Api.ROUTES.put("tasks/gtask", MeApi::gtask);
		Api.ROUTES.put("tasks/getscore", MeApi::getscore);
		Api.ROUTES.put("tasks/finish", MeApi::finish);
		Api.ROUTES.put("ztask/onday", MeApi::onday);
	}

	private static JsonObject member(String memberId) {
		JsonObject m = Store.member(memberId);
		if (m == null) {
			throw new Api.Fail("用户不存在");
		}
		return m;
	}

	/** A page of the records: {datas, pageIndex, pageSize, pageCount, dataCount, startRow, endRow}. */
	static JsonObject pager(JsonObject req, List<JsonElement> all) {
		return Store.page(all, req);
	}

	/** {memberId (viewer), otherId (viewed; self when missing)} → SuperMember. */
	static JsonElement memberDetail(JsonObject req) {
		String viewer = str(req, "memberId");
		String other = str(req, "otherId").isEmpty() ? viewer : str(req, "otherId");
		return Store.superMember(member(other), viewer);
	}

	/** {memberId, any of EDITABLE, target "1,3"} → the SuperMember after the change. */
	static JsonElement manageMember(JsonObject req) {
		JsonObject m = member(str(req, "memberId"));
		for (String k : EDITABLE) {
			if (req.has(k) && !req.get(k).isJsonNull()) {
				m.add(k, req.get(k));
			}
		}
		if (req.has("target")) {
			m.addProperty("target", "[" + str(req, "target").replaceAll("[\\[\\]\\s]", "") + "]");
		}
		return Store.superMember(m, str(m, "memberId"));
	}

	/**
	 * {memberId, type: 0 whom I follow (also when missing) | 1 my fans | 2 coaches I follow} → AttentionPager.
	 * Each row is the follow record (memberId follows memberAttenId) with the other member's nick,
	 * head, solgan and userType; attentionType is that userType too (the lists open the coach page
	 * for 1 and 2); isAttention: I follow the other; isEach: both follow each other.
	 */
	static JsonElement attentionList(JsonObject req) {
		String self = str(req, "memberId");
		int type = num(req, "type");
		List<JsonElement> rows = new ArrayList<>();
		for (JsonObject f : Store.where("follows", type == 1 ? "memberAttenId" : "memberId", self)) {
			String otherId = str(f, type == 1 ? "memberId" : "memberAttenId");
			JsonObject other = Store.member(otherId);
			if (other == null || type == 2 && num(other, "userType") != 1 && num(other, "userType") != 2) {
				continue;
			}
			JsonObject a = new JsonObject();
			a.addProperty("memberId", str(f, "memberId"));
			a.addProperty("memberAttenId", str(f, "memberAttenId"));
			a.addProperty("createTime", str(f, "createTime"));
			a.addProperty("nick", str(other, "nick"));
			a.addProperty("head", str(other, "head"));
			a.addProperty("solgan", str(other, "solgan"));
			a.addProperty("userType", num(other, "userType"));
			a.addProperty("attentionType", num(other, "userType"));
			a.addProperty("isAttention", Store.follows(self, otherId) ? 1 : 0);
			a.addProperty("isEach", Store.follows(self, otherId) && Store.follows(otherId, self) ? 1 : 0);
			a.addProperty("isSpecial", 0);
			rows.add(a);
		}
		return pager(req, rows);
	}

	/** {memberId, memberAttenId, type 0 follow / 1 unfollow} → {taskResult: false}. */
	static JsonElement attention(JsonObject req) {
		String self = str(req, "memberId");
		String other = str(req, "memberAttenId");
		if (self.equals(other)) {
			throw new Api.Fail("不能关注自己");
		}
		member(self);
		member(other);
		JsonArray follows = Store.list("follows");
		for (int i = follows.size() - 1; i >= 0; i--) {
			JsonObject f = follows.get(i).getAsJsonObject();
			if (self.equals(str(f, "memberId")) && other.equals(str(f, "memberAttenId"))) {
				follows.remove(i);
			}
		}
		if (num(req, "type") == 0) {
			JsonObject f = new JsonObject();
			f.addProperty("memberId", self);
			f.addProperty("memberAttenId", other);
			f.addProperty("createTime", Store.now());
			follows.add(f);
		}
		JsonObject body = new JsonObject();
		body.addProperty("taskResult", false);
		return body;
	}

	private static JsonObject findCollect(JsonObject req) {
		for (JsonObject c : Store.where("collects", "memberId", str(req, "memberId"))) {
			if (str(c, "collectType").equals(str(req, "type")) && str(c, "collectValue").equals(str(req, "collectValue"))) {
				return c;
			}
		}
		return null;
	}

	/** {memberId, type (1 course, 4 topic, 5 article), collectValue, belongId} → {isSuccess: true}; a second time code 1 with a body. */
	static JsonElement addCollect(JsonObject req) {
		member(str(req, "memberId"));
		if (findCollect(req) != null) {
			throw new Api.Fail("已经收藏过了", new JsonObject());
		}
		JsonObject c = new JsonObject();
		c.addProperty("collectId", Store.newId("collects", "collectId", 601));
		c.addProperty("memberId", str(req, "memberId"));
		c.addProperty("collectType", num(req, "type"));
		c.addProperty("collectValue", str(req, "collectValue"));
		c.addProperty("belongId", str(req, "belongId"));
		c.addProperty("createTime", Store.now());
		Store.list("collects").add(c);
		JsonObject body = new JsonObject();
		body.addProperty("isSuccess", true);
		return body;
	}

	/** {memberId, type, collectValue} → {isSuccess: true}; the favourite is gone. */
	static JsonElement cancelCollect(JsonObject req) {
		JsonObject c = findCollect(req);
		if (c == null) {
			throw new Api.Fail("收藏不存在");
		}
		Store.list("collects").remove(c);
		JsonObject body = new JsonObject();
		body.addProperty("isSuccess", true);
		return body;
	}

	/**
	 * {memberId} → CollectPager, newest first: course (from courses; a course no longer there
	 * comes as deleted, status 3) or article/topic (from articles, topics).
	 */
	static JsonElement collectList(JsonObject req) {
		List<JsonElement> rows = new ArrayList<>();
		for (JsonObject c : Store.where("collects", "memberId", str(req, "memberId"))) {
			JsonObject row = c.deepCopy();
			String value = str(c, "collectValue");
			if (num(c, "collectType") == 1) {
				JsonObject course = Store.find("courses", "courseId", value);
				if (course == null) {
					course = new JsonObject();
					course.addProperty("courseId", value);
					course.addProperty("status", 3);
				}
				row.add("course", course.deepCopy());
			} else {
				JsonObject article = Store.find(num(c, "collectType") == 4 ? "topics" : "articles", "readId", value);
				if (article != null) {
					row.add("article", article.deepCopy());
				}
			}
			rows.add(0, row);
		}
		return pager(req, rows);
	}

	/** {memberId, pageIndex, pageSize} → SuperImagePager: the images of the member's posts. */
	static JsonElement memberImagePager(JsonObject req) {
		List<JsonElement> images = new ArrayList<>();
		for (JsonObject c : Store.where("circles", "memberId", str(req, "memberId"))) {
			JsonObject record = c.getAsJsonObject("record");
			if (record == null || !record.has("imageList")) {
				continue;
			}
			for (JsonElement e : record.getAsJsonArray("imageList")) {
				JsonObject image = new JsonObject();
				image.addProperty("recordId", str(c, "circleId"));
				image.addProperty("memberId", str(c, "memberId"));
				image.addProperty("imageUrl", str(e.getAsJsonObject(), "imageUrl"));
				image.addProperty("imageType", num(e.getAsJsonObject(), "imageType"));
				image.addProperty("createTime", str(c, "createTime"));
				images.add(image);
			}
		}
		return pager(req, images);
	}

	/** {} → the provinces (level 1); {areaId} → the areas under it. */
	static JsonElement areaList(JsonObject req) {
		JsonArray out = new JsonArray();
		List<JsonObject> found = req.has("areaId") ? Store.where("areas", "parentId", str(req, "areaId"))
				: Store.where("areas", "level", "1");
		for (JsonObject a : found) {
			out.add(a.deepCopy());
		}
		return out;
	}

	// --- tasks and points ---

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The member's log of the task (for a daily task, today's), or null. */
	private static JsonObject log(String umid, JsonObject task) {
		String day = num(task, "daily") == 1 ? today() : "";
		for (JsonObject l : Store.where("taskLogs", "umid", umid)) {
			if (str(l, "toid").equals(str(task, "toid")) && str(l, "day").equals(day)) {
				return l;
			}
		}
		return null;
	}

	private static List<JsonObject> children(String toid) {
		return Store.where("tasks", "pid", toid);
	}

	/** A task one does is done when logged; a parent when each of its tasks is done. */
	private static boolean done(String umid, JsonObject task) {
		if (num(task, "leaf") == 1) {
			return log(umid, task) != null;
		}
		List<JsonObject> subs = children(str(task, "toid"));
		for (JsonObject s : subs) {
			if (!done(umid, s)) {
				return false;
			}
		}
		return !subs.isEmpty();
	}

	private static boolean claimed(String umid, JsonObject task) {
		JsonObject l = log(umid, task);
		return l != null && num(l, "claimed") == 1;
	}

	/** TaskEntity as the member sees it: flag 0 not done / 1 done; getscore "0" points not claimed yet. */
	private static JsonObject taskView(String umid, JsonObject task) {
		JsonObject t = task.deepCopy();
		JsonObject l = log(umid, task);
		t.addProperty("flag", done(umid, task) ? 1 : 0);
		t.addProperty("getscore", claimed(umid, task) ? "1" : "0");
		t.addProperty("tuid", l == null ? 0 : num(l, "tuid"));
		t.addProperty("isopen", str(task, "isopen").isEmpty() ? "0" : str(task, "isopen"));
		t.addProperty("android", str(task, "android"));
		t.addProperty("toscore", str(task, "toscore").isEmpty() ? "0" : str(task, "toscore"));
		return t;
	}

	/** {umid} → TaskSituationEntity: tasks done of all, points, experience and level. */
	static JsonElement taskHome(JsonObject req) {
		String umid = str(req, "umid");
		JsonObject m = member(umid);
		int all = 0, doneCount = 0, unclaimed = 0;
		for (JsonElement e : Store.list("tasks")) {
			JsonObject task = e.getAsJsonObject();
			boolean isDone = done(umid, task);
			if (num(task, "leaf") == 1) {
				all++;
				doneCount += isDone ? 1 : 0;
			}
			unclaimed += isDone && !claimed(umid, task) ? 1 : 0;
		}
		int exp = num(m, "taskExp");
		int level = exp / 100 + 1;
		JsonObject s = new JsonObject();
		s.addProperty("tcount", Store.list("tasks").size());
		s.addProperty("ctask", all);
		s.addProperty("cctask", doneCount);
		s.addProperty("untask", unclaimed);
		s.addProperty("isget", unclaimed > 0 ? 1 : 0);
		s.addProperty("score", num(m, "point"));
		s.addProperty("taskev", exp);
		s.addProperty("level", level);
		s.addProperty("nextlevel", level + 1);
		s.addProperty("nextev", level * 100);
		return s;
	}

	/** {task, umid}: task 0 → the top-level tasks; else the task (the header, leaf 0) and its tasks. */
	static JsonElement gtask(JsonObject req) {
		String umid = str(req, "umid");
		String toid = str(req, "task");
		JsonArray out = new JsonArray();
		if (!"0".equals(toid)) {
			JsonObject task = Store.find("tasks", "toid", toid);
			if (task == null) {
				return out;
			}
			JsonObject header = taskView(umid, task);
			header.addProperty("leaf", 0);
			out.add(header);
		}
		for (JsonObject t : children(toid)) {
			out.add(taskView(umid, t));
		}
		return out;
	}

	/** {task, umid}: marks the task done (once, or once a day for a daily one) → {taskResult, tosubject, toscore}. */
	static JsonElement finish(JsonObject req) {
		String umid = str(req, "umid");
		member(umid);
		JsonObject task = Store.find("tasks", "toid", str(req, "task"));
		if (task == null || num(task, "leaf") != 1) {
			throw new Api.Fail("任务不存在");
		}
		boolean fresh = log(umid, task) == null;
		if (fresh) {
			JsonObject l = new JsonObject();
			l.addProperty("tuid", Store.newId("taskLogs", "tuid", 601));
			l.addProperty("umid", umid);
			l.addProperty("toid", str(task, "toid"));
			l.addProperty("day", num(task, "daily") == 1 ? today() : "");
			l.addProperty("claimed", 0);
			Store.list("taskLogs").add(l);
		}
		JsonObject body = new JsonObject();
		body.addProperty("taskResult", fresh);
		body.addProperty("tosubject", str(task, "tosubject"));
		body.addProperty("toscore", str(task, "toscore"));
		return body;
	}

	/** {task, tuid, umid}: the points and experience of a done task go to the member, once. */
	static JsonElement getscore(JsonObject req) {
		String umid = str(req, "umid");
		JsonObject m = member(umid);
		JsonObject task = Store.find("tasks", "toid", str(req, "task"));
		if (task == null || !done(umid, task)) {
			throw new Api.Fail("任务尚未完成");
		}
		if (claimed(umid, task)) {
			throw new Api.Fail("积分已经领取过了");
		}
		JsonObject l = log(umid, task);
		if (l == null) { // a parent task: its claim is logged here
			l = new JsonObject();
			l.addProperty("tuid", Store.newId("taskLogs", "tuid", 601));
			l.addProperty("umid", umid);
			l.addProperty("toid", str(task, "toid"));
			l.addProperty("day", num(task, "daily") == 1 ? today() : "");
			Store.list("taskLogs").add(l);
		}
		l.addProperty("claimed", 1);
		m.addProperty("point", num(m, "point") + num(task, "toscore"));
		m.addProperty("taskExp", num(m, "taskExp") + num(task, "taskev"));
		JsonObject body = new JsonObject();
		body.addProperty("isSuccess", true);
		body.addProperty("score", num(m, "point"));
		return body;
	}

	/** {umid} → LoginTask per daily task: fscore its points when done today, else "0". */
	static JsonElement onday(JsonObject req) {
		String umid = str(req, "umid");
		member(umid);
		JsonArray out = new JsonArray();
		for (JsonObject task : Store.where("tasks", "daily", "1")) {
			if (num(task, "leaf") != 1) {
				continue;
			}
			JsonObject t = new JsonObject();
			t.addProperty("tosubject", str(task, "tosubject"));
			t.addProperty("toscore", str(task, "toscore"));
			t.addProperty("fscore", log(umid, task) != null ? str(task, "toscore") : "0");
			out.add(t);
		}
		return out;
	}
}
