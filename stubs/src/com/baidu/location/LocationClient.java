// Stand-in for the Baidu location SDK: the device's position is the one the system properties location.longitude,
// location.latitude, location.province, location.city, location.district and location.address give; no fix
// (type 62) while location.longitude is unset. start() and requestLocation() each lead to one fix, posted on the
// main looper to every registered listener.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;
	private boolean pending;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		deliver();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		deliver();
		return 0;
	}

	// Requests made before the pending fix is delivered share it.
	private void deliver() {
		if (pending) {
			return;
		}
		pending = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				pending = false;
				BDLocation location = current();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	private static BDLocation current() {
		BDLocation location = new BDLocation();
		String lon = System.getProperty("location.longitude");
		if (lon != null) {
			location.locType = 161;
			location.longitude = Double.parseDouble(lon);
			location.latitude = Double.parseDouble(System.getProperty("location.latitude", "0"));
			location.province = System.getProperty("location.province");
			location.city = System.getProperty("location.city");
			location.district = System.getProperty("location.district");
			location.addrStr = System.getProperty("location.address");
		}
		return location;
	}
}
