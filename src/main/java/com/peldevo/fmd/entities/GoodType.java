/*
 * Holds one goods type read from JSON as seven string fields, including numeric-looking ones such
 * as pid and order_no. The factory returns null for a null argument and otherwise maps each absent
 * or JSON-null key to "". Coupon uses it to parse each element of goods_type_list.
 */
package com.peldevo.fmd.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodType implements Serializable {

	/**
	 * Fields are null on instances made with the plain constructor; only the factory puts "" in
	 * place of missing values.
	 */
	private String id;
	private String pid;
	private String type_name;
	private String image_file_name;
	private String order_no;
	private String code;
	private String is_show;

	public static GoodType objectWithJson(JSONObject jsonObj) throws JSONException {
		GoodType obj = null;
		if (jsonObj != null) {
			// For example, {"id":"5","type_name":"Fruit"} yields id "5", type_name "Fruit" and ""
			// in pid, image_file_name, order_no, code and is_show.
			String id = jsonObj.isNull("id") ? "" : jsonObj.getString("id");
			String pid = jsonObj.isNull("pid") ? "" : jsonObj
					.getString("pid");
			String type_name = jsonObj.isNull("type_name") ? "" : jsonObj
					.getString("type_name");
			String image_file_name = jsonObj.isNull("image_file_name") ? "" : jsonObj
					.getString("image_file_name");
			String order_no = jsonObj.isNull("order_no") ? "" : jsonObj
					.getString("order_no");
			String code = jsonObj.isNull("code") ? "" : jsonObj
					.getString("code");
			String is_show = jsonObj.isNull("is_show") ? "" : jsonObj
					.getString("is_show");
			obj = new GoodType();
			obj.setId(id);
			obj.setPid(pid);
			obj.setType_name(type_name);
			obj.setImage_file_name(image_file_name);
			obj.setOrder_no(order_no);
			obj.setCode(code);
			obj.setIs_show(is_show);

		}
		return obj;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getImage_file_name() {
		return image_file_name;
	}

	public void setImage_file_name(String image_file_name) {
		this.image_file_name = image_file_name;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Holds is_show as raw text; nothing here converts it to a boolean.
	 */
	public String getIs_show() {
		return is_show;
	}

	public void setIs_show(String is_show) {
		this.is_show = is_show;
	}
}
