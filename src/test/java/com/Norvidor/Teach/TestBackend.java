package com.Norvidor.Teach;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Norvidor.Teach.entrys.LoginInfo;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the backend stand-in once for the test JVM, points the app at it, and waits for its answers. */
public class TestBackend {
	private static Backend backend;

	public static synchronized Backend backend() {
		if (backend == null) {
			try {
				backend = Backend.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backend.httpPort()));
		}
		return backend;
	}

	/** Idles the main looper until no request has been in flight for a while, so every HTTP callback has run. */
	public static void settle() {
		backend();
		long end = System.currentTimeMillis() + 15000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		} while (!(backend.quietFor(300) && clientIdle() && shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** True when the app's HTTP client (the xUtils replacement's pool) has no request queued or running yet to reach the stand-in. */
	private static boolean clientIdle() {
		try {
			Field pool = HttpUtils.class.getDeclaredField("POOL");
			pool.setAccessible(true);
			ThreadPoolExecutor p = (ThreadPoolExecutor) pool.get(null);
			return p.getActiveCount() == 0 && p.getQueue().isEmpty();
		} catch (ReflectiveOperationException e) {
			return true;
		}
	}

	/** Idles the main looper until the condition holds (at most 15 s). */
	public static void waitFor(BooleanSupplier condition) {
		backend();
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	/** Puts a seeded teacher's session into the app, as LoginActivity.setApplication does after CheckLoginTeacher0907. */
	public static LoginInfo signIn(LeBaoBeiApp app, String loginid, String password) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("loginid", loginid);
		form.put("password", password);
		form.put("type", "Teacher");
		String payload = backend().call("CheckLoginTeacher0907", form);
		LoginInfo info = new Gson().fromJson(payload.substring(payload.indexOf("[") + 1, payload.lastIndexOf("]")), LoginInfo.class);
		app.setUid(info.getUid());
		app.setUname(info.getUname());
		app.setComid(info.getComid());
		app.setClassid(info.getClassid());
		app.setClassname(info.getClassname());
		app.setComName(info.getComName());
		app.setImageUrl(info.getImageurl());
		app.setSex(info.getSex());
		app.setPopedom(info.getPopedom());
		app.setUserflag(Integer.parseInt(info.getUserflag()));
		app.setPassword(info.getPassword());
		return info;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
