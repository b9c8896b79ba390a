/*
 * Parses one rule entry from a JSON object into a RuleObject that holds its string attributes and
 * the Product items in its goods_list array. objectWithJson logs the input and converts every
 * array element through Product.objectWithJson. It then reads the optional string keys with
 * empty-string defaults and copies everything in through the setters.
 */
package com.peldevo.fmd.entities;

import com.peldevo.fmd.tools.LKLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, which for a non-null products list relies on Product being Serializable too.
 */
public class RuleObject implements Serializable {


    public String getSelect_type() {
        return select_type;
    }

    private String select_type = "";

    private String name = "";
    /**
     * Null on a new instance until setProducts is called. objectWithJson always sets a list, which
     * is empty when goods_list is an empty array.
     */
    private ArrayList<Product> products;

    private String id = "";
    private String activity_name = "";
    private String disabled = "";
    private String need_price = "";

    public ArrayList<Product> getProducts() {
        return products;
    }

    public String getId() {
        return id;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public String getDisabled() {
        return disabled;
    }

    public String getNeed_price() {
        return need_price;
    }

    public String getName() {
        return name;
    }

    public void setSelect_type(String select_type) {
        this.select_type = select_type;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public void setNeed_price(String need_price) {
        this.need_price = need_price;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns null for a null argument. Unlike the other keys, goods_list is required:
     * getJSONArray throws JSONException when it is absent or not an array, and the whole parse
     * fails.
     */
    public static RuleObject objectWithJson(JSONObject json) throws JSONException{

        RuleObject ruleObject = null;
        if (json != null) {
            // Passes the entire input to LKLog.i before any parsing, so it is logged even when
            // parsing then fails.
            LKLog.i("json is "+json);
            String name = "";


            JSONArray goods_list = json.getJSONArray("goods_list");

            ArrayList<Product> giftProducts =new ArrayList<>();

            for (int i = 0; i < goods_list.length(); i++) {
                // Each element is cast to JSONObject, so a non-object element such as a number
                // throws ClassCastException. Product.objectWithJson returns non-null for a
                // non-null object, so this loop never adds null entries.
                JSONObject goodsObj = (JSONObject) goods_list.get(i);
                Product product = Product.objectWithJson(goodsObj);
                giftProducts.add(product);
            }


            String id = "";
            String activity_name = "";
            String disabled = "";
            String need_price = "";

            String select_type = "";

            // The remaining keys are optional; a missing or JSON null value keeps the empty
            // string.
            if (!json.isNull("id")) {
                id = json.getString("id");
            }

            if (!json.isNull("name")) {
                name = json.getString("name");
            }
            if (!json.isNull("activity_name")) {
                activity_name = json.getString("activity_name");
            }
            if (!json.isNull("disabled")) {
                disabled = json.getString("disabled");
            }
            if (!json.isNull("need_price")) {
                need_price = json.getString("need_price");
            }
            if (!json.isNull("select_type")){
                select_type = json.getString("select_type");
            }



            ruleObject = new RuleObject();

            ruleObject.setId(id);
            ruleObject.setName(name);
            ruleObject.setProducts(giftProducts);
            ruleObject.setActivity_name(activity_name);
            ruleObject.setDisabled(disabled);
            ruleObject.setSelect_type(select_type);
            ruleObject.setNeed_price(need_price);

        }
        return ruleObject;
    }
}
