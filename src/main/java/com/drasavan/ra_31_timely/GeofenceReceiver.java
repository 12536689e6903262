/*
 * Turns a fence message, a JSON string in the "com.parse.Data" extra, into a notification that
 * opens SplashActivity. When the stored popup flag allows, it also opens an AlertDisplay popup.
 * The msg field is left in the static parseMsg for the top screen. The alert text and the colours
 * reach the popup in a map, along with notification id 1 so that opening the app clears it.
 */
package com.drasavan.ra_31_timely;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ジオフェンス通知受信クラス
 * Receives a fence message in the push form ("com.parse.Data": action, colors, msg, alert,
 * sound), shows it as a notification that opens the app, keeps msg for the top screen's jump,
 * and shows the popup when the popup setting is on.
 */
public class GeofenceReceiver extends BroadcastReceiver {

	/** The item of the last message ("cd" or "cd%sub"), until the top screen opens it. */
	public static String parseMsg;

	@Override
	public void onReceive(Context context, Intent intent) {
		String data = intent.getStringExtra("com.parse.Data");
		if (data == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			String alert = json.optString("alert", "");
			String sound = json.optString("sound", "");
			// Colours come as "background%text". With no colors field, the default splits into
			// "#FF8C00" and "#ffffff". A value without "%" gives one part, and no popup is shown.
			String[] colors = json.optString("colors", "#FF8C00%#ffffff").split("%");
			// This is overwritten by every message, and set to "" when the message has no msg.
			parseMsg = json.optString("msg", "");

			NotificationCompat.Builder builder;
			// From API 26 a notification needs the channel that RepeatAppApplication creates.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id));
			} else {
				builder = new NotificationCompat.Builder(context);
			}
			builder.setContentTitle(context.getString(R.string.app_name))
					.setSmallIcon(R.drawable.push)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
					.setContentText(alert)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class), 0));
			// A sound is set only in normal ringer mode. A named sound maps to a raw resource:
			// "chime.mp3" becomes ".../raw/chime".
			if (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				builder.setSound(sound.equals("") ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
						: Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound.replace(".mp3", "")));
			}
			// The id is fixed, so each message replaces the previous notification.
			int notificationId = 1;
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, builder.build());

			DBHelper dbHelper = new DBHelper(context);
			ArrayList<HashMap<String, String>> popup = dbHelper.selectPopup("1");
			dbHelper.close();
			// No stored row, read as "", counts as on; otherwise the flag must parse to 1.
			if (colors.length >= 2 && (popup.get(0).get("popup").equals("") || Integer.parseInt(popup.get(0).get("popup")) == 1)) {
				HashMap<String, String> values = new HashMap<String, String>();
				values.put("title_bg_color", colors[0]);
				values.put("title_color", colors[1]);
				values.put("alert", alert);
				Intent pop = new Intent(context, AlertDisplay.class);
				// A receiver's context is not an activity, so a new task is required. With
				// MULTIPLE_TASK, each popup gets a task of its own.
				pop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				pop.putExtra("values", values);
				pop.putExtra("notificationId", notificationId);
				context.startActivity(pop);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
