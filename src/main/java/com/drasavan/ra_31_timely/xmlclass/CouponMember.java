package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Who may use a coupon: the rank threshold and the range around it.
 */
@Root(name = "coupon_member", strict = false)
public class CouponMember implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String use_range;
	@Element(required = false)
	private String threshold;

	public String getUse_range() { return use_range; }
	public String getThreshold() { return threshold; }
	public void setThreshold(String threshold) { this.threshold = threshold; }
}
