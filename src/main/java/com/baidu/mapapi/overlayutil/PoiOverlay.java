/*
 * Shows markers for a search result on a map and routes their clicks back to the subclass.
 * addToMap asks getOverlayOptions for the markers, replaces any it added before, and keeps the new
 * ones in a list. Once this object is registered as the map's listener, onMarkerClick handles only
 * markers in that list that carry an extra bundle, and passes that bundle's "index" value to
 * onPoiClick.
 */
package com.baidu.mapapi.overlayutil;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上显示一次POI检索的结果，子类给出标注（getOverlayOptions）并处理点击（onPoiClick）
 */
public abstract class PoiOverlay implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap mBaiduMap;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private PoiResult mPoiResult;

	public PoiOverlay(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(PoiResult poiResult) {
		mPoiResult = poiResult;
	}

	/**
	 * 添加标注，先移除上一次添加的
	 */
	public void addToMap() {
		for (Marker marker : mMarkers) {
			marker.remove();
		}
		mMarkers.clear();
		List<OverlayOptions> options = getOverlayOptions();
		if (options == null) {
			return;
		}
		for (OverlayOptions option : options) {
			// The cast assumes every option builds a marker.
			mMarkers.add((Marker) mBaiduMap.addOverlay(option));
		}
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	@Override
	public boolean onMarkerClick(Marker marker) {
		Bundle extra = marker.getExtraInfo();
		if (!mMarkers.contains(marker) || extra == null) {
			return false;
		}
		return onPoiClick(extra.getInt("index"));
	}

	/**
	 * 点击第index个结果，子类重写
	 */
	public boolean onPoiClick(int index) {
		return false;
	}
}
