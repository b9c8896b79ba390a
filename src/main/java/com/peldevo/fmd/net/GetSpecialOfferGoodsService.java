/*
 * Requests one page of special-offer goods filtered by index_type_id and sorted by order_by,
 * twenty per page, and parses the reply into Product objects and a total count. The constructor
 * stores the arguments and logs them, run() calls the inherited Perform(), BuildParams() sends all
 * four values as strings and ParseResult() fills products and count. products stays null until a
 * reply with a "data.goods" array is parsed.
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

public class GetSpecialOfferGoodsService extends InterfaceBase {
	private static final String TAG = "GetSpecialOfferGoodsService";
	
	private int page_no;
	private int page_size;
	private String index_type_id;
	private String order_by;
	
	private int count = 0;
	
	private ArrayList<Product> products;
	public int getCount() {
		return count;
	}
	public ArrayList<Product> getProducts() {
		return products;
	}
	
	/**
	 * @param context
	 * @param requestSessionId
	 * @param currentPage
	 * @param index_type_id
	 * @param order_by
	 * @param onServiceListener
	 */
	public GetSpecialOfferGoodsService(Context context, String requestSessionId,int currentPage,String index_type_id,String order_by, OnServiceListener onServiceListener) {
			super(context);
			serviceTag = TAG;
			this.onServiceListener = onServiceListener;
			hostUrl_ = "http://api.example/index.php/rest/goods/special_offer_goods";
			isPostMethod_ = true;
			this.requestSessionId = requestSessionId;
			page_no = currentPage;
			// Every request uses 20 per page; the log line below writes the literal 20 instead of
			// reading this field, so changing the value here makes the log text disagree with what
			// is sent.
			page_size = 20;
			this.index_type_id = index_type_id;
			this.order_by = order_by;
			LKLog.e("page_no ==> "+page_no+"" +" page_size ==> 20"+" index_type_id ==> "+index_type_id+" order_by ==>"+order_by);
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
		requestParams_.put("page_no", "" + page_no);
		requestParams_.put("page_size", "" + page_size);
		// Concatenating with "" turns a null index_type_id or order_by into the text "null", so
		// the map never holds a null value for these keys.
		requestParams_.put("index_type_id", "" + index_type_id);
		requestParams_.put("order_by", "" + order_by);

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
					
					// Each parse builds a new list. count is set only after all goods have been
					// converted, so a JSONException partway through the loop leaves count at its
					// old value.
					products = new ArrayList<Product>();
					
					for(int i = 0;i <jsonArray.length();i++){
						JSONObject object = (JSONObject) jsonArray.get(i);
						Product product = Product.objectWithJson(object);
						
						products.add(product);
					}
					
					count = returnJson.isNull("count")?0:returnJson.getInt("count");
					
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
