/*
 * Stand-in for the Baidu location SDK (com.baidu.location) for this project, written from the
 * app's calls. The real SDK is not available here.
 */
package com.baidu.location;

/**
 * One location fix, as LocationClient reports it.
 */
public class BDLocation {

	private final String time;
	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float speed;
	private final int satelliteNumber;
	private final float direction;
	private final String addrStr;
	private final int operators;

	BDLocation(String time, int locType, double latitude, double longitude, float radius, float speed,
			int satelliteNumber, float direction, String addrStr, int operators) {
		this.time = time;
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.speed = speed;
		this.satelliteNumber = satelliteNumber;
		this.direction = direction;
		this.addrStr = addrStr;
		this.operators = operators;
	}

	/** "yyyy-MM-dd HH:mm:ss" of the fix. */
	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public float getDirection() {
		return direction;
	}

	/** Address text, or null when the option did not ask for one. */
	public String getAddrStr() {
		return addrStr;
	}

	/** Mobile operator of the network used; 0 = unknown. */
	public int getOperators() {
		return operators;
	}
}
