package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.pick;
import static backend.Backend.row;
import static backend.Backend.str;

/**
 * The chat/notice TCP socket on 127.0.0.1, and the web methods that hand over what waited for an
 * offline user (GetSlms1013, GetNoticeByRid_Type) and mark it delivered.
 * Client packets (one a line; a packet without newline counts once nothing more arrives):
 * sid:<uid>sn:<name>rid:<to>rn:<toname>c:<content>token:<token>type:<type>[comid:<comid>].
 * rid:110 is the server: c:login_android… (login) or c:ex^it (heartbeat), type:exit|<loginsign>.
 * type:ran^dom1/ran^dom2 is a receipt for the id in c:. Anything else goes to rid as the line
 * sid:<from>sn:<name>sc:<content[^imgurl]>st:<time>type:<type>rm:<id>, or waits for the poll.
 */
public class ChatSocket {

	private final Backend b;
	private final ServerSocket server;
	private final Map<String, Conn> online = new HashMap<String, Conn>();
	private volatile boolean running = true;

	ChatSocket(Backend b, int port) throws IOException {
		this.b = b;
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (running) {
				try {
					Thread reader = new Thread(new Conn(server.accept()), "backend-socket-conn");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "backend-socket");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() {
		running = false;
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (b) {
			for (Conn c : new ArrayList<Conn>(online.values())) {
				c.close();
			}
		}
	}

	/** Whether a user has a live socket session. */
	public boolean isOnline(String uid) {
		synchronized (b) {
			Conn c = online.get(uid);
			return c != null && c.open;
		}
	}

	/** Sends a chat message or notice from sid to each uid in rid (comma list), as a client packet would. */
	public void deliver(String sid, String sname, String rid, String rname, String content, String type) {
		synchronized (b) {
			String now = Backend.now();
			String img = "";
			if (content.contains("^")) {
				img = content.substring(content.indexOf('^') + 1);
				content = content.substring(0, content.indexOf('^'));
			}
			String comid = str(b.find("users", "uid", sid), "comid");
			for (String r : rid.split(",")) {
				if (r.trim().isEmpty()) {
					continue;
				}
				Map<String, Object> m;
				if (type.equals("notice")) {
					m = b.add("notices", "id", row("comid", comid, "rid", r.trim(), "sendid", sid, "sendname", sname,
							"sendtime", now, "scontent", content, "imageurl", img, "type", "notice", "kind", "3",
							"addtime", now, "delivered", "0"));
				} else {
					m = b.add("messages", "id", row("comid", comid, "rid", r.trim(), "rname", rname, "sendid", sid,
							"sendname", sname, "sendtime", now, "content", content, "imageurl", img, "type", type,
							"delivered", "0"));
				}
				Conn to = online.get(r.trim());
				if (to != null && to.open) {
					to.send("sid:" + sid + "sn:" + sname + "sc:" + content + (img.isEmpty() ? "" : "^" + img)
							+ "st:" + now + "type:" + type + "rm:" + str(m, "id"));
					m.put("delivered", "1");
				}
			}
		}
	}

	private void packet(Conn c, String p) {
		int sn = p.indexOf("sn:");
		int rid = p.indexOf("rid:", sn);
		int rn = p.indexOf("rn:", rid);
		int ct = p.indexOf("c:", rn);
		int token = p.lastIndexOf("token:");
		int type = p.indexOf("type:", token);
		if (!p.startsWith("sid:") || sn < 0 || rid < 0 || rn < 0 || ct < 0 || token < ct || type < 0) {
			return;
		}
		int comid = p.lastIndexOf("comid:");
		String sid = p.substring(4, sn);
		String to = p.substring(rid + 4, rn);
		String content = p.substring(ct + 2, token);
		String kind = p.substring(type + 5, comid > type ? comid : p.length());
		synchronized (b) {
			if (to.equals("110")) {
				session(c, sid, kind.startsWith("exit|") ? kind.substring(5) : kind, content.startsWith("login"));
			} else if (kind.startsWith("ran^dom")) {
				markDelivered(content);
			} else {
				deliver(sid, p.substring(sn + 3, rid), to, p.substring(rn + 3, ct), content, kind);
			}
		}
	}

	/** Login or heartbeat. A login with another loginsign pushes the older session out. */
	private void session(Conn c, String uid, String sign, boolean login) {
		Conn old = online.get(uid);
		if (old != null && old.open && !sign.equals(old.sign)) {
			if (!login) {
				return; // heartbeat of a session that is no longer the current one
			}
			if (old != c) {
				// what BackgroundServices reads as "logged in elsewhere": lines with the uid but no sid:
				old.send("logout:" + uid);
				old.send("logout:" + uid);
			}
		}
		c.uid = uid;
		c.sign = sign;
		online.put(uid, c);
	}

	private void markDelivered(String ids) {
		for (String id : ids.split(",")) {
			for (String t : new String[] { "messages", "notices" }) {
				Map<String, Object> m = b.find(t, "id", id.trim());
				if (m != null) {
					m.put("delivered", "1");
				}
			}
		}
	}

	static void register(final Backend b) {
		// Messages waiting for rid; scontent is base64. No brackets at all when there are none.
		b.register("GetSlms1013", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : b.select("messages", "rid", form.get("rid"))) {
				if (str(m, "delivered").equals("0")) {
					Map<String, Object> k = pick(m, "id", "sendid", "sendname", "sendtime", "type", "imageurl");
					k.put("scontent", Base64.getEncoder().encodeToString(str(m, "content").getBytes(StandardCharsets.UTF_8)));
					k.put("addtime", str(m, "sendtime"));
					list.add(k);
				}
			}
			return list.isEmpty() ? "" : b.json(list);
		});

		b.register("UpdateSlms1013", form -> {
			b.chat().markDelivered(form.get("id") == null ? "" : form.get("id"));
			return "1";
		});

		// Notices waiting for rid of a kind (3: notices, 2: card-swipe notices). No brackets when none.
		b.register("GetNoticeByRid_Type", form -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : b.select("notices", "rid", form.get("rid"))) {
				if (str(n, "delivered").equals("0") && str(n, "kind").equals(form.get("type"))) {
					list.add(pick(n, "id", "sendid", "sendname", "sendtime", "scontent", "type", "imageurl", "addtime"));
				}
			}
			return list.isEmpty() ? "" : b.json(list);
		});

		b.register("UpdateNotice1028", form -> {
			b.chat().markDelivered(form.get("id") == null ? "" : form.get("id"));
			return "1";
		});
	}

	/** One client connection: reads packets, writes lines. */
	private class Conn implements Runnable {
		final Socket socket;
		final OutputStream out;
		volatile boolean open = true;
		String uid;
		String sign = "";

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		public void run() {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			try {
				socket.setSoTimeout(300);
				InputStream in = socket.getInputStream();
				while (running) {
					int n;
					try {
						n = in.read(chunk);
					} catch (SocketTimeoutException e) {
						flush(buf, true);
						continue;
					}
					if (n < 0) {
						break;
					}
					for (int i = 0; i < n; i++) {
						if (chunk[i] == '\n') {
							flush(buf, false);
						} else {
							buf.write(chunk[i]);
						}
					}
				}
			} catch (IOException e) {
				// connection gone
			}
			flush(buf, true);
			close();
		}

		/** Handles the bytes gathered; unterminated text may hold several packets, each from "sid:". */
		private void flush(ByteArrayOutputStream buf, boolean unterminated) {
			String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
			buf.reset();
			if (text.isEmpty()) {
				return;
			}
			int from = 0;
			int next;
			while (unterminated && (next = text.indexOf("sid:", from + 1)) > 0) {
				packet(this, text.substring(from, next));
				from = next;
			}
			packet(this, text.substring(from));
		}

		void send(String line) {
			try {
				synchronized (out) {
					out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			open = false;
			try {
				socket.close();
			} catch (IOException e) {
			}
			synchronized (b) {
				if (uid != null && online.get(uid) == this) {
					online.remove(uid);
				}
			}
		}
	}
}
