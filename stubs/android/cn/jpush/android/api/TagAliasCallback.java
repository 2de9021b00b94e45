/*
 * Stand-in for JPush's TagAliasCallback (cn.jpush.android.api): the Android push client is not
 * served by any package registry (io.github.jpush:jiguang-sdk is the server-side API). Not the real
 * library: written from this app's calls (MainActivity).
 */
package cn.jpush.android.api;

import java.util.Set;

/** Told the outcome of setAliasAndTags; code 0 is success. */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
