// Stand-in for Google Play services location: the geofence that Geofence.Builder makes.
package com.google.android.gms.location;

import android.location.Location;

class CircleGeofence implements Geofence {

	final String requestId;
	final double latitude;
	final double longitude;
	final float radius;
	final int transitionTypes;

	CircleGeofence(String requestId, double latitude, double longitude, float radius, int transitionTypes) {
		this.requestId = requestId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.transitionTypes = transitionTypes;
	}

	@Override
	public String getRequestId() {
		return requestId;
	}

	/**
	 * The SDK leaves containment to the host; here GeofencingClient calls this on each location
	 * fix.
	 */
	boolean contains(Location location) {
		float[] distance = new float[1];
		Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
		return distance[0] <= radius;
	}
}
