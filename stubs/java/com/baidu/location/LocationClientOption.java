/*
 * Stand-in for the Baidu location SDK (com.baidu.location) for this project, written from the
 * app's calls. The real SDK is not available here.
 */
package com.baidu.location;

/**
 * Settings of a LocationClient.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	/**
	 * No stub code reads mode, coordinate type or scan span; the SDK's fixes depend on them.
	 */
	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType = "gcj02";
	private int scanSpan = 0;
	private boolean isNeedAddress = false;

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes the app asks for. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Whether fixes carry an address text (BDLocation.getAddrStr). */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	boolean isNeedAddress() {
		return isNeedAddress;
	}
}
