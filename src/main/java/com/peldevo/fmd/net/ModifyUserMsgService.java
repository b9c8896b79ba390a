/*
 * Posts an update of the user's profile: contact name and phone, customer name, address, mobile,
 * coordinates and district text. The constructor stores the values and turns the two double
 * coordinates into strings, BuildParams URL-encodes the text fields as UTF-8 and sends the user id
 * and coordinates unencoded, and ParseResult only checks that "data" is an object. run() calls the
 * inherited Perform(); no reply data is kept.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName com.peldevo.fmd.net.ModifyUserMsgService.java
 * @Description 修改用户信息
 */
public class ModifyUserMsgService extends InterfaceBase {
	private static final String TAG = "ModifyUserMsgService";
	
	private String m_userID = "";
	private String contact_name = "";
	private String contact_phone = "";
	private String cust_name = "";
	private String address = "";
	private String mobile = "";
	private String lnt = "";
	private String lat = "";
	private String area_textStr = "";
	
	
	/**
	 * @param context
	 * @param requestSessionId
	 * @param userID
	 * @param contact_name 联系人名字
	 * @param contact_phone 联系人电话
	 * @param cust_name
	 * @param address
	 * @param mobile
	 * @param lnt
	 * @param lat
	 * @param area_textStr 地区文字
	 * @param onServiceListener
	 */
	public ModifyUserMsgService(Context context, String requestSessionId,
			String userID, String contact_name, String contact_phone,
			String cust_name, String address, String mobile, double lnt,
			double lat, String area_textStr, OnServiceListener onServiceListener) {
		super(context);
		serviceTag = TAG;
		this.onServiceListener = onServiceListener;
		hostUrl_ = "http://api.example/index.php/rest/cantin/user/update";
		isPostMethod_ = true;
		this.requestSessionId = requestSessionId;
		this.m_userID = userID;
		this.contact_name = contact_name;
		this.contact_phone = contact_phone;
		this.cust_name = cust_name;
		this.address = address;
		this.mobile = mobile;
		// Doubles become text through string concatenation, e.g. 116.4 gives "116.4" and 0.0 gives
		// "0.0"; these strings are later sent as locate_x and locate_y.
		this.lnt = "" + lnt;
		this.lat = "" + lat;
		this.area_textStr = area_textStr;
	}
	
	public void run() {
		Perform();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.peldevo.fmd.net.netInterface.InterfaceBase#BuildParams()
	 */
	protected void BuildParams() {
		// Everything sits in one try block, so if an encoding step throws, the map keeps only the
		// entries added before it and rawReq_ is not reset.
		try {
			requestParams_ = new HashMap<String, String>();
			requestParams_.put("user_id", "" + m_userID);
			// The "" + turns a null value into the text "null" before encoding, since
			// URLEncoder.encode does not accept null.
			requestParams_.put("contact_name", URLEncoder.encode(""+contact_name, "UTF-8"));
			requestParams_.put("contact_phone", URLEncoder.encode(""+contact_phone, "UTF-8"));
			requestParams_.put("cust_name", URLEncoder.encode(""+cust_name, "UTF-8"));
			requestParams_.put("address", URLEncoder.encode(""+address, "UTF-8"));
			requestParams_.put("mobile", URLEncoder.encode(""+mobile, "UTF-8"));
			// lnt is sent under "locate_x" and lat under "locate_y".
			requestParams_.put("locate_x",""+lnt);
			requestParams_.put("locate_y", ""+lat);
			requestParams_.put("district", URLEncoder.encode(area_textStr, "UTF-8"));
		
			rawReq_ = "";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.peldevo.fmd.net.netInterface.InterfaceBase#ParseResult(java.lang.String, org.json.JSONObject)
	 */
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		try{
			if(jsonObject != null && !jsonObject.isNull("data")){
				//不需要解析data
				jsonObject.getJSONObject("data");
				
			}
		}catch(JSONException e){
			e.printStackTrace();
		}

	}
}
