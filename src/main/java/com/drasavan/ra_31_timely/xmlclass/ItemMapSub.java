/*
 * Maps item_map_sub with Simple XML; the field is named mapSubs but the XML entries are
 * "map_subs". ReserveMapActivity appends each entry as a marker after the item's own shop.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The sub-shops of a map item.
 */
@Root(name = "item_map_sub", strict = false)
public class ItemMapSub implements Serializable {
	private static final long serialVersionUID = 1L;

	@ElementList(inline = true, entry = "map_subs", required = false)
	private List<MapSubs> mapSubs;

	public List<MapSubs> getMapSubs() { return mapSubs; }
}
