/*
 * Maps coupon_list with Simple XML, reading each direct "coupons" child as a Coupons. Here the
 * entry name "coupons" is what is matched, not Coupons' root name "coupon". The list is null when
 * there are none.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A list of coupons.
 */
@Root(name = "coupon_list", strict = false)
public class CouponList implements Serializable {
	private static final long serialVersionUID = 1L;

	@ElementList(inline = true, entry = "coupons", required = false)
	private List<Coupons> coupons;

	public List<Coupons> getCoupons() { return coupons; }
}
