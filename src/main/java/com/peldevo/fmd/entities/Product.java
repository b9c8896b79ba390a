/*
 * Holds one goods item parsed from a JSON object, including its special-offer data and two flags
 * used only on the client side. objectWithJson reads each known key into a local default, builds a
 * Product, and copies the locals in through the setters. The remaining members are plain getters
 * and setters. RuleObject.objectWithJson calls it once per element of a goods_list array, so a key
 * change here also changes what those rules contain.
 */
package com.peldevo.fmd.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable because RuleObject, itself Serializable, keeps an ArrayList of these. Every field
 * here is a String, int or boolean, so default serialization needs nothing extra.
 */
public class Product implements Serializable {

	/**
	 * Filled from the JSON key id, while goodsId below comes from goods_id. The two are read
	 * independently and either may stay 0.
	 */
	private int id;
	private String goods_name;
	/**
	 * Prices stay as the strings the JSON carries and are never parsed here, so callers must
	 * convert them before any arithmetic.
	 */
	private String price;
	private String market_price;
	private String unit_name;
	private String image_path;
	private String small_image_path;
	private String on_sales;
	private String type_id;
	/**
	 * Starts as the empty string, and objectWithJson never sets it; only setRemark changes it.
	 */
	private String remark = "";

	private int goodsId;
	private String describe;
	private int number;
	/**
	 * Read from the key is_special_offer as a raw string; this class interprets no value of it.
	 */
	private String is_special_offer;//是否是特价活动商品
	
	private String special_offer_start;//特价开始时间
	private String special_offer_end;//特价结束时间
	/**
	 * Defaults to 0 when the key is missing or null in the JSON.
	 */
	private int special_limit;//活动内限购数量
	private int special_count;//购物车内购买数量
	private String special_offer_price;
	public void setSelect(String select) {
		this.select = select;
	}

	public String getSelect() {
		return select;
	}

	/**
	 * Starts as the empty string; objectWithJson fills it from the key select when that key holds
	 * a value.
	 */
	private String select = "";

	public boolean isckeck() {
		return isckeck;
	}

	public void setIsckeck(boolean isckeck) {
		this.isckeck = isckeck;
	}

	/**
	 * Never read from JSON, so every new Product, parsed or not, starts unchecked.
	 */
	private boolean isckeck = false;// 用于购物车列表里面的勾选多个同时结算的flag

	public String getIs_special_offer() {
		return is_special_offer;
	}

	public void setIs_special_offer(String is_special_offer) {
		this.is_special_offer = is_special_offer;
	}

	/**
	 * Returns null for a null argument. Otherwise it always returns a Product, and each key that
	 * is missing or JSON null leaves its field at the empty string or 0. A JSONException from
	 * getInt or getString is passed on, and no Product is returned.
	 */
	public static Product objectWithJson(JSONObject json) throws JSONException {

		Product pro = null;
		if (json != null) {
			// The locals hold the defaults, so the Product is built only after every read has
			// succeeded.
			int id = 0;
			int goodsId = 0;
			String goods_name = "";
			String price = "";
			String market_price = "";
			String unit_name = "";
			String image_path = "";
			String small_image_path = "";
			String on_sales = "";
			String type_id = "";
			String describe = "";
			String select = "";
			int number = 0;
			
			String is_special_sell = "";
			String special_offer_price = "";
			String special_offer_start = "";
			String special_offer_end = "";
			
			int special_limit = 0;
			int special_count = 0;
			
			// isNull is true both for an absent key and for an explicit JSON null, so either case
			// keeps the default. getInt throws JSONException when a present value cannot be read
			// as an int, for example the text abc.
			if (!json.isNull("id")) {
				id = json.getInt("id");
			}
			if (!json.isNull("goods_id")) {
				goodsId = json.getInt("goods_id");
			}
			if (!json.isNull("goods_name")) {
				goods_name = json.getString("goods_name");
			}
			if (!json.isNull("price")) {
				price = json.getString("price");
			}
			if (!json.isNull("market_price")) {
				market_price = json.getString("market_price");
			}
			if (!json.isNull("unit_name")) {
				unit_name = json.getString("unit_name");
			}
			if (!json.isNull("image_path")) {
				image_path = json.getString("image_path");
			}
			if (!json.isNull("small_image_path")) {
				small_image_path = json.getString("small_image_path");
			}
			if (!json.isNull("on_sales")) {
				on_sales = json.getString("on_sales");
			}
			if (!json.isNull("type_id")) {
				type_id = json.getString("type_id");
			}
			// The JSON key goods_describe feeds the describe field, so the key and field names
			// differ here.
			if (!json.isNull("goods_describe")) {
				describe = json.getString("goods_describe");
			}
			if (!json.isNull("special_offer_price")) {
				special_offer_price = json.getString("special_offer_price");
			}
			if (!json.isNull("special_offer_start")) {
				special_offer_start = json.getString("special_offer_start");
			}
			if (!json.isNull("special_offer_end")) {
				special_offer_end = json.getString("special_offer_end");
			}
			
			if (!json.isNull("is_special_offer")) {
				is_special_sell = json.getString("is_special_offer");
			}
			if (!json.isNull("select")) {
				select = json.getString("select");
			}
			// The cart quantity arrives under qty and is stored as number.
			if (!json.isNull("qty")) {
				number = json.getInt("qty");
			}
			if (!json.isNull("special_limit")) {
				special_limit = json.getInt("special_limit");
			}
			if (!json.isNull("special_count")) {
				special_count = json.getInt("special_count");
			}
			// Only the fields read above are set; remark, isckeck and isClickAddButton keep their
			// initializer values.
			pro = new Product();
			
			pro.setId(id);
			pro.setGoods_name(goods_name);
			pro.setPrice(price);
			pro.setSelect(select);
			pro.setMarket_price(market_price);
			pro.setUnit_name(unit_name);
			pro.setImage_path(image_path);
			pro.setOn_sales(on_sales);
			pro.setType_id(type_id);
			pro.setDescribe(describe);
			pro.setNumber(number);
			pro.setGoodsId(goodsId);
			pro.setSmall_image_path(small_image_path);
			
			pro.setSpecial_offer_end(special_offer_end);
			pro.setSpecial_offer_price(special_offer_price);
			pro.setSpecial_offer_start(special_offer_start);
			pro.setIs_special_offer(is_special_sell);
			pro.setSpecial_limit(special_limit);
			pro.setSpecial_count(special_count);
		}
		return pro;
	}

	public String getSmall_image_path() {
		return small_image_path;
	}

	public void setSmall_image_path(String small_image_path) {
		this.small_image_path = small_image_path;
	}

	/**
	 * Lists only id, name, prices, unit, image path, sale state, type, describe and number. The
	 * special-offer fields, select and small_image_path do not appear.
	 */
	@Override
	public String toString() {
		return "Product [id=" + id + ", goods_name=" + goods_name + ", price="
				+ price + ", market_price=" + market_price + ", unit_name="
				+ unit_name + ", image_path=" + image_path + ", on_sales="
				+ on_sales + ", type_id=" + type_id + ", describe="
				+ describe + ", number="
				+ number + "]";
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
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

	public String getOn_sales() {
		return on_sales;
	}

	public void setOn_sales(String on_sales) {
		this.on_sales = on_sales;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	/**
	 * Like isckeck, this flag is never read from JSON and starts false.
	 */
	private boolean isClickAddButton = false;

	public boolean isClickAddButton() {
		return isClickAddButton;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setClickAddButton(boolean isClickAddButton) {
		this.isClickAddButton = isClickAddButton;
	}

	public String getSpecial_offer_price() {
		return special_offer_price;
	}

	public void setSpecial_offer_price(String special_offer_price) {
		this.special_offer_price = special_offer_price;
	}

	public String getSpecial_offer_start() {
		return special_offer_start;
	}

	public void setSpecial_offer_start(String special_offer_start) {
		this.special_offer_start = special_offer_start;
	}

	public String getSpecial_offer_end() {
		return special_offer_end;
	}

	public void setSpecial_offer_end(String special_offer_end) {
		this.special_offer_end = special_offer_end;
	}

	public int getSpecial_limit() {
		return special_limit;
	}

	public void setSpecial_limit(int special_limit) {
		this.special_limit = special_limit;
	}

	public int getSpecial_count() {
		return special_count;
	}

	public void setSpecial_count(int special_count) {
		this.special_count = special_count;
	}
}
