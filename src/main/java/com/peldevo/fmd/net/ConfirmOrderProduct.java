/*
 * Submits an order made from selected cart goods. The constructor stores the delivery time, merge
 * flag, memo, goods with their remarks, chosen promotion rule, gifts and coupon. BuildParams
 * flattens these into form strings, and ParseResult pulls out the error code and the new order's
 * id and number. The getters return "" until a reply sets them.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.Product;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单：由购物车条目生成订单，返回订单ID和订单号
 */
public class ConfirmOrderProduct extends InterfaceBase {

	private static final String TAG = "ConfirmOrderProduct";

	private int distribution_time_id;
	private int default_merge;
	private String buyer_memo;
	/**
	 * goodsIds and remarks are parallel: remarks[i] belongs to goodsIds[i], so remarks must be at
	 * least as long as goodsIds.
	 */
	private String[] goodsIds;
	private String[] remarks;
	private String activity_id;
	private String rule_id;
	private ArrayList<Product> giftList;
	private String coupon_id;

	private String sReturnCode = "";
	private String sOrder = "";// 订单号
	private String id = "";// 订单ID

	public ConfirmOrderProduct(Context c, String rsessionId,
			int distribution_time_id, int default_merge, String buyer_memo,
			String[] goodsIds, String[] remarks, String activity_id,
			String rule_id, ArrayList<Product> giftList, String coupon_id,
			OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.shop-api.example/index.php/rest/cantin/order/submit";
		isPostMethod_ = true;
		requestSessionId = rsessionId;
		this.distribution_time_id = distribution_time_id;
		this.default_merge = default_merge;
		this.buyer_memo = buyer_memo;
		this.goodsIds = goodsIds;
		this.remarks = remarks;
		this.activity_id = activity_id;
		this.rule_id = rule_id;
		this.giftList = giftList;
		this.coupon_id = coupon_id;
	}

	public String getsReturnCode() {
		return sReturnCode;
	}

	public String getsOrder() {
		return sOrder;
	}

	public String getID() {
		return id;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		requestParams_.put("distribution_time_id", distribution_time_id + "");
		requestParams_.put("default_merge", default_merge + "");
		requestParams_.put("buyer_memo", buyer_memo);

		// 商品ID以逗号隔开，备注按同样顺序组成JSON数组
		String goods_ids = "";
		JSONArray remarkArray = new JSONArray();
		for (int i = 0; i < goodsIds.length; i++) {
			if (i > 0) {
				goods_ids = goods_ids + ",";
			}
			goods_ids = goods_ids + goodsIds[i];
			// For example, goodsIds {"3","7"} with remarks {"","no ice"} give goods_ids "3,7" and
			// remarks ["","no ice"]. Empty arrays give "" and "[]".
			remarkArray.put(remarks[i]);
		}
		requestParams_.put("goods_ids", goods_ids);
		requestParams_.put("remarks", remarkArray.toString());

		requestParams_.put("activity_id", activity_id);
		requestParams_.put("rule_id", rule_id);

		// 赠品 goodsId:qty，多个以逗号隔开
		String gifts = "";
		// Without a gift list the gifts parameter is still sent, as "".
		if (giftList != null) {
			for (int i = 0; i < giftList.size(); i++) {
				Product product = giftList.get(i);
				if (i > 0) {
					gifts = gifts + ",";
				}
				gifts = gifts + product.getGoodsId() + ":" + product.getNumber();
			}
		}
		// Logs the flattened goods and gift strings at error level.
		LKLog.e("goods_ids ==> " + goods_ids + " gifts ==> " + gifts);
		requestParams_.put("gifts", gifts);
		requestParams_.put("coupon_id", coupon_id);
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			if (json != null) {
				// err_code is kept as text; a reply without it leaves "".
				sReturnCode = json.isNull("err_code") ? "" : json.getString("err_code");
				if (!json.isNull("data")) {
					JSONObject data = json.getJSONObject("data");
					// Read only when data is present. A JSON error stops parsing and leaves the
					// remaining fields at their previous values.
					id = data.isNull("sales_order_id") ? "" : data.getString("sales_order_id");
					sOrder = data.isNull("sales_order_no") ? "" : data.getString("sales_order_no");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
