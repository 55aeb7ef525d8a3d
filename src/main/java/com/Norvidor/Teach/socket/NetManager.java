/*
 * A process-wide singleton that reports whether an active network is connected. It reports false
 * until init is called.
 */
package com.Norvidor.Teach.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态管理
 */
public class NetManager {
	private static NetManager instance;
	private Context context;

	public static synchronized NetManager instance() {
		if (instance == null) {
			instance = new NetManager();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the application context is kept, so the static instance never holds an activity.
		this.context = context.getApplicationContext();
	}

	public boolean isNetworkConnected() {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
