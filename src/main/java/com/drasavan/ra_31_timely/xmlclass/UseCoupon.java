/*
 * Holds one use_coupon entry of a member's use_coupons list as three optional strings.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A coupon that the member has exchanged, and whether it is used.
 */
@Root(name = "use_coupon", strict = false)
public class UseCoupon implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String coupon_no;
	@Element(required = false)
	private String change_no;
	/**
	 * change_flg is raw text, and nothing here maps its values to used or unused, so readers
	 * compare the string themselves.
	 */
	@Element(required = false)
	private String change_flg;

	public String getCoupon_no() { return coupon_no; }
	public void setCoupon_no(String coupon_no) { this.coupon_no = coupon_no; }
	public String getChange_no() { return change_no; }
	public void setChange_no(String change_no) { this.change_no = change_no; }
	public String getChange_flg() { return change_flg; }
	public void setChange_flg(String change_flg) { this.change_flg = change_flg; }
}
