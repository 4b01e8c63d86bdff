// Replacement for xUtils 2 HttpRequest (not served here): only its method enum.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	/**
	 * Only GET and POST; the xUtils enum also lists PUT, DELETE, HEAD and more.
	 */
	public enum HttpMethod { GET, POST }
}
