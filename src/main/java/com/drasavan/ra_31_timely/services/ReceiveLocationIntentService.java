/*
 * An IntentService that handles the geofence transitions delivered through the PendingIntent from
 * LocationInformationService. The constructor builds a base map of post fields from string
 * resources and a stored member code. For each geofence that triggered an enter or exit, the map
 * gets that geofence's key and is sent to the server through SendServer. If the reply has result
 * "0" and is_notification "1", a JSON payload is broadcast to GeofenceReceiver. The map is shared
 * across every intent and geofence this instance handles; only the "c" field changes between
 * sends.
 */
package com.drasavan.ra_31_timely.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.drasavan.ra_31_timely.FileManager;
import com.drasavan.ra_31_timely.GeofenceReceiver;
import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.RepeatAppApplication;
import com.drasavan.ra_31_timely.SendServer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveLocationIntentService extends IntentService {

    private Context context                                 = RepeatAppApplication.getContext();

    private FileManager filemanager = null;

    private HashMap<String,String> postData     = null;
    private SendServer sendServer               = null;

    private static final String PACKAGE_NAME                = "com.google.android.gms.location.sample.locationaddress";

    private static final String RECEIVER                    = PACKAGE_NAME + ".RECEIVER";
    private static final String RESULT_DATA_KEY             = PACKAGE_NAME + ".RESULT_DATA_KEY";
    private static final String LOCATION_DATA_EXTRA         = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";

    private static final int SUCCESS_RESULT                 = 0;
    private static final int FAILURE_RESULT                 = 1;

    public ReceiveLocationIntentService() {

        super("ReceiveLocationIntentService");

        context = RepeatAppApplication.getContext();

        filemanager = new FileManager(context);

        postData = new HashMap<String, String>();

        String a = context.getString(R.string.a);
        String b = context.getString(R.string.b);

        postData.put("a", a);
        postData.put("b", b);

        // The "d" field is included only when the member code file exists. Its first line is used
        // as the code, and when the file is absent the request is sent without "d".
        if(filemanager.fileExists(context.getString(R.string.geo_member_code)))
        {
            String m_code = filemanager.getStringToText(context.getString(R.string.geo_member_code)).get(0);

            if(m_code != null) {
                postData.put("d", m_code);
            }
        }

        postData.put("e", "b");
        postData.put("f", "a");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        context = RepeatAppApplication.getContext();
        // The null check covers intents that do not carry a geofencing event.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        if (geofencingEvent != null && !geofencingEvent.hasError()) {

            int transition = geofencingEvent.getGeofenceTransition();

            // Only enter and exit are acted on; any other transition value leaves the switch
            // without sending anything.
            switch(transition) {

                case Geofence.GEOFENCE_TRANSITION_ENTER:
                case Geofence.GEOFENCE_TRANSITION_EXIT:

                    List<Geofence> geofences = geofencingEvent.getTriggeringGeofences();
                    for(Geofence g : geofences) {

                        String keyIndex = g.getRequestId();

                        // Overwriting "c" in the shared map means each send carries only the
                        // current geofence's key, along with the fields set in the constructor.
                        postData.put("c", keyIndex);

                        // A new SendServer is built for each triggering geofence, so one event
                        // with several geofences leads to one server exchange per geofence.
                        sendServer =
                                new SendServer(context,
                                        context.getString(R.string.xml_geofence_push), postData);

                        HashMap<String, String > geofenceData = sendServer.getGeofenceResult();

                        // An empty reply map means nothing is broadcast for this geofence.
                        if(geofenceData.size() > 0)
                        {
                            String result = geofenceData.get("result");
                            String resultMsg = geofenceData.get("msg");
                            String geoIndex = geofenceData.get("geo_index");
                            String geoColor = geofenceData.get("color");
                            String isNotifi = geofenceData.get("is_notification");

                            if(result != null && result.equals("0")) {

                                if(isNotifi != null && isNotifi.equals("1")) {
                                    Intent broadCastIntent = new Intent(context, GeofenceReceiver.class);

                                    try {

                                        JSONObject jsonData = new JSONObject();

                                        jsonData.put("action"     , "UPDATE_STATUS");

                                        // Color and index are added only when non-empty. The geo
                                        // index goes under the "msg" key, while the server's msg
                                        // text goes under "alert".
                                        if( !(geoColor == null || geoColor.equals("")) ) {
                                            jsonData.put("colors", geoColor);
                                        }

                                        if( !(geoIndex == null || geoIndex.equals("")) ) {
                                            jsonData.put("msg", geoIndex);
                                        }

                                        jsonData.put("alert"      , resultMsg);
                                        jsonData.put("sound"      , "ra.mp3");

                                        Log.v("jsonData.toString()", jsonData.toString());

                                        // The whole payload travels as one string extra under this
                                        // key.
                                        broadCastIntent.putExtra("com.parse.Data", jsonData.toString());

                                    } catch (JSONException e) {
                                        // The broadcast below is still sent after a JSON failure,
                                        // possibly without the data extra.
                                        e.printStackTrace();
                                    }

                                    // The intent names GeofenceReceiver as its class, so only that
                                    // receiver gets this broadcast.
                                    sendBroadcast(broadCastIntent);
                                }
                            }
                        }
                    }

                    break;
            }
        }

    }
}
