package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A beacon of the point card: its id, the signal strength it needs, the scan time and the count of sightings.
 */
@Root(name = "bluetus_values", strict = false)
public class BluetusValues implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String bluetus_device_id;
	@Element(required = false)
	private String bluetus_strength;
	@Element(required = false)
	private String bluetus_timeout;
	@Element(required = false)
	private String bluetus_check_count;

	public String getBluetus_device_id() { return bluetus_device_id; }
	public String getBluetus_strength() { return bluetus_strength; }
	public String getBluetus_timeout() { return bluetus_timeout; }
	public String getBluetus_check_count() { return bluetus_check_count; }
}
