// Small replacement for the xUtils 2 API, written for this app from its own calls (no upstream code).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests with HttpURLConnection on a small pool of background threads; every callback is posted
 * to the main thread. No proxy is set here: the JVM's http.proxyHost/http.proxyPort apply by themselves.
 */
public class HttpUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});
	private static final int CHUNK = 8192;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final int timeoutMs;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	/** Nothing is cached here (the app only POSTs), so this only keeps the call chainable. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiryMs) {
		return this;
	}

	/** Sends the request; the body is read as UTF-8 text. */
	public void send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		start(method, url, params, callBack, null, false, false);
	}

	/**
	 * GETs url into target (parent folders are made). autoResume continues a partial file with a
	 * Range request; autoRename takes the file name from Content-Disposition when the server gives one.
	 * The returned handler cancels it.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		return start(HttpMethod.GET, url, null, callBack, new File(target), autoResume, autoRename);
	}

	private <T> HttpHandler<T> start(HttpMethod method, String url, RequestParams params, RequestCallBack<T> cb, File target,
			boolean resume, boolean rename) {
		HttpHandler<T> h = new HttpHandler<T>();
		main.post(cb::onStart);
		POOL.execute(() -> {
			try {
				@SuppressWarnings("unchecked")
				T result = (T) request(method, url, params, cb, target, resume, rename, h);
				post(h, () -> cb.onSuccess(new ResponseInfo<>(result)));
			} catch (HttpException e) {
				post(h, () -> cb.onFailure(e, e.getMessage()));
			} catch (Exception e) {
				HttpException he = new HttpException(e);
				String msg = e.getMessage() != null ? e.getMessage() : e.toString();
				post(h, () -> cb.onFailure(he, msg));
			}
		});
		return h;
	}

	/** Runs the callback on the main thread unless the request was cancelled by then. */
	private void post(HttpHandler<?> h, Runnable callback) {
		main.post(() -> {
			if (!h.isCancelled())
				callback.run();
		});
	}

	/** Returns the body text, or the written file when target is given. */
	private Object request(HttpMethod method, String url, RequestParams params, RequestCallBack<?> cb, File target,
			boolean resume, boolean rename, HttpHandler<?> h) throws Exception {
		String form = params == null ? "" : params.toFormString();
		boolean post = method == HttpMethod.POST;
		if (!post && !form.isEmpty())
			url += (url.indexOf('?') < 0 ? "?" : "&") + form;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(timeoutMs);
			c.setReadTimeout(timeoutMs);
			c.setRequestMethod(method.name());
			long have = target != null && resume && target.isFile() ? target.length() : 0;
			if (have > 0)
				c.setRequestProperty("Range", "bytes=" + have + "-");
			if (post) {
				byte[] body = form.getBytes("UTF-8");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				c.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = c.getOutputStream()) {
					for (int off = 0; off < body.length; off += CHUNK) {
						int n = Math.min(CHUNK, body.length - off);
						out.write(body, off, n);
						loading(cb, body.length, off + n, true);
					}
				}
			}
			int code = c.getResponseCode();
			if (target != null && have > 0 && code == 416)
				return target; // the partial file was already complete
			if (code / 100 != 2) {
				String msg = c.getResponseMessage();
				throw new HttpException(code, msg != null ? msg : "HTTP " + code);
			}
			long total = c.getContentLength();
			try (InputStream in = c.getInputStream()) {
				if (target == null) {
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					copy(in, buf, total, 0, cb, h);
					return new String(buf.toByteArray(), "UTF-8");
				}
				boolean append = have > 0 && code == 206;
				File file = target;
				String name = rename && !append ? fileName(c.getHeaderField("Content-Disposition")) : null;
				if (name != null)
					file = new File(target.getParentFile(), name);
				if (file.getAbsoluteFile().getParentFile() != null)
					file.getAbsoluteFile().getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file, append)) {
					copy(in, out, append && total >= 0 ? total + have : total, append ? have : 0, cb, h);
				}
				return file;
			}
		} finally {
			c.disconnect();
		}
	}

	private void copy(InputStream in, OutputStream out, long total, long current, RequestCallBack<?> cb, HttpHandler<?> h) throws Exception {
		byte[] buf = new byte[CHUNK];
		long reported = current;
		for (int n; !h.isCancelled() && (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
			current += n;
			if (current - reported >= 8 * CHUNK) {
				loading(cb, total, current, false);
				reported = current;
			}
		}
		loading(cb, total, current, false);
	}

	private void loading(RequestCallBack<?> cb, long total, long current, boolean uploading) {
		main.post(() -> cb.onLoading(total, current, uploading));
	}

	/** The plain file name in a Content-Disposition header, or null. */
	private static String fileName(String disposition) {
		if (disposition == null)
			return null;
		int i = disposition.indexOf("filename=");
		if (i < 0)
			return null;
		String name = disposition.substring(i + 9).split(";")[0].trim().replace("\"", "");
		name = new File(name).getName();
		return name.isEmpty() || name.equals("..") ? null : name;
	}
}
