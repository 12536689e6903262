/*
 * Collects the form's sections from repeated segment_section elements placed inline under
 * parse_segments, each parsed into a ParseSection. The list may be null when none are present.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The segment sections of the member form.
 */
@Root(name = "parse_segments", strict = false)
public class ParseSegments implements Serializable {
	private static final long serialVersionUID = 1L;

	@ElementList(inline = true, entry = "segment_section", required = false)
	private List<ParseSection> segment_section;

	public List<ParseSection> getSegment_section() { return segment_section; }
}
