/*
 * Loads a page of special events and collects them as SpecialEvent objects in the public
 * specialEvents list, with the server's total in count. The three constructors differ only in what
 * they set: page and status, page alone, or neither, which leaves page_no at 0 and status at -1.
 * BuildParams() always sends page_no and adds status only when it is not -1; ParseResult() reads
 * "data.count" and "data.activity_list".
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.SpecialEvent;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName com.peldevo.fmd.net.GetSpecialEventService.java
 * @Description 获取专场列表
 */
public class GetSpecialEventService extends InterfaceBase {
	private static final String TAG = "GetSpecialEventService";
	
	private int page_no;
	
	private int count = 0;
	/**
	 * Constructors that take no status keep this value, and BuildParams compares against it to
	 * decide whether a "status" key is sent at all.
	 */
	private int status = -1; // -1: 不按状态筛选
	/**
	 * Created once per instance and never cleared, so each parsed reply appends to what is already
	 * here; a service object reused for another page ends up holding both pages.
	 */
	public ArrayList<SpecialEvent> specialEvents = new ArrayList<SpecialEvent>();
	
	public int getCount() {
		return count;
	}
	
	/**
	 * @param context
	 * @param requestSessionId
	 * @param currentPage
	 * @param status
	 * @param onServiceListener
	 */
	public GetSpecialEventService(Context context, String requestSessionId,int currentPage,int status, OnServiceListener onServiceListener) {
			super(context);
			serviceTag = TAG;
			this.onServiceListener = onServiceListener;
			hostUrl_ = "http://api.example/index.php/rest/activity/get_activity_list";
			isPostMethod_ = true;
			this.status = status;
			page_no = currentPage;
			this.requestSessionId = requestSessionId;
	}
	
	/**
	 * @param context
	 * @param requestSessionId
	 * @param currentPage
	 * @param onServiceListener
	 */
	public GetSpecialEventService(Context context, String requestSessionId,int currentPage, OnServiceListener onServiceListener) {
			super(context);
			serviceTag = TAG;
			this.onServiceListener = onServiceListener;
			hostUrl_ = "http://api.example/index.php/rest/activity/get_activity_list";
			isPostMethod_ = true;
			page_no = currentPage;
			this.requestSessionId = requestSessionId;
	}
	
	/**
	 * @param context
	 * @param requestSessionId
	 * @param onServiceListener
	 */
	public GetSpecialEventService(Context context, String requestSessionId,OnServiceListener onServiceListener) {
			// page_no is left at the int default 0, so this request sends "page_no" as "0".
			super(context);
			serviceTag = TAG;
			this.onServiceListener = onServiceListener;
			hostUrl_ = "http://api.example/index.php/rest/activity/get_activity_list";
			isPostMethod_ = true;
			this.requestSessionId = requestSessionId;
	}
	
	public void run() {
		Perform();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.peldevo.fmd.net.netInterface.InterfaceBase#BuildParams()
	 */
	protected void BuildParams() {
		LKLog.i("page_no is " + page_no);
		requestParams_ = new HashMap<String, String>();
		requestParams_.put("page_no", "" + page_no);
		// Any value other than -1 is sent as text, e.g. status 2 becomes "2"; with -1 the key is
		// left out of the map.
		if (status != -1) {
			requestParams_.put("status", "" + status);
		}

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
				// count is assigned before the list is read, so a reply whose "activity_list" is
				// missing still updates count before the JSONException is caught.
				count = !returnJson.isNull("count") ? returnJson.getInt("count") : 0;
				JSONArray jsonArray = (JSONArray) returnJson.get("activity_list");
				// Each element must be a JSON object; SpecialEvent.objectWithJson builds one entry
				// per element, in the reply's order.
				for(int i = 0;i <jsonArray.length();i++){
					JSONObject object = (JSONObject) jsonArray.get(i);
					SpecialEvent specialEvent = SpecialEvent.objectWithJson(object);
					specialEvents.add(specialEvent);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
