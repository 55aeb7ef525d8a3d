// Plain stand-in for the Getui push service: no push connection, only a stable per-install client id.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();
	private static final String PREFS = "push_stand_in";
	private static final String KEY = "clientid";

	private boolean initialized;

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getString(KEY, null) == null) {
			prefs.edit().putString(KEY, UUID.randomUUID().toString().replace("-", "")).commit();
		}
		initialized = true;
	}

	/** The id kept for this install, or null before initialize. */
	public synchronized String getClientid(Context context) {
		if (!initialized) {
			return null;
		}
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
	}
}
