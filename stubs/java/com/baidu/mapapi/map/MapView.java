/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi) for this project, written from the app's
 * calls. The real SDK is not available here. The map draws nothing; it keeps its state so the
 * app's code runs and a test can act as the user.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The map view: an empty view holding its BaiduMap.
 */
public class MapView extends View {

	private final BaiduMap map = new BaiduMap();
	private boolean resumed = false;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	/** Releases the map: its overlays and listeners are dropped. */
	public void onDestroy() {
		resumed = false;
		map.release();
	}
}
