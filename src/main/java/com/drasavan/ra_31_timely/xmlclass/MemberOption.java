/*
 * Carries the two flags of the member_option element under MyMakeApp as raw strings, each null
 * when its element is absent.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The member's mail options.
 */
@Root(name = "member_option", strict = false)
public class MemberOption implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both flags can be changed after parsing, and nothing here limits the strings they accept.
	 */
	@Element(required = false)
	private String is_special;
	@Element(required = false)
	private String is_info;

	public String getIs_special() { return is_special; }
	public void setIs_special(String is_special) { this.is_special = is_special; }
	public String getIs_info() { return is_info; }
	public void setIs_info(String is_info) { this.is_info = is_info; }
}
