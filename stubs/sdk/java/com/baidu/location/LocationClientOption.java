// 替身：百度定位 SDK（com.baidu.location）的定位参数。本项目中只用到扫描间隔，其余参数不生效。
package com.baidu.location;

/**
 * 定位参数。
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	private int scanSpan;

	/**
	 * Ignored in this stub. Baidu's SDK uses the mode to choose its positioning source.
	 */
	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	/**
	 * 扫描间隔（毫秒），大于 0 时从 start() 起每隔这么久定位一次。
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setOpenGps(boolean openGps) {
	}

	int getScanSpan() {
		return scanSpan;
	}
}
