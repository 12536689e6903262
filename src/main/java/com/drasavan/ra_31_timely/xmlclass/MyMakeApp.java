/*
 * Top-level object that Simple XML builds from each backend reply. Flat status, maintenance,
 * location, waiting and Bluetooth settings are kept as strings, beside nested objects for the menu
 * items, the member and its options and rank, segments, introduction, geofences and beacon
 * parameters. Unknown elements are ignored and every child is optional, so any getter here can
 * return null. getSpecifiedItems finds one item by cd by handing the items root to findItems,
 * which walks Items through their Sections depth first.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root of every reply of the backend: the access point, the app's menu (items), the member, the
 * geofences and beacons, and the point card and reservation values.
 */
@Root(name = "mymakeapp", strict = false)
public class MyMakeApp implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String url;
	/**
	 * result and maintenance are raw strings that nothing here interprets, so callers compare the
	 * text themselves.
	 */
	@Element(required = false)
	private String result;
	@Element(required = false)
	private String maintenance;
	@Element(required = false)
	private String maintenance_msg;
	@Element(required = false)
	private String page_index;
	/**
	 * Coordinates and region stay text; parse them before use and allow for null.
	 */
	@Element(required = false)
	private String latitude;
	@Element(required = false)
	private String longitude;
	@Element(required = false)
	private String region;
	@Element(required = false)
	private String coupon_change_type;
	@Element(required = false)
	private String coupon_used_type;
	@Element(required = false)
	private String location_device_type;
	@Element(required = false)
	private String android_url;
	@Element(required = false)
	private String iphone_url;
	@Element(required = false)
	private String googlemap_api_key;
	@Element(required = false)
	private String acquire_multiple_points_for_bluetooth;
	@Element(required = false)
	private String map_navi;
	@Element(required = false)
	private String nouse_member_mail;
	/**
	 * The wait_ and msg_ fields are independent optional elements, so any one may be missing while
	 * the others are present, and display code needs a null check for each.
	 */
	@Element(required = false)
	private String wait_status;
	@Element(required = false)
	private String msg_none;
	@Element(required = false)
	private String msg_wait;
	@Element(required = false)
	private String msg_notice;
	@Element(required = false)
	private String msg_guide;
	@Element(required = false)
	private String msg_after;
	/**
	 * These values look numeric but are kept as text; any arithmetic on them needs parsing and a
	 * fallback for null or bad input.
	 */
	@Element(required = false)
	private String wait_group_count;
	@Element(required = false)
	private String wait_time;
	@Element(required = false)
	private String my_turn;
	@Element(required = false)
	private String my_wait_time;
	@Element(required = false)
	private String opening;
	@Element(required = false)
	private String closing;
	@Element(required = false)
	private String is_bluetus;
	@Element(required = false)
	private String no_reception_bluetus_msg;
	@Element(required = false)
	private String possible_count;
	/**
	 * Root of the menu tree that getSpecifiedItems walks; when it is null, every lookup returns
	 * null.
	 */
	@Element(required = false)
	private Items items;
	/**
	 * The element name defaults to the field name member, which matches the root name declared on
	 * Members.
	 */
	@Element(required = false)
	private Members member;
	@Element(required = false)
	private MemberOption member_option;
	@Element(required = false)
	private MemberType member_type;
	@Element(required = false)
	private MemberParseSegment member_parse_segment;
	@Element(required = false)
	private MemberIntroduction member_introduction;
	@Element(required = false)
	private GeofencingList geofencing_list;
	@Element(required = false)
	private BluetusParams bluetus_params;

	public String getUrl() { return url; }
	public String getResult() { return result; }
	public String getMaintenance() { return maintenance; }
	public String getMaintenance_msg() { return maintenance_msg; }
	public String getPage_index() { return page_index; }
	public String getLatitude() { return latitude; }
	public String getLongitude() { return longitude; }
	public String getRegion() { return region; }
	public String getCoupon_change_type() { return coupon_change_type; }
	public String getCoupon_used_type() { return coupon_used_type; }
	public String getLocation_device_type() { return location_device_type; }
	public String getAndroid_url() { return android_url; }
	public String getIphone_url() { return iphone_url; }
	public String getGooglemap_api_key() { return googlemap_api_key; }
	public String getAcquire_multiple_points_for_bluetooth() { return acquire_multiple_points_for_bluetooth; }
	public String getMap_navi() { return map_navi; }
	public String getNouse_member_mail() { return nouse_member_mail; }
	public String getWait_status() { return wait_status; }
	public String getMsg_none() { return msg_none; }
	public String getMsg_wait() { return msg_wait; }
	public String getMsg_notice() { return msg_notice; }
	public String getMsg_guide() { return msg_guide; }
	public String getMsg_after() { return msg_after; }
	public String getWait_group_count() { return wait_group_count; }
	public String getWait_time() { return wait_time; }
	public String getMy_turn() { return my_turn; }
	public String getMy_wait_time() { return my_wait_time; }
	public String getOpening() { return opening; }
	public String getClosing() { return closing; }
	public String getIs_bluetus() { return is_bluetus; }
	public String getNo_reception_bluetus_msg() { return no_reception_bluetus_msg; }
	public String getPossible_count() { return possible_count; }
	public Items getItems() { return items; }
	public Members getMember() { return member; }
	public MemberOption getMember_option() { return member_option; }
	public MemberType getMember_type() { return member_type; }
	public MemberParseSegment getMember_parse_segment() { return member_parse_segment; }
	public MemberIntroduction getMember_introduction() { return member_introduction; }
	public GeofencingList getGeofencing_list() { return geofencing_list; }
	public BluetusParams getBluetus_params() { return bluetus_params; }

	/** The item whose cd is the given one, searched through every section; null when there is none. */
	public Items getSpecifiedItems(String cd) {
		// A null cd returns at once, because findItems calls cd.equals and would throw on null.
		return cd == null ? null : findItems(items, cd);
	}

	/**
	 * Depth-first, pre-order search: the node itself is checked before its sections, and sections
	 * and their items are visited in list order, so when cd repeats the first match in that order
	 * wins. Example: with A holding B and C in a section, and B holding D, looking for D checks A,
	 * then B, then D, and returns D before C is reached.
	 */
	private static Items findItems(Items parent, String cd) {
		if (parent == null) {
			return null;
		}
		// cd is the receiver, so a node whose own cd is null simply fails to match instead of
		// throwing.
		if (cd.equals(parent.getCd())) {
			return parent;
		}
		// A null sections list, or a section with a null item list, is skipped, since both are
		// optional in the XML.
		if (parent.getSections() != null) {
			for (Sections section : parent.getSections()) {
				if (section.getItems() == null) {
					continue;
				}
				for (Items child : section.getItems()) {
					// Each nested menu level adds one call frame to the recursion.
					Items found = findItems(child, cd);
					// A hit deep in the tree returns straight up and ends the search without
					// visiting later siblings.
					if (found != null) {
						return found;
					}
				}
			}
		}
		// Reached when neither this node nor any of its descendants matches.
		return null;
	}
}
