/*
 * Fetches one level of the category tree: the two-argument constructor asks for parent 0, the
 * other for the children of a given category. ParseResult builds a fresh list each time it runs.
 * So getCategoryObjects returns null before any reply has been parsed, and an empty list when the
 * reply has no categories.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.CategoryObject;
import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商品类别：parent_id 为 0 时取一级类别，否则取该类别的子类别
 */
public class GetCategoryService extends InterfaceBase {

	private static final String TAG = "GetCategoryService";

	private int parent_id = 0;

	private ArrayList<CategoryObject> categoryObjects;

	public GetCategoryService(Context c, String rsessionId,
			OnServiceListener listener) {
		// Delegates with parent_id 0 so both constructors share one setup.
		this(c, rsessionId, 0, listener);
	}

	public GetCategoryService(Context c, String rsessionId, int parent_id,
			OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.shop-api.example/index.php/rest/goods/get_category";
		isPostMethod_ = true;
		requestSessionId = rsessionId;
		this.parent_id = parent_id;
	}

	public ArrayList<CategoryObject> getCategoryObjects() {
		return categoryObjects;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		requestParams_.put("parent_id", parent_id + "");
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			// Created before any check, so even a null json or missing data yields an empty list;
			// a JSON error mid-loop keeps the items read so far.
			categoryObjects = new ArrayList<CategoryObject>();
			if (json != null && !json.isNull("data")) {
				JSONObject data = json.getJSONObject("data");
				if (!data.isNull("category")) {
					JSONArray array = data.getJSONArray("category");
					for (int i = 0; i < array.length(); i++) {
						categoryObjects.add(CategoryObject.objectWithJson(array.getJSONObject(i)));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
