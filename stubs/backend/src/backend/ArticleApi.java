// Backend stand-in for tests and the start: Articles, search and pay.
// Each handler gets the request JSON and returns the envelope's body, or throws Api.Fail.
// Articles (readType 1) belong to a topic (topicId), a channel (readChannelId) and labels (labelIds);
// topics (readType 2) to a channel. Search reads members, courses, articles, topics, exercises, teams.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import static backend.Store.num;
import static backend.Store.str;

final class ArticleApi {

	/** NewArticleInfo / ReadChannelInfo's string fields an article or topic record carries. */
	private static final String[] READ_STRINGS = {"readId", "readName", "readImage", "readDesc", "readSubTitle",
			"content", "readLabelString", "createTime", "coachId", "readImageName", "htmlUrl", "recommendDate",
			"readChannelId"};

	private ArticleApi() {
	}

	static void routes() {
		Api.ROUTES.put("restful/look/readChannelList", ArticleApi::readChannelList);
		Api.ROUTES.put("restful/look/readPager", ArticleApi::readPager);
		Api.ROUTES.put("restful/look/topicArticle", ArticleApi::topicArticle);
		Api.ROUTES.put("restful/look/readDetail", ArticleApi::readDetail);
		Api.ROUTES.put("restful/look/fuzzySearch", ArticleApi::fuzzySearch);
		Api.ROUTES.put("restful/look/searchMore", ArticleApi::searchMore);
		Api.ROUTES.put("v2/wechat/wxPay", ArticleApi::wxPay);
	}

	/** {} → List<ReadChannel> in their order. */
	static JsonElement readChannelList(JsonObject req) {
		List<JsonObject> channels = all("channels");
		channels.sort((a, b) -> num(a, "idx") - num(b, "idx"));
		JsonArray out = new JsonArray();
		channels.forEach(out::add);
		return out;
	}

	/** {readChannelId? | labelId? | readType?, pageIndex, pageSize} → ReadChannelInfoPager, newest first. */
	static JsonElement readPager(JsonObject req) {
		String channel = str(req, "readChannelId");
		String label = str(req, "labelId");
		int readType = num(req, "readType");
		List<JsonObject> found = new ArrayList<>();
		for (String list : new String[] {"articles", "topics"}) {
			for (JsonObject r : all(list)) {
				boolean labelled = r.has("labelIds") && r.getAsJsonArray("labelIds").toString().contains("\"" + label + "\"");
				if ((channel.isEmpty() || channel.equals(str(r, "readChannelId")))
						&& (label.isEmpty() || labelled)
						&& (readType == 0 || readType == num(r, "readType"))) {
					found.add(r);
				}
			}
		}
		found.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
		return page(req, found, ArticleApi::readView);
	}

	/** {readId} → List<NewArticleInfo>: the topic's articles. */
	static JsonElement topicArticle(JsonObject req) {
		String topicId = str(req, "readId");
		if (Store.find("topics", "readId", topicId) == null) {
			throw new Api.Fail("专题不存在");
		}
		JsonArray out = new JsonArray();
		for (JsonObject a : Store.where("articles", "topicId", topicId)) {
			out.add(readView(a));
		}
		return out;
	}

	/** {readId, memberId} → NewArticleInfo: the article with its content. */
	static JsonElement readDetail(JsonObject req) {
		JsonObject a = Store.find("articles", "readId", str(req, "readId"));
		if (a == null) {
			throw new Api.Fail("文章不存在");
		}
		return readView(a);
	}

	/** {memberId, keyword} → FuzzySearch: up to six of each kind whose name holds the keyword (six tell 更多). */
	static JsonElement fuzzySearch(JsonObject req) {
		String kw = str(req, "keyword");
		if (kw.isEmpty()) {
			throw new Api.Fail("关键字不能为空");
		}
		String viewer = str(req, "memberId");
		JsonObject out = new JsonObject();
		out.add("memberList", first(6, members(kw, viewer)));
		out.add("courseList", first(6, courses(kw)));
		out.add("articleList", first(6, reads("articles", kw)));
		out.add("topicList", first(6, reads("topics", kw)));
		out.add("exerciseList", first(6, exercises(kw, viewer)));
		out.add("teamList", first(6, matching("teams", kw, "teamName")));
		return out;
	}

	/** {memberId, keyword, type 1 article 2 topic 3 course 4 user 5 group 6 activity, pageIndex, pageSize} → a pager. */
	static JsonElement searchMore(JsonObject req) {
		String kw = str(req, "keyword");
		List<JsonObject> found;
		switch (num(req, "type")) {
		case 1:
			found = reads("articles", kw);
			break;
		case 2:
			found = reads("topics", kw);
			break;
		case 3:
			found = courses(kw);
			break;
		case 4:
			found = members(kw, str(req, "memberId"));
			break;
		case 5:
			found = matching("teams", kw, "teamName");
			break;
		case 6:
			found = exercises(kw, str(req, "memberId"));
			break;
		default:
			throw new Api.Fail("未知的搜索类型");
		}
		return page(req, found, o -> o);
	}

	/**
	 * {memberId, type, remark, money, opera "0" points / "1" WeChat, payScore?} → the WeChat prepay
	 * fields. WeChat: an unpaid payment waits for WeChat; points: paid at once from the member's points.
	 */
	static JsonElement wxPay(JsonObject req) {
		JsonObject m = Store.member(str(req, "memberId"));
		if (m == null) {
			throw new Api.Fail("用户不存在");
		}
		boolean points = "0".equals(str(req, "opera"));
		int score = num(req, "payScore");
		if (points && num(m, "point") < score) {
			throw new Api.Fail("积分不足");
		}
		if (!points && num(req, "money") <= 0) {
			throw new Api.Fail("金额不正确");
		}
		JsonObject p = new JsonObject();
		String id = Store.newId("payments", "paymentId", 1201);
		p.addProperty("paymentId", id);
		p.addProperty("memberId", str(m, "memberId"));
		p.addProperty("type", str(req, "type"));
		p.addProperty("remark", str(req, "remark"));
		p.addProperty("money", str(req, "money"));
		p.addProperty("opera", str(req, "opera"));
		p.addProperty("prepayid", "wx" + id);
		p.addProperty("createTime", Store.now());
		if (points) {
			m.addProperty("point", num(m, "point") - score);
			p.addProperty("payScore", score);
		}
		p.addProperty("state", points ? "paid" : "unpaid");
		Store.list("payments").add(p);
		JsonObject out = new JsonObject();
		out.addProperty("appid", "YOUR_WECHAT_APP_ID");
		out.addProperty("partnerid", "1200000001");
		out.addProperty("prepayid", str(p, "prepayid"));
		out.addProperty("noncestr", Integer.toHexString(str(p, "prepayid").hashCode()));
		out.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		out.addProperty("package", "Sign=WXPay");
		out.addProperty("sign", Integer.toHexString((id + str(req, "money")).hashCode()).toUpperCase());
		return out;
	}

	/** An article or topic as NewArticleInfo / ReadChannelInfo: its author from the coach, its collect count. */
	private static JsonObject readView(JsonObject r) {
		JsonObject v = new JsonObject();
		for (String k : READ_STRINGS) {
			v.addProperty(k, str(r, k));
		}
		JsonObject coach = Store.member(str(r, "coachId"));
		v.addProperty("author", coach == null ? str(r, "author") : str(coach, "nick"));
		v.addProperty("head", coach == null ? "" : str(coach, "head"));
		v.addProperty("solgan", coach == null ? "" : str(coach, "solgan"));
		v.addProperty("readType", num(r, "readType"));
		v.addProperty("isRecommend", num(r, "isRecommend"));
		v.addProperty("commontCount", num(r, "commontCount"));
		int collects = 0;
		for (JsonObject c : Store.where("collects", "collectValue", str(r, "readId"))) {
			collects += num(c, "collectType") == (num(r, "readType") == 2 ? 4 : 5) ? 1 : 0;
		}
		v.addProperty("collectCount", collects);
		return v;
	}

	private static List<JsonObject> all(String list) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : Store.list(list)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	/** The activities whose name holds the keyword, with the list's fields (GroupApi); their dates as the search list shows them ("yyyy-MM-dd HH:mm"). */
	private static List<JsonObject> exercises(String kw, String viewer) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject x : matching("exercises", kw, "name")) {
			JsonObject v = GroupApi.exerciseView(x, viewer, false);
			v.addProperty("startDate", str(x, "startTime"));
			v.addProperty("endDate", str(x, "endTime"));
			out.add(v);
		}
		return out;
	}

	private static List<JsonObject> matching(String list, String kw, String... keys) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : all(list)) {
			for (String k : keys) {
				if (!kw.isEmpty() && str(o, k).contains(kw)) {
					out.add(o);
					break;
				}
			}
		}
		return out;
	}

	private static List<JsonObject> members(String kw, String viewer) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject m : matching("members", kw, "nick")) {
			out.add(Store.superMember(m, viewer));
		}
		return out;
	}

	private static List<JsonObject> courses(String kw) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : matching("courses", kw, "courseName")) {
			JsonObject v = c.deepCopy();
			JsonObject coach = Store.member(str(c, "memberCoachId"));
			v.addProperty("nick", coach == null ? "" : str(coach, "nick"));
			v.addProperty("head", coach == null ? "" : str(coach, "head"));
			out.add(v);
		}
		return out;
	}

	private static List<JsonObject> reads(String list, String kw) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject r : matching(list, kw, "readName", "readSubTitle")) {
			out.add(readView(r));
		}
		return out;
	}

	private static JsonArray first(int n, List<JsonObject> list) {
		JsonArray out = new JsonArray();
		list.stream().limit(n).forEach(out::add);
		return out;
	}

	/** One page of the list (pageIndex from 1) with the PagerInfo counters. */
	private static JsonObject page(JsonObject req, List<JsonObject> list, Function<JsonObject, JsonObject> view) {
		List<JsonObject> views = new ArrayList<>();
		list.forEach(o -> views.add(view.apply(o)));
		return Store.page(views, req);
	}
}
