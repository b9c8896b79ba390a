/*
 * Posts the int id of one cart entry and reads back the cart's new total price and item count,
 * which the getters expose after parsing.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除购物车中的一条商品，返回删除后的购物车合计
 */
public class DeleteShoppingCartProduct extends InterfaceBase {

	private static final String TAG = "DeleteShoppingCartProduct";

	private int id;// 购物车条目ID

	/**
	 * Both stay 0 if the reply has no data or omits the key.
	 */
	private double totalPrices = 0;
	private int totalCount = 0;

	public DeleteShoppingCartProduct(Context c, String rsessionId, int id,
			OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.canteen-supply.example/index.php/rest/cantin/shopping_car/delete_goods";
		isPostMethod_ = true;
		requestSessionId = rsessionId;
		this.id = id;
	}

	public double getTotalPrices() {
		return totalPrices;
	}

	public int getTotalCount() {
		return totalCount;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		// The int id is sent as its decimal text.
		requestParams_.put("id", id + "");
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			if (json != null && !json.isNull("data")) {
				JSONObject data = json.getJSONObject("data");
				// For example, data {"total":25.5,"count":3} gives 25.5 and 3. If total parses but
				// count fails, count keeps 0.
				totalPrices = data.isNull("total") ? 0 : data.getDouble("total");
				totalCount = data.isNull("count") ? 0 : data.getInt("count");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
