/*
 * Logs a user in by posting a user name and password, then turns the reply's "data.user" object
 * into a UserObject that getUserObject() returns. No session id is set on this request. run()
 * calls the inherited Perform(), BuildParams() fills the two parameters and ParseResult() builds
 * the user object when the reply carries one.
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

/**
 * @FileName com.peldevo.fmd.net.LoginService.java
 */
public class LoginService extends InterfaceBase {
	private static final String TAG = "LoginService";
	
	private String user_name;//用户名
	private String password; //密码

	private UserObject userObject;
	
	public UserObject getUserObject() {
		return userObject;
	}
	
	/**
	 * @param context
	 * @param userName
	 * @param password
	 * @param onServiceListener
	 */
	public LoginService(Context context, String userName,String password, OnServiceListener onServiceListener) {
			super(context);
			serviceTag = TAG;
			this.onServiceListener = onServiceListener;
			hostUrl_ = "http://api.example/index.php/rest/cantin/user/login";
			isPostMethod_ = true;
			user_name = userName;
			this.password = password;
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
		try {
			// The user name is URL-encoded as UTF-8, so a space becomes "+" and non-ASCII
			// characters become percent escapes. If encoding throws, the "user_name" key is left
			// out of the map while "password" is still added.
			requestParams_.put("user_name", URLEncoder.encode(user_name, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The password is put into the map as given, with no encoding step.
		requestParams_.put("password", password);

		rawReq_ = "";
	}

	/*
	 * (non-Javadoc)
	 * @see com.peldevo.fmd.net.netInterface.InterfaceBase#ParseResult(java.lang.String, org.json.JSONObject)
	 */
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		try{
			if(jsonObject != null && !jsonObject.isNull("data")){
				JSONObject returnJson = jsonObject.getJSONObject("data");
				if(returnJson != null && !returnJson.isNull("user")){
					JSONObject json = returnJson.getJSONObject("user");
					// userObject keeps its previous value, null on a fresh instance, when "data"
					// or "data.user" is absent, so callers must check for null before using it.
					userObject = UserObject.objectWithJson(json);
					
					LKLog.i("LoginService==>"+userObject.toString());
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}

	}
}
