package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The coupons of a point card, the ranks that may use them and the points at which they are exchanged.
 */
@Root(name = "new_coupons", strict = false)
public class NewCoupons implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private CouponList coupon_list;
	@Element(required = false)
	private CouponMembers coupon_members;
	@Element(required = false)
	private CouponChanges coupon_changes;

	public CouponList getCoupon_list() { return coupon_list; }
	public CouponMembers getCoupon_members() { return coupon_members; }
	public CouponChanges getCoupon_changes() { return coupon_changes; }
}
