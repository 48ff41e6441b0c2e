/*
 * Takes start and end points and a destination name from its intent and hands them to the map SDK,
 * which opens a walking route in the map app. It then finishes at once, so no screen of its own
 * stays on the stack.
 */
package com.iflytek.ahxf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;

/**
 * 步行路线：交给百度地图客户端
 */
public class NearbyNavigationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		LatLng start = intent.getParcelableExtra("start");
		LatLng end = intent.getParcelableExtra("end");
		String dest = intent.getStringExtra("dest");
		BaiduMapRoutePlan.openBaiduMapWalkingRoute(
				new RouteParaOption().startPoint(start).endPoint(end).endName(dest), this);
		finish();
	}
}
