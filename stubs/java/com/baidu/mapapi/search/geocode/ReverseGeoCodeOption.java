/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search) for this project, written from
 * the app's calls. The real SDK is not available here.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

	LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
