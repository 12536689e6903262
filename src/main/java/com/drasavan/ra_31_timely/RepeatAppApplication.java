package com.drasavan.ra_31_timely;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieSyncManager;

/**
 * アプリケーションクラス
 * Holds the application context for the services and SendServer, which have no activity, and
 * makes the cookie sync manager that every screen starts and stops.
 */
public class RepeatAppApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		CookieSyncManager.createInstance(this);
	}

	public static Context getContext() {
		return context;
	}
}
