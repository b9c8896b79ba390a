/*
 * Loads one page of often-bought goods by POST, twenty per page, filtered by index_type_id and
 * sorted by order_by. The constructor stores the paging and filter values, and BuildParams turns
 * them into string parameters. ParseResult fills products from data.goods and count from
 * data.count. getProducts returns null until a response with data.goods has been parsed.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.Product;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOftenGoodsService extends InterfaceBase {
	
	private int count = 0;
	
	private static final String TAG = "GetOftenGoodsService";

	private ArrayList<Product> products;
	
	private int page_no,page_size;
	
	private String index_type_id;
	
	private String order_by;
	
	
	public GetOftenGoodsService(Context context, String sessionId, int page_no, String index_type_id, String order_by,
			InterfaceBase.OnServiceListener onServiceListener) {
		super(context);

		serviceTag = TAG;
		this.onServiceListener = onServiceListener;

		hostUrl_ = "http://www.shop-api.example/index.php/rest/goods/get_often_goods";
		isPostMethod_ = true;
		requestSessionId = sessionId;
		LKLog.e("page_no ==> "+this.page_no+" page_size ==> "+"20"+" index_type_id ==> "+index_type_id+" order_by ==>"+order_by);
		this.page_no = page_no;
		// Page size is fixed at 20 whatever the caller passes. Only page_no varies between
		// requests.
		this.page_size = 20;
		this.index_type_id = index_type_id;
		this.order_by = order_by;
	}
	
    public int getCount() {
		return count;
	}
    
	public ArrayList<Product> getProducts() {
		return products;
	}
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		requestParams_.put("page_no", ""+this.page_no);
		requestParams_.put("page_size", ""+this.page_size);
		// String concatenation turns a null index_type_id or order_by into the text "null" instead
		// of dropping the field.
		requestParams_.put("index_type_id", ""+this.index_type_id);
		requestParams_.put("order_by", ""+this.order_by);
		rawReq_  = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		
		try {
			if(jsonObject != null && !jsonObject.isNull("data")){
				JSONObject returnJson = jsonObject.getJSONObject("data");
				
				if(returnJson != null && !returnJson.isNull("goods")){
					JSONArray jsonArray = returnJson.getJSONArray("goods");
					// A fresh list is made for each response, so a later page replaces the earlier
					// one instead of adding to it. Callers that page through results must keep
					// their own combined list.
					products = new ArrayList<Product>();
					
					for(int i=0;i<jsonArray.length();i++){
						// The cast assumes every array element is an object. Any other element
						// throws ClassCastException, which the JSONException handler does not
						// catch.
						JSONObject object = (JSONObject) jsonArray.get(i);
						Product product = Product.objectWithJson(object);
						products.add(product);
					}
					
					// count is the server's figure, not products.size(). It is set here even when
					// goods is an empty array.
					count = !returnJson.isNull("count") ? returnJson.getInt("count") : 0;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
