package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.pick;
import static backend.Backend.row;
import static backend.Backend.str;

/**
 * Roll call and pick-up marks (table "attendance": bid, classid, date yyyy-MM-dd, type am|pm, time HH:mm:ss),
 * children's leave (table "leaves": bid, classid, comid, starttime and addtime yyyy-MM-dd HH:mm:ss, content),
 * a teacher's classes, and the allergies of a class.
 */
class Attendance {

	static void register(final Backend b) {
		// The picks of the roll call: [{"bid","bname","classid","classname","type":"am"|"pm"}]. One mark per child
		// and half day: a new pick replaces today's mark of the same type.
		b.register("SaveBabyKaoQin", form -> {
			List<Map<String, Object>> students = new Gson().fromJson(form.get("students"),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			String now = Backend.now();
			for (Map<String, Object> s : students) {
				for (Map<String, Object> a : b.select("attendance", "bid", str(s, "bid"))) {
					if (str(a, "date").equals(now.substring(0, 10)) && str(a, "type").equals(str(s, "type"))) {
						b.table("attendance").remove(a);
					}
				}
				b.add("attendance", "id", row("bid", str(s, "bid"), "classid", str(s, "classid"),
						"date", now.substring(0, 10), "type", str(s, "type"), "time", now.substring(11), "uid", form.get("uid")));
			}
			return "1";
		});

		// A child's month: ry = days with a mark, ly = leaves. Always one row in an array (the caller parses
		// what is inside the brackets as one object).
		b.register("GetBabyKaoQinBybid", form -> {
			String bid = form.get("bid");
			String month = month(form.get("yearmonth"));
			Set<String> days = new HashSet<String>();
			for (Map<String, Object> a : b.select("attendance", "bid", bid)) {
				if (str(a, "date").startsWith(month)) {
					days.add(str(a, "date"));
				}
			}
			Map<String, Object> child = b.find("children", "uid", bid);
			return b.json(Arrays.asList(row("id", bid, "bid", bid, "bname", str(child, "babyname"),
					"classname", str(b.find("classes", "classid", str(child, "classid")), "classname"),
					"ry", String.valueOf(days.size()), "ly", String.valueOf(leaves(b, "bid", bid, month).size()))));
		});

		b.register("GetBabyLeaveBybid", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> l : leaves(b, "bid", form.get("bid"), month(form.get("mouth")))) {
				list.add(pick(l, "id", "bid", "bname", "classname", "comid", "addtime", "content"));
			}
			return b.json(list);
		});

		// Callers cut from the first "{" to the last "}": a refusal must still carry braces.
		b.register("GetBabyLeaveByTeacher", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> l : leaves(b, "classid", form.get("classid"), month(form.get("mouth")))) {
				list.add(pick(l, "id", "bid", "bname", "starttime", "content"));
			}
			return b.json(row("Qingjia", list));
		}, "{}");

		b.register("GetAllergyByClassid", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> child : b.select("children", "classid", form.get("classid"))) {
				if (!str(child, "allergy").isEmpty()) {
					list.add(pick(child, "uid", "babyname", "allergy"));
				}
			}
			return b.json(list);
		});
	}

	/** The leaves whose key has this value and whose start lies in the month (yyyy-MM), with the child's names. */
	private static List<Map<String, Object>> leaves(Backend b, String key, String value, String month) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : b.select("leaves", key, value)) {
			if (str(l, "starttime").startsWith(month)) {
				Map<String, Object> child = b.find("children", "uid", str(l, "bid"));
				Map<String, Object> r = new LinkedHashMap<String, Object>(l);
				r.put("bname", str(child, "babyname"));
				r.put("classname", str(b.find("classes", "classid", str(child, "classid")), "classname"));
				list.add(r);
			}
		}
		return list;
	}

	/** "2026-3" or "2026-03" as "2026-03-" (the month prefix of a date). */
	private static String month(String yearMonth) {
		String[] p = (yearMonth == null ? "" : yearMonth).split("-");
		return p.length < 2 ? "?" : p[0] + "-" + (p[1].length() < 2 ? "0" : "") + p[1] + "-";
	}
}
