// Chat-service stand-in for the RongIM kit (needs its company's servers): connects locally, keeps user
// infos in RongContext's cache and opens a conversation by starting a rong:// ACTION_VIEW Intent.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {
	private static final RongIM instance = new RongIM();
	static Context context;
	static UserInfoProvider provider;
	private boolean connected, attachUserInfo;

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public static void init(Context ctx) {
		context = ctx;
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		if (token == null || token.length() == 0) {
			callback.onTokenIncorrect();
			return;
		}
		instance.connected = true;
		// Any non-empty token succeeds, and the token itself comes back as the user id; the real
		// kit checks the token with its servers and reports the user id or calls onError.
		callback.onSuccess(token);
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static void setUserInfoProvider(UserInfoProvider p, boolean isCacheUserInfo) {
		// isCacheUserInfo is ignored.
		provider = p;
	}

	public void setMessageAttachedUserInfo(boolean attach) {
		attachUserInfo = attach;
	}

	public void refreshUserInfoCache(UserInfo info) {
		RongContext.getInstance().cache.put(info.getUserId(), info);
	}

	public void logout() {
		connected = false;
	}

	public void startConversation(Context ctx, Conversation.ConversationType type, String targetId, String title) {
		Uri uri = new Uri.Builder().scheme("rong").authority(ctx.getPackageName()).appendPath("conversation")
				.appendPath(type.name().toLowerCase(Locale.US)).appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}
