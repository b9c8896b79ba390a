/*
 * Turns one order JSON object into a Serializable value that can travel in intents, keeping every
 * server field as a string. objectWithJson is where the server fields get filled. The checkbox and
 * paid flags start false, and only client code changes them.
 */
package com.peldevo.fmd.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表中的一个订单 (order/browse 的 sales_order 数组的一项).
 * 所有字段按服务器给的原样保存为字符串, 缺少或为 JSON null 的键为 "".
 * created 是秒级时间戳. isChecked / isPayed 只在客户端使用, 不来自服务器.
 */
public class Order implements Serializable {

	/**
	 * With these "" defaults, getters never return null unless a setter passes null.
	 */
	private String id = "";
	private String sales_order_no = "";
	private String cust_name = "";
	private String status = "";
	private String created = "";
	private String arrive_time = "";
	private String plan_arrive_time = "";
	private String order_total = "";
	private String receive_total = "";
	private String pay_total = "";
	private String discount = "";
	private String goods_count = "";
	private String order_goods_count = "";
	private String gift_goods_count = "";

	private boolean isChecked = false;// 用于合并支付的勾选
	private boolean isPayed = false;// 本地标记已支付

	/**
	 * Returns null for a null json.
	 */
	public static Order objectWithJson(JSONObject json) throws JSONException {
		Order order = null;
		if (json != null) {
			order = new Order();
			order.id = stringOf(json, "id");
			order.sales_order_no = stringOf(json, "sales_order_no");
			order.cust_name = stringOf(json, "cust_name");
			order.status = stringOf(json, "status");
			// created keeps the raw timestamp text; converting it to a date is left to the reader.
			order.created = stringOf(json, "created");
			order.arrive_time = stringOf(json, "arrive_time");
			order.plan_arrive_time = stringOf(json, "plan_arrive_time");
			order.order_total = stringOf(json, "order_total");
			order.receive_total = stringOf(json, "receive_total");
			order.pay_total = stringOf(json, "pay_total");
			order.discount = stringOf(json, "discount");
			order.goods_count = stringOf(json, "goods_count");
			order.order_goods_count = stringOf(json, "order_goods_count");
			order.gift_goods_count = stringOf(json, "gift_goods_count");
		}
		return order;
	}

	private static String stringOf(JSONObject json, String key) throws JSONException {
		// isNull is true both for an absent key and for JSON null, so either gives "". Other
		// values come back as text through getString, e.g. a numeric order_total of 12.5 becomes
		// "12.5".
		return json.isNull(key) ? "" : json.getString(key);
	}

	public String getId() {
		return id;
	}

	public String getSales_order_no() {
		return sales_order_no;
	}

	public String getCust_name() {
		return cust_name;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * status, receive_total and pay_total are the only server fields with setters, so code can
	 * update an order in place without parsing it again.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreated() {
		return created;
	}

	public String getArrive_time() {
		return arrive_time;
	}

	public String getPlan_arrive_time() {
		return plan_arrive_time;
	}

	public String getOrder_total() {
		return order_total;
	}

	public String getReceive_total() {
		return receive_total;
	}

	public void setReceive_total(String receive_total) {
		this.receive_total = receive_total;
	}

	public String getPay_total() {
		return pay_total;
	}

	public void setPay_total(String pay_total) {
		this.pay_total = pay_total;
	}

	public String getDiscount() {
		return discount;
	}

	public String getGoods_count() {
		return goods_count;
	}

	public String getOrder_goods_count() {
		return order_goods_count;
	}

	public String getGift_goods_count() {
		return gift_goods_count;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isPayed() {
		return isPayed;
	}

	public void setPayed(boolean isPayed) {
		this.isPayed = isPayed;
	}
}
