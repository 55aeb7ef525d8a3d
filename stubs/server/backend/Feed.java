package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Backend.row;
import static backend.Backend.str;

/**
 * The class dynamics feed (posts in "contents", comments, replies, likes in "zans") and the 评比 board
 * (entries in "teacherle", their types and full-size views paid in 爱心豆, the users' "jifen").
 * Post and comment texts are stored as sent and handed out Base64-encoded, as the app decodes them.
 */
class Feed {

	static void register(final Backend b) {
		// A teacher's post: type 1 text, 2 pictures (urls joined by |), 3 video (thumbnail|video).
		b.register("InsertTeacherGrowdiary2", form -> {
			Map<String, Object> u = b.find("users", "uid", form.get("tid"));
			if (u == null) {
				return "0";
			}
			boolean leader = str(u, "popedom").equals("1") || str(u, "popedom").equals("2");
			List<Map<String, Object>> classes = Basics.classesOf(b, u);
			Map<String, Object> c = leader || classes.isEmpty() ? null : classes.get(0);
			String id = b.newId();
			b.add("contents", "id", row("id", id, "nid", id, "comid", str(u, "comid"), "uid", str(u, "uid"),
					"classid", str(c, "classid"), "classname", str(c, "classname"), "type", form.get("type"),
					"title", form.get("title"), "content", form.get("content"), "addtime", Backend.now()));
			return "1";
		});

		// The feed of a class ("leader<comid>": the whole kindergarten), newest first, page by page.
		b.register("GetTeacherAllContent", form -> {
			Map<String, Object> me = b.caller(form.get("synnum"));
			String classid = form.get("classid") == null ? "" : form.get("classid");
			List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : b.select("contents", "comid", str(me, "comid"))) {
				if (classid.equals("leader" + str(me, "comid")) || str(p, "classid").isEmpty()
						|| str(p, "classid").equals(classid)) {
					posts.add(p);
				}
			}
			return diaries(b, me, posts, form);
		}, "{}");

		// One teacher's posts, for their personal page.
		b.register("GetBabyAllContentByBabyid", form -> {
			Map<String, Object> me = b.caller(form.get("synnum"));
			List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : b.select("contents", "uid", form.get("babyid"))) {
				if (str(p, "comid").equals(str(me, "comid"))) {
					posts.add(p);
				}
			}
			return diaries(b, me, posts, form);
		}, "{}");

		// Only the author or the kindergarten's leaders may delete a post.
		b.register("DelContent", form -> {
			Map<String, Object> me = b.caller(form.get("synnum"));
			Map<String, Object> p = b.find("contents", "nid", form.get("nid"));
			boolean leader = str(me, "popedom").equals("1") || str(me, "popedom").equals("2");
			if (p == null || !(leader || str(p, "uid").equals(str(me, "uid")))) {
				return "0";
			}
			b.table("contents").remove(p);
			b.table("feed_comments").removeAll(b.select("feed_comments", "infoid", str(p, "id")));
			return "1";
		});

		// A like (type 1: a post, 6: a 评比 entry) gives its author one 爱心豆; taking it back takes the bean back.
		b.register("InserBabyZan0804", form -> {
			if (like(b, form) == null) {
				Map<String, Object> item = "6".equals(form.get("type")) ? b.find("teacherle", "id", form.get("id"))
						: b.find("contents", "id", form.get("id"));
				String zid = item != null ? str(item, "uid") : form.get("zid");
				b.table("zans").add(row("id", form.get("id"), "zid", zid, "uid", form.get("uid"),
						"uname", form.get("uname"), "type", form.get("type"), "addtime", Backend.now()));
				beans(b, zid, 1);
			}
			return "1";
		});

		b.register("DelBabyZan1", form -> {
			Map<String, Object> z = like(b, form);
			if (z != null) {
				b.table("zans").remove(z);
				beans(b, str(z, "zid"), -1);
			}
			return "1";
		});

		b.register("SaveBabyCommentInfo2", form -> {
			b.add("feed_comments", "id", row("infoid", form.get("infoid"), "commentid", "", "content", form.get("content"),
					"commentuid", form.get("commentuid"), "commentuname", form.get("commentuname"),
					"commentutype", form.get("commentutype"), "commenttime", form.get("commenttime")));
			return "1";
		});

		// A reply is kept under the comment it answers; a reply to a reply goes under that reply's comment.
		b.register("SaveHuitiestr2", form -> {
			Map<String, Object> to = b.find("feed_comments", "id", form.get("Commentid"));
			if (to == null) {
				return "0";
			}
			String commentid = str(to, "commentid").isEmpty() ? str(to, "id") : str(to, "commentid");
			b.add("feed_comments", "id", row("infoid", form.get("infoid"), "commentid", commentid,
					"content", form.get("content"), "commentuid", form.get("commentuid"),
					"commentuname", form.get("commentuname"), "commentutype", form.get("commentutype"),
					"commenttime", Backend.now()));
			return "1";
		});

		// Comments of a post (or of a 评比 entry), newest first, without the replies.
		b.register("GetBabyCommentInfoByInfoid1", form -> b.json(page(comments(b, form.get("infoid"), ""), form, "num", "page")));

		b.register("GetBabyCommentInfoByInfoid0323", form -> {
			List<Map<String, Object>> all = comments(b, form.get("infoid"), "");
			return b.json(page(all, form, "num", "page")) + "lbbnum:" + all.size();
		});

		// The replies to one comment, oldest first.
		b.register("GetHuitieByid1", form -> {
			List<Map<String, Object>> replies = comments(b, form.get("infoid"), form.get("commentid"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = replies.size() - 1; i >= 0; i--) {
				Map<String, Object> r = replies.get(i);
				list.add(row("id", r.get("id"), "commentid", form.get("commentid"), "commentuid", r.get("commentuid"),
						"commentuname", r.get("commentuname"), "content", r.get("content")));
			}
			return b.json(list);
		});

		// Only the commenter deletes a comment (with its replies) or a reply.
		b.register("DeleteBabyCommentInfoByInfoid", form -> {
			Map<String, Object> me = b.caller(form.get("synnum"));
			Map<String, Object> c = b.find("feed_comments", "id", form.get("id"));
			if (c == null || !str(c, "commentuid").equals(str(me, "uid"))) {
				return "0";
			}
			b.table("feed_comments").remove(c);
			b.table("feed_comments").removeAll(b.select("feed_comments", "commentid", str(c, "id")));
			return "1";
		});

		// ---- the 评比 board: its calls send no synnum ----

		b.register("GetTeacherLeType", form -> b.json(row("Type", b.table("happytypes"))), null);

		b.register("InsertTeacherLe", form -> {
			b.add("teacherle", "id", row("comid", form.get("comid"), "title", form.get("title"), "imgurl", form.get("imgurl"),
					"slimgurl", form.get("slimgurl"), "type", form.get("type"), "uid", form.get("uid"),
					"lovebean", form.get("lovebean"), "downcount", "0", "addtime", Backend.now()));
			return "1";
		}, null);

		// Entries of the user's kindergarten, newest first; type "a,b" keeps the entries of any of those types.
		b.register("GetTeacherLe", form -> {
			String comid = str(b.find("users", "uid", form.get("uid")), "comid");
			List<String> types = Arrays.asList(form.get("type") == null ? new String[0] : form.get("type").split(","));
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : b.select("teacherle", "comid", comid)) {
				boolean typed = form.get("type") == null || form.get("type").isEmpty();
				for (String t : str(e, "type").split(",")) {
					typed |= !t.isEmpty() && types.contains(t);
				}
				if (typed) {
					found.add(e);
				}
			}
			found.sort(NEWEST);
			return happies(b, page(found, form, "num", "page"), form.get("uid"));
		}, null);

		b.register("GetTeacherLeById", form -> happies(b, b.select("teacherle", "id", form.get("id")), form.get("uid")), null);

		// The full-size pictures: 1 free (own entry or paid before), 2 paid now, 3 not enough beans, 0 no such entry.
		b.register("DownTeacherLe", form -> {
			Map<String, Object> e = b.find("teacherle", "id", form.get("id"));
			Map<String, Object> u = b.find("users", "uid", form.get("uid"));
			if (e == null || u == null) {
				return "0";
			}
			if (str(e, "uid").equals(str(u, "uid"))) {
				return "1";
			}
			for (Map<String, Object> v : b.select("teacherle_views", "id", str(e, "id"))) {
				if (str(v, "uid").equals(str(u, "uid"))) {
					return "1";
				}
			}
			long price = count(str(e, "lovebean"));
			if (count(str(u, "jifen")) < price) {
				return "3";
			}
			beans(b, str(u, "uid"), -price);
			b.table("teacherle_views").add(row("id", str(e, "id"), "uid", str(u, "uid"), "addtime", Backend.now()));
			e.put("downcount", String.valueOf(count(str(e, "downcount")) + 1));
			return "2";
		}, null);
	}

	private static final Comparator<Map<String, Object>> NEWEST = (x, y) -> {
		int t = str(y, "addtime").compareTo(str(x, "addtime"));
		return t != 0 ? t : Long.compare(count(str(y, "id")), count(str(x, "id")));
	};

	/** {"Teacher":[…]}: the posts newest first, each with its likes and its first comments (ppage/pnum); {} when none, which the lists read as the end. */
	private static String diaries(Backend b, Map<String, Object> me, List<Map<String, Object>> posts, Map<String, String> form) {
		posts.sort(NEWEST);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : page(posts, form, "num", "page")) {
			Map<String, Object> author = b.find("users", "uid", str(p, "uid"));
			List<Map<String, Object>> zan = new ArrayList<Map<String, Object>>();
			boolean mine = false;
			for (Map<String, Object> z : b.select("zans", "id", str(p, "id"))) {
				if (str(z, "type").equals("1")) {
					zan.add(row("uid", str(z, "uid"), "uname", str(z, "uname")));
					mine |= str(z, "uid").equals(str(me, "uid"));
				}
			}
			String type = str(p, "type");
			list.add(row("Nid", str(p, "nid"), "ID", str(p, "id"), "BabyID", str(p, "uid"), "Title", str(p, "title"),
					"Flag", "0", "Content", base64(str(p, "content")), "LastTime", str(p, "addtime"),
					"n_Type", type.equals("2") ? "BabyPhoto" : type.equals("3") ? "BabyVideo" : "BabyText",
					"uname", str(author, "truename"), "imageurl", str(author, "imageurl"), "classname", str(p, "classname"),
					"isZan", String.valueOf(mine), "zan", zan,
					"pinglun", page(comments(b, str(p, "id"), ""), form, "pnum", "ppage")));
		}
		return list.isEmpty() ? "{}" : b.json(row("Teacher", list));
	}

	/** The comments of an item (commentid "") or the replies to one comment, newest first, content Base64. */
	private static List<Map<String, Object>> comments(Backend b, String infoid, String commentid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : b.select("feed_comments", "infoid", infoid)) {
			if (str(c, "commentid").equals(commentid == null ? "" : commentid)) {
				list.add(0, row("id", str(c, "id"), "content", base64(str(c, "content")), "commentuid", str(c, "commentuid"),
						"commentuname", str(c, "commentuname"), "commentutype", str(c, "commentutype"),
						"commenttime", str(c, "commenttime")));
			}
		}
		return list;
	}

	/** {"TeacherLe":[…]} with the like count, whether uid liked it, and the author's name and picture; {} when none. */
	private static String happies(Backend b, List<Map<String, Object>> entries, String uid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : entries) {
			Map<String, Object> author = b.find("users", "uid", str(e, "uid"));
			int zan = 0;
			boolean mine = false;
			for (Map<String, Object> z : b.select("zans", "id", str(e, "id"))) {
				if (str(z, "type").equals("6")) {
					zan++;
					mine |= str(z, "uid").equals(uid);
				}
			}
			Map<String, Object> r = Backend.pick(e, "id", "title", "comid", "imgurl", "slimgurl", "type", "uid", "downcount",
					"lovebean", "addtime");
			r.put("uname", str(author, "truename"));
			r.put("imageurl", str(author, "imageurl"));
			r.put("zan", String.valueOf(zan));
			r.put("zan_state", mine ? "1" : "0");
			list.add(r);
		}
		return list.isEmpty() ? "{}" : b.json(row("TeacherLe", list));
	}

	private static Map<String, Object> like(Backend b, Map<String, String> form) {
		for (Map<String, Object> z : b.select("zans", "id", form.get("id"))) {
			if (str(z, "uid").equals(form.get("uid")) && str(z, "type").equals(form.get("type"))) {
				return z;
			}
		}
		return null;
	}

	private static void beans(Backend b, String uid, long change) {
		Map<String, Object> u = b.find("users", "uid", uid);
		if (u != null) {
			u.put("jifen", String.valueOf(Math.max(0, count(str(u, "jifen")) + change)));
		}
	}

	/** Page "page" (from 1) of "num" rows. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, String> form, String num, String page) {
		int n = (int) Math.max(1, count(form.get(num)));
		int from = (int) Math.max(0, (count(form.get(page)) - 1) * n);
		return new ArrayList<Map<String, Object>>(rows.subList(Math.min(from, rows.size()), Math.min(from + n, rows.size())));
	}

	private static long count(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
