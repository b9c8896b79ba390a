/*
 * Posts an empty parameter set, so the session id alone tells the server whose search history to
 * clear. ParseResult ignores the reply, and the listener reports only success or failure.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 清空搜索历史
 */
public class ClearSearchHistoryService extends InterfaceBase {

	private static final String TAG = "ClearSearchHistoryService";

	public ClearSearchHistoryService(Context c, String rsessionId,
			OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.shop-api.example/index.php/rest/goods/clear_search_history";
		isPostMethod_ = true;
		// The only value that identifies the user in this request.
		requestSessionId = rsessionId;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
	}

}
