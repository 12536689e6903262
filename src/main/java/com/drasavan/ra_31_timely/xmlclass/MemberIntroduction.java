/*
 * Holds the introducer dialog settings parsed from the member_introduction element under
 * MyMakeApp; any absent element leaves its field null, and unknown ones are ignored.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The introducer code settings: whether it is asked, and the texts of its dialog.
 */
@Root(name = "member_introduction", strict = false)
public class MemberIntroduction implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as raw text with only a getter; nothing here turns it into a boolean, so its readers
	 * must compare the string themselves.
	 */
	@Element(required = false)
	private String use_introduction;
	@Element(required = false)
	private String title;
	@Element(required = false)
	private String message;

	public String getUse_introduction() { return use_introduction; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
}
