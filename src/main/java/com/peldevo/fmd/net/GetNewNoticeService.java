/*
 * Fetches the newest notice by POST and turns it into a NoticeObject. BuildParams sends pid as
 * parent_id. ParseResult walks down to data.notice and hands that object to
 * NoticeObject.objectWithJson. getNoticeObject returns the parsed notice, or null if no response
 * has carried data.notice.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.NoticeObject;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNewNoticeService extends InterfaceBase {
	
	private static final String TAG = "GetNewNoticeService";
	
	private int pid;
	
	private NoticeObject noticeObject;
	
	public NoticeObject getNoticeObject() {
		return noticeObject;
	}


	public GetNewNoticeService(Context context, String sessionId, OnServiceListener onServiceListener) {
		super(context);

		serviceTag = TAG;
		this.onServiceListener = onServiceListener;

		hostUrl_ = "http://www.shop-api.example/index.php/rest/app/get_new_notice";
		isPostMethod_ = true;
		requestSessionId = sessionId;
	}
	
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		// pid is an int, so the parameter is its decimal text; for example, 0 becomes "0".
		requestParams_.put("parent_id", ""+pid);
		
		rawReq_  = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject jsonObject) {
		
		LKLog.i(jsonObject.toString());
		
		if(jsonObject != null){
			try {
				// If data is missing or JSON null, noticeObject keeps its current value. If data
				// is not an object, the call throws and the exception is caught below.
				if(!jsonObject.isNull("data")){
					JSONObject returnJson = jsonObject.getJSONObject("data");
					
					if(returnJson != null && !returnJson.isNull("notice")){
						JSONObject jObject = returnJson.getJSONObject("notice");
						noticeObject = new NoticeObject();
						noticeObject = NoticeObject.objectWithJson(jObject);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
