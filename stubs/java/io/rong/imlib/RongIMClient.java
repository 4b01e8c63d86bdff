// Chat-service stand-in for the RongIM client library: the connect callback and its error codes.
package io.rong.imlib;

public class RongIMClient {
	/**
	 * Only UNKNOWN; the library's enum lists many error codes.
	 */
	public enum ErrorCode { UNKNOWN }

	public abstract static class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}
}
