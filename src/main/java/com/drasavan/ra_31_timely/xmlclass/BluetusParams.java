/*
 * Maps the bluetus_params element with Simple XML. strict = false ignores unknown children. Every
 * field is optional, so any element missing from the XML leaves its field null.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The beacon settings: the point card's list of beacons, or the one beacon of a reservation shop.
 */
@Root(name = "bluetus_params", strict = false)
public class BluetusParams implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String bluetus_device_id;
	@Element(required = false)
	private String bluetus_strength;
	@Element(required = false)
	private String bluetus_timeout;
	@Element(required = false)
	private String bluetus_check_count;
	/**
	 * Inline: the bluetus_values elements sit directly under bluetus_params with no wrapping
	 * element; the list is null when there are none.
	 */
	@ElementList(inline = true, entry = "bluetus_values", required = false)
	private List<BluetusValues> bluetus_values;

	public String getBluetus_device_id() { return bluetus_device_id; }
	public String getBluetus_strength() { return bluetus_strength; }
	public String getBluetus_timeout() { return bluetus_timeout; }
	public String getBluetus_check_count() { return bluetus_check_count; }
	public List<BluetusValues> getBluetus_values() { return bluetus_values; }
}
