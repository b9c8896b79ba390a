/*
 * Asks the server for the latest published app version for this platform and app id, and stores
 * the reply's "data.app" object as a VersionObject. Unlike the session-based services, no
 * requestSessionId is set, and the two request values come from field initialisers instead of
 * constructor arguments. run() calls the inherited Perform(); getVersionObject() is null until a
 * reply with a non-null "app" is parsed.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.VersionObject;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVersionService extends InterfaceBase {
	private static final String TAG = "GetVersionService";
	
	/**
	 * Sent as "platform" and "app_id"; both are fixed in this class, so every instance queries the
	 * same application.
	 */
	private String platform = "android";
	private String app_id = "com.peldevo.fmd";
	
	private VersionObject versionObject;
	
	public VersionObject getVersionObject() {
		return versionObject;
	}

	/**
	 * @param context
	 * @param onServiceListener
	 */
	public GetVersionService(Context context, OnServiceListener onServiceListener) {
			super(context);
			serviceTag = TAG;
			this.onServiceListener = onServiceListener;
			hostUrl_ = "http://api.example/index.php/rest/app/get_last_version";
			isPostMethod_ = true;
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
		requestParams_.put("platform", "" + platform);
		requestParams_.put("app_id", "" + app_id);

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
				if(returnJson != null && !returnJson.isNull("app")){
					JSONObject json = returnJson.getJSONObject("app");
					versionObject = VersionObject.objectWithJson(json);
					
					// The log call dereferences the new object, so this relies on
					// VersionObject.objectWithJson returning a non-null value.
					LKLog.i("GetVersionService==>" + versionObject.toString());
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
