package com.drasavan.ra_31_timely;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 起動画面
 * The launcher, also opened from a push notification: it hands on to the top screen.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, TopActivity.class));
		finish();
	}
}
