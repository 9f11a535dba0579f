// Backend stand-in for tests and the start: The Train tab and courses: the plan, the course hub, details, comments, training.
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
// Lists: courses (with allActionList, setId), courseCompletes (the plan), courseReads, courseAssesses,
// courseMachines, courseSets, comments (belongType 1 course / 0 post; FeedApi adds them),
// favours (favourType 1 course / 0 post; FeedApi adds them), plays (ztask/play rewards); reads members,
// follows, teams, teamMembers, orders, circles, collects.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static backend.Store.num;
import static backend.Store.str;

final class TrainApi {

	private TrainApi() {
	}

	static void routes() {
		Api.ROUTES.put("restful/train/courseCompleteList", TrainApi::courseCompleteList);
		Api.ROUTES.put("restful/train/deleteCourseComplete", TrainApi::deleteCourseComplete);
		Api.ROUTES.put("restful/train/addCourseComplete", TrainApi::addCourseComplete);
		Api.ROUTES.put("restful/train/updateCourseComplete", TrainApi::updateCourseComplete);
		Api.ROUTES.put("restful/train/completeCount", TrainApi::completeCount);
		Api.ROUTES.put("restful/train/courseAssess", TrainApi::courseAssess);
		Api.ROUTES.put("restful/train/courseMachine", req -> Store.list("courseMachines").deepCopy());
		Api.ROUTES.put("restful/train/coursePager", TrainApi::coursePager);
		Api.ROUTES.put("restful/train/courseDetail", TrainApi::courseDetail);
		Api.ROUTES.put("restful/train/courseRead", TrainApi::courseRead);
		Api.ROUTES.put("restful/look/searchRecommends", TrainApi::searchRecommends);
		Api.ROUTES.put("restful/look/nearbyCoach", TrainApi::nearbyCoach);
		Api.ROUTES.put("v2/infor/courseSetList", req -> Store.list("courseSets").deepCopy());
		Api.ROUTES.put("v2/infor/setCoursePager", req -> pager(req, courses(c -> str(req, "setId").equals(str(c, "setId")), true), str(req, "memberId")));
		Api.ROUTES.put("v2/infor/newCoursePager", req -> pager(req, courses(c -> true, true), str(req, "memberId")));
		Api.ROUTES.put("v2/infor/memberTeam", TrainApi::memberTeam);
		Api.ROUTES.put("restful/member/memberCollect", TrainApi::memberCollect);
		// the Me tab's (collects): only where it has not put them
		// the profile's (body data saved before the recommendations): only where it has not put it
		Api.ROUTES.put("restful/news/favourPager", TrainApi::favourPager);
		Api.ROUTES.put("ztask/play", TrainApi::play);
	}

	private static JsonObject ok(boolean success) {
		JsonObject o = new JsonObject();
		o.addProperty("isSuccess", success);
		return o;
	}

	private static JsonObject course(String courseId) {
		JsonObject c = Store.find("courses", "courseId", courseId);
		if (c == null) {
			throw new Api.Fail("课程不存在");
		}
		return c;
	}

	private static JsonObject plan(String memberId, String courseId) {
		for (JsonObject cc : Store.where("courseCompletes", "memberId", memberId)) {
			if (courseId.equals(str(cc, "courseId"))) {
				return cc;
			}
		}
		return null;
	}

	/** The entity CourseInfo as the viewer sees it: counts, coach, join state and progress from the lists. */
	static JsonObject courseView(JsonObject c, String viewerId) {
		JsonObject v = c.deepCopy();
		String id = str(c, "courseId");
		JsonObject coach = Store.member(str(c, "memberCoachId"));
		v.addProperty("nick", str(coach, "nick"));
		v.addProperty("head", str(coach, "head"));
		v.addProperty("solgan", str(coach, "solgan"));
		JsonArray days = c.has("allActionList") ? c.getAsJsonArray("allActionList") : new JsonArray();
		int actions = 0;
		for (JsonElement d : days) {
			actions += d.getAsJsonObject().getAsJsonArray("actionList").size();
		}
		v.addProperty("courseDays", days.size());
		v.addProperty("actionNums", actions);
		List<JsonObject> reads = Store.where("courseReads", "courseId", id);
		v.addProperty("courseRead", reads.size());
		JsonArray readList = new JsonArray();
		for (int i = reads.size() - 1; i >= 0 && readList.size() < 5; i--) {
			JsonObject r = reads.get(i).deepCopy();
			JsonObject m = Store.member(str(r, "memberId"));
			r.addProperty("nick", str(m, "nick"));
			r.addProperty("head", str(m, "head"));
			readList.add(r);
		}
		v.add("readList", readList);
		v.addProperty("commontCount", typed("comments", "belongType", 1, "belongId", id).size());
		List<JsonObject> favours = typed("favours", "favourType", 1, "favourValue", id);
		v.addProperty("favourCount", favours.size());
		v.addProperty("isFavour", favours.stream().anyMatch(f -> viewerId.equals(str(f, "memberId"))) ? 1 : 0);
		JsonObject joined = plan(viewerId, id);
		v.addProperty("isJoin", joined == null ? 0 : 1);
		v.addProperty("courseCompleteDays", joined == null ? 0 : num(joined, "completeDay"));
		if (joined != null) {
			v.add("courseComplete", joined.deepCopy());
		}
		v.addProperty("isAttention", Store.follows(viewerId, str(c, "memberCoachId")) ? 1 : 0);
		return v;
	}

	/** Courses that pass the test, the newest first when asked. */
	private static List<JsonObject> courses(Predicate<JsonObject> test, boolean newestFirst) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : Store.list("courses")) {
			if (test.test(e.getAsJsonObject())) {
				found.add(e.getAsJsonObject());
			}
		}
		if (newestFirst) {
			found.sort(Comparator.comparing((JsonObject c) -> str(c, "createTime")).reversed());
		}
		return found;
	}

	/** A PagerInfo page {datas, pageCount, …} of the records (pageIndex 1-based). */
	static JsonObject page(JsonObject req, List<JsonElement> all) {
		return Store.page(all, req);
	}

	private static JsonObject pager(JsonObject req, List<JsonObject> courses, String viewerId) {
		List<JsonElement> views = new ArrayList<>();
		for (JsonObject c : courses) {
			views.add(courseView(c, viewerId));
		}
		return page(req, views);
	}

	/** {memberId} → the member's plan: [CourseCompleteList with courseInfo], the latest joined first. */
	static JsonElement courseCompleteList(JsonObject req) {
		String memberId = str(req, "memberId");
		JsonArray out = new JsonArray();
		for (JsonObject cc : Store.where("courseCompletes", "memberId", memberId)) {
			JsonObject v = cc.deepCopy();
			JsonObject c = Store.find("courses", "courseId", str(cc, "courseId"));
			if (c != null) {
				v.add("courseInfo", courseView(c, memberId));
				out.add(v);
			}
		}
		List<JsonElement> list = new ArrayList<>();
		out.forEach(list::add);
		list.sort(Comparator.comparing((JsonElement e) -> str(e.getAsJsonObject(), "createTime")).reversed());
		JsonArray sorted = new JsonArray();
		list.forEach(sorted::add);
		return sorted;
	}

	/** {courseCompleteId} → removes that plan record. */
	static JsonElement deleteCourseComplete(JsonObject req) {
		JsonObject cc = Store.find("courseCompletes", "courseCompleteId", str(req, "courseCompleteId"));
		if (cc == null) {
			throw new Api.Fail("该课程已不在训练中");
		}
		Store.list("courseCompletes").remove(cc);
		return ok(true);
	}

	/** {courseId, memberId, completeDay} → joins the course; isSuccess false when already joined. */
	static JsonElement addCourseComplete(JsonObject req) {
		String memberId = str(req, "memberId");
		JsonObject c = course(str(req, "courseId"));
		if (Store.member(memberId) == null) {
			throw new Api.Fail("用户不存在");
		}
		if (plan(memberId, str(c, "courseId")) != null) {
			return ok(false);
		}
		JsonObject cc = new JsonObject();
		cc.addProperty("courseCompleteId", Store.newId("courseCompletes", "courseCompleteId", 701));
		cc.addProperty("memberId", memberId);
		cc.addProperty("courseId", str(c, "courseId"));
		cc.addProperty("allDays", c.has("allActionList") ? c.getAsJsonArray("allActionList").size() : 0);
		cc.addProperty("completeDay", num(req, "completeDay"));
		cc.addProperty("isComplete", 0);
		cc.addProperty("completeCount", 0);
		cc.addProperty("createTime", Store.now());
		Store.list("courseCompletes").add(cc);
		return ok(true);
	}

	private static JsonObject joined(JsonObject req) {
		JsonObject cc = plan(str(req, "memberId"), str(req, "courseId"));
		if (cc == null) {
			throw new Api.Fail("未加入该课程");
		}
		return cc;
	}

	/** {courseId, memberId, completeDay} → a day trained: progress to that day, one more training. */
	static JsonElement updateCourseComplete(JsonObject req) {
		JsonObject cc = joined(req);
		int day = Math.min(num(req, "completeDay"), num(cc, "allDays"));
		cc.addProperty("completeDay", Math.max(day, num(cc, "completeDay")));
		cc.addProperty("isComplete", num(cc, "completeDay") >= num(cc, "allDays") ? 1 : 0);
		cc.addProperty("completeCount", num(cc, "completeCount") + 1);
		return ok(true);
	}

	/** {courseId, memberId, count} → sets the number of trainings. */
	static JsonElement completeCount(JsonObject req) {
		joined(req).addProperty("completeCount", num(req, "count"));
		return ok(true);
	}

	/** {courseId, memberId, assess} → stores the member's rating of the course. */
	static JsonElement courseAssess(JsonObject req) {
		course(str(req, "courseId"));
		JsonObject a = new JsonObject();
		a.addProperty("courseId", str(req, "courseId"));
		a.addProperty("memberId", str(req, "memberId"));
		a.addProperty("assess", str(req, "assess"));
		a.addProperty("createTime", Store.now());
		Store.list("courseAssesses").add(a);
		return ok(true);
	}

	/** type 1: {courseType = courseMachineId, "" for all}; type 3: {coachId} → a page of courses. */
	static JsonElement coursePager(JsonObject req) {
		String type = str(req, "type");
		String key = "3".equals(type) ? "memberCoachId" : "courseMachineId";
		String value = "3".equals(type) ? str(req, "coachId") : str(req, "courseType");
		return pager(req, courses(c -> value.isEmpty() && !"3".equals(type) || value.equals(str(c, key)), true), str(req, "memberId"));
	}

	/** {memberId, courseId} → the course with its actions by day. */
	static JsonElement courseDetail(JsonObject req) {
		return courseView(course(str(req, "courseId")), str(req, "memberId"));
	}

	/** {courseId, memberId} → records a view. */
	static JsonElement courseRead(JsonObject req) {
		course(str(req, "courseId"));
		JsonObject r = new JsonObject();
		r.addProperty("readId", Store.newId("courseReads", "readId", 701));
		r.addProperty("courseId", str(req, "courseId"));
		r.addProperty("memberId", str(req, "memberId"));
		r.addProperty("createTime", Store.now());
		Store.list("courseReads").add(r);
		return ok(true);
	}

	/** {memberId, type} → courses the member has not joined: for the body data given, easy ones first; each call starts one further on (换一换). */
	static JsonElement searchRecommends(JsonObject req) {
		String memberId = str(req, "memberId");
		List<JsonObject> open = courses(c -> plan(memberId, str(c, "courseId")) == null, false);
		open.sort(Comparator.comparingInt((JsonObject c) -> num(c, "courseDiff")));
		JsonObject m = Store.member(memberId);
		int turn = m == null ? 0 : num(m, "recommendTurn");
		if (m != null) {
			m.addProperty("recommendTurn", turn + 1);
		}
		JsonArray out = new JsonArray();
		for (int i = 0; i < Math.min(open.size(), 4); i++) {
			out.add(courseView(open.get((turn + i) % open.size()), memberId));
		}
		return out;
	}

	/** {memberId, latitude, longitude} → coaches with a location, the nearest first. */
	static JsonElement nearbyCoach(JsonObject req) {
		double lat = Double.parseDouble(str(req, "latitude").isEmpty() ? "0" : str(req, "latitude"));
		double lon = Double.parseDouble(str(req, "longitude").isEmpty() ? "0" : str(req, "longitude"));
		List<JsonObject> coaches = new ArrayList<>();
		for (JsonObject m : Store.where("members", "userType", "1")) {
			if (!str(m, "latitude").isEmpty() && !str(m, "memberId").equals(str(req, "memberId"))) {
				coaches.add(m);
			}
		}
		coaches.sort(Comparator.comparingDouble((JsonObject m) -> Math.hypot(
				Double.parseDouble(str(m, "latitude")) - lat, Double.parseDouble(str(m, "longitude")) - lon)));
		JsonArray out = new JsonArray();
		for (JsonObject m : coaches) {
			out.add(Store.superMember(m, str(req, "memberId")));
		}
		return out;
	}

	/** {memberId} → HomeGroupListJson: the live groups the member is in or leads (teamType 1), else all live groups (0, recommended). */
	static JsonElement memberTeam(JsonObject req) {
		JsonArray teams = new JsonArray();
		for (JsonObject tm : Store.where("teamMembers", "memberId", str(req, "memberId"))) {
			JsonObject t = Store.find("teams", "teamId", str(tm, "teamId"));
			if (t != null && num(t, "state") == 1 && (num(tm, "state") == 1 || num(tm, "state") == 2)) {
				teams.add(teamView(t));
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("teamType", teams.size() == 0 ? 0 : 1);
		if (teams.size() == 0) {
			for (JsonElement t : Store.list("teams")) {
				if (num(t.getAsJsonObject(), "state") == 1) {
					teams.add(teamView(t.getAsJsonObject()));
				}
			}
		}
		o.add("teamList", teams);
		return o;
	}

	private static JsonObject teamView(JsonObject t) {
		JsonObject v = t.deepCopy();
		v.addProperty("leaguerCount", GroupApi.members(str(t, "teamId")).size());
		return v;
	}

	private static JsonObject findCollect(JsonObject req) {
		for (JsonObject c : Store.where("collects", "memberId", str(req, "memberId"))) {
			if (str(req, "collectValue").equals(str(c, "collectValue")) && str(req, "type").equals(str(c, "collectType"))) {
				return c;
			}
		}
		return null;
	}

	/** {memberId, collectValue, type} → isSuccess: whether the member has it among the favourites. */
	static JsonElement memberCollect(JsonObject req) {
		return ok(findCollect(req) != null);
	}

	/** {favourType, favourValue} → who liked it; {memberId} alone → the likes on what the member owns. */
	static JsonElement favourPager(JsonObject req) {
		List<JsonObject> found = new ArrayList<>();
		String value = str(req, "favourValue");
		if (!value.isEmpty()) {
			found.addAll(typed("favours", "favourType", num(req, "favourType"), "favourValue", value));
		} else {
			String memberId = str(req, "memberId");
			for (JsonObject c : Store.where("courses", "memberCoachId", memberId)) {
				found.addAll(typed("favours", "favourType", 1, "favourValue", str(c, "courseId")));
			}
			for (JsonObject c : Store.where("circles", "memberId", memberId)) {
				found.addAll(typed("favours", "favourType", 0, "favourValue", str(c, "circleId")));
			}
			found.sort(Comparator.comparing((JsonObject f) -> str(f, "createTime")));
		}
		List<JsonElement> views = new ArrayList<>();
		for (int i = found.size() - 1; i >= 0; i--) {
			JsonObject v = found.get(i).deepCopy();
			JsonObject m = Store.member(str(v, "memberId"));
			v.add("member", m == null ? new JsonObject() : Store.memberView(m, ""));
			if (num(v, "favourType") == 1) {
				JsonObject c = Store.find("courses", "courseId", str(v, "favourValue"));
				if (c != null) {
					v.add("course", courseView(c, str(req, "memberId")));
				}
			} else {
				JsonObject c = Store.find("circles", "circleId", str(v, "favourValue"));
				if (c != null) {
					v.add("circle", FeedApi.circleView(c, str(req, "memberId")));
				}
			}
			views.add(v);
		}
		return page(req, views);
	}

	/** {cid, citype, coachID, device, umid} → the reward of a course's first play {tosubject, toscore}; later plays earn nothing. */
	static JsonElement play(JsonObject req) {
		JsonObject c = course(str(req, "cid"));
		boolean first = true;
		for (JsonObject p : Store.where("plays", "umid", str(req, "umid"))) {
			first &= !str(req, "cid").equals(str(p, "cid"));
		}
		JsonObject p = new JsonObject();
		p.addProperty("umid", str(req, "umid"));
		p.addProperty("cid", str(req, "cid"));
		p.addProperty("createTime", Store.now());
		Store.list("plays").add(p);
		JsonObject o = new JsonObject();
		o.addProperty("tosubject", first ? "完成课程《" + str(c, "courseName") + "》的训练" : "");
		o.addProperty("toscore", first ? "5" : "0");
		return o;
	}

	/** Records of the list whose typeKey is type and whose key holds value (comments and likes of courses or posts). */
	private static List<JsonObject> typed(String list, String typeKey, int type, String key, String value) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject o : Store.where(list, key, value)) {
			if (num(o, typeKey) == type) {
				found.add(o);
			}
		}
		return found;
	}
}
