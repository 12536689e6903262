// Stand-in for Google Play services location. The host program would watch the fences; here the
// client does: it keeps the fences that are added with their PendingIntent, follows the device's
// location through Android's LocationManager, and sends the PendingIntent for each fence that is
// entered or left, with the extras that GeofencingEvent.fromIntent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GeofencingClient {

	/** Every fence added in this process, with its PendingIntent and whether the device is in it. */
	private static final List<Watched> FENCES = new ArrayList<Watched>();
	private static LocationListener listener;
	private static Context appContext;
	private final Context context;

	private static class Watched {
		final CircleGeofence fence;
		final PendingIntent pendingIntent;
		Boolean inside;

		Watched(CircleGeofence fence, PendingIntent pendingIntent) {
			this.fence = fence;
			this.pendingIntent = pendingIntent;
		}
	}

	GeofencingClient(Context context) {
		this.context = context.getApplicationContext();
		synchronized (FENCES) {
			// another application instance is another device's host: its fences are not this one's
			if (appContext != this.context) {
				FENCES.clear();
			}
		}
		appContext = this.context;
	}

	public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		List<Watched> added = new ArrayList<Watched>();
		synchronized (FENCES) {
			for (Geofence g : request.geofences) {
				Watched w = new Watched((CircleGeofence) g, pendingIntent);
				if (last != null) {
					w.inside = w.fence.contains(last);
				}
				FENCES.add(w);
				added.add(w);
			}
		}
		if (last != null) {
			for (Watched w : added) {
				if (w.inside && (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
					send(w, Geofence.GEOFENCE_TRANSITION_ENTER);
				} else if (!w.inside && (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
					send(w, Geofence.GEOFENCE_TRANSITION_EXIT);
				}
			}
		}
		if (listener == null) {
			listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					onLocation(location);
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
		}
		// (Re)registered each time, so the fences follow this process's current LocationManager.
		lm.removeUpdates(listener);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
		return new Task<Void>(null);
	}

	public Task<Void> removeGeofences(PendingIntent pendingIntent) {
		synchronized (FENCES) {
			for (Iterator<Watched> it = FENCES.iterator(); it.hasNext();) {
				if (it.next().pendingIntent.equals(pendingIntent)) {
					it.remove();
				}
			}
		}
		return new Task<Void>(null);
	}

	/** The ids of the fences that are registered now (what the host would list). */
	public static List<String> registeredIds() {
		List<String> ids = new ArrayList<String>();
		synchronized (FENCES) {
			for (Watched w : FENCES) {
				ids.add(w.fence.getRequestId());
			}
		}
		return ids;
	}

	private static void onLocation(Location location) {
		Map<Watched, Integer> fired = new HashMap<Watched, Integer>();
		synchronized (FENCES) {
			for (Watched w : FENCES) {
				boolean inside = w.fence.contains(location);
				if (w.inside == null || w.inside != inside) {
					int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
					if ((w.inside != null || inside) && (w.fence.transitionTypes & transition) != 0) {
						fired.put(w, transition);
					}
					w.inside = inside;
				}
			}
		}
		for (Map.Entry<Watched, Integer> e : fired.entrySet()) {
			send(e.getKey(), e.getValue());
		}
	}

	private static void send(Watched w, int transition) {
		Intent extras = new Intent()
				.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
				.putExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, new String[] { w.fence.getRequestId() });
		try {
			w.pendingIntent.send(appContext, 0, extras);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
}
