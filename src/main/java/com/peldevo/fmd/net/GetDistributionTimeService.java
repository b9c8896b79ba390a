/*
 * Fetches the delivery time slots a user may choose for an order. The request carries nothing
 * beyond the session id, and ParseResult turns each entry of data.distribution_time into a
 * DistributionTime.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.DistributionTime;
import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取可选的送货时间
 */
public class GetDistributionTimeService extends InterfaceBase {

	private static final String TAG = "GetDistributionTimeService";

	/**
	 * Stays null until a reply containing distribution_time is parsed, so callers must check for
	 * null; an empty array gives an empty list.
	 */
	private ArrayList<DistributionTime> distributionTimes;

	public GetDistributionTimeService(Context c, String rsessionId,
			OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.shop-api.example/index.php/rest/cantin/order/get_distribution_time";
		isPostMethod_ = true;
		requestSessionId = rsessionId;
	}

	public ArrayList<DistributionTime> getDistributionTimes() {
		return distributionTimes;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		// No request fields: only the session id set in the constructor identifies the user.
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			if (json != null && !json.isNull("data")) {
				JSONObject data = json.getJSONObject("data");
				if (!data.isNull("distribution_time")) {
					JSONArray array = data.getJSONArray("distribution_time");
					// The list is created only once the key is present, and it replaces any
					// earlier result.
					distributionTimes = new ArrayList<DistributionTime>();
					for (int i = 0; i < array.length(); i++) {
						distributionTimes.add(DistributionTime.objectWithJson(array.getJSONObject(i)));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
