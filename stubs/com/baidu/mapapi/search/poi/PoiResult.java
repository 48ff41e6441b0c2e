// Stand-in for Baidu's POI search SDK: a place search answer.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	private final List<PoiInfo> pois;

	public PoiResult(ERRORNO error, List<PoiInfo> pois) {
		this.error = error;
		this.pois = pois;
	}

	/** Its own list: the caller may change it. */
	public List<PoiInfo> getAllPoi() {
		return pois;
	}
}
