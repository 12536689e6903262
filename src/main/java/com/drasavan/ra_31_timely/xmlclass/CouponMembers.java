/*
 * Maps coupon_members with Simple XML, reading each direct coupon_member child as a CouponMember.
 * The list stays null when none appear.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The member ranks of the coupons.
 */
@Root(name = "coupon_members", strict = false)
public class CouponMembers implements Serializable {
	private static final long serialVersionUID = 1L;

	@ElementList(inline = true, entry = "coupon_member", required = false)
	private List<CouponMember> coupon_member;

	public List<CouponMember> getCoupon_member() { return coupon_member; }
}
