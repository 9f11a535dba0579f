// Backend stand-in for tests and the start: Groups and activities.
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
// State: teams {teamId, teamName, teamDesc, teamImage, coachId (the leader), position, city,
// latitude, longitude, state (1 normal, 3 dissolved), createTime}; teamMembers {leaguerId, teamId,
// memberId, state (0 asked to join, 1 member, 2 leader, 4 refused), createTime}; exercises {uuid,
// teamId, headmanId, name, imgUrls, startTime, endTime, closingTime, landmark, addr, limitNum,
// detail, …; times "yyyy-MM-dd HH:mm", sent as milliseconds}; exerciseSignups {signupId, exerciseId, memberId, phone, registerDate}; circles with
// a teamId are the group's posts.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static backend.Store.num;
import static backend.Store.str;

final class GroupApi {

	private GroupApi() {
	}

	static void routes() {
		Api.ROUTES.put("v2/infor/teamRecommendList", GroupApi::teamRecommendList);
		Api.ROUTES.put("v2/infor/teamList", GroupApi::teamList);
		Api.ROUTES.put("v2/infor/teamDetail", GroupApi::teamDetail);
		Api.ROUTES.put("v2/infor/teamLeaguer", GroupApi::teamLeaguer);
		Api.ROUTES.put("v2/infor/quitLeaguer", GroupApi::quitLeaguer);
		Api.ROUTES.put("v2/infor/dissolveTeamCode", GroupApi::dissolveTeamCode);
		Api.ROUTES.put("v2/infor/dissolveTeam", GroupApi::dissolveTeam);
		Api.ROUTES.put("v2/infor/teamLeaguerState", GroupApi::teamLeaguerState);
		Api.ROUTES.put("v2/infor/verifyLeaguer", GroupApi::verifyLeaguer);
		Api.ROUTES.put("v2/exercise/topExerciseList", GroupApi::topExerciseList);
		Api.ROUTES.put("v2/exercise/exerciseDetail", GroupApi::exerciseDetail);
		Api.ROUTES.put("v2/exercise/joinExercise", GroupApi::joinExercise);
		Api.ROUTES.put("v2/exercise/registerList", GroupApi::registerList);
	}

	// ---- groups ----

	/** The member's record in the team (any state), or null. */
	private static JsonObject leaguer(String teamId, String memberId) {
		for (JsonObject l : Store.where("teamMembers", "teamId", teamId)) {
			if (memberId.equals(str(l, "memberId"))) {
				return l;
			}
		}
		return null;
	}

	private static boolean inTeam(String teamId, String memberId) {
		JsonObject l = leaguer(teamId, memberId);
		return l != null && (num(l, "state") == 1 || num(l, "state") == 2);
	}

	/** Teams that are not dissolved. */
	private static List<JsonObject> liveTeams() {
		List<JsonObject> teams = new ArrayList<>();
		for (JsonElement e : Store.list("teams")) {
			if (num(e.getAsJsonObject(), "state") == 1) {
				teams.add(e.getAsJsonObject());
			}
		}
		return teams;
	}

	private static JsonObject team(JsonObject req) {
		JsonObject t = Store.find("teams", "teamId", str(req, "teamId"));
		if (t == null || num(t, "state") != 1) {
			throw new Api.Fail("小组不存在");
		}
		return t;
	}

	/** A GroupMemberInfo / GroupMemberEntity / CheckStateEntity of a team record as the viewer sees it. */
	private static JsonObject leaguerView(JsonObject l, String viewerId) {
		JsonObject m = Store.member(str(l, "memberId"));
		JsonObject team = Store.find("teams", "teamId", str(l, "teamId"));
		JsonObject v = new JsonObject();
		for (String k : new String[] {"leaguerId", "teamId", "memberId", "createTime"}) {
			v.addProperty(k, str(l, k));
		}
		v.addProperty("state", num(l, "state"));
		v.addProperty("isLeader", num(l, "state") == 2 ? 1 : 0);
		v.addProperty("isCoach", num(m, "userType"));
		v.addProperty("isAttention", Store.follows(viewerId, str(l, "memberId")) ? 1 : 0);
		v.addProperty("sex", num(m, "sex"));
		v.addProperty("solgan", str(m, "solgan"));
		v.addProperty("head", str(m, "head"));
		v.addProperty("nick", str(m, "nick"));
		v.addProperty("teamName", str(team, "teamName"));
		return v;
	}

	/** Members and leader of the team, the leader first. */
	static List<JsonObject> members(String teamId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject l : Store.where("teamMembers", "teamId", teamId)) {
			if (num(l, "state") == 2) {
				list.add(0, l);
			} else if (num(l, "state") == 1) {
				list.add(l);
			}
		}
		return list;
	}

	/** The entity GroupDetailInfo: the team with its leader, counts and the viewer's membership. */
	private static JsonObject teamView(JsonObject t, String viewerId) {
		String id = str(t, "teamId");
		JsonObject leader = Store.member(str(t, "coachId"));
		JsonObject v = new JsonObject();
		for (String k : new String[] {"teamId", "teamName", "teamDesc", "teamImage", "coachId", "position", "city",
				"latitude", "longitude", "createTime", "teamSn"}) {
			v.addProperty(k, str(t, k));
		}
		v.addProperty("state", num(t, "state"));
		v.addProperty("head", str(leader, "head"));
		v.addProperty("nick", str(leader, "nick"));
		List<JsonObject> members = members(id);
		JsonArray list = new JsonArray();
		for (JsonObject l : members) {
			list.add(leaguerView(l, viewerId));
		}
		v.add("leaguerList", list);
		v.addProperty("leaguerCount", members.size());
		v.addProperty("circleCount", Store.count("circles", "teamId", id));
		v.addProperty("isJoin", inTeam(id, viewerId) ? 1 : 0);
		v.addProperty("isExercise", Store.count("exercises", "teamId", id) > 0 ? 1 : 0);
		return v;
	}

	private static JsonArray teamViews(List<JsonObject> teams, String viewerId) {
		JsonArray a = new JsonArray();
		for (JsonObject t : teams) {
			a.add(teamView(t, viewerId));
		}
		return a;
	}

	/** Live teams the member is not in. */
	private static List<JsonObject> recommended(String memberId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject t : liveTeams()) {
			if (!inTeam(str(t, "teamId"), memberId)) {
				list.add(t);
			}
		}
		return list;
	}

	/** {memberId, pageIndex, pageSize} → bare array of GroupDetailInfo: one page of the teams the member is not in. */
	static JsonElement teamRecommendList(JsonObject req) {
		String memberId = str(req, "memberId");
		return teamViews(page(recommended(memberId), req), memberId);
	}

	/** {memberId} → {joinList (joined, not led), createList (led), recommendList}. */
	static JsonElement teamList(JsonObject req) {
		String memberId = str(req, "memberId");
		List<JsonObject> join = new ArrayList<>();
		List<JsonObject> create = new ArrayList<>();
		for (JsonObject t : liveTeams()) {
			JsonObject l = leaguer(str(t, "teamId"), memberId);
			if (l != null && num(l, "state") == 2) {
				create.add(t);
			} else if (l != null && num(l, "state") == 1) {
				join.add(t);
			}
		}
		JsonObject v = new JsonObject();
		v.add("joinList", teamViews(join, memberId));
		v.add("createList", teamViews(create, memberId));
		v.add("recommendList", teamViews(recommended(memberId), memberId));
		return v;
	}

	/** {memberId, teamId} → GroupDetailInfo. */
	static JsonElement teamDetail(JsonObject req) {
		return teamView(team(req), str(req, "memberId"));
	}

	/** {memberId, teamId, type 0 members / 1 join requests, pageIndex, pageSize} → {datas [GroupMemberEntity], pageCount}. */
	static JsonElement teamLeaguer(JsonObject req) {
		JsonObject t = team(req);
		String viewer = str(req, "memberId");
		List<JsonObject> list = members(str(t, "teamId"));
		if (num(req, "type") == 1) {
			list = new ArrayList<>();
			for (JsonObject l : Store.where("teamMembers", "teamId", str(t, "teamId"))) {
				if (num(l, "state") == 0) {
					list.add(l);
				}
			}
		}
		JsonArray datas = new JsonArray();
		for (JsonObject l : page(list, req)) {
			datas.add(leaguerView(l, viewer));
		}
		return pager(datas, list.size(), req);
	}

	/** {memberId, teamId} → {isSuccess}: a member leaves; the leader cannot. */
	static JsonElement quitLeaguer(JsonObject req) {
		JsonObject t = team(req);
		JsonObject l = leaguer(str(t, "teamId"), str(req, "memberId"));
		boolean ok = l != null && num(l, "state") == 1;
		if (ok) {
			Store.list("teamMembers").remove(l);
		}
		return success(ok, ok ? "" : "组长不能退出小组");
	}

	/** {memberId, teamId} → {isSuccess}: the leader gets a code (kept in "codes") to dissolve the team. */
	static JsonElement dissolveTeamCode(JsonObject req) {
		JsonObject t = team(req);
		if (!str(t, "coachId").equals(str(req, "memberId"))) {
			return success(false, "只有组长可以解散小组");
		}
		JsonObject code = new JsonObject();
		code.addProperty("mobile", str(Store.member(str(req, "memberId")), "mobile"));
		code.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
		code.addProperty("type", "dissolveTeam");
		code.addProperty("teamId", str(t, "teamId"));
		code.addProperty("createTime", Store.now());
		Store.list("codes").add(code);
		return success(true, "");
	}

	/** {code, memberId, teamId} → {isSuccess, desc}: the leader's latest code dissolves the team. */
	static JsonElement dissolveTeam(JsonObject req) {
		JsonObject t = team(req);
		String sent = null;
		for (JsonObject c : Store.where("codes", "teamId", str(t, "teamId"))) {
			if ("dissolveTeam".equals(str(c, "type"))) {
				sent = str(c, "code");
			}
		}
		if (!str(t, "coachId").equals(str(req, "memberId"))) {
			return success(false, "只有组长可以解散小组");
		}
		if (sent == null || !sent.equals(str(req, "code"))) {
			return success(false, "验证码错误");
		}
		t.addProperty("state", 3);
		return success(true, "");
	}

	/** {memberId (the applicant), teamId} → CheckStateEntity of the applicant's request. */
	static JsonElement teamLeaguerState(JsonObject req) {
		JsonObject t = team(req);
		JsonObject l = leaguer(str(t, "teamId"), str(req, "memberId"));
		if (l == null) {
			throw new Api.Fail("没有找到该申请");
		}
		return leaguerView(l, str(t, "coachId"));
	}

	/** {leaguerId (the applicant), memberId (the leader), teamId, state 1 agree / other refuse} → {isSuccess}. */
	static JsonElement verifyLeaguer(JsonObject req) {
		JsonObject t = team(req);
		if (!str(t, "coachId").equals(str(req, "memberId"))) {
			throw new Api.Fail("只有组长可以审核");
		}
		JsonObject l = leaguer(str(t, "teamId"), str(req, "leaguerId"));
		if (l == null || num(l, "state") != 0) {
			throw new Api.Fail("该申请已处理");
		}
		l.addProperty("state", num(req, "state") == 1 ? 1 : 4);
		return success(true, "");
	}

	// ---- activities ----

	/** The entity ActBase of an exercise; detail adds the fields of ActDetail for the viewer. */
	static JsonObject exerciseView(JsonObject x, String viewerId, boolean detail) {
		JsonObject headman = Store.member(str(x, "headmanId"));
		JsonObject team = Store.find("teams", "teamId", str(x, "teamId"));
		String uuid = str(x, "uuid");
		JsonObject v = new JsonObject();
		for (String k : new String[] {"uuid", "teamId", "name", "landmark", "addr", "latitude", "longitude",
				"province", "city", "district", "detail"}) {
			v.addProperty(k, str(x, k));
		}
		JsonArray imgs = x.has("imgUrls") ? x.getAsJsonArray("imgUrls") : new JsonArray();
		List<String> urls = new ArrayList<>();
		imgs.forEach(e -> urls.add(e.getAsString()));
		v.add("imgUrls", imgs);
		v.addProperty("url", String.join("##", urls));
		v.addProperty("head", str(headman, "head"));
		v.addProperty("nick", str(headman, "nick"));
		int joined = Store.count("exerciseSignups", "exerciseId", uuid);
		if (detail) {
			v.addProperty("startTime", millis(str(x, "startTime")));
			v.addProperty("endTime", millis(str(x, "endTime")));
			v.addProperty("closingTime", millis(str(x, "closingTime")));
			v.addProperty("joinNum", String.valueOf(joined));
			v.addProperty("limitNum", num(x, "limitNum"));
			v.addProperty("interestNum", String.valueOf(num(x, "interestNum")));
			v.addProperty("cost", num(x, "cost"));
			v.addProperty("state", num(x, "state"));
			v.addProperty("headmanid", str(x, "headmanId"));
			v.addProperty("teamName", str(team, "teamName"));
			v.addProperty("userSign", signup(uuid, viewerId) != null ? 1 : 0);
			v.addProperty("userInterest", 0);
		} else {
			v.addProperty("startDate", millis(str(x, "startTime")));
			v.addProperty("endDate", millis(str(x, "endTime")));
			v.addProperty("closingDate", millis(str(x, "closingTime")));
			v.addProperty("joinNum", joined);
			v.addProperty("limitNum", str(x, "limitNum"));
			v.addProperty("interestNum", num(x, "interestNum"));
		}
		return v;
	}

	private static JsonObject signup(String uuid, String memberId) {
		for (JsonObject s : Store.where("exerciseSignups", "exerciseId", uuid)) {
			if (memberId.equals(str(s, "memberId"))) {
				return s;
			}
		}
		return null;
	}

	private static JsonObject exercise(JsonObject req) {
		JsonObject x = Store.find("exercises", "uuid", str(req, "exerciseid"));
		if (x == null) {
			throw new Api.Fail("活动不存在");
		}
		return x;
	}

	/** {pageIndex, pageSize, memberId?} → {datas [ActBase], pageCount}: activities of live teams, latest start first. */
	static JsonElement topExerciseList(JsonObject req) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : Store.list("exercises")) {
			JsonObject team = Store.find("teams", "teamId", str(e.getAsJsonObject(), "teamId"));
			if (team == null || num(team, "state") == 1) {
				list.add(e.getAsJsonObject());
			}
		}
		list.sort((a, b) -> str(b, "startTime").compareTo(str(a, "startTime")));
		JsonArray datas = new JsonArray();
		for (JsonObject x : page(list, req)) {
			datas.add(exerciseView(x, str(req, "memberId"), false));
		}
		return pager(datas, list.size(), req);
	}

	/** {exerciseid, memberId} → ActDetail, with userSign for the member. */
	static JsonElement exerciseDetail(JsonObject req) {
		return exerciseView(exercise(req), str(req, "memberId"), true);
	}

	/** {exerciseid, flag, memberId, phone} → {isSuccess}: a sign-up, once a member, while places are left. */
	static JsonElement joinExercise(JsonObject req) {
		JsonObject x = exercise(req);
		String uuid = str(x, "uuid");
		String memberId = str(req, "memberId");
		if (!str(req, "phone").matches("1\\d{10}")) {
			throw new Api.Fail("请填写正确的手机号码");
		}
		if (signup(uuid, memberId) != null) {
			throw new Api.Fail("您已报名该活动");
		}
		if (num(x, "limitNum") > 0 && Store.count("exerciseSignups", "exerciseId", uuid) >= num(x, "limitNum")) {
			throw new Api.Fail("报名人数已满");
		}
		JsonObject s = new JsonObject();
		s.addProperty("signupId", Store.newId("exerciseSignups", "signupId", 901));
		s.addProperty("exerciseId", uuid);
		s.addProperty("memberId", memberId);
		s.addProperty("phone", str(req, "phone"));
		s.addProperty("registerDate", Store.now());
		Store.list("exerciseSignups").add(s);
		return success(true, "");
	}

	/** {exerciseid, pageIndex, pageSize} → {datas [ActSignupBase], pageCount}. */
	static JsonElement registerList(JsonObject req) {
		JsonObject x = exercise(req);
		List<JsonObject> list = Store.where("exerciseSignups", "exerciseId", str(x, "uuid"));
		JsonArray datas = new JsonArray();
		for (JsonObject s : page(list, req)) {
			JsonObject m = Store.member(str(s, "memberId"));
			JsonObject v = new JsonObject();
			v.addProperty("phone", str(s, "phone"));
			v.addProperty("head", str(m, "head"));
			v.addProperty("nick", str(m, "nick"));
			v.addProperty("registerDate", millis(str(s, "registerDate")));
			datas.add(v);
		}
		return pager(datas, list.size(), req);
	}

	// ---- other areas' endpoints these screens call ----

	// ---- helpers ----

	/** A stored time ("yyyy-MM-dd HH:mm[:ss]") as the app's lists read it: milliseconds, as a string. */
	private static String millis(String time) {
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime());
		} catch (ParseException e) {
			return "";
		}
	}

	private static JsonObject success(boolean ok, String desc) {
		JsonObject v = new JsonObject();
		v.addProperty("isSuccess", ok);
		v.addProperty("desc", desc);
		return v;
	}

	private static int pageSize(JsonObject req) {
		int size = num(req, "pageSize");
		return size > 0 ? size : 10;
	}

	/** The page pageIndex (1-based, default 1) of pageSize (default 10). */
	private static <T> List<T> page(List<T> list, JsonObject req) {
		int size = pageSize(req);
		int from = (Math.max(num(req, "pageIndex"), 1) - 1) * size;
		return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
	}

	private static JsonObject pager(JsonArray datas, int total, JsonObject req) {
		int size = pageSize(req);
		JsonObject v = new JsonObject();
		v.add("datas", datas);
		v.addProperty("pageIndex", Math.max(num(req, "pageIndex"), 1));
		v.addProperty("pageSize", size);
		v.addProperty("dataCount", total);
		v.addProperty("pageCount", (total + size - 1) / size);
		return v;
	}
}
