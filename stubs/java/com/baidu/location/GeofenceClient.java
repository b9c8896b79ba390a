/*
 * Stand-in for the Baidu location SDK (com.baidu.location) for this project, written from the
 * app's calls. The real SDK is not available here.
 */
package com.baidu.location;

import android.content.Context;

/**
 * Geofence client. The app only creates one; it watches no fences.
 */
public class GeofenceClient {

	private final Context context;

	public GeofenceClient(Context context) {
		this.context = context;
	}
}
