/*
 * Asks the server for the number of items in the shopping cart, using a POST that carries the
 * session id set on the base class and an empty parameter map. run() calls the inherited
 * Perform(), and ParseResult() stores "data.count" into count, which getCount() returns; it stays
 * 0 until a reply is parsed, and also when "count" is absent or null.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName com.peldevo.fmd.net.GetShoppingCountService.java
 * @Description 获取购物车产品数量
 */
public class GetShoppingCountService extends InterfaceBase {
	private static final String TAG = "GetShoppingCountService";
	
	private int count = 0;

	public int getCount() {
		return count;
	}
	
	/**
	 * @param context
	 * @param requestSessionId
	 * @param onServiceListener
	 */
	public GetShoppingCountService(Context context, String requestSessionId,OnServiceListener onServiceListener) {
			super(context);
			serviceTag = TAG;
			this.onServiceListener = onServiceListener;
			hostUrl_ = "http://api.example/index.php/rest/cantin/shopping_car/count";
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
			if(jsonObject != null && !jsonObject.isNull("data")){
				JSONObject returnJson = jsonObject.getJSONObject("data");
				// getJSONObject either returns an object or throws, so returnJson is non-null
				// here; a "data" value that is not an object ends in the catch with count
				// unchanged.
				count = returnJson.isNull("count")?0:returnJson.getInt("count");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
