// Stand-in for Baidu's map SDK (route plan): hands a walking route to the Baidu map app.
package com.baidu.mapapi.utils.route;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapRoutePlan {

	/** Starts the map app's direction screen; false when no app takes it. */
	public static boolean openBaiduMapWalkingRoute(RouteParaOption option, Context context) {
		String uri = "baidumap://map/direction?origin=" + option.start.latitude + "," + option.start.longitude
				+ "&destination=name:" + option.endName + "|latlng:" + option.end.latitude + "," + option.end.longitude
				+ "&mode=walking";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
