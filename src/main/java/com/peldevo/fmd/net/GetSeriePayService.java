/*
 * Submits a batch payment request for the given order id by POST and keeps the server's reply.
 * BuildParams sends order_id alone. ParseResult reads data.result and copies its order_id,
 * order_total and order_no strings into the public fields responseID, order_total and order_no.
 * Each of these starts as "" and keeps its value when the reply lacks the key.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSeriePayService extends InterfaceBase {

	private String count;

	private static final String TAG = "GetSeriePayService";

	private String sales_order_id = "", payment = "";

	private String order_id = "";
	
	public String order_total = "";
	public String responseID = "";
	public String order_no = "";

	public GetSeriePayService(Context context, String sessionId, String order_id, OnServiceListener onServiceListener) {
		super(context);

		serviceTag = TAG;
		this.onServiceListener = onServiceListener;

		hostUrl_ = "http://www.shop-api.example/index.php/rest/cantin/order/order_batch_pay";
		isPostMethod_ = true;
		requestSessionId = sessionId;
		this.order_id = order_id;
	}

	public String getCount() {
		return count;
	}

	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		LKLog.i("order_id is " + order_id);
		// order_id is sent as given, and a null id becomes the text "null".
		requestParams_.put("order_id", "" + this.order_id);

		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {

		try {
			if (jsonObject != null && !jsonObject.isNull("data")) {
				JSONObject returnJson = jsonObject.getJSONObject("data");
				// getJSONObject throws when result is missing or is not an object. The
				// JSONException is caught below, and all three output fields keep their previous
				// values.
				JSONObject dataJsonObject = returnJson.getJSONObject("result");
				
				if (dataJsonObject != null && !dataJsonObject.isNull("order_id")) {
					// responseID holds the order id the server returns, kept apart from the
					// order_id that was sent.
					responseID = dataJsonObject.getString("order_id");
				}

				if (dataJsonObject != null && !dataJsonObject.isNull("order_total")) {
					// The total is read as a String, so a numeric total such as 25.5 arrives as
					// "25.5".
					order_total = dataJsonObject.getString("order_total");
				}

				if (dataJsonObject != null && !dataJsonObject.isNull("order_no")) {
					order_no = dataJsonObject.getString("order_no");
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
