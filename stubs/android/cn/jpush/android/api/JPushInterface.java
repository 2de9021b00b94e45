/*
 * Stand-in for JPush's JPushInterface (cn.jpush.android.api): the Android push client is not served
 * by any package registry (io.github.jpush:jiguang-sdk is the server-side API). Not the real
 * library: written from this app's calls (MainActivity, JPushReceiver). The push service is not
 * rebuilt: nothing registers anywhere and no message arrives; a notification being opened is played
 * by sending the app the broadcast that the service would send (ACTION_NOTIFICATION_OPENED).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	/** The broadcast the push service sends the app when the user opens one of its notifications. */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Answers on the main thread, as a push service would, with code 0 and what it was given. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
