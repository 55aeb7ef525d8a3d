/*
 * Converts dp to pixels and returns the display metrics of a context's resources.
 */
package com.Norvidor.Teach.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {
	/**
	 * dp 转 px
	 */
	public static int dip2px(float dipValue, float density) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
		// density 1.5 gives 4.5+0.5, which becomes 5.
		return (int) (dipValue * density + 0.5f);
	}

	public static DisplayMetrics GetDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
