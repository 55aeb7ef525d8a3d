/*
 * Turns a timestamp string into a label relative to now by comparing it field by field with the
 * current clock. Any earlier date gives its date part, and the same day gives hours ago, a clock
 * time, minutes ago, seconds ago or "just now".
 */
package com.Norvidor.Teach.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

public class Timeutil {
	/**
	 * Static scratch arrays that every call overwrites.
	 */
	private static String[] ns;
	private static String[] nsNYR;
	private static String[] nsSFM;
	private static String[] s;
	private static String[] sNYR;
	private static String[] sSFM;

	@SuppressLint("UseValueOf")
	public static String parseTime(String string) {
		long curtime = System.currentTimeMillis();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String s = dateFormat.format(curtime);
		try {
			ns = s.split(" ");
			if (ns[0].contains("-")) {
				nsNYR = ns[0].split("-");
			} else {
				nsNYR = ns[0].split("/");
			}
			nsSFM = ns[1].split(":");
			// The input must be a date and a time separated by one space, with '-' or '/' in the
			// date and ':' in the time.
			Timeutil.s = string.split(" ");
			if (Timeutil.s[0].contains("-")) {
				sNYR = Timeutil.s[0].split("-");
			} else {
				sNYR = Timeutil.s[0].split("/");
			}
			sSFM = Timeutil.s[1].split(":");
		} catch (Exception e) {

		}
		int N = new Integer(nsNYR[0]) - new Integer(sNYR[0]);
		int Y = new Integer(nsNYR[1]) - new Integer(sNYR[1]);
		int R = new Integer(nsNYR[2]) - new Integer(sNYR[2]);
		int S = new Integer(nsSFM[0]) - new Integer(sSFM[0]);
		int F = new Integer(nsSFM[1]) - new Integer(sSFM[1]);
		int M = new Integer(nsSFM[2]) - new Integer(sSFM[2]);
		// With now at 14:30:10 on the same day, 12:05:00 gives S=2 and 2小时前, 07:00:00 gives S=7
		// and 07:00, and 14:25:10 gives F=5 and 5分钟前.
		if (N > 0) {
			return Timeutil.s[0];
		} else if (Y > 0) {
			return Timeutil.s[0];
		} else if (R > 0) {
			return Timeutil.s[0];
		} else if (S > 0 && S < 6) {
			return new StringBuilder(S + "").append("小时前").toString();
		} else if (S > 5) {
			return new StringBuilder(sSFM[0]).append(":").append(sSFM[1])
					.toString();
		} else if (F > 0) {
			return new StringBuilder(F + "").append("分钟前").toString();
		} else if (M > 0) {
			return new StringBuilder(M + "").append("秒钟前").toString();
		} else {
			return "刚刚";
		}
	}
}
