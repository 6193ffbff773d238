// 替身：百度定位 SDK（com.baidu.location）的定位回调接口。
package com.baidu.location;

/**
 * 在主线程上收到定位结果；设备没有定位时 location 为 null。
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
