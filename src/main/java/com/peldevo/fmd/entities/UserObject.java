/*
 * Parses a user record from a JSON object into contact details, a verification flag, a session id
 * string, coordinates and district, all kept as strings. objectWithJson reads each key with an
 * empty-string default, builds the user only for a non-null object, and copies the values in
 * through the setters. toString prints the identity and contact fields with the session id, but
 * not the location fields.
 */
package com.peldevo.fmd.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class UserObject {
	private String id;
	private String user_name;
	private String mobile;
	private String contact_name;
	private String contact_phone;
	private String cust_name;
	private String address;
	private String is_verify;
	/**
	 * Read from the JSON key PHPSESSID, spelled exactly as the field.
	 */
	private String PHPSESSID;
	
	/**
	 * lnt is filled from locate_x and lat from locate_y. Both are stored as given, with no numeric
	 * check.
	 */
	private String lnt;
	private String lat;
	
	private String district;

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	/**
	 * Returns null for a null argument, even though the defaults are set before the null check.
	 * Otherwise it always returns a user whose missing or JSON null keys hold empty strings. A
	 * JSONException from getString is passed on.
	 */
	public static UserObject objectWithJson(JSONObject json)
			throws JSONException {

		UserObject user = null;

		String id = "";
		String user_name = "";
		String mobile = "";
		String contact_name = "";
		String contact_phone = "";
		String cust_name = "";
		String address = "";
		String is_verify = "";
		String phpsessid = "";
		
		String lnt = "";
		String lat = "";
		
		String district = "";

		if (json != null) {

			if (!json.isNull("id")) {
				id = json.getString("id");
			}
			if (!json.isNull("user_name")) {
				user_name = json.getString("user_name");
			}
			if (!json.isNull("mobile")) {
				mobile = json.getString("mobile");
			}
			if (!json.isNull("contact_name")) {
				contact_name = json.getString("contact_name");
			}
			if (!json.isNull("contact_phone")) {
				contact_phone = json.getString("contact_phone");
			}
			if (!json.isNull("cust_name")) {
				cust_name = json.getString("cust_name");
			}
			if (!json.isNull("address")) {
				address = json.getString("address");
			}
			if (!json.isNull("is_verify")) {
				is_verify = json.getString("is_verify");
			}
			if (!json.isNull("PHPSESSID")) {
				phpsessid = json.getString("PHPSESSID");
			}
			
			if (!json.isNull("locate_x")){
				lnt = json.getString("locate_x");
			}
			
			if (!json.isNull("locate_y")){
				lat = json.getString("locate_y");
			}
			
			if (!json.isNull("district")){
				district = json.getString("district");
			}

			user = new UserObject();
			user.setId(id);
			user.setUser_name(user_name);
			user.setMobile(mobile);
			user.setContact_name(contact_name);
			user.setContact_phone(contact_phone);
			user.setCust_name(cust_name);
			user.setAddress(address);
			user.setIs_verify(is_verify);
			user.setPHPSESSID(phpsessid);
			
			user.setLat(lat);
			user.setLnt(lnt);
			
			user.setDistrict(district);

		}
		return user;
	}

	/**
	 * Omits lnt, lat and district, so those must be read through their getters when debugging.
	 */
	public String toString() {
		return "UserObject [id=" + id + ", user_name=" + user_name
				+ ", mobile=" + mobile + ", contact_name=" + contact_name
				+ ", contact_phone=" + contact_phone + ", cust_name="
				+ cust_name + ", address=" + address + ", is_verify="
				+ is_verify + ", PHPSESSID=" + PHPSESSID + "]";
	}

	public String getPHPSESSID() {
		return PHPSESSID;
	}

	/**
	 * The parameter is spelled pHPSESSID, so the assignment reaches the field without a this
	 * prefix.
	 */
	public void setPHPSESSID(String pHPSESSID) {
		PHPSESSID = pHPSESSID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	public String getCust_name() {
		return cust_name;
	}

	public void setCust_name(String cust_name) {
		this.cust_name = cust_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIs_verify() {
		return is_verify;
	}

	public void setIs_verify(String is_verify) {
		this.is_verify = is_verify;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLnt() {
		return lnt;
	}
	public void setLnt(String lnt) {
		this.lnt = lnt;
	}


	

}
