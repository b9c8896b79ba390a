/*
 * One class serves both steps of cancelling, chosen by constructor. The short one asks; the
 * boolean one asks or cancels; the one with gifts always cancels and sends the activity, rule and
 * returned gifts. BuildParams always sends id and act, and ParseResult fills text and
 * giftDetailsObject from the reply.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.GiftDetailsObject;
import com.peldevo.fmd.entities.Product;
import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消订单。先询问（act=ask）取得提示文字和订单所得的满赠规则，用户确认后再取消（act=cancel）；
 * 订单含赠品时，取消时带上选择退回的赠品。
 */
public class CancelOrderService extends InterfaceBase {

	private static final String TAG = "CancelOrderService";

	private String id;// 订单ID
	/**
	 * Defaults to asking; only the later constructors switch it to cancel.
	 */
	private String act = "ask";
	private String activity_id;
	private String rule_id;
	private ArrayList<Product> gifts;

	public String text = "";// 提示文字

	public GiftDetailsObject giftDetailsObject;

	public CancelOrderService(Context c, String rsessionId, String id,
			OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.shop-api.example/index.php/rest/cantin/order/cancel";
		isPostMethod_ = true;
		requestSessionId = rsessionId;
		this.id = id;
	}

	public CancelOrderService(Context c, String rsessionId, String id,
			boolean confirm, OnServiceListener listener) {
		this(c, rsessionId, id, listener);
		// false keeps the ask step, so this constructor can issue either request.
		if (confirm) {
			act = "cancel";
		}
	}

	public CancelOrderService(Context c, String rsessionId, String id,
			String activity_id, String rule_id, ArrayList<Product> gifts,
			OnServiceListener listener) {
		this(c, rsessionId, id, listener);
		act = "cancel";
		this.activity_id = activity_id;
		this.rule_id = rule_id;
		this.gifts = gifts;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		requestParams_.put("id", id + "");
		requestParams_.put("act", act);
		// The activity and rule ids are sent only alongside a gift list; an empty list still sends
		// them, with gifts as "".
		if (gifts != null) {
			// 退回的赠品 goodsId:qty，多个以逗号隔开
			String giftStr = "";
			for (int i = 0; i < gifts.size(); i++) {
				Product product = gifts.get(i);
				if (i > 0) {
					giftStr = giftStr + ",";
				}
				// For example, goods 5 with qty 1 and goods 8 with qty 2 give "5:1,8:2".
				giftStr = giftStr + product.getGoodsId() + ":" + product.getNumber();
			}
			requestParams_.put("activity_id", activity_id + "");
			requestParams_.put("rule_id", rule_id + "");
			requestParams_.put("gifts", giftStr);
		}
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			if (json != null && !json.isNull("data")) {
				JSONObject data = json.getJSONObject("data");
				// text falls back to "" and giftDetailsObject stays null when the reply omits
				// them; a JSON error keeps whatever was parsed before it.
				text = data.isNull("text") ? "" : data.getString("text");
				if (!data.isNull("activity")) {
					giftDetailsObject = GiftDetailsObject.objectWithJson(data.getJSONObject("activity"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
