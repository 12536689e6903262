/*
 * One map marker under a map item, read by Simple XML. It holds sub_cd and cd, a position as text,
 * display_txt, and a nested MapDetail. Every element is optional and leaves its field null when
 * absent.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A sub-shop of a map item: its position, its label and its detail.
 */
@Root(name = "map_subs", strict = false)
public class MapSubs implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String sub_cd;
	@Element(required = false)
	private String cd;
	/**
	 * Coordinates stay strings, so a caller must parse them and handle null or non-numeric text
	 * before placing the marker.
	 */
	@Element(required = false)
	private String latitude;
	@Element(required = false)
	private String longitude;
	@Element(required = false)
	private String display_txt;
	/**
	 * Parsed from a nested map_detail element; it is null when the reply has none, so reading it
	 * needs a null check.
	 */
	@Element(required = false)
	private MapDetail map_detail;

	public String getSub_cd() { return sub_cd; }
	public void setSub_cd(String sub_cd) { this.sub_cd = sub_cd; }
	public String getCd() { return cd; }
	public void setCd(String cd) { this.cd = cd; }
	public String getLatitude() { return latitude; }
	public String getLongitude() { return longitude; }
	public String getDisplay_txt() { return display_txt; }
	public MapDetail getMap_detail() { return map_detail; }
}
