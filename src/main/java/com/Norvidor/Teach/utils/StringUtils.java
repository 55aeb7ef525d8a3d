package com.Norvidor.Teach.utils;

public class StringUtils {
	
	public static final String replaceHtmlChart(String s) {
		return s.replaceAll("\\&lt;", "").replaceAll("p&gt;", "").replaceAll("&amp;", "").replaceAll("nbsp;", "").replaceAll("/p&gt;", "").replaceAll("&lt;br&gt;", "");
	   }
}
