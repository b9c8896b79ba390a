/*
 * Asks the server for the online payment figure of one sales order and payment method, and returns
 * it as text. The constructor stores the order id and payment, and BuildParams sends them as POST
 * fields. ParseResult copies data.count into count as a String. getCount returns null until a
 * response carries data.count, and it keeps the old value when a later response lacks it.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPayCountService extends InterfaceBase {

	private String count;

	private static final String TAG = "GetPayCountService";

	private String sales_order_id = "",payment = "";

	public GetPayCountService(Context context, String sessionId, String sales_order_id, String payment,
			OnServiceListener onServiceListener) {
		super(context);

		serviceTag = TAG;
		this.onServiceListener = onServiceListener;

		hostUrl_ = "http://www.shop-api.example/index.php/rest/cantin/pay/online_pay_count";
		isPostMethod_ = true;
		requestSessionId = sessionId;
		this.sales_order_id = sales_order_id;
		this.payment = payment;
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

		requestParams_.put("sales_order_id", "" + this.sales_order_id);
		requestParams_.put("payment", "" + this.payment);

		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {

		try {
			if (jsonObject != null && !jsonObject.isNull("data")) {
				JSONObject returnJson = jsonObject.getJSONObject("data");

				if (returnJson != null && !returnJson.isNull("count")) {
					// getString turns a numeric count into text; for example, 12 becomes "12".
					// Callers must parse it themselves if they need a number.
					count = returnJson.getString("count");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
