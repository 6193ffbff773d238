// 替身：百度定位 SDK（com.baidu.location）的定位客户端。本项目中取 Android LocationManager 的最近一次定位。
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 启动后，requestLocation() 与每个扫描间隔都在主线程上把定位结果交给所有监听者。
 * 先取 GPS，没有再取网络定位，都没有时交出 null。stop() 之后不再交出任何结果。
 */
public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;
	private volatile int span;

	private final Runnable delivery = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			// 先排好下一次，监听者在回调中 stop() 时会一并移除它。
			handler.postDelayed(this, span);
			deliver();
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * 设置参数，下一次 start() 时生效。
	 */
	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		span = option.getScanSpan();
		// In this stub any positive span repeats, while Baidu's SDK treats a span below 1000 ms as
		// a single request.
		if (span > 0) {
			handler.postDelayed(scan, span);
		}
	}

	public synchronized void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * 启动后请求一次定位，结果在主线程上交出；未启动时不做任何事。
	 */
	public void requestLocation() {
		if (started) {
			handler.post(delivery);
		}
	}

	private void deliver() {
		if (!started) {
			return;
		}
		BDLocation location = lastKnownLocation();
		for (BDLocationListener listener : listeners) {
			if (!started) {
				return;
			}
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
		}
		return location == null ? null : new BDLocation(location.getLatitude(), location.getLongitude());
	}

	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
