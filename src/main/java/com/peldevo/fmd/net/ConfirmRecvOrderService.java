/*
 * Tells the server that the order with the given id has been received, by posting that id with the
 * session. The reply is not parsed, so callers act only on the listener's success or error.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 确认收货
 */
public class ConfirmRecvOrderService extends InterfaceBase {

	private static final String TAG = "ConfirmRecvOrderService";

	private String id;// 订单ID

	public ConfirmRecvOrderService(Context c, String rsessionId, String id,
			OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.shop-api.example/index.php/rest/cantin/order/confirm_recv";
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
		// Appending "" turns the stored id into its text form for the form map.
		requestParams_.put("id", id + "");
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
	}

}
