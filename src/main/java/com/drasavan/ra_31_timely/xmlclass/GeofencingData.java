/*
 * Maps one geofence with Simple XML. Every field starts as "" rather than null, and an element
 * missing from the XML leaves it that way. So GeofencingList writes a key "a" with nothing else as
 * "a///" rather than "a/null/null/null". The values are text, including the coordinates and
 * radius.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A geofence: its key, centre and radius.
 */
@Root(name = "geofencing_data", strict = false)
public class GeofencingData implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String geo_key = "";
	@Element(required = false)
	private String geo_latitude = "";
	@Element(required = false)
	private String geo_longitude = "";
	@Element(required = false)
	private String geo_radius = "";

	public String getGeo_key() { return geo_key; }
	public void setGeo_key(String geo_key) { this.geo_key = geo_key; }
	public String getGeo_latitude() { return geo_latitude; }
	public void setGeo_latitude(String geo_latitude) { this.geo_latitude = geo_latitude; }
	public String getGeo_longitude() { return geo_longitude; }
	public void setGeo_longitude(String geo_longitude) { this.geo_longitude = geo_longitude; }
	public String getGeo_radius() { return geo_radius; }
	public void setGeo_radius(String geo_radius) { this.geo_radius = geo_radius; }
}
