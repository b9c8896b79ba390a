/*
 * Posts a feedback type and free text with the session id. Both strings go into the form map
 * unchecked, and because ParseResult is empty, only the listener's outcome reports whether the
 * feedback was accepted.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈：type 为反馈类型 "1".."4"
 */
public class FeedbackService extends InterfaceBase {

	private static final String TAG = "FeedbackService";

	private String type;
	private String content;

	public FeedbackService(Context c, String rsessionId, String type,
			String content, OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.shop-api.example/index.php/rest/app/feedback";
		isPostMethod_ = true;
		requestSessionId = rsessionId;
		this.type = type;
		this.content = content;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		// Nothing is validated here: any string, including null, is put as given.
		requestParams_.put("type", type);
		requestParams_.put("content", content);
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
	}

}
