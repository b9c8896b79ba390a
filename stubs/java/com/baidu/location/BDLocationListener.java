/*
 * Stand-in for the Baidu location SDK (com.baidu.location) for this project, written from the
 * app's calls. The real SDK is not available here.
 */
package com.baidu.location;

/**
 * Receives the fixes of a started LocationClient, on the main looper.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
