/*
 * Maps one menu node with Simple XML. Every field is an optional element, so a missing value is
 * null and each screen checks the fields it needs. Screens receive it as the "items" Intent extra.
 * ReserveMapActivity also builds one with setters. Nested elements map to their own classes, and
 * sections hold further Items, which forms the menu tree.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A menu node of the app XML: the root item (type 0) and every item below it in its sections.
 * It travels between screens in Intents, so it and all that it holds are Serializable.
 */
@Root(name = "items", strict = false)
public class Items implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The item's code. ListViewActivity lists an entry only when its code is in the
	 * comma-separated page index. The lottery and video screens build file names from it; code
	 * "42" gives "lottery_42.txt" and "movie_42".
	 */
	@Element(required = false)
	private String cd;
	/**
	 * The screen type as text; ReserveMapActivity sets "17" on the reservation item it builds.
	 */
	@Element(required = false)
	private String type;
	@Element(required = false)
	private String name;
	/**
	 * Sent with picture addresses to addImage and chkUpd_date to decide whether a saved picture is
	 * reused; ListViewActivity also shows it on a second line under an entry's name.
	 */
	@Element(required = false)
	private String upd_date;
	@Element(required = false)
	private String external_system;
	@Element(required = false)
	private String contents_type;
	@Element(required = false)
	private String tel;
	@Element(required = false)
	private String mail;
	@Element(required = false)
	private String subject;
	@Element(required = false)
	private String message;
	@Element(required = false)
	private String check_msg;
	/**
	 * PrivacyPolicyActivity shows these two as the heading and the body above its agree and
	 * disagree buttons.
	 */
	@Element(required = false)
	private String privacy_title;
	@Element(required = false)
	private String privacy_detail;
	@Element(required = false)
	private String is_use;
	@Element(required = false)
	private String manager_id;
	@Element(required = false)
	private String pdf_url;
	/**
	 * PrActivity shows the address as text and opens it with ACTION_VIEW on tap, but only when it
	 * is non-empty.
	 */
	@Element(required = false)
	private String web_url;
	@Element(required = false)
	private String menu_type;
	/**
	 * The colour strings go through Color.parseColor in the member card and map screens, which
	 * throws IllegalArgumentException on a string it cannot read.
	 */
	@Element(required = false)
	private String bg_color;
	@Element(required = false)
	private String color;
	@Element(required = false)
	private String title_bg_color;
	@Element(required = false)
	private String title_color;
	@Element(required = false)
	private String strong_color;
	@Element(required = false)
	private String img_top_url;
	@Element(required = false)
	private String top_index;
	@Element(required = false)
	private String change_second;
	@Element(required = false)
	private String item_icon_url;
	@Element(required = false)
	private String item_icon_bg_color;
	@Element(required = false)
	private String item_icon_color;
	@Element(required = false)
	private String item_icon_border_color;
	@Element(required = false)
	private String img_url;
	@Element(required = false)
	private String detail;
	/**
	 * PrActivity prefers this over detail when it is non-empty, converting it with
	 * altTags2htmlTags and then Html.fromHtml so links in it can be tapped.
	 */
	@Element(required = false)
	private String detail_rich;
	@Element(required = false)
	private String sendSNS;
	@Element(required = false)
	private String sendSNS_Facebook;
	@Element(required = false)
	private String sendSNS_LINE;
	/**
	 * Coordinates as text; ReserveMapActivity parses them with Double.parseDouble and only when
	 * both are non-null.
	 */
	@Element(required = false)
	private String latitude;
	@Element(required = false)
	private String longitude;
	@Element(required = false)
	private String display_txt;
	/**
	 * ReserveMapActivity fills both from the tapped shop's MapDetail.
	 */
	@Element(required = false)
	private String shop_name;
	@Element(required = false)
	private String shop_no;
	@Element(required = false)
	private String point;
	@Element(required = false)
	private String stamp_img_url;
	@Element(required = false)
	private String event_date_from;
	@Element(required = false)
	private String event_date_to;
	@Element(required = false)
	private String id_type;
	@Element(required = false)
	private String use_nickname;
	@Element(required = false)
	private String use_birthday;
	@Element(required = false)
	private String use_gender;
	@Element(required = false)
	private String use_address;
	@Element(required = false)
	private String use_tel;
	/**
	 * Holds a video id rather than a full address: MovieActivity appends it to the watch address
	 * and also passes it to the thumbnail fetch.
	 */
	@Element(required = false)
	private String movie_url;
	/**
	 * The item's own shop, shown as the first marker, with its shop name as the marker title and
	 * its name as the snippet.
	 */
	@Element(required = false)
	private MapDetail map_detail;
	/**
	 * Sub-shops shown as further markers after the item's own shop.
	 */
	@Element(required = false)
	private ItemMapSub item_map_sub;
	/**
	 * The entries that ScheduleActivity lists below the item's text.
	 */
	@Element(required = false)
	private ItemDetailSub item_detail_sub;
	@Element(required = false)
	private TopList top_list;
	@Element(required = false)
	private NewCoupons new_coupons;
	@Element(required = false)
	private CouponChanges coupon_changes;
	@Element(required = false)
	private ParseSegments parse_segments;
	/**
	 * Not inline: a wrapping coupons element holds coupon entries, matching Coupons' root name.
	 * LotteryCouponActivity treats a null list as empty.
	 */
	@ElementList(name = "coupons", entry = "coupon", required = false)
	private List<Coupons> coupons;
	/**
	 * A wrapping sections element holds section entries, and each section lists its own Items.
	 * ListViewActivity skips a null list and a section with no items.
	 */
	@ElementList(name = "sections", entry = "section", required = false)
	private List<Sections> sections;

	public String getCd() { return cd; }
	public void setCd(String cd) { this.cd = cd; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getUpd_date() { return upd_date; }
	public void setUpd_date(String upd_date) { this.upd_date = upd_date; }
	public String getExternal_system() { return external_system; }
	public String getContents_type() { return contents_type; }
	public void setContents_type(String contents_type) { this.contents_type = contents_type; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public String getMail() { return mail; }
	public void setMail(String mail) { this.mail = mail; }
	public String getSubject() { return subject; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getCheck_msg() { return check_msg; }
	public String getPrivacy_title() { return privacy_title; }
	public String getPrivacy_detail() { return privacy_detail; }
	public String getIs_use() { return is_use; }
	public String getManager_id() { return manager_id; }
	public String getPdf_url() { return pdf_url; }
	public String getWeb_url() { return web_url; }
	public String getMenu_type() { return menu_type; }
	public String getBg_color() { return bg_color; }
	public void setBg_color(String bg_color) { this.bg_color = bg_color; }
	public String getColor() { return color; }
	public void setColor(String color) { this.color = color; }
	public String getTitle_bg_color() { return title_bg_color; }
	public void setTitle_bg_color(String title_bg_color) { this.title_bg_color = title_bg_color; }
	public String getTitle_color() { return title_color; }
	public void setTitle_color(String title_color) { this.title_color = title_color; }
	public String getStrong_color() { return strong_color; }
	public void setStrong_color(String strong_color) { this.strong_color = strong_color; }
	public String getImg_top_url() { return img_top_url; }
	public String getTop_index() { return top_index; }
	public String getChange_second() { return change_second; }
	public String getItem_icon_url() { return item_icon_url; }
	public String getItem_icon_bg_color() { return item_icon_bg_color; }
	public String getItem_icon_color() { return item_icon_color; }
	public String getItem_icon_border_color() { return item_icon_border_color; }
	public String getImg_url() { return img_url; }
	public void setImg_url(String img_url) { this.img_url = img_url; }
	public String getDetail() { return detail; }
	public void setDetail(String detail) { this.detail = detail; }
	public String getDetail_rich() { return detail_rich; }
	public void setDetail_rich(String detail_rich) { this.detail_rich = detail_rich; }
	public String getSendSNS() { return sendSNS; }
	public String getSendSNS_Facebook() { return sendSNS_Facebook; }
	public String getSendSNS_LINE() { return sendSNS_LINE; }
	public String getLatitude() { return latitude; }
	public String getLongitude() { return longitude; }
	public String getDisplay_txt() { return display_txt; }
	public String getShop_name() { return shop_name; }
	public void setShop_name(String shop_name) { this.shop_name = shop_name; }
	public String getShop_no() { return shop_no; }
	public void setShop_no(String shop_no) { this.shop_no = shop_no; }
	public String getPoint() { return point; }
	public void setPoint(String point) { this.point = point; }
	public String getStamp_img_url() { return stamp_img_url; }
	public String getEvent_date_from() { return event_date_from; }
	public String getEvent_date_to() { return event_date_to; }
	public String getId_type() { return id_type; }
	public String getUse_nickname() { return use_nickname; }
	public String getUse_birthday() { return use_birthday; }
	public String getUse_gender() { return use_gender; }
	public String getUse_address() { return use_address; }
	public String getUse_tel() { return use_tel; }
	public String getMovie_url() { return movie_url; }
	public MapDetail getMap_detail() { return map_detail; }
	public ItemMapSub getItem_map_sub() { return item_map_sub; }
	public ItemDetailSub getItem_detail_sub() { return item_detail_sub; }
	public TopList getTop_list() { return top_list; }
	public NewCoupons getNew_coupons() { return new_coupons; }
	public CouponChanges getCoupon_changes() { return coupon_changes; }
	public ParseSegments getParse_segments() { return parse_segments; }
	public List<Coupons> getCoupons() { return coupons; }
	public List<Sections> getSections() { return sections; }
}
