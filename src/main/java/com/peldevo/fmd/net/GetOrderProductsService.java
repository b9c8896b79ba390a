/*
 * Fetches one sales order's details by its order number and spreads the response over several
 * results. ParseResult builds an OrderDetailsObject from the whole data object and a list of
 * OrderProduct from data.order_detail. From data.sales_order it reads header fields such as
 * status, receiver details, phone numbers and the money totals. Each header field starts with an
 * empty or zero default and keeps it when the response omits or nulls that key. The setters let
 * callers overwrite these values after parsing.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.OrderDetailsObject;
import com.peldevo.fmd.entities.OrderProduct;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderProductsService extends InterfaceBase {

	private int count = 0;

	private double totalPrices = 0;
	
	private double pay_total = 0;

	private static final String TAG = "GetOrderProductsService";

	private ArrayList<OrderProduct> orderProducts;

	/**
	 * This field is public and is assigned on every response that has data, even when order_detail
	 * is missing.
	 */
	public OrderDetailsObject orderDetailsObject;
	
	public String sales_order_no;
	
	/**
	 * These defaults stay in place when the response has no sales_order, or lacks one of its keys.
	 */
	private long created = 0;
	private String status = "";
	private String modi_time = "";
	private String arrive_time = "";
	private String buyer_memo = "";
	private double receive_total = 0.0;
	private double discount = 0.0;
	private String cust_name = "";
	private String receiver_name = "";
	private String receiver_address = "";
	private String receiver_mobile = "";
	
	private String service_tel = "";
	private String driver_tel = "";
	

	public String getService_tel() {
		return service_tel;
	}


	public void setService_tel(String service_tel) {
		this.service_tel = service_tel;
	}


	public String getDriver_tel() {
		return driver_tel;
	}


	public void setDriver_tel(String driver_tel) {
		this.driver_tel = driver_tel;
	}


	public double getPay_total() {
		return pay_total;
	}

	public String getModi_time() {
		return modi_time;
	}


	public void setModi_time(String modi_time) {
		this.modi_time = modi_time;
	}


	public String getCust_name() {
		return cust_name;
	}


	public void setCust_name(String cust_name) {
		this.cust_name = cust_name;
	}


	public String getReceiver_name() {
		return receiver_name;
	}


	public void setReceiver_name(String receiver_name) {
		this.receiver_name = receiver_name;
	}


	public String getReceiver_address() {
		return receiver_address;
	}


	public void setReceiver_address(String receiver_address) {
		this.receiver_address = receiver_address;
	}


	public String getReceiver_mobile() {
		return receiver_mobile;
	}


	public void setReceiver_mobile(String receiver_mobile) {
		this.receiver_mobile = receiver_mobile;
	}


	public String getArrive_time() {
		return arrive_time;
	}


	public void setArrive_time(String arrive_time) {
		this.arrive_time = arrive_time;
	}


	public String getBuyer_memo() {
		return buyer_memo;
	}


	public void setBuyer_memo(String buyer_memo) {
		this.buyer_memo = buyer_memo;
	}


	public double getReceive_total() {
		return receive_total;
	}


	public void setReceive_total(double receive_total) {
		this.receive_total = receive_total;
	}


	public double getDiscount() {
		return discount;
	}


	public void setDiscount(double discount) {
		this.discount = discount;
	}


	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public long getCreated() {
		return created;
	}


	public void setCreated(long created) {
		this.created = created;
	}


	public GetOrderProductsService(Context context, String sessionId, String sales_order_no,
			InterfaceBase.OnServiceListener onServiceListener) {
		super(context);

		serviceTag = TAG;
		this.onServiceListener = onServiceListener;

		hostUrl_ = "http://www.shop-api.example/index.php/rest/cantin/order/get_sales_order";
		isPostMethod_ = true;
		requestSessionId = sessionId;
		this.sales_order_no = sales_order_no;
	}

	public double getTotalPrices() {
		return totalPrices;
	}

	public int getCount() {
		return count;
	}

	public ArrayList<OrderProduct> getOrderProducts() {
		return orderProducts;
	}

	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		// sales_order_no is a String, so a null number is sent as the text "null".
		requestParams_.put("sales_order_no", ""+sales_order_no);
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {

		try {
			if (jsonObject != null && !jsonObject.isNull("data")) {
				JSONObject returnJson = jsonObject.getJSONObject("data");
				// This is built before order_detail is checked, so callers get the detail object
				// even for an order with no line items.
				orderDetailsObject = OrderDetailsObject.objectWithJson(returnJson);
				if (returnJson != null && !returnJson.isNull("order_detail")) {
					JSONArray jsonArray = returnJson.getJSONArray("order_detail");
					// A new list is made each time, so a repeated call replaces the earlier
					// products instead of adding to them.
					orderProducts = new ArrayList<OrderProduct>();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						OrderProduct orderProduct = OrderProduct.objectWithJson(object);
						LKLog.i(TAG + "==>" + orderProduct.toString());
						orderProducts.add(orderProduct);
					}
					
					// The header block is read only inside the order_detail branch. A response
					// with sales_order but no order_detail leaves every header field at its
					// previous value.
					if (returnJson != null && !returnJson.isNull("sales_order")) {
						JSONObject jsOBJ = returnJson.getJSONObject("sales_order");

						// Every field below follows the same pattern: an absent or JSON-null key
						// keeps the default. For example, no status key gives "" and no created
						// key gives 0. A present value of the wrong type throws, which skips the
						// remaining assignments.
						created = !jsOBJ.isNull("created")  ? jsOBJ.getLong("created") : 0;
						status = !jsOBJ.isNull("status") ? jsOBJ.getString("status") : "";
						arrive_time = !jsOBJ.isNull("arrive_time") ? jsOBJ.getString("arrive_time") : "";
						buyer_memo = !jsOBJ.isNull("buyer_memo") ? jsOBJ.getString("buyer_memo") : "";
						cust_name = !jsOBJ.isNull("cust_name") ? jsOBJ.getString("cust_name") : "";
						receiver_name = !jsOBJ.isNull("receiver_name") ? jsOBJ.getString("receiver_name") : "";
						receiver_mobile = !jsOBJ.isNull("receiver_mobile") ? jsOBJ.getString("receiver_mobile") : "";
						receiver_address = !jsOBJ.isNull("receiver_address") ? jsOBJ.getString("receiver_address") : "";
						modi_time = !jsOBJ.isNull("modi_time") ? jsOBJ.getString("modi_time") : "";
						
						service_tel = !jsOBJ.isNull("service_tel") ? jsOBJ.getString("service_tel") : "";
						driver_tel  = !jsOBJ.isNull("driver_tel") ? jsOBJ.getString("driver_tel") : "";
						
						receive_total  = !jsOBJ.isNull("receive_total") ? jsOBJ.getDouble("receive_total") : 0;
						discount = !jsOBJ.isNull("discount") ? jsOBJ.getDouble("discount") : 0;
						
						// count comes from goods_count in the header, not from the size of
						// orderProducts.
						count = !jsOBJ.isNull("goods_count") ? jsOBJ.getInt("goods_count") : 0;

						// totalPrices, receive_total, discount and pay_total are separate figures
						// from the server. None of them is computed from the others here.
						totalPrices = !jsOBJ.isNull("order_total") ? jsOBJ.getDouble("order_total") : 0;
						
						pay_total = !jsOBJ.isNull("pay_total") ? jsOBJ.getDouble("pay_total") : 0;
						
					}
				}
			}
		} catch (JSONException e) {
			// Any JSONException stops parsing at that point. Fields assigned before it keep their
			// new values, and fields after it keep their old ones.
			e.printStackTrace();
		}

	}
}
