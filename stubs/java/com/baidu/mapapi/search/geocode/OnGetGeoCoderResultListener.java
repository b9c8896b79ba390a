/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search) for this project, written from
 * the app's calls. The real SDK is not available here.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
