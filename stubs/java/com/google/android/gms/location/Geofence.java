// Stand-in for Google Play services location: a circular geofence.
package com.google.android.gms.location;

public interface Geofence {

	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;
	int GEOFENCE_TRANSITION_DWELL = 4;

	String getRequestId();

	class Builder {
		private String requestId;
		private double latitude;
		private double longitude;
		private float radius;
		private int transitionTypes;

		public Builder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			return this;
		}

		/** The stand-in keeps fences until they are removed. */
		public Builder setExpirationDuration(long durationMillis) {
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			this.transitionTypes = transitionTypes;
			return this;
		}

		/**
		 * Unset fields are kept here; the Play services builder throws without an id, region,
		 * transitions or expiration.
		 */
		public Geofence build() {
			return new CircleGeofence(requestId, latitude, longitude, radius, transitionTypes);
		}
	}
}
