package com.drasavan.ra_31_timely.screens;

import com.drasavan.ra_31_timely.xmlclass.Coupons;

/**
 * クーポン (type 7)
 * The item's coupons, each with its title, image and text, to show at the shop.
 */
public class CouponActivity extends ItemScreenActivity {

	@Override
	protected void fillContent() {
		if (item.getCoupons() == null) {
			return;
		}
		for (Coupons coupon : item.getCoupons()) {
			addText(coupon.getTitle(), 18);
			addImage(coupon.getCoupon_img_url(), coupon.getUpd_date());
			addText(coupon.getDetail(), 14);
		}
	}
}
