// Plain stand-in for the iFlytek speech service: createUtility only hands back an instance.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility instance;

	private SpeechUtility() {
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (instance == null) {
			instance = new SpeechUtility();
		}
		return instance;
	}
}
