// Stand-in for Baidu's location SDK: one position report.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final int locType;

	/** locType 61: a fix; 167: none to be had. */
	public BDLocation(double latitude, double longitude, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}
}
