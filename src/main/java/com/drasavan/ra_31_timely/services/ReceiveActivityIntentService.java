/*
 * An IntentService that receives activity recognition results, reads the most probable activity
 * with its confidence and type, and then starts LocationInformationService while
 * ActivityRecognitionService.okayBattery is true, or stops it otherwise. Repeated starts are
 * harmless because LocationInformationService registers its geofences only once per lifetime. A
 * stop destroys it, so the next start registers them again.
 */
package com.drasavan.ra_31_timely.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.drasavan.ra_31_timely.RepeatAppApplication;

public class ReceiveActivityIntentService extends IntentService {

    private String TAG = ReceiveActivityIntentService.class.getSimpleName();

    private Context context = RepeatAppApplication.getContext();

    private Handler handler = null;

    public ReceiveActivityIntentService() {

        super("ReceiveActivityIntentService");

        context = RepeatAppApplication.getContext();

        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        context = RepeatAppApplication.getContext();

        // If the intent contains an update
        if (ActivityRecognitionResult.hasResult(intent)) {

            // Get the update
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

            DetectedActivity mostProbableActivity = result.getMostProbableActivity();

            int confidence = mostProbableActivity.getConfidence();
            int activityType = mostProbableActivity.getType();

            showStatus(confidence, activityType);

            // This static flag is read on every result, so the geofence service follows its
            // current value each time an activity update arrives.
            if(ActivityRecognitionService.okayBattery)
            {
                startService(new Intent(context, LocationInformationService.class));
            }
            else
            {
                stopService(new Intent(context, LocationInformationService.class));
            }
        }

    }

    private void showStatus(int confidence, int activityType) {
    }

    private class DisplayToast implements Runnable {

        public String message = null;

        public DisplayToast(String msg) {
            message = msg;
        }

        public void run() {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
