// Stand-in for Google Play services location: how often and how finely to locate.
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long fastestInterval;
	float smallestDisplacement;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	/** The stand-in delivers every fix as it comes, so only the fastest interval is kept. */
	public LocationRequest setInterval(long millis) {
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		this.fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		this.smallestDisplacement = meters;
		return this;
	}
}
