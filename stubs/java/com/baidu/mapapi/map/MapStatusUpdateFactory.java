/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi) for this project, written from the app's
 * calls. The real SDK is not available here. The map draws nothing; it keeps its state so the
 * app's code runs and a test can act as the user.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus mapStatus) {
		return new MapStatusUpdate(mapStatus);
	}
}
