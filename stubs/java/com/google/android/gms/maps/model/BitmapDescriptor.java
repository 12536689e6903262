// Stand-in for the Google Maps SDK: a marker's icon, here its hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
