/*
 * Lists one page of the session's sales orders, filtered by status, twenty per page, by POST.
 * BuildParams sends status, page_no and page_size. ParseResult turns data.sales_order into Order
 * objects and reads count and order_total from data itself. Results are read through getOrders,
 * getCount and getTotalPrices once parsing is done. orders stays null until a response with
 * sales_order arrives.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.Order;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderService extends InterfaceBase {
	
	private int count = 0;
	
	private double totalPrices = 0;

	private static final String TAG = "GetOrderService";

	private ArrayList<Order> orders;

	private int page_no,page_size;
	
	private String status;
	
	public GetOrderService(Context context, String sessionId, String status, int page_no,
			InterfaceBase.OnServiceListener onServiceListener) {
		super(context);

		serviceTag = TAG;
		this.onServiceListener = onServiceListener;

		hostUrl_ = "http://www.shop-api.example/index.php/rest/cantin/order/browse";
		isPostMethod_ = true;
		requestSessionId = sessionId;
		this.status = status;
		this.page_no = page_no;
		// Page size is fixed at 20 for every request, so only status and page_no come from the
		// caller.
		this.page_size = 20;

	}
	
    public double getTotalPrices() {
		return totalPrices;
	}

	public int getCount() {
		return count;
	}

	public ArrayList<Order> getOrders() {
		return orders;
	}
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		LKLog.i("status is "+status+" page_no is "+page_no+" page_size is "+page_size);
		requestParams_ = new HashMap<String, String>();
		// A null status is sent as the text "null" because of the string concatenation.
		requestParams_.put("status", ""+this.status);
		requestParams_.put("page_no", ""+this.page_no);
		requestParams_.put("page_size", ""+this.page_size);
		rawReq_  = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		
		try {
			if(jsonObject != null && !jsonObject.isNull("data")){
				JSONObject returnJson = jsonObject.getJSONObject("data");
				
				if(returnJson != null && !returnJson.isNull("sales_order")){
					JSONArray jsonArray = returnJson.getJSONArray("sales_order");
					// The list is replaced on each response, so one page's orders never mix with
					// the previous page's.
					orders = new ArrayList<Order>();
					
					for(int i=0;i<jsonArray.length();i++){
						JSONObject object = (JSONObject) jsonArray.get(i);
						Order order = Order.objectWithJson(object);
						LKLog.i(TAG+"==>"+order);
						orders.add(order);
					}
					
					if(returnJson != null && !returnJson.isNull("sales_order")) {
						// 总数与总价在 data 中, sales_order 是订单数组
						count = !returnJson.isNull("count") ? returnJson.getInt("count") : 0;

						// order_total is read from data, next to count, not from any single order.
						// An absent or null value gives 0.
						totalPrices  = !returnJson.isNull("order_total") ? returnJson.getDouble("order_total") : 0;

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
