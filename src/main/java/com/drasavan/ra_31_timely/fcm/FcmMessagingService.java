/*
 * Turns each incoming Firebase data message into a system notification and, when the stored popup
 * setting allows, an AlertDisplay screen. The payload fills the static fields, and a timestamp
 * file drops any message that arrives within ten seconds of the last one shown. The sound, icon
 * and channel are chosen by ringer mode and API level before the notification is posted. The
 * notification ID comes from the payload's wakelock key, and the same value is passed to the
 * popup.
 */
package com.drasavan.ra_31_timely.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drasavan.ra_31_timely.AlertDisplay;
import com.drasavan.ra_31_timely.DBHelper;
import com.drasavan.ra_31_timely.FileManager;
import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.SplashActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService {

    /**
     * Reset to empty at the start of every message and filled from the msg, alert and sound keys,
     * so they hold only the latest message's values.
     */
    public static String parseMsg;
    public static String parseAlert;
    public static String parseSnd;
    /**
     * Used as the notification ID; it defaults to 1, so messages without the key replace one
     * another in the notification shade.
     */
    private static int wakelockId = 1;
    private static final int VERSION_SDK_INT_LOLLIPOP = 21;
    private static String message;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Nothing is stored or shown while the user has this app's notifications turned off, so
        // the duplicate timer does not advance either.
        if(!NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()) {
            return;
        }
        if(remoteMessage == null)
        {
            return;
        }
        Map<String, String> payload = remoteMessage.getData();
        if (payload == null) {
            return;
        }
        try {
            parseMsg = "";
            parseAlert = "";
            parseSnd = "";
            message = "";

            if (payload.get("msg") != null) {
                parseMsg = payload.get("msg");
            }
            if (payload.get("alert") != null) {
                parseAlert = payload.get("alert");
            }
            if (payload.get("sound") != null) {
                parseSnd = payload.get("sound");
            }
            if (payload.get("message") != null) {
                message = payload.get("message");
            }
            if (payload.get("android.support.content.wakelockid") != null) {
                // A non-numeric value throws NumberFormatException, which the outer catch handles,
                // so no notification is shown.
                wakelockId = Integer.parseInt(payload.get("android.support.content.wakelockid"));
            } else {
                wakelockId = 1;
            }

            final FileManager filemanager = new FileManager(getApplicationContext());

            String startmsg = "";
            // The file holds the time, in milliseconds, of the last message that got through.
            if (filemanager.fileExists(getString(R.string.save_pushed_msg))) {
                startmsg = filemanager.getStringToText(getString(R.string.save_pushed_msg)).get(0);
            }
            long nowmsg = System.currentTimeMillis();

            if (!startmsg.equals("")) {
                long ttm = nowmsg - Long.parseLong(startmsg);
                int gap = (int)(ttm / 1000);
                // Example: stored 1,000,000 and now 1,009,500 give ttm 9,500 and gap 9, so the
                // message is dropped; at 1,011,000 gap is 11, and the message is shown and
                // 1,011,000 is stored. A dropped message does not update the time, so a steady
                // stream is measured from the last shown one.
                if(gap<=10){
                    return;
                }else{
                    filemanager.fileDelete(getString(R.string.save_pushed_msg));
                    filemanager.setStringToText(String.valueOf(nowmsg), getString(R.string.save_pushed_msg));
                }
            } else {
                filemanager.setStringToText(String.valueOf(nowmsg), getString(R.string.save_pushed_msg));
            }

            Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri sndUri = null;
            try {
                if (parseSnd != null && !parseSnd.equals("")) {
                    String strUri = "android.resource://" + getApplicationContext().getPackageName() + "/raw/" + parseSnd.replace(".mp3", "");
                    sndUri = Uri.parse(strUri);
                } else {
                    sndUri = null;
                }
            } catch (Exception e) {
                sndUri = null;
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Tapping the notification opens SplashActivity; with request code 0 and flags 0,
            // every notification shares one matching PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), 0);
            NotificationCompat.Builder notification_builder = null;
            // From Android O a channel ID is required; the older constructor is used below that
            // level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification_builder = new NotificationCompat.Builder(this, this.getString(R.string.default_notification_channel_id));
            } else {
                notification_builder = new NotificationCompat.Builder(this);
            }
            notification_builder.setContentTitle(getString(R.string.app_name));
            // Below API 21 the mipmap app icon is used; from 21 on, the push drawable is used.
            if (Build.VERSION.SDK_INT < VERSION_SDK_INT_LOLLIPOP) {
                notification_builder.setSmallIcon(R.mipmap.icon);
            } else {
                notification_builder.setSmallIcon(R.drawable.push);
            }
            notification_builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(this.message));
            notification_builder.setContentText(this.message);
            notification_builder.setWhen(System.currentTimeMillis());


            // Sound is set only in normal ringer mode, using the payload's sound if it named one
            // and the default notification tone otherwise; silent and vibrate modes get no sound.
            if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if (sndUri != null) {
                    notification_builder.setSound(sndUri);
                } else {
                    notification_builder.setSound(notificationSoundUri);
                }
            } else {
                notification_builder.setSound(null);
            }
            // 通知をタップしたら通知を消す
            notification_builder.setAutoCancel(true);

            // ステータスバータップ時の動作インテントをセット
            notification_builder.setContentIntent(pendingIntent);
            notificationManager.notify(wakelockId, notification_builder.build());

            DBHelper dBHelper = new DBHelper(this.getApplicationContext());
            ArrayList<HashMap<String, String>> dbAry = dBHelper.selectPopup("1");
            dBHelper.close();
            boolean popup = false;
            // The first row of selectPopup("1") decides: an empty popup value or 1 enables the
            // popup. An empty list or a non-numeric value throws into the catch after the
            // notification has already been posted.
            if (dbAry.get(0).get("popup").equals("") || Integer.parseInt(dbAry.get(0).get("popup")) == 1) {
                popup = true;
            }

            if (popup) {
                String[] colors = new String[]{"#FF8C00", "#ffffff"};
                if (payload.get("colors") != null) {
                    // The colors value is split on %, so "#000000%#FFFFFF" gives the title
                    // background and then the title text colour; fewer than two parts ends in the
                    // catch without a popup.
                    colors = payload.get("colors").split("%");
                }
                HashMap<String, String> values = new HashMap<String, String>();
                values.put("title_bg_color", colors[0]);
                values.put("title_color", colors[1]);
                values.put("alert", message);
                Intent pop = new Intent();
                pop.setClass(getApplicationContext(), AlertDisplay.class);
                // NEW_TASK is needed to start an activity from the application context;
                // MULTIPLE_TASK lets each popup open in a task of its own.
                pop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                pop.putExtra("values", values);
                pop.putExtra("notificationId", wakelockId);
                getApplicationContext().startActivity(pop);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
