/*
 * One choice inside a ParseSection, read from a segment_list element; segment_key and segment_name
 * are each null when their element is absent.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A choice of a segment section.
 */
@Root(name = "segment_list", strict = false)
public class ParseSegmentList implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Uses the same element name, segment_key, as MemberParseSegmentList, which holds only this
	 * value for a chosen segment.
	 */
	@Element(required = false)
	private String segment_key;
	@Element(required = false)
	private String segment_name;

	public String getSegment_key() { return segment_key; }
	public void setSegment_key(String segment_key) { this.segment_key = segment_key; }
	public String getSegment_name() { return segment_name; }
}
