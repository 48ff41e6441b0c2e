// Stand-in for Baidu's map SDK (map): a change of the map's status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private final MapStatus status;
	private final LatLng target;

	MapStatusUpdate(MapStatus status, LatLng target) {
		this.status = status;
		this.target = target;
	}

	MapStatus applyTo(MapStatus old) {
		if (status != null) {
			return new MapStatus(status.target != null ? status.target : old.target, status.zoom);
		}
		return new MapStatus(target, old.zoom);
	}
}
