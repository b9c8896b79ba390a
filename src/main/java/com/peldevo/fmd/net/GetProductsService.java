/*
 * Searches goods by type and name, twenty per page, by POST, with an optional sort order. The two
 * constructors differ only in order_by: the shorter one leaves it empty, so an empty order_by
 * field is still sent. BuildParams URL-encodes goods_name in UTF-8 before adding it. ParseResult
 * fills products from data.goods and count from data.count, and getProducts stays null until such
 * a response is parsed.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.Product;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProductsService extends InterfaceBase {
	
	private int count = 0;
	
	private static final String TAG = "GetProductsService";

	private ArrayList<Product> products;
	
	private int page_no,page_size,type_id;
	private String goods_name;

	private String order_by = "";
	
	public GetProductsService(Context context, String sessionId, int page_no, int type_id,String goods_name,
			InterfaceBase.OnServiceListener onServiceListener) {
		super(context);

		serviceTag = TAG;
		this.onServiceListener = onServiceListener;

		hostUrl_ = "http://www.shop-api.example/index.php/rest/goods/search";
		isPostMethod_ = true;
		requestSessionId = sessionId;
		LKLog.e("page_no ==> "+this.page_no+" page_size ==> "+"20"+" type_id ==> "+type_id+" goods_name ==>"+goods_name);
		this.page_no = page_no;
		// Page size is fixed, so callers only choose page_no.
		this.page_size = 20;
		this.type_id = type_id;
		this.goods_name = goods_name;
	}
	
	public GetProductsService(Context context, String sessionId, int page_no, int type_id,String goods_name,String order_by,
			InterfaceBase.OnServiceListener onServiceListener) {
		super(context);

		serviceTag = TAG;
		this.onServiceListener = onServiceListener;

		hostUrl_ = "http://www.shop-api.example/index.php/rest/goods/search";
		isPostMethod_ = true;
		requestSessionId = sessionId;
		this.order_by = order_by;
		LKLog.e("page_no ==> "+this.page_no+" page_size ==> "+"20"+" type_id ==> "+type_id+" goods_name ==>"+goods_name);
		this.page_no = page_no;
		this.page_size = 20;
		this.type_id = type_id;
		this.goods_name = goods_name;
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
		requestParams_.put("page_no", ""+page_no);
		requestParams_.put("page_size", ""+page_size);
		requestParams_.put("type_id", ""+type_id);
		// order_by is "" unless the seven-argument constructor was used.
		requestParams_.put("order_by", ""+this.order_by);
		try {
			// goods_name must be non-null, because URLEncoder.encode throws NullPointerException
			// on null and the handler below does not catch it. For example, "red tea" is stored as
			// "red+tea".
			requestParams_.put("goods_name", URLEncoder.encode(this.goods_name, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not reached in practice. If it were,
			// the request would go out with no goods_name field.
			e.printStackTrace();
		}
		LKLog.e("page_no ==> "+page_no+" page_size ==> "+"20"+" type_id ==> "+type_id+" goods_name ==>"+this.goods_name +"order_by ==>"+this.order_by);
		rawReq_  = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		
		try {
			if(jsonObject != null && !jsonObject.isNull("data")){
				JSONObject returnJson = jsonObject.getJSONObject("data");
				
				if(returnJson != null && !returnJson.isNull("goods")){
					JSONArray jsonArray = returnJson.getJSONArray("goods");
					// A new list is made per response, so each page replaces the last one.
					products = new ArrayList<Product>();
					
					for(int i=0;i<jsonArray.length();i++){
						JSONObject object = (JSONObject) jsonArray.get(i);
						Product product = Product.objectWithJson(object);
						products.add(product);
					}
					
					// count is the server's total, not products.size(). It is 0 when the key is
					// absent or null.
					count = !returnJson.isNull("count") ? returnJson.getInt("count") : 0;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
