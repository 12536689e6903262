// Stand-in for Google Play services location: a recognition result, carried in an intent.
package com.google.android.gms.location;

import android.content.Intent;

public class ActivityRecognitionResult {

	private static final String EXTRA_TYPE = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT.type";
	private static final String EXTRA_CONFIDENCE = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT.confidence";

	private final DetectedActivity mostProbableActivity;

	/**
	 * The time and elapsedRealtimeMillis are ignored here, whereas the Play services result keeps
	 * them for getTime and getElapsedRealtimeMillis.
	 */
	public ActivityRecognitionResult(DetectedActivity mostProbableActivity, long time, long elapsedRealtimeMillis) {
		this.mostProbableActivity = mostProbableActivity;
	}

	public static boolean hasResult(Intent intent) {
		return intent != null && intent.hasExtra(EXTRA_TYPE);
	}

	public static ActivityRecognitionResult extractResult(Intent intent) {
		if (!hasResult(intent)) {
			return null;
		}
		return new ActivityRecognitionResult(new DetectedActivity(intent.getIntExtra(EXTRA_TYPE, 4), intent.getIntExtra(EXTRA_CONFIDENCE, 0)), 0, 0);
	}

	public DetectedActivity getMostProbableActivity() {
		return mostProbableActivity;
	}

	Intent toExtras() {
		return new Intent().putExtra(EXTRA_TYPE, mostProbableActivity.getType()).putExtra(EXTRA_CONFIDENCE, mostProbableActivity.getConfidence());
	}
}
