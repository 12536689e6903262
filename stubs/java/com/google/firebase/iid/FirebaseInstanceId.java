// Stand-in for Firebase instance id: the cloud and the Play services host behind it can't be had.
// The token is made here, kept in the app's preferences, and when it is made or changed the app's
// INSTANCE_ID_EVENT service is started, which calls its onTokenRefresh.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public class FirebaseInstanceId {

	static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";
	private static FirebaseInstanceId instance;
	private final Context context;

	private FirebaseInstanceId(Context context) {
		this.context = context;
	}

	/** Called by FirebaseApp.initializeApp. */
	public static synchronized void init(Context context) {
		instance = new FirebaseInstanceId(context);
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
		}
		return instance;
	}

	/** The token, made at the first call. */
	public synchronized String getToken() {
		SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).commit();
			notifyRefresh();
		}
		return token;
	}

	private void notifyRefresh() {
		Intent intent = new Intent(ACTION_TOKEN_REFRESH).setPackage(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		for (ResolveInfo info : services) {
			context.startService(new Intent(intent).setClassName(info.serviceInfo.packageName, info.serviceInfo.name));
		}
	}
}
