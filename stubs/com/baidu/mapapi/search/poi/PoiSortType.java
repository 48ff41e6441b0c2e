// Stand-in for Baidu's POI search SDK: the order of nearby results.
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
	distance_from_near_to_far
}
