// Stand-in for Baidu's location SDK: receives position reports.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
