/*
 * Fills the item screen with a swipeable pager of the item's sub-detail images. Below it sit a
 * page counter and the current image's text, both updated as the page changes.
 */
package com.drasavan.ra_31_timely.screens;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drasavan.ra_31_timely.CustomPagerAdapter;
import com.drasavan.ra_31_timely.CustomViewPager;
import com.drasavan.ra_31_timely.xmlclass.SubDetails;

import java.util.List;

/**
 * ギャラリー (type 6)
 * The item's images (its sub-details), one a page, with the page number and the image's text.
 */
public class GalleryActivity extends ItemScreenActivity {

	@Override
	protected void fillContent() {
		// A missing sub-detail block or an empty list leaves the screen with only its title.
		final List<SubDetails> images = item.getItem_detail_sub() != null ? item.getItem_detail_sub().getSub_details() : null;
		if (images == null || images.isEmpty()) {
			return;
		}
		CustomPagerAdapter adapter = new CustomPagerAdapter(this);
		for (SubDetails image : images) {
			RelativeLayout page = new RelativeLayout(this);
			ImageView view = new ImageView(this);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			page.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			// Shows the saved copy at once and fetches a newer one in the background.
			showImage(view, image.getImg_url(), image.getUpd_date());
			adapter.add(page);
		}
		final TextView number = addText("1/" + images.size(), 14);
		CustomViewPager pager = new CustomViewPager(this);
		pager.setAdapter(adapter);
		// The pager is inserted at index 0, above the counter and text added before it. Its height
		// equals the screen width.
		content.addView(pager, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fileManager.getDisplayWidth()));
		final TextView text = addText(images.get(0).getDetail(), 14);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions count from 0, so the third of five pages reads "3/5".
				number.setText((position + 1) + "/" + images.size());
				text.setText(images.get(position).getDetail() == null ? "" : fileManager.removeCR(images.get(position).getDetail()));
			}
		});
	}
}
