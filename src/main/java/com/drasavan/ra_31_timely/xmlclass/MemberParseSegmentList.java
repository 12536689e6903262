/*
 * One chosen segment, read from a segment_list entry that MemberParseSegment collects inline. It
 * holds only segment_key, which stays null when its element is missing.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A segment that the member chose.
 */
@Root(name = "segment_list", strict = false)
public class MemberParseSegmentList implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String segment_key;

	public String getSegment_key() { return segment_key; }
	public void setSegment_key(String segment_key) { this.segment_key = segment_key; }
}
