/*
 * Hides or shows the on-screen keyboard.
 */
package com.Norvidor.Teach.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class SoftUtils {
	public static void hideSoft(View v, Context c) {
		InputMethodManager imm = (InputMethodManager) c
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view must be attached, since its window token picks the window.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void hideSoft(Activity c) {
		// Sets the window's soft-input mode instead of hiding at once.
		c.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public static void showSoft(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles, so a keyboard that is already shown gets hidden.
		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}
}
