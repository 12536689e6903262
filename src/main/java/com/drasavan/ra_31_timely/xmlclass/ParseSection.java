/*
 * One segment_section of the member form, read by Simple XML. It holds cd, section_name and its
 * choices, which appear as repeated segment_list elements directly inside the section rather than
 * under a wrapper. ParseSegments collects these sections inline.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A segment section of the member form and its choices.
 */
@Root(name = "segment_section", strict = false)
public class ParseSection implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String cd;
	@Element(required = false)
	private String section_name;
	/**
	 * Because the list is inline there is no wrapper element; when no segment_list child is
	 * present, the list may be null.
	 */
	@ElementList(inline = true, entry = "segment_list", required = false)
	private List<ParseSegmentList> segment_list;

	public String getCd() { return cd; }
	public void setCd(String cd) { this.cd = cd; }
	public String getSection_name() { return section_name; }
	public List<ParseSegmentList> getSegment_list() { return segment_list; }
	public void setSegment_list(List<ParseSegmentList> segment_list) { this.segment_list = segment_list; }
}
