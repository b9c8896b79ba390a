/*
 * Asks for the user's orders awaiting payment, summarised as an order count and a total amount
 * rather than a list. BuildParams sends a fixed "type" of "index" along with the session id set in
 * the constructor, and ParseResult copies "data.order_count" into count and "data.order_money"
 * into the public order_money field. Both stay 0 until a reply is parsed, and a missing or null
 * key also yields 0.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName com.peldevo.fmd.net.GetWaitPayService.java
 * @Description 获取待付款信息
 */
public class GetWaitPayService extends InterfaceBase {
	private static final String TAG = "GetWaitPayService";
	
	private int count = 0;
	/**
	 * Public and written directly by ParseResult; unlike count it has no getter, so callers read
	 * the field.
	 */
	public double order_money = 0;

	public int getCount() {
		return count;
	}
	
	/**
	 * @param context
	 * @param requestSessionId
	 * @param onServiceListener
	 */
	public GetWaitPayService(Context context, String requestSessionId,OnServiceListener onServiceListener) {
			super(context);
			serviceTag = TAG;
			this.onServiceListener = onServiceListener;
			hostUrl_ = "http://api.example/index.php/rest/cantin/order/get_wait_pay_orders";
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
		requestParams_.put("type", "index");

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
				count = returnJson.isNull("order_count")?0:returnJson.getInt("order_count");
				// If order_count parses but order_money throws, count is already updated while
				// order_money keeps its old value.
				order_money = returnJson.isNull("order_money")?0:returnJson.getDouble("order_money");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
