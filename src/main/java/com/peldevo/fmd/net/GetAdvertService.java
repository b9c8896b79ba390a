/*
 * Requests one page of adverts and keeps the reply twice: adArray holds the raw JSON array, and
 * adverts holds the parsed Advert objects in the same order. Both start empty, so a reply without
 * data leaves empty collections rather than null.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.Advert;
import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首页广告，adArray 为原始JSON数组，交给首页网页的 setAD
 */
public class GetAdvertService extends InterfaceBase {

	private static final String TAG = "GetAdvertService";

	/**
	 * The page number is sent as decimal text.
	 */
	private int page_no;

	public ArrayList<Advert> adverts = new ArrayList<Advert>();

	public JSONArray adArray = new JSONArray();

	public GetAdvertService(Context c, String rsessionId, int page_no,
			OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.shop-api.example/index.php/rest/app/get_advert";
		isPostMethod_ = true;
		requestSessionId = rsessionId;
		this.page_no = page_no;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		requestParams_.put("page_no", page_no + "");
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			if (json != null && !json.isNull("data")) {
				JSONObject data = json.getJSONObject("data");
				if (!data.isNull("advert")) {
					// adArray is assigned before the loop, so if an item fails to parse it can
					// hold more entries than adverts.
					adArray = data.getJSONArray("advert");
					for (int i = 0; i < adArray.length(); i++) {
						adverts.add(Advert.objectWithJson(adArray.getJSONObject(i)));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
