/*
 * Firebase JobDispatcher job that registers geofences from the saved list. onRunJob checks Play
 * services and fine-location permission and asks for a retry when either is missing. addGeofence
 * then removes the geofences registered under the shared broadcast PendingIntent, parses the list
 * file, and builds a geofence with a 24-hour expiry and enter and exit transitions for each
 * complete entry. It registers them with that PendingIntent so transitions reach
 * GeofencingBroadcastReceiver. getPendingIntent and removeGeofences are public and static, so they
 * can be called without a job instance.
 */
package com.drasavan.ra_31_timely.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.drasavan.ra_31_timely.FileManager;
import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.RepeatAppApplication;
import com.drasavan.ra_31_timely.xmlclass.GeofencingData;
import com.drasavan.ra_31_timely.xmlclass.GeofencingList;

import java.util.ArrayList;

/**
 * ジオフェンスを登録するJobService
 */

public class GeofencingSettingJobService extends SimpleJobService {
    public static final String TAG = "repeatapp_geofencing_setting_job_Service_tag";

    // ジオフェンスの期間
    private static final long GEOFENCE_EXPIRATION_IN_HOURS = 24;

    // ミリ秒単位の期間（時間単位の期間からの計算）
    private static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000;

    private Context context = RepeatAppApplication.getContext();

    private GeofencingRequest geoFencingRequest = null;

    private Boolean servicesAvailable = false;

    private ArrayList<Geofence> geofences = null;


    @Override
    public int onRunJob(final JobParameters job) {
        servicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS;
        if (servicesAvailable) {
            if (ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // RESULT_FAIL_RETRY asks the dispatcher to run the job again later.
                return RESULT_FAIL_RETRY;
            }
            addGeofence();
            // Success is reported whether or not the list produced any geofence.
            return RESULT_SUCCESS;
        }
        return RESULT_FAIL_RETRY;
    }

    private void addGeofence() {


        FileManager filemanager = new FileManager(this.context);

        if (servicesAvailable) {
            // pending intentを作成
            PendingIntent pending = getPendingIntent();

            // pending intentが登録されている場合は解除
            removeGeofences(pending);

            // The old geofences were removed just above, so a missing or empty list leaves none
            // registered.
            GeofencingList geoList = null;
            if (filemanager.fileExists(this.context.getString(R.string.geo_list))) {
                String geos = filemanager.getStringToText(this.context.getString(R.string.geo_list)).get(0);
                if (geos != null && ! geos.equals("")) {
                    geoList = new GeofencingList();
                    String[] geo_array = geos.split(",");
                    for (String geo : geo_array) {
                        GeofencingData data = new GeofencingData();
                        String[] geoValues = geo.split("/");
                        // Java's split drops trailing empty strings, so "home/35.0/139.0/" gives
                        // three parts and is skipped, as is "a/1/2/3/4" with five.
                        if (geoValues.length != 4) {
                            continue;
                        }
                        data.setGeo_key(geoValues[0]);
                        data.setGeo_latitude(geoValues[1]);
                        data.setGeo_longitude(geoValues[2]);
                        data.setGeo_radius(geoValues[3]);
                        geoList.setGeofencing_data(data);
                    }

                }
            }

            if (geoList != null && geoList.size() > 0) {
                geofences = new ArrayList<>();
                for (GeofencingData geo : geoList.getGeofencing_data()) {
                    // An entry with any blank value, such as "home/ /139.0/100", is skipped before
                    // parsing.
                    if (geo != null && !geo.getGeo_latitude().trim().equals("") && !geo.getGeo_longitude().trim().equals("") && !geo.getGeo_radius().trim().equals("")) {
                        double lat = Double.parseDouble(geo.getGeo_latitude());
                        double Lon = Double.parseDouble(geo.getGeo_longitude());
                        float radius = Float.parseFloat(geo.getGeo_radius());

                        // ジオフェンスを作成
                        Geofence.Builder builder = new Geofence.Builder();
                        // The request id is the entry key, which GeofencingBroadcastReceiver sends
                        // as "c". The expiry is 24 × 60 × 60 × 1000 = 86,400,000 ms, after which
                        // the geofence lapses unless the job registers it again.
                        builder.setRequestId(geo.getGeo_key())
                                .setCircularRegion(lat, Lon, radius)
                                .setExpirationDuration(GEOFENCE_EXPIRATION_IN_MILLISECONDS)
                                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
                        geofences.add(builder.build());
                    }
                }
                if (geofences != null && geofences.size() > 0) {
                    // The initial trigger is DWELL rather than ENTER, so registering while the
                    // device is already inside does not raise an ENTER event.
                    geoFencingRequest = new GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL).addGeofences(geofences).build();
                    // ジオフェンスの登録
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // If permission was lost after the earlier check, the method ends with the
                        // old geofences removed and none added.
                        return;
                    }

                    GeofencingClient geofencingClient = LocationServices.getGeofencingClient(this.context);
                    geofencingClient.addGeofences(geoFencingRequest, pending);
                }
            }

        }
    }

    /**
     * 	ジオフェンス登録に使うインテントを削除
     */
    public static void removeGeofences(PendingIntent pending) {
        Context context = RepeatAppApplication.getContext();
        // pending intentが登録されている場合は解除
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

        // It removes by a PendingIntent built the same way as the one used to add geofences, with
        // the same receiver and request code 0, so it matches those registrations.
        geofencingClient.removeGeofences(getPendingIntent());
    }

    public static PendingIntent getPendingIntent() {
        Context context = RepeatAppApplication.getContext();
        Intent intent = new Intent(context, GeofencingBroadcastReceiver.class);

        // The same component, request code 0 and FLAG_UPDATE_CURRENT return the same PendingIntent
        // on every call.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
