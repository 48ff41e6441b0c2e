// Stand-in for Baidu's map SDK (base): the start-up call the map and POI search need first.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context app;

	public static void initialize(Context context) {
		app = context.getApplicationContext();
	}

	/** Throws as the real SDK does when initialize has not run (for this application, when context is given). */
	public static void check(Context context) {
		if (app == null || (context != null && context.getApplicationContext() != app)) {
			throw new IllegalStateException("please call SDKInitializer.initialize first");
		}
	}
}
