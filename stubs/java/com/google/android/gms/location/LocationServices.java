// Stand-in for Google Play services location: the clients of the stand-in host.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

	public static GeofencingClient getGeofencingClient(Context context) {
		return new GeofencingClient(context);
	}

	public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
		return new FusedLocationProviderClient(context);
	}
}
