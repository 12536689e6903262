/*
 * Runs as a scheduled job that starts high-accuracy fused location updates once Google Play
 * services and fine location permission are available. onRunJob checks Play services through
 * servicesConnected, then the permission, builds the request and client the first time, and then
 * has a worker thread post the actual request onto the handler's thread. The callback is static so
 * that the static removeLocationUpdates can later unregister that same callback through the
 * application context. Calling removeLocationUpdates before any job has created the callback does
 * nothing.
 */
package com.drasavan.ra_31_timely.services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.drasavan.ra_31_timely.RepeatAppApplication;

public class  LocationInformationJobService extends SimpleJobService {

    public static final String TAG = "repeatapp_location_information_job_service_tag";

    private Context context;
    private Boolean servicesAvailable;

    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;

    // Shared so that removeLocationUpdates() can unregister the callback that was requested
    private static LocationCallback locationCallback;

    /**
     * Together these ask for updates about every 3 minutes, accept updates as often as every 10
     * seconds when they are already available, and drop updates that moved less than 25 meters.
     */
    private final float DISPLACEMENT = 25.0f; // 25 meters
    private final long FAST_INTERVAL = 10000L; // 10 seconds
    private final long INTERVAL = 180000L; // 3 minutes

    /**
     * Static so it can be called without a job instance. A new client is fetched from the
     * application context, and the updates are matched by callback identity, so this only works on
     * the callback that onRunJob registered.
     */
    public static void removeLocationUpdates() {
        if (locationCallback == null) {
            return;
        }

        Context context = RepeatAppApplication.getContext();

        FusedLocationProviderClient locationClient;
        locationClient = LocationServices.getFusedLocationProviderClient(context);

        locationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service, so
     * the posted request runs on that thread and not on the worker thread.
     */
    private final Handler handler;

    public LocationInformationJobService() {
        context = RepeatAppApplication.getContext();
        servicesAvailable = false;
        locationClient = null;
        locationRequest = null;
        handler = new Handler();
    }

    @Override
    public int onRunJob(JobParameters job)
    {
        // RESULT_FAIL_RETRY asks the dispatcher to reschedule, so a missing Play services or a
        // missing permission makes the job try again later.
        servicesAvailable = servicesConnected();

        if(!servicesAvailable) {
            return RESULT_FAIL_RETRY;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return RESULT_FAIL_RETRY;
        }

        // The request and client are cached in instance fields and built once per service
        // instance; later runs reuse them.
        if (locationRequest == null) {
            // Create the location request and set the parameters.
            locationRequest = LocationRequest.create()
                    .setInterval(INTERVAL)
                    .setFastestInterval(FAST_INTERVAL)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setSmallestDisplacement(DISPLACEMENT);
        }

        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(context);
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Request the location updates
                        try {
                            // Permission is checked again because it can be revoked between the
                            // check in onRunJob and the moment the posted runnable runs.
                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                                    PackageManager.PERMISSION_GRANTED) {
                                // One callback object is kept for all runs. Requesting again with
                                // the same callback replaces its earlier request instead of adding
                                // a second one, and it keeps removeLocationUpdates able to find
                                // it.
                                if (locationCallback == null) {
                                    locationCallback = new LocationCallback() {
                                        @Override
                                        public void onLocationResult(LocationResult locationResult) {
                                            super.onLocationResult(locationResult);
                                            locationResult.getLastLocation();
                                        }
                                    };
                                }
                                // A null Looper delivers callbacks on the calling thread's Looper,
                                // which here is the handler's thread.
                                locationClient.requestLocationUpdates(
                                        locationRequest, locationCallback,
                                        null);
                            }
                        }
                        catch (Exception e) {
                            // Any failure is only logged, and the job has already reported success
                            // by then.
                            Log.e("LocationInfomationJob", "requestLocationUpdates failed.");
                        }
                    }
                });
            }
        });
        thread.start();

        // Success is returned as soon as the thread starts, before the location request has
        // actually been made.
        return RESULT_SUCCESS;
    }

    private boolean servicesConnected() {
        // Check that Google Play services is available
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        return (resultCode == ConnectionResult.SUCCESS);
    }
}
