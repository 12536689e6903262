// Stand-in for Firebase: starting it hands the instance id the application's context.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseApp {

	public static FirebaseApp initializeApp(Context context) {
		FirebaseInstanceId.init(context.getApplicationContext());
		return new FirebaseApp();
	}
}
