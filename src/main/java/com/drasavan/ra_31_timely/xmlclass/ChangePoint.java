package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A number of points at which a coupon is exchanged.
 */
@Root(name = "changepoint", strict = false)
public class ChangePoint implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String point;

	public String getPoint() { return point; }
	public void setPoint(String point) { this.point = point; }
}
