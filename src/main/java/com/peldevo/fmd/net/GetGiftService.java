/*
 * Asks the server for the buy-and-get-a-gift activity that applies to the current cart, sending
 * only the session id. ParseResult builds giftDetailsObject from data.activity when it is present.
 * Otherwise the field stays null, which callers read as no activity.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.GiftDetailsObject;
import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取购物车适用的满赠活动，没有活动时 giftDetailsObject 为 null
 */
public class GetGiftService extends InterfaceBase {

	private static final String TAG = "GetGiftService";

	public GiftDetailsObject giftDetailsObject;

	public GetGiftService(Context c, String rsessionId,
			OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.shop-api.example/index.php/rest/activity/get_gift_activity";
		isPostMethod_ = true;
		requestSessionId = rsessionId;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		// No request fields are needed; the session set in the constructor is the only input.
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			if (json != null && !json.isNull("data")) {
				JSONObject data = json.getJSONObject("data");
				if (!data.isNull("activity")) {
					giftDetailsObject = GiftDetailsObject.objectWithJson(data.getJSONObject("activity"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
