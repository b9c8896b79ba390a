/*
 * Posts goods_id and qty as decimal strings, together with the caller's session id. It runs as a
 * Runnable whose run hands over to the base Perform. ParseResult reads nothing, so the caller
 * learns only success or failure through the listener.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 加入购物车：把 qty 件商品加到该商品的购物车条目上（没有则新建）
 */
public class AddProductService extends InterfaceBase {

	private static final String TAG = "AddProductService";

	private int goods_id;

	private int qty;

	public AddProductService(Context c, String rsessionId, int goods_id,
			int qty, OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.canteen-supply.example/index.php/rest/cantin/shopping_car/add_goods";
		isPostMethod_ = true;
		requestSessionId = rsessionId;
		this.goods_id = goods_id;
		this.qty = qty;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		requestParams_.put("goods_id", goods_id + "");
		requestParams_.put("qty", qty + "");
		// Empty raw body: the request carries only the form parameters.
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
	}

}
