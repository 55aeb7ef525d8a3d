package com.Norvidor.Teach;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.Norvidor.Teach.socket.Const;

/**
 * The other side of a chat in tests: a second client of the stand-in's chat socket, logged in as another
 * account and talking the app's packet format. Also points the app at the socket, as the splash does with GetIP1021.
 */
public class ChatPeer implements Closeable {
	private final Socket socket;
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

	public ChatPeer(String uid, String name, String loginsign) throws IOException {
		connectApp();
		socket = new Socket("127.0.0.1", TestBackend.backend().socketPort());
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (IOException e) {
				// closed
			}
		});
		reader.setDaemon(true);
		reader.start();
		send("sid:" + uid + "sn:" + name + "rid:110rn:服务器c:login_androidtoken:Teachertype:exit|" + loginsign + "comid:1");
	}

	/** Sets socket.Const from the stand-in, as WelcomeActivity does with the answer of GetIP1021. */
	public static void connectApp() {
		Const.SOCKET_SERVER = "127.0.0.1";
		Const.SOCKET_PORT = TestBackend.backend().socketPort();
	}

	public void send(String packet) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write((packet + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** The next line the socket sent to this client; the app's main looper runs meanwhile (at most 15 s). */
	public String next() {
		TestBackend.waitFor(() -> !lines.isEmpty());
		return lines.poll();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
