/*
 * Started service that, when Google Play services are available, loads geofence entries from a
 * saved file into the static geoList. It also asks activity recognition to deliver updates about
 * every 30 seconds to ReceiveActivityIntentService, and tracks battery low or okay broadcasts in
 * the static okayBattery flag. onCreate checks Play services, onStartCommand performs the setup
 * once under the activityClient and inProgress guard, and onDestroy removes the updates and
 * unregisters the battery receiver. The counters, okayBattery and geoList are public static, so
 * other classes in the process can read and change them.
 */
package com.drasavan.ra_31_timely.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;


import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.drasavan.ra_31_timely.FileManager;
import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.RepeatAppApplication;
import com.drasavan.ra_31_timely.xmlclass.GeofencingData;
import com.drasavan.ra_31_timely.xmlclass.GeofencingList;

public class ActivityRecognitionService extends Service {


    /**
     * 30000 ms, which is 30 seconds between requested activity detections.
     */
    private final long DETECTION_INTERVAL = 30000;
    public static GeofencingList geoList;

    /**
     * Stays true until a battery-low broadcast arrives.
     */
    public static Boolean okayBattery = true;

    // 移動と推測したカウント
    public static int movingCount = 0;

    // 静止と推測したカウント
    public static int stayCount = 0;

    // アプリのコンテキスト
    private Context context = RepeatAppApplication.getContext();
    private ActivityRecognitionClient activityClient= null;

    private PendingIntent callbackIntent = null;
    private Boolean inProgress= false;

    /** Google Play開発者サービスの利用可否。onCreate() で設定
     */
    private Boolean servicesAvailable = false;
    private FileManager filemanager = null;


    /**
     * コンストラクタ: フィールドを初期化
     */
    public ActivityRecognitionService() {

        this.activityClient = null;
        this.callbackIntent = null;
        inProgress = false;
        servicesAvailable = false;
        this.filemanager = null;
    }

    public void onCreate() {
        super.onCreate();
        context = RepeatAppApplication.getContext();
        inProgress = false;
        // Checked once per service instance; when it is false, onStartCommand sets nothing up but
        // still returns START_STICKY.
        servicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 生成処理
        context = RepeatAppApplication.getContext();

        // This guard makes the setup run once per service instance even when the service is
        // started repeatedly.
        if (servicesAvailable && activityClient == null && !inProgress) {
            if (filemanager == null) {
                filemanager = new FileManager(context);
            }

            // The first line of the file is a comma-separated list of
            // key/latitude/longitude/radius entries, for example "home/35.0/139.0/100". An entry
            // with fewer than four parts throws on the array index before it is added, so it is
            // skipped. A missing or empty file leaves geoList as it was.
            if (filemanager.fileExists(context.getString(R.string.geo_list))) {
                String geos = filemanager.getStringToText(context.getString(R.string.geo_list)).get(0);
                if (geos != null && ! geos.equals("")) {
                    geoList = new GeofencingList();
                    String[] geo_array = geos.split(",");
                    for (String geo : geo_array) {
                        try {
                            GeofencingData data = new GeofencingData();
                            String[] geoValues = geo.split("/");
                            data.setGeo_key(geoValues[0]);
                            data.setGeo_latitude(geoValues[1]);
                            data.setGeo_longitude(geoValues[2]);
                            data.setGeo_radius(geoValues[3]);
                            geoList.setGeofencing_data(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // 指定したインテントを使用するようにインテントサービスを設定
            // アクティビティ要求機能を設定
            if (activityClient== null) {
                // Intent to start an IntentService.
                Intent intentService = new Intent(context, ReceiveActivityIntentService.class);

                // DETECTION_INTERVALの時間で区切って、指定したサービスを呼び出すPendingIntentを作成
                this.callbackIntent = PendingIntent.getService(context,0, intentService, PendingIntent.FLAG_UPDATE_CURRENT);

                // アクティビティクライアントを作成
                activityClient= ActivityRecognition.getClient(context);
                // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
                // start, and onDestroy removes the updates with the one stored in callbackIntent.
                activityClient.requestActivityUpdates(DETECTION_INTERVAL, callbackIntent);
            }

            // Once set, later starts skip the whole block until onDestroy clears it.
            inProgress = true;
            // バッテリー監視
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_OKAY);
            filter.addAction(Intent.ACTION_BATTERY_LOW);

            // Registered only inside the guard, so it happens once. onDestroy unregisters under
            // the matching condition: servicesAvailable and a non-null client.
            // The battery broadcasts come from the system, not from this app.
            registerReceiver(BatteryReceiver, filter);
        }
        // START_STICKY asks the system to recreate the service after it is killed; the restart
        // intent may be null, and it is not read here.
        return START_STICKY;
    }

    /**
     * バッテリーの状態が変化した場合
     *
     * 	 ・バッテリーが最正常→{okayBattery:true}
     * 	 ・バッテリーが異常→{okayBattery:false}
     */
    private BroadcastReceiver BatteryReceiver = new BroadcastReceiver() {
        // Any action other than BATTERY_LOW, which here is BATTERY_OKAY, sets the flag to true.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    // battery low:false, okay:true
                    okayBattery = !action.equals(Intent.ACTION_BATTERY_LOW);

                }
            }
        }
    };
    @Override
    public void onDestroy() {
        inProgress = false;
        // The finally block clears the client and intent even if removal or unregistering throws.
        if (servicesAvailable && activityClient != null) {
            try {
                // The updates end with the service.
                activityClient.removeActivityUpdates(callbackIntent);
                // バッテリー監視を解除
                unregisterReceiver(BatteryReceiver);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // インテントとクライアントをクリア
                activityClient = null;
                callbackIntent= null;
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so it returns no binder.
        return null;
    }
}
