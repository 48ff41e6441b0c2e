// Stand-in for Baidu's map SDK (map): a marker on the map.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Fixed at creation here, while Baidu's Marker has setters such as setPosition.
 */
public class Marker extends Overlay {

	private final LatLng position;
	private final BitmapDescriptor icon;
	private final int zIndex;
	private final Bundle extraInfo;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex, Bundle extraInfo) {
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
		this.extraInfo = extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public int getZIndex() {
		return zIndex;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
