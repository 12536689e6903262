/*
 * Maps the member element under MyMakeApp with Simple XML. Scalar fields are read from child
 * elements, and use_coupon is read from a use_coupons wrapper whose children are use_coupon
 * entries. Every field is optional and stays null when absent, the list included. Because strict
 * is false, elements not declared here are ignored.
 */
package com.drasavan.ra_31_timely.xmlclass;

import java.io.Serializable;
import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The member: kept in the member file and sent back by the server.
 */
@Root(name = "member", strict = false)
public class Members implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String id;
	@Element(required = false)
	private String cd;
	@Element(required = false)
	private String name;
	@Element(required = false)
	private String birthday;
	@Element(required = false)
	private String gender;
	/**
	 * point is held as text, so arithmetic on it needs parsing and a fallback for null.
	 */
	@Element(required = false)
	private String point;
	@Element(required = false)
	private String address;
	@Element(required = false)
	private String tel;
	/**
	 * Only a setter is shown, but Simple XML reads and writes the field directly, so it still
	 * takes part in parsing and output.
	 */
	@Element(required = false)
	private String introduction_cd;
	/**
	 * This list is not inline: its entries sit inside one use_coupons element. For example,
	 * use_coupons holding two use_coupon children yields a list of two UseCoupon objects. Without
	 * the wrapper the list stays null rather than empty, so iterate with a null check.
	 */
	@ElementList(name = "use_coupons", entry = "use_coupon", required = false)
	private List<UseCoupon> use_coupon;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getCd() { return cd; }
	public void setCd(String cd) { this.cd = cd; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getBirthday() { return birthday; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }
	public String getPoint() { return point; }
	public void setPoint(String point) { this.point = point; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public void setIntroduction_cd(String introduction_cd) { this.introduction_cd = introduction_cd; }
	public List<UseCoupon> getUse_coupon() { return use_coupon; }
	public void setUse_coupon(List<UseCoupon> use_coupon) { this.use_coupon = use_coupon; }
}
