// Stand-in for Google Play services location: the fused location of the stand-in host, answered
// from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

	private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<LocationCallback, LocationListener>();
	private static Context appContext;
	private final LocationManager locationManager;

	FusedLocationProviderClient(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		synchronized (LISTENERS) {
			// another application instance is another device's host: its requests are not this one's
			if (appContext != context.getApplicationContext()) {
				LISTENERS.clear();
			}
			appContext = context.getApplicationContext();
		}
	}

	/** The newest fix of any provider, or null. */
	public Task<Location> getLastLocation() {
		Location newest = null;
		// The fix comes from LocationManager here, whereas the Play services client answers from
		// its own fused location.
		for (String provider : locationManager.getAllProviders()) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l != null && (newest == null || l.getTime() > newest.getTime())) {
				newest = l;
			}
		}
		return new Task<Location>(newest);
	}

	public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
		removeLocationUpdates(callback);
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		synchronized (LISTENERS) {
			LISTENERS.put(callback, listener);
		}
		// Only GPS is asked here, with the fastest interval as the least time between fixes; the
		// Play services client fuses its sources and follows the request's interval and priority.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval, request.smallestDisplacement, listener,
				looper != null ? looper : Looper.getMainLooper());
		return new Task<Void>(null);
	}

	public Task<Void> removeLocationUpdates(LocationCallback callback) {
		LocationListener listener;
		synchronized (LISTENERS) {
			listener = LISTENERS.remove(callback);
		}
		if (listener != null) {
			locationManager.removeUpdates(listener);
		}
		return new Task<Void>(null);
	}
}
