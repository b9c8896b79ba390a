/*
 * Parses a coupon JSON object, including its nested list of goods types, into a serializable
 * value. The factory reads every scalar key, using "" or 0 as the default. It converts each
 * element of goods_type_list through GoodType.objectWithJson in array order, then fills a new
 * instance through the setters. The ischeck flag is never read from JSON; it starts false and
 * changes only through setIscheck, so it holds state that does not come from the parsed object.
 */
package com.peldevo.fmd.entities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupon implements Serializable {

	private String id;
	private String coupon_id;
	private String coupon_name;
	private String coupon_price;
	private String min_price;
	private String goods_range_txt;
	private long valid_start;
	private long valid_stop;
	private String valid_status;
	/**
	 * ischeck false and exclude "" are the defaults for instances made with the plain constructor;
	 * the factory overwrites exclude but leaves ischeck alone.
	 */
	private boolean ischeck=false;
	private String exclude = "";
	private String disabled;
	private String goods_range;
	/**
	 * Starts as an empty list, so getGoodTypes returns null only if setGoodTypes was given null.
	 */
	private ArrayList<GoodType> goodTypes = new ArrayList<GoodType>();

	public static Coupon objectWithJson(JSONObject jsonObj) throws JSONException {
		Coupon obj = null;
		if (jsonObj != null) {
			String id = jsonObj.isNull("id") ? "" : jsonObj
					.getString("id");
			String coupon_id = jsonObj.isNull("coupon_id") ? "" : jsonObj
					.getString("coupon_id");
			String coupon_name = jsonObj.isNull("coupon_name") ? "" : jsonObj
					.getString("coupon_name");
			String coupon_price = jsonObj.isNull("coupon_price") ? "" : jsonObj
					.getString("coupon_price");
			String min_price = jsonObj.isNull("min_price") ? "" : jsonObj
					.getString("min_price");
			String goods_range_txt = jsonObj.isNull("goods_range_txt") ? ""
					: jsonObj.getString("goods_range_txt");
			// A missing or JSON-null bound becomes 0; a present value must be readable by getLong,
			// or JSONException is thrown.
			long valid_start = jsonObj.isNull("valid_start") ? 0 : jsonObj
					.getLong("valid_start");
			long valid_stop = jsonObj.isNull("valid_stop") ? 0 : jsonObj
					.getLong("valid_stop");
			String valid_status = jsonObj.isNull("valid_status") ? ""
					: jsonObj.getString("valid_status");
			String exlude = jsonObj.isNull("exclude") ? ""
					: jsonObj.getString("exclude");
			String disabled = jsonObj.isNull("disabled") ? ""
					: jsonObj.getString("disabled");
			String goods_range = jsonObj.isNull("goods_range")?"":jsonObj.getString("goods_range");



			// A missing or JSON-null goods_type_list gives an empty list, and so does an empty
			// array.
			JSONArray array = jsonObj.isNull("goods_type_list")? null : jsonObj.getJSONArray("goods_type_list");
            ArrayList<GoodType> goodTypes = new ArrayList<GoodType>();
			if (array!=null){
				for (int i = 0; i < array.length(); i++) {
					// Each element is cast to JSONObject, so an element of any other kind throws
					// ClassCastException rather than JSONException.
					GoodType goodType =GoodType.objectWithJson((JSONObject) array.get(i));
					goodTypes.add(goodType);
				}
			}

			obj = new Coupon();
			obj.setId(id);
			obj.setCoupon_id(coupon_id);
			obj.setCoupon_name(coupon_name);
			obj.setCoupon_price(coupon_price);
			obj.setMin_price(min_price);
			obj.setGoods_range_txt(goods_range_txt);
			obj.setValid_start(valid_start);
			obj.setValid_stop(valid_stop);
			obj.setValid_status(valid_status);
			obj.setExclude(exlude);
			obj.setDisabled(disabled);
			obj.setGoods_range(goods_range);
			obj.setGoodTypes(goodTypes);
		}
		return obj;
	}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public String getCoupon_price() {
        return coupon_price;
    }

    public void setCoupon_price(String coupon_price) {
        this.coupon_price = coupon_price;
    }

    public String getMin_price() {
        return min_price;
    }

    public void setMin_price(String min_price) {
        this.min_price = min_price;
    }

    public String getGoods_range_txt() {
        return goods_range_txt;
    }

    public void setGoods_range_txt(String goods_range_txt) {
        this.goods_range_txt = goods_range_txt;
    }

    public long getValid_start() {
        return valid_start;
    }

    public void setValid_start(long valid_start) {
        this.valid_start = valid_start;
    }

    public long getValid_stop() {
        return valid_stop;
    }

    public void setValid_stop(long valid_stop) {
        this.valid_stop = valid_stop;
    }

    public String getValid_status() {
        return valid_status;
    }

    public void setValid_status(String valid_status) {
        this.valid_status = valid_status;
    }

	/**
	 * Reports the ischeck flag; objectWithJson never sets it, so every parsed coupon starts with
	 * false.
	 */
	public boolean ischeck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public String getExclude() {
		return exclude;
	}

	public void setExclude(String exclude) {
		this.exclude = exclude;
	}

	public String getDisabled() {
		return disabled;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}

    public String getGoods_range() {
        return goods_range;
    }

    public void setGoods_range(String goods_range) {
        this.goods_range = goods_range;
    }

    /**
     * Returns the stored list itself, so adding to or clearing the returned list changes this
     * coupon.
     */
    public ArrayList<GoodType> getGoodTypes() {
        return goodTypes;
    }

    public void setGoodTypes(ArrayList<GoodType> goodTypes) {
        this.goodTypes = goodTypes;
    }
}
