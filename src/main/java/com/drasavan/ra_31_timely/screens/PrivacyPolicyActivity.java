package com.drasavan.ra_31_timely.screens;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drasavan.ra_31_timely.R;
import com.drasavan.ra_31_timely.TopActivity;

/**
 * プライバシーポリシー (from the member item, and from the member screen's button)
 * The item's privacy title and text. Agreeing opens the member screen with the item (a
 * registered member's is still open below); not agreeing goes back.
 */
public class PrivacyPolicyActivity extends ItemScreenActivity {

	@Override
	protected void fillContent() {
		addText(item.getPrivacy_title(), 18);
		addText(item.getPrivacy_detail(), 14);
		LinearLayout buttons = new LinearLayout(this);
		Button disagree = new Button(this);
		disagree.setText(getString(R.string.btn_not_accept));
		disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button agree = new Button(this);
		agree.setText(getString(R.string.btn_accept));
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TopActivity.member == null || TopActivity.member.getId() == null) {
					startActivity(screenIntent(MemberActivity.class, item));
				}
				finish();
			}
		});
		buttons.addView(disagree);
		buttons.addView(agree);
		content.addView(buttons);
	}
}
