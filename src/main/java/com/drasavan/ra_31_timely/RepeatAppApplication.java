package com.drasavan.ra_31_timely;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieSyncManager;

import com.google.firebase.FirebaseApp;

/**
 * アプリケーションクラス
 * Holds the application context for the services and SendServer, which have no activity, makes
 * the cookie sync manager that every screen starts and stops, starts Firebase for the push token
 * and makes the notification channel of pushes.
 */
public class RepeatAppApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		CookieSyncManager.createInstance(this);
		FirebaseApp.initializeApp(this);
		// Push and fence notifications are posted to this channel; from API 26 one without it is dropped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
					getString(R.string.default_notification_channel_id), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public static Context getContext() {
		return context;
	}
}
