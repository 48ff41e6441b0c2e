/*
 * Wraps a location client bound to the application context; one listener is registered at
 * construction, and start and stop are passed straight through.
 */
package com.iflytek.ahxf.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位
 */
public class BDLocationUtil {

	private LocationClient mLocationClient;

	public BDLocationUtil(BDLocationListener listener, Context context) {
		mLocationClient = new LocationClient(context.getApplicationContext());
		mLocationClient.registerLocationListener(listener);
	}

	public void start() {
		mLocationClient.start();
	}

	public void stop() {
		mLocationClient.stop();
	}

	/**
	 * 经纬度是否有效：都不为0，经度在±180、纬度在±90之内
	 */
	public static boolean isLegalCoordinate(double lng, double lat) {
		// Zero in either coordinate counts as invalid, so (120, 30) passes while (0, 30) and (120,
		// 95) fail.
		return lng != 0 && lat != 0 && Math.abs(lng) <= 180 && Math.abs(lat) <= 90;
	}
}
