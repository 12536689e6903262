/*
 * Collects the banner entries of a top_list element, where each top_data child is parsed into a
 * TopData.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The banners of the top screen.
 */
@Root(name = "top_list", strict = false)
public class TopList implements Serializable {
	private static final long serialVersionUID = 1L;

	@ElementList(inline = true, entry = "top_data", required = false)
	private List<TopData> top_data;

	public List<TopData> getTop_data() { return top_data; }

	/**
	 * Treats a missing list as empty, so callers get 0 instead of a NullPointerException, although
	 * getTop_data itself can still return null.
	 */
	public int size() { return top_data == null ? 0 : top_data.size(); }
}
