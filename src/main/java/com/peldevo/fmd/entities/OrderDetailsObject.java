/*
 * Holds one order parsed from a response that pairs an order_detail array with a sales_order
 * object. objectWithJson turns each array element into an OrderProduct, reads the order's header
 * fields from sales_order with empty-string or zero defaults, and then sets everything on a new
 * instance. Both outer keys are required, because getJSONArray and getJSONObject throw
 * JSONException when either is missing; the keys inside sales_order are optional. The accessors
 * just store and return fields, and the product list is held by reference.
 */
package com.peldevo.fmd.entities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailsObject implements Serializable{

	/**
	 * count is filled from the goods_count key, not from the size of orderProducts, so the two can
	 * differ.
	 */
	private int count = 0;
	/**
	 * totalPrices and order_total are both read from the sales_order key order_total, so after
	 * parsing they hold the same value unless one is later set on its own.
	 */
	private double totalPrices = 0.0;
	private double pay_total=0.0;
	/**
	 * This is null on an instance made with new until setOrderProducts is called; objectWithJson
	 * always sets a list, which is empty if order_detail has no elements.
	 */
	private ArrayList<OrderProduct> orderProducts;
	
	/**
	 * created is read with getLong, while modi_time and arrive_time keep whatever string the JSON
	 * sent.
	 */
	private long created = 0;
	private String id = "";
	private String status = "";
	
	private String modi_time = "";
	private String arrive_time = "";
	private String buyer_memo= "";
	private double receive_total = 0.0;
	private  double order_total = 0.0;
	private double discount=0.0;
	private String cust_name= "";
	private String receiver_name= "";
	private String receiver_address= "";
	private String receiver_mobile = "";
	private String service_tel = "";
	private String driver_tel= "";

	
	public double getOrder_total() {
		return order_total;
	}

	public void setOrder_total(double order_total) {
		this.order_total = order_total;
	}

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
	public double getPay_total() {
		return pay_total;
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
	/**
	 * Unlike the other fields, this one is public and has no initialiser, so it is null on a new
	 * instance; objectWithJson sets it to an empty string when the key is absent.
	 */
	public String sales_order_no;
	public String getSales_order_no() {
		return sales_order_no;
	}
	public void setSales_order_no(String sales_order_no) {
		this.sales_order_no = sales_order_no;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setOrderProducts(ArrayList<OrderProduct> orderProducts) {
		this.orderProducts = orderProducts;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setTotalPrices(double totalPrices) {
		this.totalPrices = totalPrices;
	}
	public void setPay_total(double pay_total) {
		this.pay_total = pay_total;
	}
	
	/**
	 * Returns null for a null argument; otherwise it throws JSONException if order_detail is not
	 * an array or sales_order is not an object, including when either is absent.
	 */
	public static OrderDetailsObject objectWithJson(JSONObject json) throws JSONException {
		OrderDetailsObject obj = null;
		
		if(json != null){
			
			JSONArray jsonArray = json.getJSONArray("order_detail");
			ArrayList<OrderProduct> orderProducts = new ArrayList<OrderProduct>();
			
			for (int i = 0; i < jsonArray.length(); i++){
				// Each element is cast straight to JSONObject, so a non-object entry in the array
				// throws ClassCastException rather than JSONException.
				JSONObject object=(JSONObject) jsonArray.get(i);
				// A non-null object always yields a non-null OrderProduct, so the list gets one
				// entry per array element, in array order.
				OrderProduct orderProduct = OrderProduct.objectWithJson(object);
				orderProducts.add(orderProduct);
			}
			
			 JSONObject jsOBJ = json.getJSONObject("sales_order");
			 
			 // These defaults apply when a key is absent or JSON null: 0 for created and the
			 // numbers, and empty strings for text.
			 long created = 0;
			 String id = "";
			 String status = "";
			 String sales_order_no = "";
			 String arrive_time= "";
			 String buyer_memo= "";
			 String cust_name= "";
			 String receiver_name="";
			 String receiver_mobile="";
			 String receiver_address = "";
			 String modi_time = "";
			 String service_tel = "";
			 String driver_tel = "";
			 
			 double receive_total = 0.0;
			 double order_total=0.0;
			 double discount=0.0;
			 int count=0;
			 double totalPrices=0;
			 double pay_total=0.0;
			 
			 if (!jsOBJ.isNull("created"))  { created = jsOBJ.getLong("created"); } 
			 if (!jsOBJ.isNull("id"))  { id = jsOBJ.getString("id"); }
			 if (!jsOBJ.isNull("status"))  { status = jsOBJ.getString("status"); }
			 if (!jsOBJ.isNull("sales_order_no"))  { sales_order_no = jsOBJ.getString("sales_order_no"); }
			 if (!jsOBJ.isNull("arrive_time"))  { arrive_time = jsOBJ.getString("arrive_time"); }
			 if (!jsOBJ.isNull("buyer_memo"))  { buyer_memo = jsOBJ.getString("buyer_memo"); }
			 if (!jsOBJ.isNull("cust_name"))  { cust_name = jsOBJ.getString("cust_name"); }
			 if (!jsOBJ.isNull("receiver_name"))  { receiver_name = jsOBJ.getString("receiver_name"); }
			 if (!jsOBJ.isNull("receiver_mobile"))  { receiver_mobile = jsOBJ.getString("receiver_mobile"); }
			 if (!jsOBJ.isNull("receiver_address"))  { receiver_address = jsOBJ.getString("receiver_address"); }
			 if (!jsOBJ.isNull("modi_time"))  { modi_time = jsOBJ.getString("modi_time"); }
			 if (!jsOBJ.isNull("service_tel"))  { service_tel = jsOBJ.getString("service_tel"); }
			 if (!jsOBJ.isNull("driver_tel"))  { driver_tel = jsOBJ.getString("driver_tel"); }
			 
			 // Totals and discount are read with getDouble, so non-numeric text under any of these
			 // keys throws JSONException.
			 if (!jsOBJ.isNull("receive_total"))  { receive_total = jsOBJ.getDouble("receive_total"); }
			 if (!jsOBJ.isNull("order_total"))  { order_total = jsOBJ.getDouble("order_total"); }
			 if (!jsOBJ.isNull("discount"))  { discount = jsOBJ.getDouble("discount"); }
			 
			 if (!jsOBJ.isNull("goods_count"))  { count = jsOBJ.getInt("goods_count"); }
			 // This is the second read of order_total, this time into totalPrices; for example,
			 // order_total 58.5 gives both getOrder_total() and getTotalPrices() a value of 58.5.
			 if (!jsOBJ.isNull("order_total"))  { totalPrices = jsOBJ.getDouble("order_total"); }
			 if (!jsOBJ.isNull("pay_total"))  { pay_total = jsOBJ.getDouble("pay_total"); }
			
			// The instance is created only after the products and every header key have been read,
			// so a JSONException anywhere leaves the caller with no object.
			obj = new OrderDetailsObject();
			obj.setCreated(created);
			obj.setId(id);
			obj.setSales_order_no(sales_order_no);
			obj.setStatus(status);
			obj.setArrive_time(arrive_time);
			obj.setBuyer_memo(buyer_memo);
			obj.setCust_name(cust_name);
			obj.setReceiver_name(receiver_name);
			obj.setReceiver_mobile(receiver_mobile);
			obj.setReceiver_address(receiver_address);
			obj.setModi_time(modi_time);
			obj.setService_tel(service_tel);
			obj.setDriver_tel(driver_tel);
			obj.setReceive_total(receive_total);
			obj.setOrder_total(order_total);
			obj.setDiscount(discount);
			obj.setCount(count);
			obj.setTotalPrices(totalPrices);
			obj.setPay_total(pay_total);
			obj.setOrderProducts(orderProducts);
		}
		return obj;
	}
}
