/*
 * Holds one sub_details element as five optional strings, read and written by Simple XML. Unknown
 * child elements are skipped, and missing ones leave their fields null.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A sub-detail: text, rich text and an image.
 */
@Root(name = "sub_details", strict = false)
public class SubDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * sub_cd is the only key held here; nothing in the class ties it to a parent item.
	 */
	@Element(required = false)
	private String sub_cd;
	@Element(required = false)
	private String detail;
	@Element(required = false)
	private String detail_rich;
	@Element(required = false)
	private String img_url;
	/**
	 * upd_date is kept as text and never compared here, so a caller checking for changes must
	 * parse or compare it itself.
	 */
	@Element(required = false)
	private String upd_date;

	public String getSub_cd() { return sub_cd; }
	public void setSub_cd(String sub_cd) { this.sub_cd = sub_cd; }
	public String getDetail() { return detail; }
	public void setDetail(String detail) { this.detail = detail; }
	public String getDetail_rich() { return detail_rich; }
	public void setDetail_rich(String detail_rich) { this.detail_rich = detail_rich; }
	public String getImg_url() { return img_url; }
	public void setImg_url(String img_url) { this.img_url = img_url; }
	public String getUpd_date() { return upd_date; }
	public void setUpd_date(String upd_date) { this.upd_date = upd_date; }
}
