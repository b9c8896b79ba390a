/*
 * Requests the cart count for a session by POST and keeps the number the server returns. Both
 * constructors set the same URL, POST flag and session id. ParseResult reads data.count into the
 * count field, which getCount exposes. Until a response with data arrives, count stays 0.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageService  extends InterfaceBase {

	private int count = 0;
	
	private static final String TAG = "GetShoppingCountService";
	
	public GetMessageService(Context context, String sessionId, int current_page, OnServiceListener onServiceListener) {
		super(context);

		serviceTag = TAG;
		this.onServiceListener = onServiceListener;

		hostUrl_ = "http://www.shop-api.example/index.php/rest/cantin/shopping_car/count";
		isPostMethod_ = true;
		requestSessionId = sessionId;
	}
	
	public GetMessageService(Context context, String sessionId, OnServiceListener onServiceListener) {
		super(context);

		serviceTag = TAG;
		this.onServiceListener = onServiceListener;

		hostUrl_ = "http://www.shop-api.example/index.php/rest/cantin/shopping_car/count";
		isPostMethod_ = true;
		requestSessionId = sessionId;
	}
	
    public int getCount() {
		return count;
	}

	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		// The map is empty, so the request carries no form fields of its own.
		requestParams_ = new HashMap<String, String>();

		rawReq_  = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		
		try {
			if(jsonObject != null && !jsonObject.isNull("data")){
				JSONObject returnJson = jsonObject.getJSONObject("data");
				// A null or absent count yields 0. A value that cannot be read as an int throws
				// JSONException, which is caught below and leaves count unchanged.
				count = !returnJson.isNull("count") ? returnJson.getInt("count") : 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
