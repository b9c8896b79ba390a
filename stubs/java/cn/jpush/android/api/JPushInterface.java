/*
 * Stand-in for the JPush push client SDK (cn.jpush.android.api) for this project, written from the
 * app's calls. The real SDK is not available here.
 *
 * What it does:
 * - setAlias / setTags record the value (the alias is read back with getAlias()) and answer the
 *   callback with code 0 on the main looper.
 * - The push service's side: deliverMessage / deliverNotificationOpened send the broadcast a push
 *   would produce, to the app's own package, with the actions and extras named below. A receiver in
 *   the app that filters on these actions handles them.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static final String TAG = "JPushStandIn";

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static boolean debugMode = false;
	private static Context appContext;
	private static String alias;
	private static Set<String> tags;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * The SDK's init also starts its push service; this one only keeps the application context and
	 * logs.
	 */
	public static void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		log("init " + appContext.getPackageName());
	}

	public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			alias = newAlias;
		}
		log("setAlias " + newAlias);
		// The SDK reports the outcome after its server answers and can pass an error code; here
		// the callback always gets 0 with the values just stored.
		answer(callback);
	}

	public static void setTags(Context context, Set<String> newTags, final TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			tags = newTags == null ? null : Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
		}
		log("setTags " + newTags);
		answer(callback);
	}

	/** The alias last set by the app, or null. */
	public static synchronized String getAlias() {
		return alias;
	}

	/**
	 * The push service delivering a custom message to the app: broadcasts ACTION_MESSAGE_RECEIVED
	 * to the app's package with EXTRA_MESSAGE and EXTRA_EXTRA (a JSON object text, may be null).
	 */
	public static void deliverMessage(Context context, String message, String extrasJson) {
		// Not part of the SDK's public interface: with the SDK, its own service sends this
		// broadcast when a push arrives.
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extrasJson);
		log("deliverMessage " + message + " " + extrasJson);
		context.sendBroadcast(intent);
	}

	/**
	 * The user opening a push notification: broadcasts ACTION_NOTIFICATION_OPENED to the app's
	 * package with EXTRA_ALERT (the notification text), EXTRA_EXTRA (JSON object text, may be null),
	 * and EXTRA_TITLE (the app's label, the title a push notification shows).
	 */
	public static void deliverNotificationOpened(Context context, String alert, String extrasJson) {
		Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_ALERT, alert);
		intent.putExtra(EXTRA_EXTRA, extrasJson);
		intent.putExtra(EXTRA_TITLE, appLabel(context));
		log("deliverNotificationOpened " + alert + " " + extrasJson);
		context.sendBroadcast(intent);
	}

	private static String appLabel(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		if (info == null) {
			return context.getPackageName();
		}
		CharSequence label = info.loadLabel(context.getPackageManager());
		return label != null ? label.toString() : context.getPackageName();
	}

	private static void answer(final TagAliasCallback callback) {
		if (callback == null) {
			return;
		}
		final String currentAlias;
		final Set<String> currentTags;
		synchronized (JPushInterface.class) {
			currentAlias = alias;
			currentTags = tags;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, currentAlias, currentTags);
			}
		});
	}

	private static void log(String text) {
		if (debugMode) {
			Log.d(TAG, text);
		}
	}
}
