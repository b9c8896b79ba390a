/*
 * Sends new cart quantities for a list of products and reads back the cart total and item count.
 * BuildParams joins the list into a single "update" string. ParseResult stores data.total and
 * data.count, which getTotalPrices and getCount then return.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.Product;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改购物车中的数量
 */
public class UpdateProductsService extends InterfaceBase {

	private static final String TAG = "UpdateProductsService";

	/**
	 * Both stay 0 until a reply with data arrives, and they are reset to 0 when data lacks the key
	 * or holds null.
	 */
	private double totalPrices = 0;
	private int count = 0;
	private ArrayList<Product> list;

	public UpdateProductsService(Context c, String rsessionId,
			ArrayList<Product> list, OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.canteen-supply.example/index.php/rest/cantin/shopping_car/update_goods";
		isPostMethod_ = true;
		requestSessionId = rsessionId;
		this.list = list;
	}

	public double getTotalPrices() {
		return totalPrices;
	}

	public int getCount() {
		return count;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		// id1 : n1, id2 : n2，要修改数量的商品ID与对应数量，多个以逗号隔开

		String update = "";
		// Each product adds "goodsId:number", and every product except the last also adds a comma.
		// Ids 7 and 9 with counts 2 and 3 give "7:2,9:3"; an empty list gives "".
		for (int i = 0; i < list.size(); i++) {
			Product product = list.get(i);
			if (i == list.size() - 1) {
				update = update + product.getGoodsId() + ":"
						+ product.getNumber();
			} else {
				update = update + product.getGoodsId() + ":"
						+ product.getNumber() + ",";

			}
		}
		LKLog.e(update);
		requestParams_.put("update", update);
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			if (json != null) {
				if (!json.isNull("data")) {
					JSONObject data = json.getJSONObject("data");
					totalPrices = data.isNull("total") ? 0 : data
							.getDouble("total");

					// org.json's getInt truncates a fractional number, so 2.5 is stored as 2.
					count = data.isNull("count") ? 0 : data.getInt("count");
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
