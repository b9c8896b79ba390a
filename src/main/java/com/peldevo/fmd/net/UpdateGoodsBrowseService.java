/*
 * Sends one goods id with the session id to the browse-count endpoint and reads nothing back.
 * Because ParseResult is empty, totalPrices and count are never assigned and their getters always
 * return 0.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 增加商品浏览量
 */
public class UpdateGoodsBrowseService extends InterfaceBase {

	private static final String TAG = "UpdateGoodsBrowseService";

	private String id = "";

	private double totalPrices = 0;
	private int count = 0;

	public int getCount() {
		return count;
	}

	public double getTotalPrices() {
		return totalPrices;
	}

	public UpdateGoodsBrowseService(Context c, String rsessionId, String id,
			OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.canteen-supply.example/index.php/rest/goods/update_goods_browse";
		isPostMethod_ = true;
		requestSessionId = rsessionId;
		this.id = id;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		// The id goes in as given, so a null id becomes a null map value rather than text.
		requestParams_.put("id", id);

		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
	}

}
