// Stand-in for Baidu's POI search SDK: searches the places it was given, as Baidu's server knows them.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

	private static List<PoiInfo> places = new ArrayList<PoiInfo>();
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	/** The places the search knows (set by the start or a test). */
	public static void setPlaces(List<PoiInfo> list) {
		places = new ArrayList<PoiInfo>(list);
	}

	public static PoiSearch newInstance() {
		SDKInitializer.check(null);
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** Keyword in the name, within the radius, near to far, one page; answered on the main thread. */
	public boolean searchNearby(final PoiNearbySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo p : places) {
			if (p.name != null && p.name.contains(option.keyword) && p.location != null
					&& DistanceUtil.getDistance(option.location, p.location) <= option.radius) {
				PoiInfo copy = new PoiInfo();
				copy.name = p.name;
				copy.address = p.address;
				copy.location = p.location;
				copy.type = p.type;
				found.add(copy);
			}
		}
		Collections.sort(found, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(DistanceUtil.getDistance(option.location, a.location),
						DistanceUtil.getDistance(option.location, b.location));
			}
		});
		int from = Math.min(found.size(), option.pageNum * option.pageCapacity);
		int to = Math.min(found.size(), from + option.pageCapacity);
		List<PoiInfo> page = new ArrayList<PoiInfo>(found.subList(from, to));
		final PoiResult result = page.isEmpty() ? new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
				: new PoiResult(SearchResult.ERRORNO.NO_ERROR, page);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
