package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One banner: its image, the item it opens ("cd" or "cd%sub") and its date.
 */
@Root(name = "top_data", strict = false)
public class TopData implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String top_index;
	@Element(required = false)
	private String img_top_url;
	@Element(required = false)
	private String upd_date;

	public String getTop_index() { return top_index; }
	public String getImg_top_url() { return img_top_url; }
	public String getUpd_date() { return upd_date; }
	public void setUpd_date(String upd_date) { this.upd_date = upd_date; }
}
