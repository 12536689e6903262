/*
 * A started service that registers enter and exit geofences built from
 * ActivityRecognitionService.geoList, and sends their transitions to ReceiveLocationIntentService
 * through a PendingIntent. onCreate records whether Google Play services is available.
 * onStartCommand runs addGeofence at most once per service lifetime, guarded by inProgress, which
 * onDestroy clears. addGeofence first removes the geofences registered with the same
 * PendingIntent, then adds one geofence per usable list entry, each expiring after 24 hours.
 */
package com.drasavan.ra_31_timely.services;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.drasavan.ra_31_timely.RepeatAppApplication;
import com.drasavan.ra_31_timely.xmlclass.GeofencingData;
import com.drasavan.ra_31_timely.xmlclass.GeofencingList;

import java.util.ArrayList;

public class LocationInformationService extends Service {

    private Context context;
    private Boolean servicesAvailable;
    /**
     * Set to true after the first start that passes both checks, even if addGeofence then returned
     * early with nothing registered, so later starts skip registration until the service is
     * destroyed.
     */
    private Boolean inProgress;

    private final float DISPLACEMENT                = 25.0f; // 25 meters

    private GeofencingRequest geoFencingRequest = null;

    // Geofencing properties
    private ArrayList<Geofence> geofences;
    private static final long GEOFENCE_EXPIRATION_IN_HOURS = 24;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS =
            GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000;

    public LocationInformationService() {

        context = RepeatAppApplication.getContext();
        geoFencingRequest = null;
        inProgress = false;
        servicesAvailable = false;
        geofences = null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = RepeatAppApplication.getContext();

        inProgress = false;

        // Availability is only checked here, so if Play services becomes available later, the
        // service has to be recreated before geofences can be added.
        servicesAvailable = servicesConnected();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Check that Google Play services is available
        if (servicesAvailable == false || inProgress == true) {
            return START_STICKY;
        }

        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)
        {
            // inProgress stays false on this path, so the next start checks the permission again
            // and can still register.
            return START_STICKY_COMPATIBILITY;
        }

        // addGeofence runs before inProgress is set, so a start that returns early above never
        // marks the service as busy.
        addGeofence();
        inProgress = true;

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

        inProgress = false;
        super.onDestroy();
    }

    private boolean servicesConnected() {

        // Check that Google Play services is available
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        return (resultCode == ConnectionResult.SUCCESS);
    }

    private void addGeofence()
    {
        if(servicesAvailable)
        {

            Intent broadCastIntent = new Intent(this, ReceiveLocationIntentService.class);
            // Request code 0 and FLAG_UPDATE_CURRENT give the same PendingIntent on every call,
            // which lets removeGeofences match the geofences added by earlier calls.
            PendingIntent geoPending = PendingIntent.getService(this, 0, broadCastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // 기존에 등록된 지오펜스 삭제
            GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
            geofencingClient.removeGeofences(geoPending);

            GeofencingList geoList = ActivityRecognitionService.geoList;
            // The old geofences are already being removed at this point, so a missing or empty
            // list leaves no geofences registered.
            if(geoList == null) { return; }

            int listLength = geoList.size();
            if(listLength <= 0) {
                return;
            }

            geofences = new ArrayList<Geofence>();

            for (GeofencingData data : geoList.getGeofencing_data())
            {
                if(data == null) {
                    continue;
                }

                String latitude = data.getGeo_latitude();
                String longitude = data.getGeo_longitude();
                String radius = data.getGeo_radius();

                // An entry with a blank latitude, longitude or radius, for example a radius of "
                // ", is skipped. A non-numeric value makes the parsing below throw
                // NumberFormatException out of onStartCommand.
                if(latitude.trim().equals("")||longitude.trim().equals("")||radius.trim().equals("")) {
                    continue;
                }

                double lat = Double.parseDouble(latitude);
                double lon = Double.parseDouble(longitude);
                float rad = Float.parseFloat(radius);

                Geofence.Builder geo = new Geofence.Builder();
                // The geo key becomes the request id, which ReceiveLocationIntentService sends to
                // the server as the "c" field.
                geo.setRequestId(data.getGeo_key())
                        .setCircularRegion(lat, lon, rad)
                        .setExpirationDuration(GEOFENCE_EXPIRATION_IN_MILLISECONDS)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                ;

                geofences.add(geo.build());
            }

            // This is reached when every entry was null or blank; nothing is added in that case.
            if(geofences == null || geofences.size() <= 0) {
                return;
            }

            // With both initial triggers set, a transition fires right away for each geofence the
            // device is already inside or outside when it is added.
            geoFencingRequest = new GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER
                    | GeofencingRequest.INITIAL_TRIGGER_EXIT).addGeofences(geofences).build();

            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED)
            {
                return;
            }

            GeofencingClient geoClient = LocationServices.getGeofencingClient(context);
            geoClient.addGeofences(geoFencingRequest, geoPending);
        }
    }
}
