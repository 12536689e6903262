package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The geofences of the app XML, or of the geo_list file, which holds them as one line:
 * "key/lat/lon/radius,key/lat/lon/radius".
 */
@Root(name = "geofencing_list", strict = false)
public class GeofencingList implements Serializable {
	private static final long serialVersionUID = 1L;

	@ElementList(inline = true, entry = "geofencing_data", required = false)
	private List<GeofencingData> geofencing_data = new ArrayList<GeofencingData>();

	public List<GeofencingData> getGeofencing_data() { return geofencing_data; }

	/** Adds one geofence to the list. */
	public void setGeofencing_data(GeofencingData data) { geofencing_data.add(data); }

	public int size() { return geofencing_data.size(); }

	/** The list in the geo_list file's form. */
	public String getGeoListStrings() {
		StringBuilder sb = new StringBuilder();
		for (GeofencingData data : geofencing_data) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(data.getGeo_key()).append("/").append(data.getGeo_latitude()).append("/")
					.append(data.getGeo_longitude()).append("/").append(data.getGeo_radius());
		}
		return sb.toString();
	}
}
