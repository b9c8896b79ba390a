/*
 * Asks the server to put the goods of an earlier sales order back into the shopping cart for the
 * session's user, with an "empty" flag sent as "1". ParseResult ignores the reply, so callers
 * learn the outcome only through the inherited machinery and the listener.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 再次添加进购物车
 */
public class ToShoppingService extends InterfaceBase {

	private static final String TAG = "ToShoppingService";

	private String sales_order_id;

	/**
	 * No code changes this value, so "empty" is always sent as "1".
	 */
	private String isClear = "1";// 是否清空购物车

	public ToShoppingService(Context c, String rsessionId,
			String sales_order_id, OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.canteen-supply.example/index.php/rest/cantin/order/to_shopping_car";
		isPostMethod_ = true;
		requestSessionId = rsessionId;
		this.sales_order_id = sales_order_id;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		// Appending "" turns a null order id into the text "null".
		requestParams_.put("sales_order_id", sales_order_id + "");

		requestParams_.put("empty", isClear + "");

		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
	}

}
