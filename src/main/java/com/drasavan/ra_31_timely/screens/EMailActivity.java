package com.drasavan.ra_31_timely.screens;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.drasavan.ra_31_timely.CustomDialog;
import com.drasavan.ra_31_timely.xmlclass.Items;

/**
 * メール (type 5)
 * Asks with CustomDialog whether to write to the item's address; OK opens a mail with its
 * subject and message. The screen closes with
 * the dialog.
 */
public class EMailActivity extends Activity {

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
