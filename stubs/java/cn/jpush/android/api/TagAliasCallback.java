/*
 * Stand-in for the JPush push client SDK (cn.jpush.android.api) for this project, written from the
 * app's calls. The real SDK is not available here.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Answer to JPushInterface.setAlias / setTags. code 0 means the push service accepted the value.
 */
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
