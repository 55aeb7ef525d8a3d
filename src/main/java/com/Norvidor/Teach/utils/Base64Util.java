/*
 * Decodes Base64 text that may have been encoded once or twice. The general decoder keeps a second
 * decoding only when it gives non-empty text, and the image-address decoder keeps decoding until
 * the result contains "http", at most twice. On a decoding exception each returns whatever text it
 * had reached.
 */
package com.Norvidor.Teach.utils;

import android.util.Base64;

/**
 * Base64 解码工具
 */
public class Base64Util {

	/**
	 * 简单解码
	 */
	public static String decodeBase64(String str) {
		String s = str;
		if (s == null || "".equals(s)) {
			return str;
		}
		try {
			s = new String(Base64.decode(s.getBytes(), Base64.DEFAULT));
			// Only a first result whose length is a multiple of four, such as 8 characters, is
			// tried as Base64 again; other lengths are returned after one decoding.
			if (s.length() % 4 == 0) {
				String twice = new String(Base64.decode(s.getBytes(), Base64.DEFAULT));
				// 第二次解码结果无效或含乱码时保留第一次解码结果
				if (twice != null && !"".equals(twice) && !twice.contains("\uFFFD?")) {
					s = twice;
				}
			}
		} catch (Exception e) {
			// 异常就直接返回当前字符串
		}
		return s;
	}

	/**
	 * 图片地址解码
	 */
	public static String decodeBase64Img(String str) {
		String s = str;
		if (s == null || "".equals(s)) {
			return str;
		}
		// 第一步解密处理
		if (!s.contains("http")) {
			try {
				s = new String(Base64.decode(s.getBytes(), Base64.DEFAULT));
				// 如果第一次解密成功，判断图片地址是否处理到位
				if (!s.contains("http")) {
					// 第二次重新解密处理
					s = new String(Base64.decode(s.getBytes(), Base64.DEFAULT));
				}
			} catch (Exception e) {
				// 解码失败时返回当前字符串
			}
		}
		return s;
	}
}
