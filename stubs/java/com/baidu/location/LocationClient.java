/*
 * Stand-in for the Baidu location SDK (com.baidu.location) for this project, written from the
 * app's calls. The real SDK is not available here.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Location client. The device it reads is a setting: the Java system property "fmd.location" =
 * "lat,lng,address" (address optional, may contain commas). Without it the device is at
 * 39.915,116.404 "北京市东城区东长安街".
 *
 * Each start() makes one fix from the setting as it is at that moment and posts it on the main
 * looper to the registered listeners; a client stopped before the post runs reports nothing.
 * The address is given only when the option set asks for it (setIsNeedAddress(true)).
 */
public class LocationClient {

	private static final String TAG = "LocationStandIn";

	/** Name of the system property holding the device's position. */
	public static final String LOCATION_PROPERTY = "fmd.location";
	private static final String DEFAULT_LOCATION = "39.915,116.404,北京市东城区东长安街";

	private static final float RADIUS = 40f;
	/** Fix type of a fix made from the network (cell / wifi), as this stand-in's fixes are. */
	private static final int NETWORK_FIX = 161;

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started = false;
	private int startCount = 0;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	/**
	 * Each call yields exactly one fix and nothing repeats it, whatever scan span the option
	 * holds; in the Baidu SDK a scan span of at least 1000 ms keeps reporting fixes until stop.
	 */
	public void start() {
		final int run;
		synchronized (this) {
			started = true;
			run = ++startCount;
		}
		final BDLocation location = readDevice(option.isNeedAddress());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (LocationClient.this) {
					if (!started || startCount != run) {
						return;
					}
				}
				List<BDLocationListener> copy;
				synchronized (listeners) {
					copy = new ArrayList<BDLocationListener>(listeners);
				}
				for (BDLocationListener listener : copy) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public synchronized void stop() {
		started = false;
	}

	/** Whether the client was started and not stopped since. */
	public synchronized boolean isStarted() {
		return started;
	}

	private static BDLocation readDevice(boolean needAddress) {
		String setting = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION);
		String[] parts = setting.split(",", 3);
		double lat;
		double lng;
		try {
			lat = Double.parseDouble(parts[0].trim());
			lng = Double.parseDouble(parts[1].trim());
		} catch (RuntimeException e) {
			Log.w(TAG, "bad " + LOCATION_PROPERTY + " \"" + setting + "\", using " + DEFAULT_LOCATION);
			parts = DEFAULT_LOCATION.split(",", 3);
			lat = Double.parseDouble(parts[0]);
			lng = Double.parseDouble(parts[1]);
		}
		String address = parts.length > 2 ? parts[2].trim() : null;
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		// Coordinates pass on as the property gives them, whatever coordinate type the option
		// names, while the SDK reports fixes in the type asked for.
		return new BDLocation(time, NETWORK_FIX, lat, lng, RADIUS, 0f, 0, 0f,
				needAddress ? address : null, 0);
	}
}
