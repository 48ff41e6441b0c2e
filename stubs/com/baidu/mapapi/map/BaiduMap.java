// Stand-in for Baidu's map SDK (map): the map's overlays, status and listeners, kept for reading.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(null, 12f);
	private OnMyLocationClickListener myLocationClickListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap() {
	}

	public void setCompassEnable(boolean enable) {
	}

	public void setMyLocationEnabled(boolean enable) {
	}

	public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
		myLocationClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	/** The overlays now on the map, oldest first. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	/** A user's tap on a marker. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** A user's tap on the location dot. */
	public boolean performMyLocationClick() {
		return myLocationClickListener != null && myLocationClickListener.onMyLocationClick();
	}
}
