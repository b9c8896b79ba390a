/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi) for this project, written from the app's
 * calls. The real SDK is not available here. The map draws nothing; it keeps its state so the
 * app's code runs and a test can act as the user.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context applicationContext;

	/** Must run before a MapView is created. */
	public static void initialize(Context context) {
		// Only keeps the context, where the SDK's own call sets up the map engine.
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
