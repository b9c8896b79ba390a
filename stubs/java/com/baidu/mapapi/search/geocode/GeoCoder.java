/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search) for this project, written from
 * the app's calls. The real SDK is not available here.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

/**
 * Geocoding search. There is no address database here: reverseGeoCode answers, on the main
 * looper, an address text made from the point itself, e.g. 39.915,116.404 gives
 * "北纬39.915000度东经116.404000度附近".
 */
public class GeoCoder {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Releases the search: its listener is dropped and answers no more. */
	public void destroy() {
		listener = null;
	}

	/**
	 * Starts a point-to-address search. Returns false, and answers nothing, when the option has
	 * no point.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		// Always NO_ERROR, the only value this stub's ERRORNO has; the SDK's search can also
		// answer with errors such as no result found.
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
				addressOf(option.location));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	private static String addressOf(LatLng point) {
		String ns = point.latitude >= 0 ? "北纬" : "南纬";
		String ew = point.longitude >= 0 ? "东经" : "西经";
		return String.format(Locale.US, "%s%.6f度%s%.6f度附近", ns, Math.abs(point.latitude), ew,
				Math.abs(point.longitude));
	}
}
