// Stand-in for Google Play services location: a fence crossing, read from the intent that
// GeofencingClient sends.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

	static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
	static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";
	static final String EXTRA_ERROR = "gms_error_code";

	private final int errorCode;
	private final int transition;
	private final List<Geofence> geofences;

	private GeofencingEvent(int errorCode, int transition, List<Geofence> geofences) {
		this.errorCode = errorCode;
		this.transition = transition;
		this.geofences = geofences;
	}

	/** The event in the intent; null when it holds none. */
	public static GeofencingEvent fromIntent(Intent intent) {
		// A null intent throws here, whereas Play services returns null for it.
		String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCE_IDS);
		int error = intent.getIntExtra(EXTRA_ERROR, -1);
		if (ids == null && error == -1) {
			return null;
		}
		List<Geofence> geofences = new ArrayList<Geofence>();
		if (ids != null) {
			for (String id : ids) {
				geofences.add(new Geofence.Builder().setRequestId(id).build());
			}
		}
		return new GeofencingEvent(error, intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
	}

	public boolean hasError() {
		return errorCode != -1;
	}

	public int getGeofenceTransition() {
		return transition;
	}

	public List<Geofence> getTriggeringGeofences() {
		return geofences;
	}
}
