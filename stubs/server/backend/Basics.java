package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static backend.Backend.pick;
import static backend.Backend.row;
import static backend.Backend.str;

/** Start-up, login, contacts, attendance, counters, version and feedback. */
class Basics {

	static void register(final Backend b) {
		b.register("GetIP1021", form -> b.json(Arrays.asList(row("IP", "127.0.0.1:" + b.socketPort()))), null);

		b.register("CheckLoginTeacher0907", form -> {
			Map<String, Object> u = b.find("users", "loginid", form.get("loginid"));
			if (u == null || !str(u, "password").equals(form.get("password"))) {
				return "0";
			}
			if (str(u, "token").isEmpty()) {
				u.put("token", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
			}
			u.put("version", form.get("version"));
			List<Map<String, Object>> classes = classesOf(b, u);
			Map<String, Object> first = classes.isEmpty() ? null : classes.get(0);
			String comname = str(b.find("companies", "comid", str(u, "comid")), "comname");
			Map<String, Object> info = row("uid", str(u, "uid"), "uname", str(u, "truename"),
					"classid", str(first, "classid"), "classname", str(first, "classname"),
					"comid", str(u, "comid"), "ComName", comname,
					"imageurl", str(u, "imageurl"), "sex", str(u, "sex"), "popedom", str(u, "popedom"),
					"userflag", str(u, "userflag"), "password", str(u, "token"));
			return b.json(row("Teacher", Arrays.asList(info)));
		}, null);

		b.register("GetAndroid", form -> {
			Map<String, Object> d = b.find("devices", "uid", form.get("uid"));
			if (d == null) {
				d = b.add("devices", "id", row("uid", form.get("uid")));
			}
			d.put("comid", form.get("comid"));
			d.put("uname", form.get("uname"));
			d.put("type", form.get("type"));
			d.put("time", Backend.now());
			return "1";
		});

		b.register("GetVersion", form -> b.version, null);

		b.register("CheckEnroll", form -> str(b.find("companies", "comid", form.get("comid")), "enroll").equals("1") ? "1" : "0");

		b.register("InsertOpinion", form -> {
			b.add("opinions", "id", row("uid", form.get("uid"), "uname", form.get("uname"),
					"content", form.get("content"), "addtime", Backend.now()));
			return "1";
		});

		b.register("GetTeacherByT", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : b.select("users", "comid", form.get("comid"))) {
				if (str(u, "userflag").equals("1")) {
					list.add(pick(u, "uid", "truename", "title", "fmobile", "imageurl", "sex", "departmentid"));
				}
			}
			return b.json(list);
		});

		b.register("GetClassBabyByTeacher", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : classesOf(b, b.find("users", "uid", form.get("uid")))) {
				List<Map<String, Object>> babies = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> child : b.select("children", "classid", str(c, "classid"))) {
					babies.add(pick(child, "uid", "babyname", "sex", "birthday", "allergy", "parentname", "fmobile", "imageurl"));
				}
				list.add(row("classid", str(c, "classid"), "classname", str(c, "classname"), "classbaby", babies));
			}
			return b.json(list);
		});

		// Each class with its children and today's mark of the given half day (am: arrival, pm: pick-up).
		b.register("GetBabyKaoQinByDay0917", form -> {
			String type = form.get("type");
			String today = Backend.now().substring(0, 10);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : classesOf(b, b.find("users", "uid", form.get("uid")))) {
				List<Map<String, Object>> babies = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> child : b.select("children", "classid", str(c, "classid"))) {
					Map<String, Object> mark = null;
					for (Map<String, Object> a : b.select("attendance", "bid", str(child, "uid"))) {
						if (str(a, "date").equals(today) && str(a, "type").equals(type)) {
							mark = a;
						}
					}
					babies.add(row("uid", str(child, "uid"), "babyname", str(child, "babyname"),
							"imageurl", str(child, "imageurl"), "sex", str(child, "sex"),
							"day", str(mark, "time"), "pm", mark != null && "pm".equals(type) ? "pm" : ""));
				}
				list.add(row("classid", str(c, "classid"), "classname", str(c, "classname"), "baby", babies));
			}
			return b.json(list);
		});

		// Likes on my posts since lasttime, and my bean (points) balance. Always one row.
		b.register("GetZanCountById150810", form -> {
			String zid = form.get("zid");
			String since = form.get("lasttime") == null ? "" : form.get("lasttime");
			int likes = 0;
			for (Map<String, Object> z : b.select("zans", "zid", zid)) {
				if (str(z, "addtime").compareTo(since) > 0) {
					likes++;
				}
			}
			String beans = str(b.find("users", "uid", zid), "jifen");
			return b.json(row("Bean", Arrays.asList(row("id", zid, "zancount", String.valueOf(likes),
					"beancount", beans.isEmpty() ? "0" : beans, "uid", zid))));
		}, "{\"Bean\":[{\"id\":\"\",\"zancount\":\"0\",\"beancount\":\"0\",\"uid\":\"\"}]}");

		// Number of posts in the kindergarten's feed (the poller compares it with the last count).
		b.register("GetTeacherAllContentCount", form -> {
			String comid = str(b.find("users", "uid", form.get("tid")), "comid");
			return String.valueOf(b.select("contents", "comid", comid).size());
		});
	}

	/** The classes a user sees: all of the kindergarten for popedom 1/2, else the ones they teach. */
	static List<Map<String, Object>> classesOf(Backend b, Map<String, Object> user) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (user == null) {
			return list;
		}
		boolean leader = str(user, "popedom").equals("1") || str(user, "popedom").equals("2");
		for (Map<String, Object> c : b.select("classes", "comid", str(user, "comid"))) {
			if (leader || Arrays.asList(str(c, "teacherids").split(",")).contains(str(user, "uid"))) {
				list.add(c);
			}
		}
		return list;
	}
}
