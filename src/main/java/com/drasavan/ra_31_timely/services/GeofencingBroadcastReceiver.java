/*
 * Handles geofence transition broadcasts, such as those sent through the PendingIntent built in
 * GeofencingSettingJobService, on an AsyncTask so the server exchange runs off the main thread.
 * For each triggering geofence on enter or exit, it sends fixed fields, the saved member code and
 * the geofence request id through SendServer. When the reply has result "0" and is_notification
 * "1", it broadcasts to GeofenceReceiver a JSON payload in the same "com.parse.Data" extra that a
 * push uses. The task writes the receiver's cntxt, filemanager and postData fields.
 */
package com.drasavan.ra_31_timely.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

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

public class GeofencingBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GeofencingBroadcastReceiver";
    private final Handler handler = new Handler();
    private SendServer sendServer = null;
    private FileManager filemanager = null;
    private HashMap<String, String> postData;

    private Context cntxt;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Each broadcast gets its own task; execute() queues tasks on AsyncTask's serial
            // executor, so they run one after another.
            new EnterAndExitToGeofencingTask().execute(intent);
        }
    }

    private class EnterAndExitToGeofencingTask extends AsyncTask<Intent, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
        }
        @Override
        protected Void doInBackground(Intent... params) {
            // The application context is used rather than the context passed to onReceive.
            cntxt = RepeatAppApplication.getContext();
            filemanager = new FileManager(cntxt);
            postData = new HashMap<String , String>();

            /**
             * ・XML送信するデータを設定
             * 	 ・a: このアプリに割り当てられたコード
             * 	 ・b: このアプリに割り当てられたパスワード
             */
            postData.put("a", cntxt.getString(R.string.a));
            postData.put("b", cntxt.getString(R.string.b));

            // Key "d" is sent only when a saved member code exists; otherwise it is left out.
            if (filemanager.fileExists(cntxt.getString(R.string.geo_member_code))) {
                String member_code = filemanager.getStringToText(cntxt.getString(R.string.geo_member_code)).get(0);
                if (member_code != null) {
                    postData.put("d", member_code);
                }
            }

            // ・e: Push通知の未読数用パラメータ(こちらは固定値)
            // ・f: Push通知のon/の設定
            postData.put("e", "b");
            postData.put("f", "a");

            // A null or failed event sends nothing, and a transition other than enter or exit
            // matches no case and is ignored.
            GeofencingEvent event = GeofencingEvent.fromIntent(params[0]);
            if (event != null && !event.hasError()) {
                int transition = event.getGeofenceTransition();
                switch (transition) {
                    case Geofence.GEOFENCE_TRANSITION_ENTER:
                    case Geofence.GEOFENCE_TRANSITION_EXIT:
                        List<Geofence> triggerList = event.getTriggeringGeofences();
                        // The same map serves every geofence: "c" is overwritten with the current
                        // request id, and a new SendServer is built each time.
                        for(Geofence g : triggerList){
                            String requestId = g.getRequestId();
                            postData.put("c", requestId);
                            // ジオフェンス情報の取得
                            sendServer = new SendServer(cntxt,
                                    cntxt.getString(R.string.xml_geofence_push),
                                    postData
                            );
                            // サーバーに送信した後で取得したデータ
                            HashMap<String, String> geofencingData = sendServer.getGeofenceResult();
                            // An empty reply map means nothing more is done for that geofence.
                            if (geofencingData.size() > 0) {
                                String is_send = geofencingData.get("result");
                                String message = geofencingData.get("msg");
                                String geoIndex = geofencingData.get("geo_index");
                                String colors = geofencingData.get("color");
                                String is_notification = geofencingData.get("is_notification");

                                // サーバーからステータス0かつ通知ありが返ってきた場合はステータスを更新する
                                if (is_send != null && is_send.equals("0") && is_notification != null && is_notification.equals("1")) {
                                    // ステータスを更新するためのintentを作成
                                    Intent i = new Intent(cntxt, GeofenceReceiver.class);
                                    // The payload carries action UPDATE_STATUS, colors and msg
                                    // only when non-empty (msg holds the geo_index value), plus
                                    // alert and sound. If a JSONException is thrown, the extra is
                                    // not set but the broadcast below is still sent.
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("action", "UPDATE_STATUS");
                                        if (colors != null && ! colors.equals("")) {
                                            json.put("colors", colors);
                                        }
                                        if (geoIndex != null && ! geoIndex.equals("")) {
                                            json.put("msg", geoIndex);
                                        }
                                        // org.json removes the key when the value is null, so a
                                        // reply without "msg" produces no alert entry.
                                        json .put("alert", message);
                                        // 音だけお知らせ音とするため
                                        json .put("sound", "ra.mp3");
                                        // PUSH受信と同じ形式でデータを渡す
                                        i.putExtra("com.parse.Data", json.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // 非同期でグローバルのブロードキャストとして投げる そしてステータスの変更
                                    cntxt.sendBroadcast(i);
                                }
                            }
                        }
                        break;
                }

            }
            return null;
        }

    }

}
