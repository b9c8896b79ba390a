/*
 * Carries the outcome of one login inside a broadcast extra, which is why it is Serializable.
 * Whether it succeeded is fixed at construction. On success the setters fill the account, session
 * and customer fields; on failure they fill ErrorCode and Description. Fields that are never set
 * stay null, or zero for the ints.
 */
package com.peldevo.fmd.entities;

import java.io.Serializable;

/**
 * 登录结果, 由登录广播 (LOGIN_BROADCAST_ACTION) 的 "LOGIN_RESULT" 携带.
 * 成功时带账号信息, 失败时带错误码和描述.
 */
public class LoginResult implements Serializable {

	/**
	 * Assigned only in the constructor, so a result cannot later switch between success and
	 * failure.
	 */
	private boolean isLogin;

	private String Account;
	private String Password;
	private String SessionId;
	private int LoginType;

	private String UserID;
	private String Mobile;
	private String ContactName;
	private String ContactPhone;
	private String CustName;
	private String Address;
	/**
	 * Coordinates are held as strings, so callers must parse them before using them as numbers.
	 */
	private String Lat;
	private String Lnt;

	/**
	 * Stays 0 unless set, so 0 alone does not tell success from failure; check isLogin.
	 */
	private int ErrorCode;
	private String Description;

	public LoginResult(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public String getAccount() {
		return Account;
	}

	public void setAccount(String account) {
		Account = account;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getSessionId() {
		return SessionId;
	}

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	public int getLoginType() {
		return LoginType;
	}

	public void setLoginType(int loginType) {
		LoginType = loginType;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getContactName() {
		return ContactName;
	}

	public void setContactName(String contactName) {
		ContactName = contactName;
	}

	public String getContactPhone() {
		return ContactPhone;
	}

	public void setContactPhone(String contactPhone) {
		ContactPhone = contactPhone;
	}

	public String getCustName() {
		return CustName;
	}

	public void setCustName(String custName) {
		CustName = custName;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getLat() {
		return Lat;
	}

	public void setLat(String lat) {
		Lat = lat;
	}

	public String getLnt() {
		return Lnt;
	}

	public void setLnt(String lnt) {
		Lnt = lnt;
	}

	public int getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}
}
