// Plain stand-in for the Bugly crash-report service: the real SDK reports to its own remote servers, which the app
// cannot reach here, so initCrashReport reports nowhere and leaves crashes to the platform's default handling.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
