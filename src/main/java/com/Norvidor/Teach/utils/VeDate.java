/*
 * Converts between Date and "yyyy-MM-dd HH:mm:ss" strings in the default time zone. A new
 * formatter is made on each call, since SimpleDateFormat instances are not safe to share across
 * threads.
 */
package com.Norvidor.Teach.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期与 "yyyy-MM-dd HH:mm:ss" 字符串的转换
 */
public class VeDate {
	private static final String LONG_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 解析 "yyyy-MM-dd HH:mm:ss"；全是数字时当作毫秒数；都不是返回 null
	 */
	public static Date strToDateLong(String strDate) {
		if (strDate == null) {
			return null;
		}
		// The ParsePosition form returns null instead of throwing, and it parses only a leading
		// match, so text after a valid date is ignored.
		Date date = new SimpleDateFormat(LONG_FORMAT).parse(strDate.trim(), new ParsePosition(0));
		// A string of digits only is read as epoch milliseconds. More digits than a long can hold
		// make parseLong throw NumberFormatException.
		if (date == null && strDate.trim().matches("\\d+")) {
			date = new Date(Long.parseLong(strDate.trim()));
		}
		return date;
	}

	/**
	 * 格式化为 "yyyy-MM-dd HH:mm:ss"，date 为 null 时返回 ""
	 */
	public static String dateToStrLong(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(LONG_FORMAT).format(date);
	}
}
