/*
 * Maps item_detail_sub with Simple XML, reading its direct sub_details children in XML order.
 * ScheduleActivity shows them in that order, skipping the whole list when it is null.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The sub-details of a detail item.
 */
@Root(name = "item_detail_sub", strict = false)
public class ItemDetailSub implements Serializable {
	private static final long serialVersionUID = 1L;

	@ElementList(inline = true, entry = "sub_details", required = false)
	private List<SubDetails> sub_details;

	public List<SubDetails> getSub_details() { return sub_details; }
}
