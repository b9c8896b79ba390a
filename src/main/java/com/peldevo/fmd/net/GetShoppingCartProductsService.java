/*
 * Fetches one page of the shopping cart's goods with a POST request and turns the reply into
 * Product objects, a count and a total price. The constructor fills the inherited request
 * settings, run() hands off to the inherited Perform(), BuildParams() supplies page_no and
 * page_size, and ParseResult() fills products, count and totalPrices from the reply's "data"
 * object. The getters hold reply values only after ParseResult has run; before that they return 0,
 * 0 and null.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.Product;
import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName com.peldevo.fmd.net.GetShoppingCartProductsService.java
 * @Description 获取购物车产品列表
 */
public class GetShoppingCartProductsService extends InterfaceBase {
	private static final String TAG = "GetShoppingCartProductsService";
	
	private int page_no;
	private int page_size;
	
	private int count = 0;
	private double totalPrices = 0;
	
	private ArrayList<Product> products;

	
	public double getTotalPrices() {
		return totalPrices;
	}

	public int getCount() {
		return count;
	}
	/**
	 * Null until a reply with a non-null "data.goods" array has been parsed; an empty array yields
	 * an empty list.
	 */
	public ArrayList<Product> getProducts() {
		return products;
	}
	
	/**
	 * @param context
	 * @param requestSessionId
	 * @param currentPage
	 * @param onServiceListener
	 */
	public GetShoppingCartProductsService(Context context, String requestSessionId,int currentPage, OnServiceListener onServiceListener) {
			super(context);
			serviceTag = TAG;
			this.onServiceListener = onServiceListener;
			hostUrl_ = "http://api.example/index.php/rest/cantin/shopping_car/goods";
			isPostMethod_ = true;
			this.requestSessionId = requestSessionId;
			page_no = currentPage;
			// The page size is fixed here whatever the caller passes; only the page number comes
			// from the constructor arguments.
			page_size = 100000000;
	}
	
	public void run() {
		Perform();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.peldevo.fmd.net.netInterface.InterfaceBase#BuildParams()
	 */
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		// Both numbers are sent as decimal text, e.g. currentPage 3 goes out as "3".
		requestParams_.put("page_no", "" + page_no);
		requestParams_.put("page_size", "" + page_size);

		rawReq_ = "";
	}

	/*
	 * (non-Javadoc)
	 * @see com.peldevo.fmd.net.netInterface.InterfaceBase#ParseResult(java.lang.String, org.json.JSONObject)
	 */
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		try{
			if(jsonObject != null && !jsonObject.isNull("data")){
				JSONObject returnJson = jsonObject.getJSONObject("data");
				if(returnJson != null && !returnJson.isNull("goods")){
					JSONArray jsonArray = returnJson.getJSONArray("goods");
					
					// A fresh list is made on each parse, so a second reply replaces earlier
					// results instead of appending to them.
					products = new ArrayList<Product>();
					
					for(int i = 0;i <jsonArray.length();i++){
						JSONObject object = (JSONObject) jsonArray.get(i);
						Product product = Product.objectWithJson(object);
						
						products.add(product);
					}
					
					// count and total are read only when "goods" is present, and a missing or null
					// key gives 0. A JSONException inside the loop skips these two lines, leaving
					// products partly filled while count and totalPrices keep their previous
					// values.
					count = returnJson.isNull("count")?0:returnJson.getInt("count");
					totalPrices = returnJson.isNull("total")?0:returnJson.getDouble("total");
					
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
