// Stand-in for Google Play services location: fences to add, and which of them fire at once.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {

	public static final int INITIAL_TRIGGER_ENTER = 1;
	public static final int INITIAL_TRIGGER_EXIT = 2;
	public static final int INITIAL_TRIGGER_DWELL = 4;

	final List<Geofence> geofences;
	final int initialTrigger;

	GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
		this.geofences = geofences;
		this.initialTrigger = initialTrigger;
	}

	public static class Builder {
		private final List<Geofence> geofences = new ArrayList<Geofence>();
		private int initialTrigger = INITIAL_TRIGGER_ENTER | INITIAL_TRIGGER_DWELL;

		public Builder setInitialTrigger(int initialTrigger) {
			this.initialTrigger = initialTrigger;
			return this;
		}

		public Builder addGeofences(List<Geofence> geofences) {
			this.geofences.addAll(geofences);
			return this;
		}

		/**
		 * An empty list is accepted here; the Play services builder throws when no geofence was
		 * added.
		 */
		public GeofencingRequest build() {
			return new GeofencingRequest(new ArrayList<Geofence>(geofences), initialTrigger);
		}
	}
}
