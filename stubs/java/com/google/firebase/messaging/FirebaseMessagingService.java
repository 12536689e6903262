// Stand-in for Firebase messaging: the cloud can't be had, so a message is delivered by starting
// this service with the message's data as string extras; they become a RemoteMessage for
// onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras != null) {
			Map<String, String> data = new HashMap<String, String>();
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value != null) {
					data.put(key, value.toString());
				}
			}
			onMessageReceived(new RemoteMessage(data));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
