/*
 * Builds a popup in code from its Intent's "values" map: a title bar in the map's two colours, the
 * alert text, and a close and an open button. The "notificationId" extra names the notification
 * that opening clears; GeofenceReceiver sends both extras. Either button finishes the popup.
 */
package com.drasavan.ra_31_timely;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * プッシュのポップアップ
 * Shows a pushed message over whatever is on screen, in the message's colours. "開く" opens the
 * app and clears the message's notification; "閉じる" only closes the popup.
 */
public class AlertDisplay extends Activity implements View.OnClickListener {

	private Button btnOpen;
	/**
	 * The id of the notification this popup mirrors. It is 1 when the Intent gives none, which is
	 * the same fixed id GeofenceReceiver posts with.
	 */
	private int notificationId;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HashMap<String, String> values = (HashMap<String, String>) getIntent().getSerializableExtra("values");
		notificationId = getIntent().getIntExtra("notificationId", 1);
		FileManager fileManager = new FileManager(this);
		int pad = fileManager.getPixel(12);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(this);
		title.setText(getString(R.string.app_name));
		// Both colour keys must hold strings that Color.parseColor accepts, such as "#FF8C00", or
		// building the popup fails.
		title.setBackgroundColor(Color.parseColor(values.get("title_bg_color")));
		title.setTextColor(Color.parseColor(values.get("title_color")));
		title.setPadding(pad, pad, pad, pad);
		layout.addView(title);
		TextView alert = new TextView(this);
		alert.setText(values.get("alert"));
		alert.setTextColor(Color.BLACK);
		alert.setPadding(pad, pad, pad, pad);
		layout.addView(alert);
		LinearLayout buttons = new LinearLayout(this);
		buttons.setGravity(Gravity.RIGHT);
		Button btnClose = new Button(this);
		btnClose.setText(getString(R.string.btn_close));
		btnClose.setOnClickListener(this);
		buttons.addView(btnClose);
		btnOpen = new Button(this);
		btnOpen.setText("開く");
		btnOpen.setOnClickListener(this);
		buttons.addView(btnOpen);
		layout.addView(buttons);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by identity, so the close button goes straight to finish.
		if (v == btnOpen) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notificationId);
			// The popup runs in a task of its own, so the app is opened as a new task, and
			// SplashActivity hands on to the top screen.
			startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		finish();
	}
}
