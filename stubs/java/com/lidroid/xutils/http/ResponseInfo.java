// Replacement for xUtils 2 ResponseInfo (not served here): the response body.
package com.lidroid.xutils.http;

/**
 * Holds only the result; the xUtils ResponseInfo also has statusCode and other response details.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
