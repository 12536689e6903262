package com.drasavan.ra_31_timely;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieSyncManager;

import com.google.firebase.FirebaseApp;

/**
 * アプリケーションクラス
 * Holds the application context for the services and SendServer, which have no activity, makes
 * the cookie sync manager that every screen starts and stops, and starts Firebase for the push
 * token.
 */
public class RepeatAppApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		CookieSyncManager.createInstance(this);
		FirebaseApp.initializeApp(this);
	}

	public static Context getContext() {
		return context;
	}
}
