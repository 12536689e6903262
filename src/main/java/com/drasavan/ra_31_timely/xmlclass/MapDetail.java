/*
 * Holds one shop detail page read from XML by Simple XML. Each child element whose name matches a
 * field fills that field, and a missing element leaves the field null. Because strict is false,
 * unknown elements are skipped. The object sits under MapSubs as its map_detail element, and every
 * value stays a plain string. Being Serializable, it can be stored or passed on whole.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The detail page of a shop on the map.
 */
@Root(name = "map_detail", strict = false)
public class MapDetail implements Serializable {
	/**
	 * Kept at 1L so Java serialization treats copies of older and newer forms of the class as
	 * compatible; a field added later comes back null when old data is read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Nothing here checks that this cd matches the cd of the enclosing MapSubs.
	 */
	@Element(required = false)
	private String cd;
	@Element(required = false)
	private String name;
	/**
	 * The color fields, including strong_color below, are taken as raw text; nothing here converts
	 * or checks them, so callers must cope with null or malformed values.
	 */
	@Element(required = false)
	private String title_bg_color;
	@Element(required = false)
	private String title_color;
	@Element(required = false)
	private String bg_color;
	@Element(required = false)
	private String color;
	@Element(required = false)
	private String strong_color;
	@Element(required = false)
	private String img_url;
	/**
	 * detail and detail_rich are separate optional elements, and either can be absent on its own,
	 * so a reader needs a fallback for null.
	 */
	@Element(required = false)
	private String detail;
	@Element(required = false)
	private String detail_rich;
	@Element(required = false)
	private String tel;
	@Element(required = false)
	private String mail;
	/**
	 * Only a getter is shown for issue_date, so it is filled by the parser, which writes annotated
	 * fields directly.
	 */
	@Element(required = false)
	private String issue_date;
	/**
	 * shop_no and shop_name are stored apart from cd and name; the class does not derive one pair
	 * from the other.
	 */
	@Element(required = false)
	private String shop_no;
	@Element(required = false)
	private String shop_name;

	public String getCd() { return cd; }
	public void setCd(String cd) { this.cd = cd; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTitle_bg_color() { return title_bg_color; }
	public void setTitle_bg_color(String title_bg_color) { this.title_bg_color = title_bg_color; }
	public String getTitle_color() { return title_color; }
	public void setTitle_color(String title_color) { this.title_color = title_color; }
	public String getBg_color() { return bg_color; }
	public void setBg_color(String bg_color) { this.bg_color = bg_color; }
	public String getColor() { return color; }
	public void setColor(String color) { this.color = color; }
	public String getStrong_color() { return strong_color; }
	public void setStrong_color(String strong_color) { this.strong_color = strong_color; }
	public String getImg_url() { return img_url; }
	public void setImg_url(String img_url) { this.img_url = img_url; }
	public String getDetail() { return detail; }
	public void setDetail(String detail) { this.detail = detail; }
	public String getDetail_rich() { return detail_rich; }
	public void setDetail_rich(String detail_rich) { this.detail_rich = detail_rich; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public String getMail() { return mail; }
	public void setMail(String mail) { this.mail = mail; }
	public String getIssue_date() { return issue_date; }
	public String getShop_no() { return shop_no; }
	public void setShop_no(String shop_no) { this.shop_no = shop_no; }
	public String getShop_name() { return shop_name; }
	public void setShop_name(String shop_name) { this.shop_name = shop_name; }
}
