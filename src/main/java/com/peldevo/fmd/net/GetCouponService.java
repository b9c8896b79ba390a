/*
 * Requests one page of the user's coupons filtered by status, and keeps the parsed coupons plus
 * the three per-status totals. A caller builds it with a session id, status and page number, then
 * runs it. run hands off to the inherited Perform. BuildParams supplies the POST fields, and
 * ParseResult fills couponArrayList and the counts from the reply's data object. Results are read
 * from the same instance afterwards.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.Coupon;
import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取优惠券列表：status "0" 未使用，"1" 已使用，"-1" 已过期
 */
public class GetCouponService extends InterfaceBase {

	private static final String TAG = "GetCouponService";

	private String status;
	private int page_no;
	/**
	 * Fixed page size sent with every request; page_no selects which block of 20 coupons is
	 * returned.
	 */
	private int page_size = 20;

	/**
	 * ParseResult only appends here and nothing in this class clears it, so the list holds every
	 * coupon this instance has parsed.
	 */
	private ArrayList<Coupon> couponArrayList = new ArrayList<Coupon>();

	public int count0 = 0;// 未使用数量
	public int count1 = 0;// 已使用数量
	public int count_1 = 0;// 已过期数量

	public GetCouponService(Context c, String rsessionId, String status,
			int page_no, OnServiceListener listener) {
		// Convenience constructor that uses the default coupon-list endpoint.
		this(c, rsessionId, status, page_no,
				"http://www.shop-api.example/index.php/rest/cantin/coupon/get_coupon_list",
				listener);
	}

	public GetCouponService(Context c, String rsessionId, String status,
			int page_no, String url, OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = url;
		isPostMethod_ = true;
		requestSessionId = rsessionId;
		this.status = status;
		this.page_no = page_no;
	}

	public ArrayList<Coupon> getCouponArrayList() {
		return couponArrayList;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		requestParams_.put("status", status);
		// Numbers go out as strings, so page 3 is sent as "3".
		requestParams_.put("page_no", page_no + "");
		requestParams_.put("page_size", page_size + "");
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			if (json != null && !json.isNull("data")) {
				JSONObject data = json.getJSONObject("data");
				if (!data.isNull("coupon")) {
					JSONArray array = data.getJSONArray("coupon");
					for (int i = 0; i < array.length(); i++) {
						couponArrayList.add(Coupon.objectWithJson(array.getJSONObject(i)));
					}
				}
				// A missing or null count reads as 0. A JSONException anywhere above is printed
				// and leaves the remaining fields at their previous values.
				count0 = data.isNull("count0") ? 0 : data.getInt("count0");
				count1 = data.isNull("count1") ? 0 : data.getInt("count1");
				count_1 = data.isNull("count_1") ? 0 : data.getInt("count_1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
