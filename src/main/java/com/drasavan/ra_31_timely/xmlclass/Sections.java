package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A section of the menu: the items shown under it.
 */
@Root(name = "section", strict = false)
public class Sections implements Serializable {
	private static final long serialVersionUID = 1L;

	@ElementList(inline = true, entry = "items", required = false)
	private List<Items> items;

	public List<Items> getItems() { return items; }
}
