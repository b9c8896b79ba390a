/*
 * Loads one page of the user's search history and exposes it both as the raw JSON array and as a
 * plain keyword array. ParseResult always resets returnArray to an empty array first. A reply
 * without data.history therefore yields zero keywords rather than a stale result.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取搜索历史，最近的在前
 */
public class GetHistoryService extends InterfaceBase {

	private static final String TAG = "GetHistoryService";

	private int page_no;
	private int page_size = 20;

	public JSONArray returnArray;

	/**
	 * Same length and order as returnArray; an entry with a missing keyword becomes an empty
	 * string.
	 */
	public String[] resultSet;// 搜索关键字

	public GetHistoryService(Context c, String rsessionId, int page_no,
			OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.shop-api.example/index.php/rest/goods/get_search_history";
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
		requestParams_.put("page_size", page_size + "");
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			returnArray = new JSONArray();
			if (json != null && !json.isNull("data")) {
				JSONObject data = json.getJSONObject("data");
				if (!data.isNull("history")) {
					returnArray = data.getJSONArray("history");
				}
			}
			// Sized from the array, so 5 history entries give 5 slots. A JSONException midway
			// leaves the later slots null.
			resultSet = new String[returnArray.length()];
			for (int i = 0; i < returnArray.length(); i++) {
				JSONObject object = returnArray.getJSONObject(i);
				resultSet[i] = object.isNull("keyword") ? "" : object.getString("keyword");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
