/*
 * Maps one coupon with Simple XML. All fields are optional strings that stay null when missing.
 * The coupon number is the key that LotteryCouponActivity stores after the "@" and matches again
 * with equals.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A coupon: its number, title, text and image.
 */
@Root(name = "coupon", strict = false)
public class Coupons implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Compared with equals, so a saved number must match exactly, case and spacing included.
	 */
	@Element(required = false)
	private String coupon_no;
	@Element(required = false)
	private String title;
	@Element(required = false)
	private String detail;
	@Element(required = false)
	private String coupon_img_url;
	/**
	 * Passed together with the image address to addImage, which decides from it whether a saved
	 * picture is reused.
	 */
	@Element(required = false)
	private String upd_date;

	public String getCoupon_no() { return coupon_no; }
	public void setCoupon_no(String coupon_no) { this.coupon_no = coupon_no; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDetail() { return detail; }
	public void setDetail(String detail) { this.detail = detail; }
	public String getCoupon_img_url() { return coupon_img_url; }
	public String getUpd_date() { return upd_date; }
	public void setUpd_date(String upd_date) { this.upd_date = upd_date; }
}
