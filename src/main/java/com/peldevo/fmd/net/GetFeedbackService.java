/*
 * Reads or saves the problem feedback for one order, depending on which constructor is used. The
 * three-argument constructor queries the feedback. The long one switches to the save endpoint,
 * sets isOperate, and carries the text, the deleted photo ids and the photo paths. BuildParams
 * adds the save fields and the files to upload only in save mode. ParseResult fills feedbackObject
 * from data.feedback in both modes.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.FeedbackObject;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单问题反馈：读取订单的反馈（feedbackObject 为 null 表示还没有反馈），
 * 或保存反馈内容并上传新加的图片（isOperate 为 true）
 */
public class GetFeedbackService extends InterfaceBase {

	private static final String TAG = "GetFeedbackService";

	private String sales_order_id;
	private String feedback_id;
	private String content;
	private String del_photo_ids;
	private ArrayList<String> photoList;

	public FeedbackObject feedbackObject;

	public boolean isOperate = false;// 是否为保存操作

	public GetFeedbackService(Context c, String rsessionId,
			String sales_order_id, OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.shop-api.example/index.php/rest/cantin/order/get_feedback";
		isPostMethod_ = true;
		requestSessionId = rsessionId;
		this.sales_order_id = sales_order_id;
	}

	public GetFeedbackService(Context c, String rsessionId,
			String sales_order_id, String feedback_id, String content,
			String del_photo_ids, ArrayList<String> photoList,
			OnServiceListener listener) {
		// Reuses the read constructor for the shared setup and only then overrides the endpoint,
		// so the order of these assignments matters.
		this(c, rsessionId, sales_order_id, listener);
		hostUrl_ = "http://www.shop-api.example/index.php/rest/cantin/order/save_feedback";
		isOperate = true;
		this.feedback_id = feedback_id;
		this.content = content;
		this.del_photo_ids = del_photo_ids;
		this.photoList = photoList;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();
		// Appending "" turns a null id into the text "null"; feedback_id and del_photo_ids below
		// are sent the same way.
		requestParams_.put("sales_order_id", sales_order_id + "");
		if (isOperate) {
			requestParams_.put("feedback_id", feedback_id + "");
			requestParams_.put("content", content);
			requestParams_.put("del_photo_ids", del_photo_ids + "");

			// 只上传新加的本地图片；已在服务器上的图片（链接或其本地缓存）不再上传
			uploadFileParams_ = new HashMap<String, String>();
			if (photoList != null) {
				String imageDirectory = ViewUtil.getImageDirectory();
				for (int i = 0; i < photoList.size(); i++) {
					// Skips null entries, paths inside the app's image directory, and paths that
					// are not existing files.
					String path = photoList.get(i);
					if (path == null || path.indexOf(imageDirectory) != -1
							|| !new File(path).isFile()) {
						continue;
					}
					LKLog.i("upload photo" + uploadFileParams_.size() + " is " + path);
					// Keys are numbered by how many files were already accepted, so skipped
					// entries leave no gaps: three paths with the second skipped give photo0 and
					// photo1.
					uploadFileParams_.put("photo" + uploadFileParams_.size(), path);
				}
			}
			// 有图片时以multipart提交
			isFile = uploadFileParams_.size() > 0;
		}
		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		try {
			if (json != null && !json.isNull("data")) {
				JSONObject data = json.getJSONObject("data");
				if (!data.isNull("feedback")) {
					feedbackObject = FeedbackObject.objectWithJson(data.getJSONObject("feedback"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
