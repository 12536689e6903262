package com.drasavan.ra_31_timely.screens;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

/**
 * PR (type 14)
 * The item's picture and its text (the rich text when it has one). With a web address, a link
 * below opens it in the browser.
 */
public class PrActivity extends ItemScreenActivity {

	@Override
	protected void fillContent() {
		addImage(item.getImg_url(), item.getUpd_date());
		if (item.getDetail_rich() != null && !item.getDetail_rich().equals("")) {
			TextView rich = addText("", 14);
			rich.setText(Html.fromHtml(fileManager.altTags2htmlTags(item.getDetail_rich())));
			rich.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			addText(item.getDetail(), 14);
		}
		if (item.getWeb_url() != null && !item.getWeb_url().equals("")) {
			TextView link = addText(item.getWeb_url(), 14);
			link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getWeb_url())));
				}
			});
		}
	}
}
