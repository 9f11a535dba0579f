// Backend stand-in for tests and the start: Coaches, appointments and customized plans.
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
// State: schedules (a coach's daily slots), appointments, invitations, kits, preferences, orders
// (customized plans; times in epoch seconds as the app reads them), files (served by path).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static backend.Store.num;
import static backend.Store.page;
import static backend.Store.str;

final class CoachApi {

	/** Points a customized plan costs. */
	static final int PLAN_SCORE = 100;
	private static final long SLOT = 30 * 60 * 1000L;
	private static final String[][] STEPS = { { "提交需求", "需求已提交，等待教练接单" }, { "教练接单", "教练已接单" },
			{ "编排课程", "教练正在为你编排课程" }, { "定制完成", "你的私人课程已送达" } };

	private CoachApi() {
	}

	static void routes() {
		Api.ROUTES.put("restful/member/mutualAttenPager", CoachApi::mutualAttenPager);
		Api.ROUTES.put("restful/member/recommendAttenPager", CoachApi::recommendAttenPager);
		Api.ROUTES.put("schedul/findCoachSchedulDetail", CoachApi::schedule);
		Api.ROUTES.put("appointment/applyAppointment", CoachApi::applyAppointment);
		Api.ROUTES.put("appointment/findAppointmentsByMember", CoachApi::myAppointments);
		Api.ROUTES.put("invitation/findInvitationByUuid", CoachApi::invitation);
		Api.ROUTES.put("invitation/acceptInvitationByMember", CoachApi::answerInvitation);
		Api.ROUTES.put("v2/lbsorder/home", CoachApi::orderHome);
		Api.ROUTES.put("v2/lbsorder/custom", CoachApi::custom);
		Api.ROUTES.put("v2/lbsorder/puborder", CoachApi::pubOrder);
		Api.ROUTES.put("v2/lbsorder/orderinfo", CoachApi::orderInfo);
		Api.ROUTES.put("v2/lbsorder/solist", CoachApi::orderList);
		Api.ROUTES.put("v2/lbsorder/lookcustom", CoachApi::lookCustom);
		Api.ROUTES.put("v2/lbsorder/evaluate2cinfo", CoachApi::coachRating);
		Api.ROUTES.put("v2/lbsorder/evaluate", CoachApi::evaluate);
	}

	// ---- coaches

	static boolean isCoach(JsonObject m) {
		return m != null && (num(m, "userType") == 1 || num(m, "userType") == 2);
	}

	/** {memberId, pageIndex, pageSize} → AttentionPager of the coaches the member follows (isEach: they follow back). */
	static JsonElement mutualAttenPager(JsonObject req) {
		String id = str(req, "memberId");
		List<JsonElement> found = new ArrayList<>();
		for (JsonObject f : Store.where("follows", "memberId", id)) {
			JsonObject c = Store.member(str(f, "memberAttenId"));
			if (isCoach(c)) {
				JsonObject a = new JsonObject();
				a.addProperty("memberId", id);
				a.addProperty("memberAttenId", str(c, "memberId"));
				for (String k : new String[] { "nick", "head", "solgan" }) {
					a.addProperty(k, str(c, k));
				}
				a.addProperty("userType", num(c, "userType"));
				a.addProperty("attentionType", num(c, "userType"));
				a.addProperty("isAttention", 1);
				a.addProperty("isEach", Store.follows(str(c, "memberId"), id) ? 1 : 0);
				a.addProperty("isSpecial", 0);
				found.add(a);
			}
		}
		return page(found, req);
	}

	/** {memberId, pageIndex, pageSize} → {datas: [Member]} of the other coaches, isAttention as the member sees them. */
	static JsonElement recommendAttenPager(JsonObject req) {
		String id = str(req, "memberId");
		List<JsonElement> found = new ArrayList<>();
		for (JsonElement e : Store.list("members")) {
			JsonObject m = e.getAsJsonObject();
			if (num(m, "userType") == 1 && !id.equals(str(m, "memberId"))) {
				found.add(Store.memberView(m, id));
			}
		}
		return page(found, req);
	}

	// ---- appointments

	/** {coachid, workDay} → {datas: [AppointSchedu]}: state 0 free, 2 booked, 3 past. */
	static JsonElement schedule(JsonObject req) {
		String coach = str(req, "coachid");
		String day = str(req, "workDay");
		date(day + " 00:00:00");
		JsonArray datas = new JsonArray();
		for (JsonObject s : slots(coach)) {
			long start = date(day + " " + str(s, "workTime") + ":00").getTime();
			JsonObject v = s.deepCopy();
			v.addProperty("coachName", str(Store.member(coach), "nick"));
			v.addProperty("workDay", day);
			v.addProperty("state", start < System.currentTimeMillis() ? 3 : taken(coach, start) ? 2 : 0);
			datas.add(v);
		}
		JsonObject body = new JsonObject();
		body.add("datas", datas);
		return body;
	}

	private static List<JsonObject> slots(String coach) {
		List<JsonObject> slots = Store.where("schedules", "coachid", coach);
		slots.sort(Comparator.comparingInt(s -> num(s, "sort")));
		return slots;
	}

	/** Whether an open or accepted appointment of the coach covers the slot starting at start. */
	private static boolean taken(String coach, long start) {
		for (JsonObject a : Store.where("appointments", "coachid", coach)) {
			int flag = num(a, "flag");
			if ((flag == 1 || flag == 2 || flag == 9) && date(str(a, "beginTime")).getTime() < start + SLOT
					&& date(str(a, "endTime")).getTime() > start) {
				return true;
			}
		}
		return false;
	}

	/** {memberId, coachid, beginTime, endTime, comment} → the new appointment, pending (flag 1); each half hour must be a free slot of the coach. */
	static JsonElement applyAppointment(JsonObject req) {
		String coach = str(req, "coachid");
		if (!isCoach(Store.member(coach)) || Store.member(str(req, "memberId")) == null) {
			throw new Api.Fail("教练不存在");
		}
		Date begin = date(str(req, "beginTime"));
		Date end = date(str(req, "endTime"));
		if (!begin.before(end) || begin.getTime() < System.currentTimeMillis()) {
			throw new Api.Fail("预约时间无效");
		}
		String day = new SimpleDateFormat("yyyy-MM-dd").format(begin);
		for (long t = begin.getTime(); t < end.getTime(); t += SLOT) {
			boolean slot = false;
			for (JsonObject s : slots(coach)) {
				slot |= date(day + " " + str(s, "workTime") + ":00").getTime() == t;
			}
			if (!slot) {
				throw new Api.Fail("教练该时段不可预约");
			}
			if (taken(coach, t)) {
				throw new Api.Fail("该时段已被预约");
			}
		}
		JsonObject a = new JsonObject();
		a.addProperty("uuid", Store.newId("appointments", "uuid", 1001));
		a.addProperty("coachid", coach);
		a.addProperty("memberid", str(req, "memberId"));
		a.addProperty("beginTime", str(req, "beginTime"));
		a.addProperty("endTime", str(req, "endTime"));
		a.addProperty("comment", str(req, "comment"));
		a.addProperty("flag", 1);
		a.addProperty("createTime", Store.now());
		a.addProperty("processTime", "");
		Store.list("appointments").add(a);
		return a;
	}

	/** {memberId, pageIndex, pageSize} → AppointMyRoot, latest first; a pending one whose time has passed is expired (-1). */
	static JsonElement myAppointments(JsonObject req) {
		List<JsonObject> mine = Store.where("appointments", "memberid", str(req, "memberId"));
		mine.sort(Comparator.comparing((JsonObject a) -> str(a, "beginTime")).reversed());
		List<JsonElement> views = new ArrayList<>();
		for (JsonObject a : mine) {
			JsonObject v = a.deepCopy();
			if (num(a, "flag") == 1 && date(str(a, "beginTime")).getTime() < System.currentTimeMillis()) {
				v.addProperty("flag", -1);
			}
			JsonObject coach = Store.member(str(a, "coachid"));
			v.addProperty("coachName", str(coach, "nick"));
			v.addProperty("curl", str(coach, "head"));
			views.add(v);
		}
		return page(views, req);
	}

	/** {uuid} → AppointDesc of a coach's invitation. */
	static JsonElement invitation(JsonObject req) {
		JsonObject inv = Store.find("invitations", "uuid", str(req, "uuid"));
		if (inv == null) {
			throw new Api.Fail("邀请不存在");
		}
		JsonObject v = inv.deepCopy();
		v.addProperty("coachName", str(Store.member(str(inv, "coachid")), "nick"));
		v.addProperty("memberName", str(Store.member(str(inv, "memberid")), "nick"));
		return v;
	}

	/** {uuid, flag 2 accept / 0 refuse} → {}; an accepted invitation becomes an accepted appointment. */
	static JsonElement answerInvitation(JsonObject req) {
		JsonObject inv = Store.find("invitations", "uuid", str(req, "uuid"));
		int flag = num(req, "flag");
		if (inv == null || num(inv, "flag") != 1 || (flag != 0 && flag != 2)) {
			throw new Api.Fail("该邀请已处理");
		}
		inv.addProperty("flag", flag);
		inv.addProperty("processTime", Store.now());
		if (flag == 2) {
			JsonObject a = new JsonObject();
			a.addProperty("uuid", Store.newId("appointments", "uuid", 1001));
			for (String k : new String[] { "coachid", "memberid", "comment", "createTime", "processTime" }) {
				a.addProperty(k, str(inv, k));
			}
			a.addProperty("beginTime", str(inv, "beginTime") + ":00");
			a.addProperty("endTime", str(inv, "endTime") + ":00");
			a.addProperty("flag", 2);
			Store.list("appointments").add(a);
		}
		return new JsonObject();
	}

	// ---- customized plans

	/** An order is finished once the coach delivered it and the member read it. */
	private static boolean finished(JsonObject o) {
		return !str(o, "doneAt").isEmpty() && num(o, "readCount") > 0;
	}

	private static List<JsonObject> orders(String memberId) {
		List<JsonObject> mine = Store.where("orders", "memberId", memberId);
		mine.sort(Comparator.comparing((JsonObject o) -> Long.parseLong(str(o, "lcrat"))).reversed());
		return mine;
	}

	/** {memberId} → {pcounts: members who ordered a plan, unfinish: the member's unfinished orders}. */
	static JsonElement orderHome(JsonObject req) {
		List<String> members = new ArrayList<>();
		for (JsonElement e : Store.list("orders")) {
			String m = str(e.getAsJsonObject(), "memberId");
			if (!members.contains(m)) {
				members.add(m);
			}
		}
		int unfinished = 0;
		for (JsonObject o : orders(str(req, "memberId"))) {
			unfinished += finished(o) ? 0 : 1;
		}
		JsonObject body = new JsonObject();
		body.addProperty("pcounts", members.size());
		body.addProperty("unfinish", unfinished);
		return body;
	}

	/** {memberId} → CustomizedRoot: the price, the member's body data and the choices of kits, preferences and aims. */
	static JsonElement custom(JsonObject req) {
		JsonObject m = Store.member(str(req, "memberId"));
		if (m == null) {
			throw new Api.Fail("用户不存在");
		}
		JsonObject member = new JsonObject();
		member.addProperty("nick", str(m, "nick"));
		member.addProperty("head", str(m, "head"));
		member.addProperty("bodyimg", "");
		member.addProperty("height", str(m, "height"));
		member.addProperty("weight", str(m, "weight"));
		member.addProperty("fatRate", "");
		member.addProperty("birthday", str(m, "birthday"));
		member.addProperty("utype", num(m, "userType"));
		JsonObject root = new JsonObject();
		root.addProperty("vscore", PLAN_SCORE);
		root.addProperty("remark", "");
		root.add("member", member);
		root.add("target", Store.list("targets"));
		root.add("kits", Store.list("kits"));
		root.add("preference", Store.list("preferences"));
		return root;
	}

	/** The order form → {isSuccess, lcrid}: a new order waiting for a coach; the plan's points are paid. */
	static JsonElement pubOrder(JsonObject req) {
		String id = str(req, "memberId");
		JsonObject m = Store.member(id);
		if (m == null) {
			throw new Api.Fail("用户不存在");
		}
		for (JsonObject o : orders(id)) {
			if (!finished(o)) {
				throw new Api.Fail("你还有未完成的定制订单");
			}
		}
		if (Store.find("kits", "kid", str(req, "kits")) == null
				|| Store.find("preferences", "pid", str(req, "preference")) == null
				|| Store.find("targets", "targetId", str(req, "aims")) == null) {
			throw new Api.Fail("请选择器材、偏好和目标");
		}
		if (num(m, "point") < PLAN_SCORE) {
			throw new Api.Fail("积分不足");
		}
		m.addProperty("point", num(m, "point") - PLAN_SCORE);
		JsonObject o = new JsonObject();
		o.addProperty("lcrid", Store.newId("orders", "lcrid", 1001));
		o.addProperty("memberId", id);
		o.addProperty("coachId", "");
		for (String k : new String[] { "age", "aims", "kits", "preference", "bodyimg", "fatRate", "height", "weight", "remark" }) {
			o.addProperty(k, str(req, k));
		}
		o.addProperty("vscore", PLAN_SCORE);
		o.addProperty("lcrat", String.valueOf(System.currentTimeMillis() / 1000));
		for (String k : new String[] { "acceptAt", "arrangeAt", "doneAt", "vgtext" }) {
			o.addProperty(k, "");
		}
		o.addProperty("readCount", 0);
		o.addProperty("vgrade", 0);
		Store.list("orders").add(o);
		JsonObject body = new JsonObject();
		body.addProperty("isSuccess", true);
		body.addProperty("lcrid", str(o, "lcrid"));
		return body;
	}

	/** {memberId} → [CustomizedStatus]: the steps of the member's open order (else the latest), lsat "" until reached. */
	static JsonElement orderInfo(JsonObject req) {
		JsonObject order = null;
		for (JsonObject o : orders(str(req, "memberId"))) {
			if (order == null || !finished(o) && finished(order)) {
				order = o;
			}
		}
		JsonArray steps = new JsonArray();
		String[] times = { "lcrat", "acceptAt", "arrangeAt", "doneAt" };
		for (int i = 0; order != null && i < times.length; i++) {
			JsonObject s = new JsonObject();
			s.addProperty("lsid", str(order, "lcrid") + "-" + (i + 1));
			s.addProperty("lcrid", str(order, "lcrid"));
			s.addProperty("lsat", str(order, times[i]));
			s.addProperty("lsubject", STEPS[i][0]);
			s.addProperty("lsdesc", str(order, times[i]).isEmpty() ? "" : STEPS[i][1]);
			s.addProperty("lsstatus", str(order, times[i]).isEmpty() ? 0 : 1);
			steps.add(s);
		}
		return steps;
	}

	/** {memberId, pageIndex, pageSize} → CustomizedPager of the delivered plans, latest first. */
	static JsonElement orderList(JsonObject req) {
		List<JsonElement> views = new ArrayList<>();
		for (JsonObject o : orders(str(req, "memberId"))) {
			if (!str(o, "doneAt").isEmpty()) {
				JsonObject coach = Store.member(str(o, "coachId"));
				JsonObject v = new JsonObject();
				for (String k : new String[] { "lcrid", "lcrat", "coachId", "memberId" }) {
					v.addProperty(k, str(o, k));
				}
				v.addProperty("readCount", num(o, "readCount"));
				v.addProperty("vgrade", num(o, "vgrade"));
				v.addProperty("vstatus", str(o.getAsJsonObject("course"), "video").isEmpty() ? 0 : 1);
				v.addProperty("nick", str(coach, "nick"));
				v.addProperty("head", str(coach, "head"));
				views.add(v);
			}
		}
		return page(views, req);
	}

	/** {memberId, lcrid} → CustomizedRoot of the delivered plan (member = the coach); reading it counts. */
	static JsonElement lookCustom(JsonObject req) {
		JsonObject o = Store.find("orders", "lcrid", str(req, "lcrid"));
		if (o == null || !str(o, "memberId").equals(str(req, "memberId")) || str(o, "doneAt").isEmpty()) {
			throw new Api.Fail("定制课程还未完成");
		}
		o.addProperty("readCount", num(o, "readCount") + 1);
		JsonObject coach = Store.member(str(o, "coachId"));
		JsonObject member = new JsonObject();
		member.addProperty("nick", str(coach, "nick"));
		member.addProperty("head", str(coach, "head"));
		member.addProperty("utype", num(coach, "userType"));
		JsonObject course = o.getAsJsonObject("course").deepCopy();
		course.addProperty("coachId", str(o, "coachId"));
		JsonObject c = Store.find("courses", "courseId", str(course, "courseId"));
		JsonObject detail = new JsonObject();
		for (String k : new String[] { "courseId", "courseName", "courseHickey" }) {
			detail.addProperty(k, str(c, k));
		}
		for (String k : new String[] { "courseDiff", "courseRead", "courseLong" }) {
			detail.addProperty(k, num(c, k));
		}
		course.add("courseDetail", detail);
		JsonObject root = new JsonObject();
		root.addProperty("vscore", num(o, "vscore"));
		root.addProperty("remark", str(o, "remark"));
		root.add("member", member);
		root.add("course", course);
		return root;
	}

	/** {coachId} → CustomizedEvalutionBaseInfo: the coach, the average of the rated orders and their count. */
	static JsonElement coachRating(JsonObject req) {
		JsonObject coach = Store.member(str(req, "coachId"));
		if (!isCoach(coach)) {
			throw new Api.Fail("教练不存在");
		}
		int sum = 0;
		int count = 0;
		for (JsonObject o : Store.where("orders", "coachId", str(coach, "memberId"))) {
			if (num(o, "vgrade") > 0) {
				sum += num(o, "vgrade");
				count++;
			}
		}
		JsonObject body = new JsonObject();
		body.addProperty("avgs", count == 0 ? 0 : Math.round(10.0 * sum / count) / 10.0);
		body.addProperty("vcounts", count);
		body.addProperty("head", str(coach, "head"));
		body.addProperty("nick", str(coach, "nick"));
		return body;
	}

	/** {lcrid, vgrade 1–5, vgtext} → {isSuccess}: the delivered order's rating, once. */
	static JsonElement evaluate(JsonObject req) {
		JsonObject o = Store.find("orders", "lcrid", str(req, "lcrid"));
		int grade = num(req, "vgrade");
		if (o == null || str(o, "doneAt").isEmpty()) {
			throw new Api.Fail("订单还未完成");
		}
		if (num(o, "vgrade") > 0) {
			throw new Api.Fail("该订单已评价");
		}
		if (grade < 1 || grade > 5 || str(req, "vgtext").isEmpty()) {
			throw new Api.Fail("请选择星级并填写评价");
		}
		o.addProperty("vgrade", grade);
		o.addProperty("vgtext", str(req, "vgtext"));
		JsonObject body = new JsonObject();
		body.addProperty("isSuccess", true);
		return body;
	}

	// ---- helpers

	/** "yyyy-MM-dd HH:mm[:ss]" → Date. */
	static Date date(String s) {
		try {
			return new SimpleDateFormat(s.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(s);
		} catch (ParseException e) {
			throw new Api.Fail("时间格式错误: " + s);
		}
	}
}
