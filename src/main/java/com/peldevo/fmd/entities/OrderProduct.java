/*
 * Holds one line of an order, parsed by objectWithJson from a single element of the order_detail
 * array and exposed through getters and setters. Ids and quantities are ints that default to 0.
 * Price and the totals are kept as strings that default to empty, so they need parsing before any
 * arithmetic. toString renders the fields as one bracketed line.
 */
package com.peldevo.fmd.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderProduct implements Serializable{

	private int id;
	private int sales_order_id;
	private int goods_id;
	private String goods_name;
	private int goods_type_id;
	private int unit_id;
	/**
	 * price, order_total and receive_total are strings, not numbers; an absent key leaves "", so
	 * any numeric parse by a caller has to handle that case.
	 */
	private String price;
	private int order_qty;
	private String order_total;
	private int receive_qty;
	private String receive_total;
	private String cancel_by;
	private String cancel_time;
	private String is_cancel;
	private String unit_name;
	/**
	 * This is filled from the JSON key small_image_path, not from a key named image_path.
	 */
	private String image_path;
	private String remark;
	private String is_gift;
	
	/**
	 * is_gift and is_cancel keep the raw strings from the JSON and are never converted to
	 * booleans.
	 */
	public String getIs_gift() {
		return is_gift;
	}

	public void setIs_gift(String is_gift) {
		this.is_gift = is_gift;
	}

	/**
	 * String fields are printed as they are, so an unset one shows as null on an instance made
	 * with new and as an empty string after parsing.
	 */
	@Override
	public String toString() {
		return "OrderProduct [id=" + id + ", sales_order_id=" + sales_order_id
				+ ", goods_id=" + goods_id + ", goods_name=" + goods_name
				+ ", goods_type_id=" + goods_type_id + ", unit_id=" + unit_id
				+ ", price=" + price + ", order_qty=" + order_qty
				+ ", order_total=" + order_total + ", receive_qty="
				+ receive_qty + ", receive_total=" + receive_total
				+ ", cancel_by=" + cancel_by + ", cancel_time=" + cancel_time
				+ ", is_cancel=" + is_cancel + ", unit_name=" + unit_name
				+ ", image_path=" + image_path + "]";
	}
	
	/**
	 * Returns null for a null argument. Every key is optional: when it is absent or JSON null the
	 * default stays, and when it is present it is read with the getter matching the field's type,
	 * so an int key holding non-numeric text throws JSONException.
	 */
	public static OrderProduct objectWithJson(JSONObject json) throws JSONException {
		OrderProduct obj = null;
		
		if(json != null){
			// Defaults are 0 for ids and quantities and empty strings for text and money values.
			int id = 0;
			int sales_order_id = 0;
			int goods_id = 0;
			String goods_name = "";
			int goods_type_id = 0;
			int unit_id = 0;
			String price = "";
			int order_qty = 0;
			String order_total = "";
			int receive_qty  = 0;
			String receive_total = "";
			String cancel_by = "";
			String cancel_time = "";
			String is_cancel = "";
			String unit_name = "";
			String image_path = "";
			String remark = "";
			String is_gift = "";
			
			
			if (!json.isNull("id"))  { id = json.getInt("id"); } 
			if (!json.isNull("sales_order_id"))  { sales_order_id = json.getInt("sales_order_id"); }
			if (!json.isNull("goods_id"))  { goods_id = json.getInt("goods_id"); }
			if (!json.isNull("goods_name"))  { goods_name = json.getString("goods_name"); }
			if (!json.isNull("goods_type_id"))  { goods_type_id = json.getInt("goods_type_id"); }
			if (!json.isNull("unit_id"))  { unit_id = json.getInt("unit_id"); }
			if (!json.isNull("price"))  { price = json.getString("price"); }
			if (!json.isNull("order_qty"))  { order_qty = json.getInt("order_qty"); }
			if (!json.isNull("order_total"))  { order_total = json.getString("order_total"); }
			if (!json.isNull("receive_qty"))  { receive_qty = json.getInt("receive_qty"); }
			if (!json.isNull("receive_total"))  { receive_total = json.getString("receive_total"); }
			if (!json.isNull("cancel_by"))  { cancel_by = json.getString("cancel_by"); }
			if (!json.isNull("cancel_time"))  { cancel_time = json.getString("cancel_time"); }
			if (!json.isNull("is_cancel"))  { is_cancel = json.getString("is_cancel"); }
			if (!json.isNull("unit_name"))  { unit_name = json.getString("unit_name"); }
			if (!json.isNull("small_image_path"))  { image_path = json.getString("small_image_path"); }
			if (!json.isNull("remark"))  { remark = json.getString("remark"); }
			if (!json.isNull("is_gift"))  { is_gift = json.getString("is_gift"); }
			
			// Fields are set only after every key has been read, so a failed read returns no
			// partly filled line.
			obj = new OrderProduct();
			obj.setId(id);
			obj.setSales_order_id(sales_order_id);
			obj.setGoods_id(goods_id);
			obj.setGoods_name(goods_name);
			obj.setGoods_type_id(goods_type_id);
			obj.setUnit_id(unit_id);
			obj.setPrice(price);
			obj.setOrder_qty(order_qty);
			obj.setReceive_qty(receive_qty);
			obj.setOrder_total(order_total);
			obj.setReceive_qty(receive_qty);
			obj.setReceive_total(receive_total);
			obj.setCancel_by(cancel_by);
			obj.setCancel_time(cancel_time);
			obj.setIs_cancel(is_cancel);
			obj.setUnit_name(unit_name);
			obj.setImage_path(image_path);
			obj.setRemark(remark);
			obj.setIs_gift(is_gift);
		}
		
		return obj;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSales_order_id() {
		return sales_order_id;
	}

	public void setSales_order_id(int sales_order_id) {
		this.sales_order_id = sales_order_id;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public int getGoods_type_id() {
		return goods_type_id;
	}

	public void setGoods_type_id(int goods_type_id) {
		this.goods_type_id = goods_type_id;
	}

	public int getUnit_id() {
		return unit_id;
	}

	public void setUnit_id(int unit_id) {
		this.unit_id = unit_id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getOrder_qty() {
		return order_qty;
	}

	public void setOrder_qty(int order_qty) {
		this.order_qty = order_qty;
	}

	public String getOrder_total() {
		return order_total;
	}

	public void setOrder_total(String order_total) {
		this.order_total = order_total;
	}

	public int getReceive_qty() {
		return receive_qty;
	}

	public void setReceive_qty(int receive_qty) {
		this.receive_qty = receive_qty;
	}

	public String getReceive_total() {
		return receive_total;
	}

	public void setReceive_total(String receive_total) {
		this.receive_total = receive_total;
	}

	public String getCancel_by() {
		return cancel_by;
	}

	public void setCancel_by(String cancel_by) {
		this.cancel_by = cancel_by;
	}

	public String getCancel_time() {
		return cancel_time;
	}

	public void setCancel_time(String cancel_time) {
		this.cancel_time = cancel_time;
	}

	public String getIs_cancel() {
		return is_cancel;
	}

	public void setIs_cancel(String is_cancel) {
		this.is_cancel = is_cancel;
	}

	public String getUnit_name() {
		return unit_name;
	}

	public void setUnit_name(String unit_name) {
		this.unit_name = unit_name;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
