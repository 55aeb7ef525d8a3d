package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Backend.pick;
import static backend.Backend.row;
import static backend.Backend.str;

/**
 * Class news and park news (table "news", the rows InserComContent stores: types 2 = class news of
 * classid, types 1 = park news; teaid/teaname the author), their likes ("zans", keyed by id and type) and comments
 * ("infocomments"), class albums ("albums") and their photos ("photos", filled by FileUploadImage),
 * and the BBS ("bbs": topics have parentid 0, replies the topic's id).
 */
class News {

	static void register(final Backend b) {
		// {"News":[...]} newest first, content as text; an empty page has no brackets, which the list reads as "nothing more".
		b.register("GetClassNews1109", form -> {
			Map<String, Object> u = b.find("users", "uid", form.get("uid"));
			List<String> classids = new ArrayList<String>();
			for (Map<String, Object> c : Basics.classesOf(b, u)) {
				classids.add(str(c, "classid"));
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : b.select("news", "types", "2")) {
				if (str(n, "comid").equals(str(u, "comid")) && classids.contains(str(n, "classid"))) {
					list.add(n);
				}
			}
			return newsList(b, list, form);
		});
		b.register("GetNewByComId2", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : b.select("news", "types", "1")) {
				if (str(n, "comid").equals(form.get("comid"))) {
					list.add(n);
				}
			}
			return newsList(b, list, form);
		});
		b.register("GetNewsById", form -> newsPage(b, form.get("id"), "2"));
		b.register("GetComNewById", form -> newsPage(b, form.get("id"), "1"));
		// The author, or the kindergarten's leaders (popedom 1/2), may delete; anyone else gets "0".
		b.register("DelClassContent", form -> deleteNews(b, form, "2"));
		b.register("DelComContent", form -> deleteNews(b, form, "1"));

		b.register("GetBabyZan1", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> z : b.select("zans", "id", form.get("id"))) {
				if (str(z, "type").equals(form.get("type"))) {
					list.add(pick(z, "uid", "uname"));
				}
			}
			return b.json(list);
		});

		// [...]lbbnum:<count of all comments>, newest first.
		b.register("GetCommentInfoByInfoid1", form -> {
			List<Map<String, Object>> all = b.select("infocomments", "infoid", form.get("infoid"));
			Collections.reverse(all);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : page(all, form)) {
				list.add(pick(c, "id", "content", "commentuid", "commentuname", "commentutype", "commenttime"));
			}
			return b.json(list) + "lbbnum:" + all.size();
		});
		b.register("SaveCommentInfo3", form -> {
			b.add("infocomments", "id", row("infoid", form.get("infoid"), "infotype", form.get("infotype"),
					"comid", form.get("comid"), "content", form.get("content"), "commentuid", form.get("commentuid"),
					"commentuname", form.get("commentuname"), "commentutype", form.get("commentutype"),
					"commenttime", form.get("commenttime")));
			return "1";
		});
		b.register("DeleteCommentInfo", form -> {
			Map<String, Object> c = b.find("infocomments", "id", form.get("id"));
			boolean own = c != null && str(c, "commentuid").equals(str(b.caller(form.get("synnum")), "uid"));
			return own && b.table("infocomments").remove(c) ? "1" : "0";
		});

		// {"Groups":[{classid, classname}]}: the classes the teacher (tid) sees; a caller cuts {…} first.
		b.register("GetClassByTeacher", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : Basics.classesOf(b, b.find("users", "uid", form.get("tid")))) {
				list.add(pick(c, "classid", "classname"));
			}
			return list.isEmpty() ? "{}" : b.json(row("Groups", list));
		}, "{}");
		b.register("InsertPhotoAlbum", form -> {
			b.add("albums", "id", row("classid", form.get("classid"), "comid", form.get("comid"),
					"title", form.get("title"), "addman", form.get("addman"), "addtime", Backend.now()));
			return "1";
		});
		// Type 1 (leaders): every album of the kindergarten; else those of the teacher's classes. Newest first.
		b.register("GetPhotoAlbumByClass1124", form -> {
			Map<String, Object> u = b.find("users", "uid", form.get("uid"));
			List<String> classids = new ArrayList<String>();
			for (Map<String, Object> c : Basics.classesOf(b, u)) {
				classids.add(str(c, "classid"));
			}
			List<Map<String, Object>> albums = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : b.select("albums", "comid", form.get("comid"))) {
				if ("1".equals(form.get("type")) || classids.contains(str(a, "classid"))) {
					albums.add(a);
				}
			}
			Collections.reverse(albums);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : page(albums, form)) {
				List<Map<String, Object>> photos = b.select("photos", "albumid", str(a, "id"));
				list.add(row("id", str(a, "id"), "title", str(a, "title"), "addman", str(a, "addman"),
						"sumcount", String.valueOf(photos.size()),
						"classname", str(b.find("classes", "classid", str(a, "classid")), "classname"),
						"photourl", photos.isEmpty() ? "" : str(photos.get(photos.size() - 1), "photourl")));
			}
			return list.isEmpty() ? "{}" : b.json(list);
		});
		// The album's creator (by name, as the app checks) or a leader may delete it, with its photos.
		b.register("DelPhotoAlbum", form -> {
			Map<String, Object> u = b.caller(form.get("synnum"));
			Map<String, Object> a = b.find("albums", "id", form.get("id"));
			if (a == null || !(str(a, "addman").equals(str(u, "truename")) || leader(u))) {
				return "0";
			}
			b.table("photos").removeAll(b.select("photos", "albumid", str(a, "id")));
			b.table("albums").remove(a);
			return "1";
		});
		b.register("GetClassPhotoByPhotoid", form -> {
			List<Map<String, Object>> photos = b.select("photos", "albumid", form.get("photoid"));
			Collections.reverse(photos);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : page(photos, form)) {
				Map<String, Object> by = null;
				for (Map<String, Object> t : b.select("users", "truename", str(p, "lastman"))) {
					by = str(t, "comid").equals(str(p, "comid")) ? t : by;
				}
				list.add(row("nid", str(p, "id"), "title", str(p, "title"), "photourl", str(p, "photourl"),
						"lastman", str(p, "lastman"), "lasttime", str(p, "addtime"), "teaid", str(by, "uid")));
			}
			return list.isEmpty() ? "{}" : b.json(list);
		});
		// nid is a quoted list: 'a','b'. "1" when every photo named was found in the caller's kindergarten.
		b.register("DelClassPhoto", form -> {
			String comid = str(b.caller(form.get("synnum")), "comid");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			String[] nids = form.get("nid") == null ? new String[0] : form.get("nid").split(",");
			for (String nid : nids) {
				Map<String, Object> p = b.find("photos", "id", nid.trim().replace("'", ""));
				if (p != null && str(p, "comid").equals(comid)) {
					found.add(p);
				}
			}
			if (found.isEmpty() || found.size() != nids.length) {
				return "0";
			}
			b.table("photos").removeAll(found);
			return "1";
		});

		b.register("AddBBS", form -> {
			b.add("bbs", "id", bbs(form, "0"));
			return "1";
		});
		b.register("AnswerBBS", form -> {
			if (b.find("bbs", "id", form.get("ID")) == null) {
				return "0";
			}
			b.add("bbs", "id", bbs(form, form.get("ID")));
			return "1";
		});
		// Replies oldest first (the list numbers them as floors).
		b.register("GetBBSReplyByParentID", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : page(b.select("bbs", "parentid", form.get("parentid")), form)) {
				list.add(pick(r, "id", "adduid", "adduname", "content", "addtime"));
			}
			return b.json(list);
		});
		b.register("deleteBBSbyId", form -> {
			Map<String, Object> r = b.find("bbs", "id", form.get("id"));
			boolean own = r != null && str(r, "adduid").equals(str(b.caller(form.get("synnum")), "uid"));
			return own && b.table("bbs").remove(r) ? "1" : "0";
		});
	}

	private static String newsList(Backend b, List<Map<String, Object>> rows, Map<String, String> form) {
		Collections.sort(rows, Comparator.comparing((Map<String, Object> n) -> time(n))
				.thenComparing(n -> Long.parseLong(str(n, "id"))).reversed());
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : page(rows, form)) {
			list.add(row("id", str(n, "id"), "title", str(n, "title"), "centent", listText(n), "lasttime", time(n),
					"teaname", str(n, "teaname"), "teaid", str(n, "teaid")));
		}
		return list.isEmpty() ? "{}" : b.json(row("News", list));
	}

	/** An article's content as a list row shows it: its text without the HTML tags (<img …/>), Base64. */
	static String listText(Map<String, Object> n) {
		String text = str(n, "content").replaceAll("<[^>]*>", "");
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** {"News":[{id, title, url}]}: url is a page made from the item (once) and served with the uploads. */
	private static String newsPage(Backend b, String id, String types) {
		Map<String, Object> n = b.find("news", "id", id);
		if (n == null || !str(n, "types").equals(types)) {
			return "{}";
		}
		if (str(n, "url").isEmpty()) {
			String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + str(n, "title") + "</h3><p>"
					+ str(n, "teaname") + " " + time(n) + "</p>" + str(n, "content") + "</body></html>";
			n.put("url", b.storeFile("news.html", Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8))));
		}
		return b.json(row("News", Arrays.asList(row("id", id, "title", str(n, "title"), "url", str(n, "url")))));
	}

	private static String deleteNews(Backend b, Map<String, String> form, String types) {
		Map<String, Object> u = b.caller(form.get("synnum"));
		Map<String, Object> n = b.find("news", "id", form.get("id"));
		if (n == null || !str(n, "types").equals(types) || !str(n, "comid").equals(str(u, "comid"))
				|| !(str(n, "teaid").equals(str(u, "uid")) || leader(u))) {
			return "0";
		}
		b.table("news").remove(n);
		return "1";
	}

	private static boolean leader(Map<String, Object> u) {
		return str(u, "popedom").equals("1") || str(u, "popedom").equals("2");
	}

	private static String time(Map<String, Object> n) {
		return str(n, "lasttime").isEmpty() ? str(n, "addtime") : str(n, "lasttime");
	}

	private static Map<String, Object> bbs(Map<String, String> form, String parentid) {
		return row("parentid", parentid, "title", form.get("Title"), "content", form.get("Content"),
				"adduid", form.get("AuthorID"), "adduname", form.get("Author"), "addutype", form.get("Addutype"),
				"comid", form.get("ComID"), "classid", form.get("ClassID"), "addip", form.get("Addip"),
				"addtime", Backend.now());
	}

	/** The rows of page "page" (from 1) of "num" rows. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, String> form) {
		int num = Integer.parseInt(form.getOrDefault("num", "10"));
		int from = (Integer.parseInt(form.getOrDefault("page", "1")) - 1) * num;
		return from >= rows.size() ? new ArrayList<Map<String, Object>>() : rows.subList(from, Math.min(rows.size(), from + num));
	}
}
