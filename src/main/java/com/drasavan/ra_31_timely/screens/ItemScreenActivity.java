package com.drasavan.ra_31_timely.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drasavan.ra_31_timely.FileManager;
import com.drasavan.ra_31_timely.SendServer;
import com.drasavan.ra_31_timely.TopActivity;
import com.drasavan.ra_31_timely.UpdateImages;
import com.drasavan.ra_31_timely.xmlclass.Items;

/**
 * The frame of the simple item screens: the item from the Intent ("items", or its code as
 * "itemsCd"), a title bar in its colours and a scrolling column that each screen fills.
 * Images are shown from their saved file and fetched through UpdateImages when they are new.
 */
public abstract class ItemScreenActivity extends Activity {

	protected Items item;
	protected FileManager fileManager;
	protected LinearLayout content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileManager = new FileManager(this);
		item = (Items) getIntent().getSerializableExtra("items");
		if (item == null && TopActivity.mymakeapp != null) {
			item = TopActivity.mymakeapp.getSpecifiedItems(getIntent().getStringExtra("itemsCd"));
		}
		if (item == null) {
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(color(item.getBg_color(), Color.WHITE));
		TextView title = new TextView(this);
		title.setText(item.getName());
		title.setTextColor(color(item.getTitle_color(), Color.WHITE));
		title.setBackgroundColor(color(item.getTitle_bg_color(), Color.DKGRAY));
		title.setGravity(Gravity.CENTER);
		title.setMaxLines(1);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		int pad = fileManager.getPixel(10);
		title.setPadding(pad, pad, pad, pad);
		root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ScrollView scroll = new ScrollView(this);
		content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(pad, pad, pad, pad);
		scroll.addView(content);
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		fillContent();
	}

	/** Adds the screen's own views to content. */
	protected abstract void fillContent();

	/** The colour, or the default when the item gives none. */
	protected static int color(String value, int defaultColor) {
		return value == null || value.equals("") ? defaultColor : Color.parseColor(value);
	}

	/** A line of text in the item's text colour. */
	protected TextView addText(String text, float sizeSp) {
		TextView view = new TextView(this);
		view.setText(text == null ? "" : fileManager.removeCR(text));
		view.setTextColor(color(item.getColor(), Color.BLACK));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		view.setPadding(0, fileManager.getPixel(4), 0, fileManager.getPixel(4));
		content.addView(view);
		return view;
	}

	/** An image view showing the image at the URL, fetched when the saved copy is older. */
	protected ImageView addImage(String url, String updDate) {
		ImageView view = new ImageView(this);
		view.setAdjustViewBounds(true);
		content.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		showImage(view, url, updDate);
		return view;
	}

	protected void showImage(final ImageView view, final String url, final String updDate) {
		final String fileNm = fileManager.getImageFileName(url);
		if (fileNm.equals("")) {
			return;
		}
		Bitmap saved = fileManager.getBitmapToPng(fileNm);
		if (saved != null) {
			view.setImageBitmap(saved);
		}
		final UpdateImages updateImages = new UpdateImages(this, new SendServer());
		final int state = updateImages.chkUpd_date(updDate, fileNm);
		if (state == -2 && saved != null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (updateImages.getImage(String.valueOf(state), fileNm, url, updDate, state)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(fileManager.getBitmapToPng(fileNm));
						}
					});
				}
			}
		}).start();
	}

	/** An Intent for another screen with this screen's store URLs. */
	protected Intent screenIntent(Class<?> cls, Items target) {
		return new Intent(this, cls).putExtra("items", target)
				.putExtra("android_url", getIntent().getStringExtra("android_url"))
				.putExtra("iphone_url", getIntent().getStringExtra("iphone_url"));
	}
}
