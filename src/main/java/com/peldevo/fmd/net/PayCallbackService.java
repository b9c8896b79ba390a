/*
 * Reports a payment for an order to the server, sending the order id, type and payment values, and
 * reads back price, order number and notify URL from the reply's "data" object. The constructor
 * stores the inputs, run() calls the inherited Perform(), BuildParams() sends them as strings and
 * ParseResult() fills the three result fields. Each result keeps its previous value, an empty
 * string on a fresh instance, when its key is absent or null, and the setters let a caller
 * overwrite them after parsing.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName com.peldevo.fmd.net.PayCallbackService.java
 * @Description 支付回调
 */
public class PayCallbackService extends InterfaceBase {
	private static final String TAG = "PayCallbackService";
	
	/**
	 * id, payment and type are request inputs set by the constructor; price, order_no and
	 * notify_url below hold reply values.
	 */
	private String id = "";
	private String payment = "";
	private String type = "";
	
	private String price = "";
	private String order_no = "";
	private String notify_url = "";

	
	
	/**
	 * @param context
	 * @param requestSessionId
	 * @param id 订单id
	 * @param type
	 * @param payment
	 * @param onServiceListener
	 */
	public PayCallbackService(Context context, String requestSessionId,
			String id, String type, String payment, OnServiceListener onServiceListener) {
		super(context);
			serviceTag = TAG;
			this.onServiceListener = onServiceListener;
			hostUrl_ = "http://api.example/index.php/rest/cantin/order/pay_callback";
			isPostMethod_ = true;
			this.requestSessionId = requestSessionId;
			this.id = id;
			this.type = type;
			this.payment = payment;
			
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
		requestParams_.put("id", "" + id);
		requestParams_.put("type", "" + type);
		requestParams_.put("payment", "" + payment);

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
				
				// Each key is checked on its own, so a reply carrying only some of the three keys
				// still fills the ones it has.
				if(returnJson != null && !returnJson.isNull("price")){
					price = returnJson.getString("price");
				}
				if(returnJson != null && !returnJson.isNull("order_no")){
					order_no =  returnJson.getString("order_no");
				}
				if(returnJson != null && !returnJson.isNull("notify_url")){
					notify_url =  returnJson.getString("notify_url");
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * Returns the empty string until a reply with a non-null "price" has been parsed or setPrice
	 * has been called.
	 */
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getOrder_no() {
		return order_no;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
	public String getNotify_url() {
		return notify_url;
	}
	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}
}
