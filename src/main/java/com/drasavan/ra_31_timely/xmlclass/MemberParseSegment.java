package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The segments that the member chose.
 * The list is set as segment_list and read as parse_segment.
 */
@Root(name = "member_parse_segment", strict = false)
public class MemberParseSegment implements Serializable {
	private static final long serialVersionUID = 1L;

	@ElementList(inline = true, entry = "segment_list", required = false)
	private List<MemberParseSegmentList> segment_list;

	public List<MemberParseSegmentList> getSegment_list() { return segment_list; }
	public void setSegment_list(List<MemberParseSegmentList> segment_list) { this.segment_list = segment_list; }

	public List<MemberParseSegmentList> getParse_segment() { return segment_list; }
}
