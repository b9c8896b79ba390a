/*
 * Fetches the profile of the user behind the session id with a POST carrying no other parameters,
 * and turns "data.user" in the reply into a UserObject. run() calls the inherited Perform();
 * getUserObject() returns null until a reply containing a non-null "user" object has been parsed.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.UserObject;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName com.peldevo.fmd.net.GetUserInfoService.java
 */
public class GetUserInfoService extends InterfaceBase {
	private static final String TAG = "GetUserInfoService";
	

	private String userid;
	
	private UserObject userObject;
	
	public UserObject getUserObject() {
		return userObject;
	}
	
	/**
	 * @param context
	 * @param requestSessionId
	 * @param onServiceListener
	 */
	public GetUserInfoService(Context context, String requestSessionId,OnServiceListener onServiceListener) {
			super(context);
			serviceTag = TAG;
			this.onServiceListener = onServiceListener;
			hostUrl_ = "http://api.example/index.php/rest/cantin/user/get_user_info";
			isPostMethod_ = true;
			this.requestSessionId = requestSessionId;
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
		rawReq_ = "";
	}

	/*
	 * (non-Javadoc)
	 * @see com.peldevo.fmd.net.netInterface.InterfaceBase#ParseResult(java.lang.String, org.json.JSONObject)
	 */
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		try{
			// A missing or null "data" or "user" leaves userObject untouched, so a later failed
			// reply does not clear a profile parsed earlier on the same instance.
			if(jsonObject != null && !jsonObject.isNull("data")){
				JSONObject returnJson = jsonObject.getJSONObject("data");
				if(returnJson != null && !returnJson.isNull("user")){
					JSONObject json = returnJson.getJSONObject("user");
					userObject = UserObject.objectWithJson(json);
					
					// The log call dereferences the new object, so this step relies on
					// UserObject.objectWithJson returning a non-null value.
					LKLog.i("GetUserInfoService==>"+userObject.toString());
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}

	}
}
