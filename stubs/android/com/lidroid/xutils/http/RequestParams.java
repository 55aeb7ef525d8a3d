// Small replacement for the xUtils 2 API, written for this app from its own calls (no upstream code).
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Form parameters of a request (the POST body, or the query of a GET). */
public class RequestParams {
	private final List<String[]> body = new ArrayList<>();

	/** A null value is sent as an empty one. */
	public void addBodyParameter(String name, String value) {
		body.add(new String[] { name, value == null ? "" : value });
	}

	/** The parameters as application/x-www-form-urlencoded UTF-8 text. */
	public String toFormString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : body) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
