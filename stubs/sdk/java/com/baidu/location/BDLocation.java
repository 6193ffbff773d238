// 替身：百度定位 SDK（com.baidu.location）的定位结果。本项目中是设备给出的经纬度，不做坐标转换。
package com.baidu.location;

/**
 * 一次定位的经纬度。
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
