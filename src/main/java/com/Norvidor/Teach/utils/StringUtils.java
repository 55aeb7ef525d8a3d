/*
 * Removes escaped HTML tokens such as &lt;br&gt;, &amp; and nbsp; from text.
 */
package com.Norvidor.Teach.utils;

public class StringUtils {
	
	public static final String replaceHtmlChart(String s) {
		return s.replaceAll("&lt;br&gt;", "").replaceAll("/p&gt;", "").replaceAll("\\&lt;", "").replaceAll("p&gt;", "").replaceAll("&amp;", "").replaceAll("nbsp;", "");
	   }
}
