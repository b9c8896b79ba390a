/*
 * Holds one location fix in plain fields filled through setters. Only time, latitude, Lontitude
 * and address can be read back here; the other values are stored but have no getter.
 */
package com.peldevo.fmd.entities;

/**
 * 定位信息, 由定位监听者 (MainApplication.MyLocationListener) 从定位结果填入.
 */
public class GpsInfo {

	private String Time;
	private int Type;
	private double Latitude;
	private double Lontitude;
	/**
	 * Radius, Speed and Direction are floats, and Type, Satellite and Operationers are ints; all
	 * stay zero until set.
	 */
	private float Radius;
	private float Speed;
	private int Satellite;
	private float Direction;
	private String Addr;
	private int Operationers;

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public void setType(int type) {
		Type = type;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLontitude() {
		return Lontitude;
	}

	public void setLontitude(double lontitude) {
		Lontitude = lontitude;
	}

	public void setRadius(float radius) {
		Radius = radius;
	}

	public void setSpeed(float speed) {
		Speed = speed;
	}

	public void setSatellite(int satellite) {
		Satellite = satellite;
	}

	public void setDirection(float direction) {
		Direction = direction;
	}

	public String getAddr() {
		return Addr;
	}

	public void setAddr(String addr) {
		Addr = addr;
	}

	public void setOperationers(int operationers) {
		Operationers = operationers;
	}
}
