// Replacement for xUtils 2 RequestParams (not served here): body parameters, form-encoded by HttpUtils.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {
	private final StringBuilder body = new StringBuilder();

	/**
	 * Takes string pairs only; xUtils also accepts files here.
	 */
	public void addBodyParameter(String name, String value) {
		try {
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
					.append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The parameters as an application/x-www-form-urlencoded UTF-8 body. */
	public String encode() {
		return body.toString();
	}
}
