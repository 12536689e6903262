/*
 * Maps coupon_changes with Simple XML: its changepoint children are read straight into the list.
 * The list stays null when there are none, because it is optional and has no default value.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The points at which coupons are exchanged.
 */
@Root(name = "coupon_changes", strict = false)
public class CouponChanges implements Serializable {
	private static final long serialVersionUID = 1L;

	@ElementList(inline = true, entry = "changepoint", required = false)
	private List<ChangePoint> changepoint;

	public List<ChangePoint> getChangepoint() { return changepoint; }
}
