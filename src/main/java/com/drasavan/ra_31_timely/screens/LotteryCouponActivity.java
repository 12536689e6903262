/*
 * Builds the lottery screen inside ItemScreenActivity's content view. fillContent first reads the
 * saved draw file. When that file's first line starts with today's date followed by "@", it shows
 * that coupon and stops. Otherwise it adds a draw button whose click picks a coupon, writes
 * "date@coupon_no" to the file, removes the button and shows the coupon. showCoupon finds the
 * coupon to show by its number.
 */
package com.drasavan.ra_31_timely.screens;

import android.view.View;
import android.widget.Button;

import com.drasavan.ra_31_timely.xmlclass.Coupons;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * くじ引きクーポン (type 18)
 * The member draws one of the item's coupons at random, once a day; the coupon drawn today is
 * kept in a file and shown again until the next day.
 */
public class LotteryCouponActivity extends ItemScreenActivity {

	/**
	 * Kept as a field so the click handler can remove this exact button from content once the draw
	 * is made.
	 */
	private Button draw;

	@Override
	protected void fillContent() {
		final List<Coupons> coupons = item.getCoupons() != null ? item.getCoupons() : new ArrayList<Coupons>();
		addText(item.getDetail(), 14);
		final String fileNm = "lottery_" + item.getCd() + ".txt";
		// Locale.US keeps the digits and separators of the day key fixed whatever the device
		// language, so a saved key still compares equal later that same day.
		final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		List<String> saved = fileManager.getStringToText(fileNm);
		// A saved line "<today>@A7" matches only on the day it was written; the substring from
		// today.length() + 1 skips the date and the "@", giving "A7".
		if (saved != null && saved.get(0).startsWith(today + "@")) {
			showCoupon(coupons, saved.get(0).substring(today.length() + 1));
			return;
		}
		draw = new Button(this);
		draw.setText("くじを引く");
		content.addView(draw);
		// With no coupons the button stays disabled, so the click can never call nextInt with a
		// bound of zero.
		draw.setEnabled(!coupons.isEmpty());
		draw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each coupon is equally likely; the choice is written to the file before it is
				// shown, so reopening the screen shows the same coupon.
				Coupons won = coupons.get(new Random().nextInt(coupons.size()));
				fileManager.setStringToText(today + "@" + won.getCoupon_no(), fileNm);
				content.removeView(draw);
				showCoupon(coupons, won.getCoupon_no());
			}
		});
	}

	/**
	 * Adds title, image and text for every coupon whose number equals couponNo; when none matches,
	 * for example because the item no longer lists the coupon drawn earlier, nothing is added.
	 */
	private void showCoupon(List<Coupons> coupons, String couponNo) {
		for (Coupons coupon : coupons) {
			if (couponNo.equals(coupon.getCoupon_no())) {
				addText(coupon.getTitle(), 18);
				addImage(coupon.getCoupon_img_url(), coupon.getUpd_date());
				addText(coupon.getDetail(), 14);
			}
		}
	}
}
