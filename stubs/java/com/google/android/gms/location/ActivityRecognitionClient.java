// Stand-in for Google Play services location. The host program would recognise the user's
// activity; the stand-in keeps the PendingIntents that ask for updates until they are removed,
// and deliverResult (the host's part, for a run) sends them the results it is given.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionClient {

	private static final List<PendingIntent> REQUESTS = new ArrayList<PendingIntent>();
	private static Context appContext;

	ActivityRecognitionClient(Context context) {
		synchronized (REQUESTS) {
			// another application instance is another device's host: its requests are not this one's
			if (appContext != context.getApplicationContext()) {
				REQUESTS.clear();
			}
			appContext = context.getApplicationContext();
		}
	}

	public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
		synchronized (REQUESTS) {
			REQUESTS.remove(callbackIntent);
			REQUESTS.add(callbackIntent);
		}
		return new Task<Void>(null);
	}

	public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
		synchronized (REQUESTS) {
			REQUESTS.remove(callbackIntent);
		}
		return new Task<Void>(null);
	}

	/** Sends the result to every PendingIntent that asked for updates. */
	public static void deliverResult(ActivityRecognitionResult result) throws PendingIntent.CanceledException {
		List<PendingIntent> requests;
		synchronized (REQUESTS) {
			requests = new ArrayList<PendingIntent>(REQUESTS);
		}
		for (PendingIntent pi : requests) {
			pi.send(appContext, 0, result.toExtras());
		}
	}
}
