// Stand-in for the Google Maps SDK.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

	public static final float HUE_RED = 0.0f;
	public static final float HUE_BLUE = 240.0f;

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
