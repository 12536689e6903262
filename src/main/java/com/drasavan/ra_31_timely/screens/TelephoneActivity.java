package com.drasavan.ra_31_timely.screens;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.drasavan.ra_31_timely.CustomDialog;
import com.drasavan.ra_31_timely.xmlclass.Items;

/**
 * 電話 (type 4)
 * Asks with CustomDialog whether to call the item's number; OK dials it. The screen closes with
 * the dialog.
 */
public class TelephoneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomDialog dialog = new CustomDialog(this, (Items) getIntent().getSerializableExtra("items"));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				finish();
			}
		});
		dialog.show();
	}
}
