/*
 * Registers a customer by posting account, contact, location and verification fields together with
 * a photo file, then builds a UserObject from the reply. The constructor stores every input and
 * turns the two coordinates into text. BuildParams URL-encodes most text fields into
 * requestParams_ and puts the photo path into uploadFileParams_, and isFile marks the request as
 * one that carries a file. ParseResult sets userObject only when the reply has data.user, so
 * getUserObject stays null after any other reply.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.UserObject;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterService extends InterfaceBase {

	private static final String TAG = "RegisterService";

	private String user_name;

	private String password;

	private String contact_name;

	private String contact_phone;

	private String cust_name;

	private String address;

	private String salesman_textStr;
	
	private String mobile_textStr;

	private String area_textStr;

	private String code_textStr;

	private String sFullFileImageName;

	private UserObject userObject;
	
	/**
	 * Coordinates are held as text because the parameter map takes strings.
	 */
	private String lnt = "";
	private String lat = "";

	public UserObject getUserObject() {
		return userObject;
	}

	public RegisterService(Context c, String user_name, String password,
			String cust_name, String contact_name, String address,
			String contact_phone, String salesman_textStr,String mobile_textStr, double lnt, double lat,
			String area_textStr, String code_textStr,
			String sFullFileImageName, OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.canteen-supply.example/index.php/rest/cantin/user/regist";
		isPostMethod_ = true;

		isFile = true;

		this.user_name = user_name;
		this.password = password;
		this.contact_name = contact_name;
		this.contact_phone = contact_phone;
		this.cust_name = cust_name;
		this.address = address;
		this.salesman_textStr = salesman_textStr;
		this.mobile_textStr = mobile_textStr;
		this.area_textStr = area_textStr;
		this.code_textStr = code_textStr;
		this.sFullFileImageName = sFullFileImageName;
		// Concatenation uses Double's text form, so 116.4 becomes "116.4" and 0.00001 becomes
		// "1.0E-5".
		this.lnt = lnt + "";
		this.lat = lat + "";
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		try {

			// Both maps are recreated on every call, so a repeated build starts from empty maps.
			requestParams_ = new HashMap<String, String>();

			uploadFileParams_ = new HashMap<String, String>();

			// URLEncoder with UTF-8 turns spaces into "+" and non-ASCII characters into %XX byte
			// escapes, so "a b" is sent as "a+b".
			requestParams_.put("user_name",
					URLEncoder.encode(user_name, "UTF-8"));

			requestParams_.put("password", password);

			requestParams_.put("contact_name",
					URLEncoder.encode(contact_name, "UTF-8"));

			requestParams_.put("contact_phone",
					URLEncoder.encode(contact_phone, "UTF-8"));

			requestParams_.put("cust_name",
					URLEncoder.encode(cust_name, "UTF-8"));

			requestParams_.put("address", URLEncoder.encode(address, "UTF-8"));

			requestParams_.put("address", URLEncoder.encode(address, "UTF-8"));

			requestParams_.put("sales_name",
					URLEncoder.encode(salesman_textStr, "UTF-8"));
			
			requestParams_.put("mobile",
					URLEncoder.encode(mobile_textStr, "UTF-8"));

			requestParams_.put("district",
					URLEncoder.encode(area_textStr, "UTF-8"));

			requestParams_.put("district",
					URLEncoder.encode(area_textStr, "UTF-8"));

			// locate_x carries the longitude text and locate_y the latitude text.
			requestParams_.put("locate_x", lnt +"");
			
			requestParams_.put("locate_y", lat +"");
			
			LKLog.i("code_textStr is " + code_textStr);
			requestParams_.put("verify_code",
					URLEncoder.encode(code_textStr, "UTF-8"));

			LKLog.i("sFullFileImageName is " + sFullFileImageName);

			// The value is the image path passed to the constructor, not the file's bytes.
			uploadFileParams_.put("cust_photo", sFullFileImageName);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this handler is not reached through the
			// encode calls above.
			e.printStackTrace();
		}

		// Set after the try so the raw body is cleared even if encoding fails.
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {

			if (json != null) {

				if (!json.isNull("data")) {
					JSONObject data = json.getJSONObject("data");

					// A "user" value that is present but not an object makes getJSONObject throw
					// JSONException, which is printed, and userObject keeps its previous value.
					if (data != null && !data.isNull("user")) {

						JSONObject jsonObject = data.getJSONObject("user");

						userObject = UserObject.objectWithJson(jsonObject);
						LKLog.i("RegisterService==>" + userObject.toString());
					}

				}

			}

		}

		catch (JSONException e) {
			e.printStackTrace();

		}

	}

}
