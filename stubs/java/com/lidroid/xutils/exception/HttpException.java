// Replacement for xUtils 2 HttpException (not served here): a failed request (I/O error or non-2xx status).
package com.lidroid.xutils.exception;

/**
 * Message only; the xUtils HttpException also carries an exception code.
 */
public class HttpException extends Exception {
	public HttpException(String msg) {
		super(msg);
	}
}
