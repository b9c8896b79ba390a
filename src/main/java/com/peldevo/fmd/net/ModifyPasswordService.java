/*
 * Sends a password change for a user id, carrying the old and new password plus the session id,
 * and keeps no result from the reply. ParseResult only checks that "data" can be read as an
 * object, so this class exposes nothing from the reply and has no getters. run() calls the
 * inherited Perform() after the constructor has stored all inputs.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName com.peldevo.fmd.net.ModifyPasswordService.java
 * @Description 修改密码
 */
public class ModifyPasswordService extends InterfaceBase {
	private static final String TAG = "ModifyPasswordService";
	
	/**
	 * The empty-string defaults are always overwritten by the constructor, and the "" + in
	 * BuildParams turns a null argument into the text "null".
	 */
	private String m_userID = "";
	private String m_oldPassword = "";
	private String m_newPassword = "";

	
	/**
	 * @param context
	 * @param requestSessionId
	 * @param userID
	 * @param oldPassword
	 * @param newPassword
	 * @param onServiceListener
	 */
	public ModifyPasswordService(Context context, String requestSessionId,String userID,String oldPassword,String newPassword, OnServiceListener onServiceListener) {
			super(context);
			serviceTag = TAG;
			this.onServiceListener = onServiceListener;
			hostUrl_ = "http://api.example/index.php/rest/cantin/user/change_password";
			isPostMethod_ = true;
			this.requestSessionId = requestSessionId;
			this.m_userID = userID;
			this.m_oldPassword = oldPassword;
			this.m_newPassword = newPassword;
	}
	
	public void run() {
		Perform();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.peldevo.fmd.net.netInterface.InterfaceBase#BuildParams()
	 */
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		// Values go into the map unencoded, unlike the text fields in ModifyUserMsgService.
		requestParams_.put("user_id", "" + m_userID);
		requestParams_.put("old_password", "" + m_oldPassword);
		requestParams_.put("new_password", "" + m_newPassword);
	
		rawReq_ = "";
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
