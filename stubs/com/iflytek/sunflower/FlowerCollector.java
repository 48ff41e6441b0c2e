// Stand-in for the analytics SDK: page and session events, not collected here.
package com.iflytek.sunflower;

import android.content.Context;

public class FlowerCollector {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
