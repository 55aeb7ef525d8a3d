package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static backend.Backend.pick;
import static backend.Backend.row;
import static backend.Backend.str;

/** Approvals, repairs, the points shop, the teacher's own data and passwords. */
class Manage {

	static void register(final Backend b) {
		// ---- approvals: table sqsp (one row an application), sqspr (one row an approver of it) ----

		// Departments with their teachers.
		b.register("GetDepartment", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : b.select("departments", "comid", form.get("comid"))) {
				List<Map<String, Object>> people = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> u : b.select("users", "departmentid", str(d, "classid"))) {
					people.add(pick(u, "uid", "truename"));
				}
				list.add(row("classid", str(d, "classid"), "classname", str(d, "classname"), "name", people));
			}
			return b.json(list);
		});

		b.register("InsertSqsp", form -> {
			String[] rids = form.get("rid") == null ? new String[0] : form.get("rid").split(",");
			String[] rnames = form.get("rname") == null ? new String[0] : form.get("rname").split(",");
			if (form.get("rid") == null || form.get("rid").isEmpty() || rids.length != rnames.length) {
				return "0";
			}
			Map<String, Object> u = b.find("users", "uid", form.get("uid"));
			Map<String, Object> sq = b.add("sqsp", "id", row("uid", form.get("uid"), "s_name", form.get("uname"),
					"imageurl", str(u, "imageurl"), "comid", form.get("comid"), "title", form.get("title"),
					"intro", form.get("intro"), "s_classid", form.get("s_classid"),
					"classname", str(b.find("departments", "classid", form.get("s_classid")), "classname"),
					"kstime", form.get("kstime"), "jstime", form.get("jstime"), "tsnum", form.get("tsnum"),
					"url", form.get("url"), "lasttime", Backend.now()));
			for (int i = 0; i < rids.length; i++) {
				b.add("sqspr", "id", row("nid", str(sq, "id"), "r_uid", rids[i], "r_name", rnames[i], "qs_intro", "", "done", "0"));
			}
			return "1";
		});

		b.register("GetMySqsp", form -> sqspList(b, b.select("sqsp", "uid", form.get("uid"))));

		// Waiting for me: I am an approver who has not answered yet.
		b.register("GetDMySqsp", form -> sqspList(b, approvedBy(b, form.get("uid"), "0")));

		// Done by me.
		b.register("GetJMySqsp", form -> sqspList(b, approvedBy(b, form.get("uid"), "1")));

		// Management: every application of the kindergarten, for the principal (popedom 1/2) only.
		b.register("GetTSpGuanLi", form -> {
			Map<String, Object> u = b.caller(form.get("synnum"));
			boolean leader = str(u, "popedom").equals("1") || str(u, "popedom").equals("2");
			return sqspList(b, leader ? b.select("sqsp", "comid", form.get("comid")) : new ArrayList<Map<String, Object>>());
		});

		b.register("GetSqspRname", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : b.select("sqspr", "nid", form.get("nid"))) {
				list.add(pick(r, "id", "r_uid", "r_name", "qs_intro"));
			}
			return b.json(list);
		});

		// An approver answers; zf=1 hands the application on to ruid/rname as well.
		b.register("UpdateDMySqsp", form -> {
			Map<String, Object> sq = b.find("sqsp", "id", form.get("nid"));
			Map<String, Object> mine = null;
			for (Map<String, Object> r : b.select("sqspr", "nid", form.get("nid"))) {
				if (str(r, "r_uid").equals(form.get("uid")) && str(r, "done").equals("0")) {
					mine = r;
				}
			}
			if (sq == null || mine == null) {
				return "0";
			}
			mine.put("qs_intro", form.get("qsintro"));
			mine.put("done", "1");
			if ("1".equals(form.get("zf")) && form.get("ruid") != null && !form.get("ruid").isEmpty()) {
				String[] ids = form.get("ruid").split(",");
				String[] names = form.get("rname").split(",");
				for (int i = 0; i < ids.length; i++) {
					b.add("sqspr", "id", row("nid", str(sq, "id"), "r_uid", ids[i], "r_name", i < names.length ? names[i] : "",
							"qs_intro", "", "done", "0"));
				}
			}
			sq.put("lasttime", Backend.now());
			return "1";
		});

		b.register("DelMySq", form -> {
			Map<String, Object> sq = b.find("sqsp", "id", form.get("id"));
			if (sq == null || !str(sq, "uid").equals(str(b.caller(form.get("synnum")), "uid"))) {
				return "0";
			}
			b.table("sqsp").remove(sq);
			b.table("sqspr").removeAll(b.select("sqspr", "nid", form.get("id")));
			return "1";
		});

		// ---- repairs: table baoxiu ----

		// {"BaoXiu":[…]}, newest first; the caller cuts from the first '{' to the last '}'.
		b.register("GetBaoXiu", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : b.select("baoxiu", "comid", form.get("comid"))) {
				list.add(pick(r, "id", "uid", "title", "xinghao", "bxintro", "imgurl", "jindu", "bxtime", "wgtime",
						"dizhi", "bxuid", "bxuname", "imageurl"));
			}
			Collections.reverse(list);
			return b.json(row("BaoXiu", list));
		}, "{\"BaoXiu\":[]}");

		b.register("InsertBaoXiu", form -> {
			b.add("baoxiu", "id", row("comid", form.get("comid"), "uid", form.get("uid"), "title", form.get("title"),
					"xinghao", form.get("xinghao"), "bxintro", form.get("bxintro"), "imgurl", form.get("imgurl"),
					"jindu", "已报修，等待解决", "bxtime", Backend.now(), "wgtime", "", "dizhi", form.get("dizhi"),
					"bxuid", form.get("uid"), "bxuname", form.get("uname"), "imageurl", form.get("imageurl")));
			return "1";
		});

		// ---- points shop ----

		b.register("GetGoods", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : b.select("goods", "comid", form.get("comid"))) {
				list.add(pick(g, "n_id", "s_Name", "n_Integral", "n_Money", "s_imageurl", "s_Intro"));
			}
			return b.json(list);
		});

		// A redemption: the goods' points come off the teacher's balance (jifen).
		b.register("SaveIntegrall", form -> {
			Map<String, Object> u = b.find("users", "uid", form.get("uid"));
			int have = Integer.parseInt(str(u, "jifen").isEmpty() ? "0" : str(u, "jifen"));
			int cost = Integer.parseInt(form.get("count"));
			if (u == null || cost > have) {
				return "0";
			}
			u.put("jifen", String.valueOf(have - cost));
			b.add("integralls", "id", row("uid", form.get("uid"), "uname", form.get("uname"), "mobile", form.get("mobile"),
					"address", form.get("address"), "cid", form.get("cid"), "cname", form.get("cname"),
					"count", form.get("count"), "money", form.get("money"), "addtime", Backend.now()));
			return "1";
		});

		// ---- the teacher's own data and passwords ----

		b.register("GetUserByUid", form -> b.json(Arrays.asList(
				pick(b.find("users", "uid", form.get("uid")), "uid", "truename", "sex", "title", "fmobile", "imageurl"))));

		// Stores the new avatar and answers its URL.
		b.register("SaveUserImage", form -> {
			Map<String, Object> u = b.find("users", "uid", form.get("uid"));
			if (u == null) {
				return "0";
			}
			String url = b.storeFile(form.get("ImagefileName"), form.get("byteFileStream"));
			u.put("imageurl", url);
			return url;
		});

		b.register("UpdateUserPassword", form -> {
			Map<String, Object> u = b.caller(form.get("synnum"));
			if (!str(u, "uid").equals(form.get("uid")) || !str(u, "password").equals(form.get("oldpassword"))
					|| form.get("newpassword") == null || form.get("newpassword").isEmpty()) {
				return "0";
			}
			u.put("password", form.get("newpassword"));
			return "1";
		});

		// Forgotten password: sent before any login, so no synnum is checked; the login id and the
		// teacher's mobile number must belong together.
		b.register("UpdateUserByMobile", form -> {
			Map<String, Object> u = b.find("users", "loginid", form.get("loginid"));
			if (u == null || !str(u, "userflag").equals("1") || !str(u, "fmobile").equals(form.get("mobile"))
					|| form.get("newpassword") == null || form.get("newpassword").isEmpty()) {
				return "0";
			}
			u.put("password", form.get("newpassword"));
			return "1";
		}, null);
	}

	/** The applications to and answered by an approver (done "0": waiting, "1": answered). */
	private static List<Map<String, Object>> approvedBy(Backend b, String uid, String done) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : b.select("sqspr", "r_uid", uid)) {
			Map<String, Object> sq = b.find("sqsp", "id", str(r, "nid"));
			if (sq != null && str(r, "done").equals(done) && !list.contains(sq)) {
				list.add(sq);
			}
		}
		return list;
	}

	/** Myaprove rows, newest first; status tells how far the approvers have got. */
	private static String sqspList(Backend b, List<Map<String, Object>> applications) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> sq : applications) {
			int done = 0;
			List<Map<String, Object>> approvers = b.select("sqspr", "nid", str(sq, "id"));
			for (Map<String, Object> r : approvers) {
				done += str(r, "done").equals("1") ? 1 : 0;
			}
			Map<String, Object> out = pick(sq, "id", "imageurl", "s_name", "title", "intro", "lasttime", "classname",
					"kstime", "jstime", "tsnum");
			out.put("nid", str(sq, "id"));
			out.put("status", done == 0 ? "待审批" : done < approvers.size() ? "审批中" : "已审批");
			list.add(out);
		}
		Collections.reverse(list);
		return b.json(list);
	}
}
