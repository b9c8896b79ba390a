/*
 * Posts a fixed mobile number to an external start endpoint and reads back a message and a flag.
 * Unlike its sibling services it sets isExternalInterface, sends no session id, and parses rawRsp
 * itself instead of using the json argument. After a parsed reply the getters return empty strings
 * for missing or null keys; if parsing failed they return null.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryStartApp extends InterfaceBase {

	private static final String TAG = "QueryStartApp";

	private String r_msg;

	private String r_flg;
	public String getR_msg() {
		return r_msg;
	}

	public String getR_flg() {
		return r_flg;
	}

	public QueryStartApp(Context c, OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "https://203.0.113.10:8083/wirelesspos/ws/client/start";
		isPostMethod_ = true;
		isExternalInterface = true;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		
		requestParams_.put("mobile", "13000000000");

		rawReq_ = "";
	}
	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			// Parsing rawRsp directly means an empty or non-JSON body throws JSONException, which
			// is printed and leaves r_msg and r_flg null.
			JSONObject jo = new JSONObject(rawRsp);
			
			if(jo != null){
				r_msg = jo.isNull("r_msg") ? ""
						: jo.getString("r_msg");
				
				r_flg = jo.isNull("r_flg") ? ""
						: jo.getString("r_flg");
				LKLog.e("返回结果 ===> " + r_msg + " || " + r_flg);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
