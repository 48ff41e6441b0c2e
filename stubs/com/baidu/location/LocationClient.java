// Stand-in for Baidu's location SDK: reports the device's last known fix from Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Posts one report to the listeners on the main thread. */
	public void start() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Location fix = lastKnown();
				// Any fix, from any provider, is reported as type 61 in Android's own coordinates;
				// Baidu's SDK reports network fixes as 161, in its own coordinate system.
				BDLocation location = fix == null ? new BDLocation(0, 0, 167)
						: new BDLocation(fix.getLatitude(), fix.getLongitude(), 61);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}

	private Location lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER };
		for (String provider : providers) {
			try {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null) {
					return fix;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		return null;
	}
}
