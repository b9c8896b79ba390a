/*
 * Uploads one file under the "photo" field to a test endpoint and only logs the raw reply. The
 * constructor sets isFile and keeps the path. BuildParams leaves requestParams_ empty and puts the
 * path into uploadFileParams_, and ParseResult keeps no state.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadTestService extends InterfaceBase {

	private static final String TAG = "UploadTestService";

	private String photo;

	public UploadTestService(Context c, String photo,
			OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.canteen-supply.example/index.php/rest/cantin/user/upload_test";
		isPostMethod_ = true;

		isFile = true;

		this.photo = photo;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		requestParams_ = new HashMap<String, String>();

		uploadFileParams_ = new HashMap<String, String>();

		uploadFileParams_.put("photo", photo);

		rawReq_ = "";
	}

	@Override
	protected void ParseResult(String rawRsp, JSONObject json) {
		LKLog.i("rawRsp is " + rawRsp);

	}

}
