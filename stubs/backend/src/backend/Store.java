// Backend stand-in for tests and the start: its state. Named lists of JSON records loaded from
// the data files (backend-data.json and the others beside it: members, follows, targets…; a
// missing list is empty), with the lookups the endpoints share and the views that turn records
// into the app's entities.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Store {

	/** Member's String and int fields: a view sends every one ("" / 0 when unset). */
	private static final String[] MEMBER_STRINGS = {"memberId", "mobile", "password", "realname", "weixin",
			"nick", "solgan", "birthday", "height", "longitude", "latitude", "invitationCode", "areaId1", "areaId2",
			"qq", "sina", "head", "target", "smallHead", "email", "createTime", "gold", "lastLoginTime", "version",
			"machineCode", "bmi", "figure", "weight", "coachTypeId", "rongToken"};
	private static final String[] MEMBER_INTS = {"exercise", "point", "modelType", "sex", "jobType", "userType",
			"state", "currentStatus", "isAttention", "isPro"};

	private static JsonObject data;

	private Store() {
	}

	/** Loads backend-data.json and, in this order, the area files beside it; lists of one name are joined. */
	static void load() {
		data = new JsonObject();
		try {
			File dir = new File(Store.class.getResource("/backend-data.json").toURI()).getParentFile();
			File[] files = {new File(dir, "backend-data.json"), new File(dir, "coach.json"), new File(dir, "chat.json"),
					new File(dir, "article.json"), new File(dir, "account.json"), new File(dir, "me.json"),
					new File(dir, "train.json"), new File(dir, "feed.json"), new File(dir, "group.json")};
			for (File file : files) {
				try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
					for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
						if (e.getValue().isJsonArray()) {
							list(e.getKey()).addAll(e.getValue().getAsJsonArray());
						}
					}
				}
			}
		} catch (IOException | URISyntaxException | NullPointerException e) {
			throw new IllegalStateException("backend: cannot read its data files", e);
		}
	}

	/** The named list, created empty when the data has none. */
	static JsonArray list(String name) {
		JsonArray a = data.getAsJsonArray(name);
		if (a == null) {
			data.add(name, a = new JsonArray());
		}
		return a;
	}

	/** Records of the list whose key holds value (as a string). */
	static List<JsonObject> where(String list, String key, String value) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : list(list)) {
			if (value.equals(str(e.getAsJsonObject(), key))) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	static JsonObject find(String list, String key, String value) {
		List<JsonObject> found = where(list, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	static int count(String list, String key, String value) {
		return where(list, key, value).size();
	}

	/** A string field, "" when missing or null. */
	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int num(JsonObject o, String key) {
		String s = str(o, key);
		return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
	}

	/** One more than the largest numeric id of the list (ids are strings). */
	static String newId(String list, String key, long first) {
		long max = first - 1;
		for (JsonElement e : list(list)) {
			try {
				max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), key)));
			} catch (NumberFormatException ignored) {
			}
		}
		return String.valueOf(max + 1);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JsonObject member(String memberId) {
		return find("members", "memberId", memberId);
	}

	static boolean follows(String memberId, String otherId) {
		for (JsonObject f : where("follows", "memberId", memberId)) {
			if (otherId.equals(str(f, "memberAttenId"))) {
				return true;
			}
		}
		return false;
	}

	/** The entity Member of a record as the viewer sees it; the password is never sent. */
	static JsonObject memberView(JsonObject m, String viewerId) {
		JsonObject v = new JsonObject();
		for (String k : MEMBER_STRINGS) {
			v.addProperty(k, k.equals("password") ? "" : str(m, k));
		}
		for (String k : MEMBER_INTS) {
			v.addProperty(k, num(m, k));
		}
		v.addProperty("isAttention", follows(viewerId, str(m, "memberId")) ? 1 : 0);
		return v;
	}

	/** The entity SuperMember: the member with counts drawn from the other lists. */
	static JsonObject superMember(JsonObject m, String viewerId) {
		String id = str(m, "memberId");
		JsonObject v = new JsonObject();
		v.addProperty("memberId", id);
		v.add("member", memberView(m, viewerId));
		int coaches = 0;
		for (JsonObject f : where("follows", "memberId", id)) {
			coaches += num(member(str(f, "memberAttenId")), "userType") == 1 ? 1 : 0;
		}
		int images = 0;
		for (JsonObject c : where("circles", "memberId", id)) {
			JsonObject record = c.getAsJsonObject("record");
			images += record != null && record.has("imageList") ? record.getAsJsonArray("imageList").size() : 0;
		}
		v.addProperty("memberAttention", count("follows", "memberId", id));
		v.addProperty("memberFans", count("follows", "memberAttenId", id));
		v.addProperty("coachAttention", coaches);
		v.addProperty("circleCount", count("circles", "memberId", id));
		v.addProperty("trainCount", count("courseCompletes", "memberId", id));
		v.addProperty("courseCount", count("courses", "memberCoachId", id));
		v.addProperty("memberImage", images);
		v.addProperty("isAttention", follows(viewerId, id) ? 1 : 0);
		v.addProperty("isBody", str(m, "height").isEmpty() || str(m, "weight").isEmpty() ? 0 : 1);
		v.addProperty("areaName1", str(m, "areaName1"));
		v.addProperty("areaName2", str(m, "areaName2"));
		JsonArray targets = new JsonArray();
		for (String t : str(m, "target").replaceAll("[\\[\\]\\s]", "").split(",")) {
			JsonObject target = find("targets", "targetId", t);
			if (target != null) {
				targets.add(target);
			}
		}
		v.add("targetList", targets);
		v.add("identyList", m.has("identyList") ? m.get("identyList") : new JsonArray());
		v.add("projectsList", m.has("projectsList") ? m.get("projectsList") : new JsonArray());
		return v;
	}

	/** The bytes of the stored file at that path (files[].path, data base64), or null. */
	static byte[] file(String path) {
		JsonObject f = find("files", "path", path);
		return f == null ? null : Base64.getDecoder().decode(str(f, "data"));
	}

	/** Stores an uploaded file in the "files" list and answers the URL it is served back at. */
	static String addFile(String name, byte[] content) {
		String id = newId("files", "fileId", 1);
		JsonObject f = new JsonObject();
		f.addProperty("fileId", id);
		f.addProperty("name", name);
		f.addProperty("path", "files/" + id + "/" + name.replaceAll("[^\\w.-]", "_"));
		f.addProperty("url", "http://api.app.example/app/" + str(f, "path"));
		f.addProperty("data", Base64.getEncoder().encodeToString(content));
		list("files").add(f);
		return str(f, "url");
	}

	/** Bytes of a media file shipped beside the data files (data/media/name; the course videos), or null. */
	static byte[] media(String name) {
		try {
			File dir = new File(new File(Store.class.getResource("/backend-data.json").toURI()).getParentFile(), "media");
			File file = new File(dir, name);
			return name.contains("..") || !file.isFile() ? null : java.nio.file.Files.readAllBytes(file.toPath());
		} catch (IOException | URISyntaxException e) {
			return null;
		}
	}

	/** A pager {datas, pageIndex, pageSize, pageCount, dataCount, startRow, endRow} of one page of all. */
	static JsonObject page(List<? extends JsonElement> all, JsonObject req) {
		int size = Math.max(1, num(req, "pageSize") == 0 ? 10 : num(req, "pageSize"));
		int index = Math.max(1, num(req, "pageIndex"));
		int start = Math.min(all.size(), (index - 1) * size);
		int end = Math.min(all.size(), start + size);
		JsonArray datas = new JsonArray();
		for (JsonElement e : all.subList(start, end)) {
			datas.add(e);
		}
		JsonObject p = new JsonObject();
		p.add("datas", datas);
		p.addProperty("pageIndex", index);
		p.addProperty("pageSize", size);
		p.addProperty("pageCount", (all.size() + size - 1) / size);
		p.addProperty("dataCount", all.size());
		p.addProperty("startRow", start);
		p.addProperty("endRow", end);
		return p;
	}
}
