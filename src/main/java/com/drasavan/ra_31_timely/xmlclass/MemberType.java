/*
 * Holds the member_type element of a MyMakeApp reply as plain strings, each null when its element
 * is absent; setters let callers fill or update it after parsing.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The member's rank: its name, card image and threshold.
 */
@Root(name = "member_type", strict = false)
public class MemberType implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String sub_cd;
	@Element(required = false)
	private String type_name;
	/**
	 * threshold is kept as text, not a number, so any numeric use needs parsing first, and the
	 * caller must handle a null or non-numeric value.
	 */
	@Element(required = false)
	private String threshold;
	@Element(required = false)
	private String member_img_url;
	/**
	 * upd_date is an opaque string that nothing here parses or compares.
	 */
	@Element(required = false)
	private String upd_date;

	public String getSub_cd() { return sub_cd; }
	public void setSub_cd(String sub_cd) { this.sub_cd = sub_cd; }
	public String getType_name() { return type_name; }
	public void setType_name(String type_name) { this.type_name = type_name; }
	public String getThreshold() { return threshold; }
	public void setThreshold(String threshold) { this.threshold = threshold; }
	public String getMember_img_url() { return member_img_url; }
	public void setMember_img_url(String member_img_url) { this.member_img_url = member_img_url; }
	public String getUpd_date() { return upd_date; }
	public void setUpd_date(String upd_date) { this.upd_date = upd_date; }
}
