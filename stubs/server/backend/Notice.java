package backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.Backend.pick;
import static backend.Backend.row;
import static backend.Backend.str;

/**
 * Notices (sent through the chat socket's 'notices' table: one row per recipient, kind 3 notices,
 * kind 2 card-swipe notices; one InsertLms_Notice shares a 'batch' id), articles (table 'news':
 * types 1 park news, 2 class news, 3 teaching content, 4 recipe), homework courses and homework.
 */
class Notice {

	static void register(final Backend b) {
		// A notice to each rid (comma list), pushed to the online ones; the batch id is the sent notice's id.
		b.register("InsertLms_Notice", form -> {
			Set<String> before = new HashSet<String>();
			for (Map<String, Object> n : b.table("notices")) {
				before.add(str(n, "id"));
			}
			String batch = b.newId();
			b.chat().deliver(form.get("sid"), form.get("sname"), form.get("rid"), "", form.get("scontent"), "notice");
			int sent = 0;
			for (Map<String, Object> n : b.table("notices")) {
				if (!before.contains(str(n, "id"))) {
					n.put("batch", batch);
					n.put("clienttime", form.get("sendtime"));
					sent++;
				}
			}
			return sent > 0 ? "1" : "0";
		});

		// All notices of a kind for rid, newest first (the app then holds them, so they count as delivered).
		b.register("GetAllNoticeByRid0129", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : newest(b.select("notices", "rid", form.get("rid")), "sendtime")) {
				if (str(n, "kind").equals(form.get("type"))) {
					n.put("delivered", "1");
					list.add(pick(n, "id", "sendid", "sendname", "sendtime", "scontent", "type", "imageurl", "addtime"));
				}
			}
			return list.isEmpty() ? "" : b.json(list);
		});

		// The notices sid sent, one per batch.
		b.register("GetNoticeBySid", form -> {
			Map<String, Map<String, Object>> sent = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, Object> n : newest(b.select("notices", "sendid", form.get("sid")), "sendtime")) {
				String id = sentId(n);
				if (str(n, "kind").equals("3") && !sent.containsKey(id)) {
					Map<String, Object> k = pick(n, "sendid", "sendname", "sendtime", "scontent", "type", "imageurl", "addtime");
					k.put("id", id);
					sent.put(id, k);
				}
			}
			return sent.isEmpty() ? "" : b.json(new ArrayList<Map<String, Object>>(sent.values()));
		});
		b.register("GetReadNotice", form -> b.json(recipients(b, form.get("id"), "1")));
		b.register("GetNotReadNotice", form -> b.json(recipients(b, form.get("id"), "0")));

		// News types (park news) and recipe types: {"NewsType":[{type, ID}]}, nothing when there are none.
		b.register("GetConfig_New", form -> types(b, "newstypes", form.get("comid")));
		b.register("GetConfig_Book", form -> types(b, "booktypes", form.get("comid")));

		b.register("InserComContent", form -> {
			Map<String, Object> u = b.find("users", "uid", form.get("uid"));
			if (u == null || form.get("title") == null || form.get("title").isEmpty()) {
				return "0";
			}
			String types = form.get("types");
			boolean byClass = types.equals("2") || types.equals("3");
			b.add("news", "id", row("types", types, "title", form.get("title"), "content", form.get("content"),
					"classid", byClass ? form.get("type") : "", "typeid", byClass ? "" : form.get("type"),
					"showflag", form.get("showflag"), "iscomment", form.get("iscomment"), "comid", form.get("comid"),
					"teaid", str(u, "uid"), "teaname", form.get("lastman"), "lasttime", Backend.now()));
			return "1";
		});

		// Teaching content: type 1 the whole kindergarten, 2 the classes uid teaches; a page of num, newest first, content as text.
		b.register("GetJiaoXueByClassId1021", form -> {
			Map<String, Object> u = b.find("users", "uid", form.get("uid"));
			Set<String> classes = new HashSet<String>();
			for (Map<String, Object> c : Basics.classesOf(b, u)) {
				classes.add(str(c, "classid"));
			}
			List<Map<String, Object>> seen = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : articles(b, "3", form.get("comid"))) {
				if ("1".equals(form.get("type")) || classes.contains(str(n, "classid"))) {
					seen.add(n);
				}
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : page(seen, form)) {
				Map<String, Object> p = pick(n, "id", "title", "lasttime", "teaname", "teaid");
				p.put("content", News.listText(n));
				p.put("imageurl", str(b.find("users", "uid", str(n, "teaid")), "imageurl"));
				list.add(p);
			}
			return list.isEmpty() ? "" : b.json(list);
		});
		b.register("DelJXContent", form -> remove(b, "news", form.get("id")));

		// One article for the detail screen: {"ds":[{id, title, url}]}, url a page made from its stored text.
		b.register("GetJiaoxueById", form -> {
			Map<String, Object> n = b.find("news", "id", form.get("id"));
			if (n == null) {
				return "";
			}
			if (str(n, "url").isEmpty()) {
				String page = "<html><body><h3>" + str(n, "title") + "</h3>" + str(n, "content") + "</body></html>";
				n.put("url", b.storeFile("page.html", base64(page)));
			}
			return b.json(row("ds", Arrays.asList(pick(n, "id", "title", "url"))));
		});

		// Homework courses: {"StudentType":[{id, name}]}, an empty list when there are none, {} for a bad synnum.
		b.register("GetStudentWorkType", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : b.select("worktypes", "comid", form.get("comid"))) {
				list.add(pick(t, "id", "name"));
			}
			return b.json(row("StudentType", list));
		}, "{}");
		b.register("InsertStudentWorkType", form -> {
			b.add("worktypes", "id", row("comid", form.get("comid"), "name", form.get("name")));
			return "1";
		});
		b.register("DelStudentWorkType", form -> remove(b, "worktypes", form.get("id")));

		// Homework of a course for each child in rid; none when nobody is picked.
		b.register("InsertStudentWork", form -> {
			int n = 0;
			for (String rid : form.get("rid").split(",")) {
				if (!rid.trim().isEmpty()) {
					b.add("studentworks", "id", row("sid", form.get("sid"), "sname", form.get("sname"), "rid", rid.trim(),
							"comid", form.get("comid"), "content", form.get("content"), "type", form.get("type"),
							"status", form.get("status"), "addtime", Backend.now()));
					n++;
				}
			}
			return n > 0 ? "1" : "0";
		});

		// Recipes are the kindergarten's recipe articles: {"Food":[{id, howdate, week, content}]}.
		b.register("GetSmsRecipe", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : page(articles(b, "4", form.get("comid")), form)) {
				Map<String, Object> f = pick(n, "id", "content");
				f.put("howdate", str(n, "lasttime"));
				f.put("week", new SimpleDateFormat("EEEE", Locale.CHINA).format(
						new SimpleDateFormat("yyyy-MM-dd").parse(str(n, "lasttime"))));
				list.add(f);
			}
			return list.isEmpty() ? "" : b.json(row("Food", list));
		});
		b.register("UpdateSmsRecipe", form -> {
			Map<String, Object> n = b.find("news", "id", form.get("id"));
			if (n == null || !str(n, "types").equals("4")) {
				return "0";
			}
			n.put("content", form.get("content"));
			n.put("teaname", form.get("uname"));
			return "1";
		});
		b.register("DelSmsRecipe", form -> remove(b, "news", form.get("id")));
	}

	private static String sentId(Map<String, Object> n) {
		return str(n, "batch").isEmpty() ? str(n, "id") : str(n, "batch");
	}

	/** The recipients of a sent notice who have (delivered "1") or have not read it, as Classmate. */
	private static List<Map<String, Object>> recipients(Backend b, String id, String delivered) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : b.table("notices")) {
			if (sentId(n).equals(id) && str(n, "delivered").equals(delivered)) {
				Map<String, Object> child = b.find("children", "uid", str(n, "rid"));
				Map<String, Object> user = b.find("users", "uid", str(n, "rid"));
				list.add(row("uid", str(n, "rid"), "babyname", child != null ? str(child, "babyname") : str(user, "truename"),
						"imageurl", child != null ? str(child, "imageurl") : str(user, "imageurl")));
			}
		}
		return list;
	}

	private static String types(Backend b, String table, String comid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : b.select(table, "comid", comid)) {
			list.add(pick(t, "type", "ID"));
		}
		return list.isEmpty() ? "" : b.json(row("NewsType", list));
	}

	private static List<Map<String, Object>> articles(Backend b, String types, String comid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : b.select("news", "comid", comid)) {
			if (str(n, "types").equals(types)) {
				list.add(n);
			}
		}
		return newest(list, "lasttime");
	}

	private static List<Map<String, Object>> newest(List<Map<String, Object>> rows, String time) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(rows);
		list.sort(Comparator.comparing((Map<String, Object> r) -> str(r, time))
				.thenComparing(r -> Long.parseLong(str(r, "id"))).reversed());
		return list;
	}

	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, String> form) {
		int num = Integer.parseInt(form.get("num"));
		int from = (Integer.parseInt(form.get("page")) - 1) * num;
		return rows.subList(Math.min(from, rows.size()), Math.min(from + num, rows.size()));
	}

	private static String remove(Backend b, String table, String id) {
		Map<String, Object> row = b.find(table, "id", id);
		return row != null && b.table(table).remove(row) ? "1" : "0";
	}

	private static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
