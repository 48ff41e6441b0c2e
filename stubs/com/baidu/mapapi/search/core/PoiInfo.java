// Stand-in for Baidu's POI search SDK: one place.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public enum POITYPE {
		POINT, BUS_STATION, BUS_LINE, SUBWAY_STATION, SUBWAY_LINE
	}

	public String name;
	public String address;
	public LatLng location;
	public POITYPE type = POITYPE.POINT;
}
