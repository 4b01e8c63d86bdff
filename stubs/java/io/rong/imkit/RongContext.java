// Chat-service stand-in for the RongIM kit's context: the user info cache filled by RongIM.refreshUserInfoCache.
package io.rong.imkit;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.UserInfo;

public class RongContext {
	private static final RongContext instance = new RongContext();
	final Map<String, UserInfo> cache = new HashMap<String, UserInfo>();

	public static RongContext getInstance() {
		return instance;
	}

	public UserInfo getUserInfoFromCache(String userId) {
		// A user that is not cached gives null here, and the provider is never asked for it.
		return cache.get(userId);
	}
}
