/*
 * Shares one socket. Callers queue byte arrays with sendMsg, and a single writer thread sends them
 * in order, while each connection gets its own reader thread. connect and close are synchronized
 * and are the only places that replace socket and out, so the writer and the readers agree on the
 * current connection.
 */
package com.Norvidor.Teach.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.Norvidor.Teach.LeBaoBeiApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 聊天/通知的 Socket 连接：写线程按顺序发送消息（每条后加换行），
 * 读线程把服务器发来的每一行以广播 "BC"（extra "response"）发出。
 * 连接断开或连不上时，下一次发送会重新连接；发送失败时给 handler 发 what=0。
 */
public class SocketThreadManager {
	private static final String TAG = "SocketThreadManager";
	private static SocketThreadManager instance;
	/**
	 * Each entry is {data, handler}. The handler may be null.
	 */
	private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();
	private Socket socket;
	private OutputStream out;

	private SocketThreadManager() {
		connect();
		Thread writer = new Thread("socket-writer") {
			@Override
			public void run() {
				while (true) {
					try {
						Object[] msg = queue.take();
						// Only this thread writes, one message at a time, so messages never
						// interleave.
						write((byte[]) msg[0], (Handler) msg[1]);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		writer.setDaemon(true);
		writer.start();
	}

	/**
	 * 第一次调用时建立连接，所以要在子线程中调用
	 */
	public static synchronized SocketThreadManager sharedInstance() {
		if (instance == null) {
			instance = new SocketThreadManager();
		}
		return instance;
	}

	public void sendMsg(byte[] data, Handler handler) {
		queue.offer(new Object[] { data, handler });
	}

	private void write(byte[] data, Handler handler) {
		OutputStream os = connect();
		try {
			if (os == null) {
				throw new IOException("not connected");
			}
			os.write(data);
			os.write('\n');
			os.flush();
		} catch (IOException e) {
			Log.e(TAG, "send failed: " + e.getMessage());
			// Closing clears socket, so the next write reconnects. The failed message is not
			// retried.
			close(socket);
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
	}

	// 已连接时直接返回输出流，否则连接 Const.SOCKET_SERVER:SOCKET_PORT
	private synchronized OutputStream connect() {
		// isClosed turns true only after close. A dropped peer is noticed only through a read or
		// write error.
		if (socket != null && !socket.isClosed()) {
			return out;
		}
		// While the address is unset, no attempt is made and write reports the failure.
		if (Const.SOCKET_SERVER == null || Const.SOCKET_PORT <= 0) {
			return null;
		}
		try {
			Socket s = new Socket();
			// The connect timeout is 5000 ms.
			s.connect(new InetSocketAddress(Const.SOCKET_SERVER, Const.SOCKET_PORT), 5000);
			socket = s;
			out = s.getOutputStream();
			startReader(s);
			return out;
		} catch (IOException e) {
			Log.e(TAG, "connect failed: " + e.getMessage());
			return null;
		}
	}

	private synchronized void close(Socket s) {
		if (s == null) {
			return;
		}
		try {
			s.close();
		} catch (IOException e) {
		}
		// The fields are cleared only if s is still current, so a reader of an older socket cannot
		// clear a newer connection.
		if (socket == s) {
			socket = null;
			out = null;
		}
	}

	private void startReader(final Socket s) {
		Thread reader = new Thread("socket-reader") {
			@Override
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					String line;
					while ((line = in.readLine()) != null) {
						// The context is read on each line, and lines are dropped while it is
						// null.
						Context context = LeBaoBeiApp.s_context;
						if (context != null) {
							context.sendBroadcast(new Intent("BC").putExtra("response", line));
						}
					}
				} catch (IOException e) {
					Log.e(TAG, "read failed: " + e.getMessage());
				}
				// End of stream or an error closes this socket, so the next send reconnects.
				close(s);
			}
		};
		reader.setDaemon(true);
		reader.start();
	}
}
