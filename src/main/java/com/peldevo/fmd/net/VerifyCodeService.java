/*
 * Requests a verification code by posting a user name and mobile number to the same registration
 * URL that RegisterService uses, with "act" set to "send_verify_code". No file is attached here.
 * ParseResult copies data.verify_code into the public verify_code field and, when data.user is
 * present, builds userObject from it. Both keep their defaults, an empty string and null, when the
 * reply lacks them.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.entities.UserObject;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码
 */
public class VerifyCodeService extends InterfaceBase {

	private static final String TAG = "VerifyCodeService";
    /**
     * Public and read directly by callers; stays "" until a reply carries data.verify_code.
     */
    public String verify_code = "";

    private String user_name;

    private String mobile_textStr;
    private UserObject userObject;

    public UserObject getUserObject() {
        return userObject;
    }

	public VerifyCodeService(Context c,String user_name,  String mobile_textStr, OnServiceListener listener) {
		super(c);
		serviceTag = TAG;
		onServiceListener = listener;
		hostUrl_ = "http://www.canteen-supply.example/index.php/rest/cantin/user/regist";
		isPostMethod_ = true;

        this.user_name = user_name;
		this.mobile_textStr = mobile_textStr;
	}

	@Override
	public void run() {
		Perform();
	}

	@Override
	protected void BuildParams() {
		try {

			requestParams_ = new HashMap<String, String>();

            // Encoding leaves this fixed value unchanged, because URLEncoder keeps letters and
            // underscores as they are.
            requestParams_.put("act", URLEncoder.encode("send_verify_code", "UTF-8"));
			requestParams_.put("user_name", URLEncoder.encode(user_name, "UTF-8"));

            requestParams_.put("mobile", URLEncoder.encode(mobile_textStr, "UTF-8"));

            LKLog.i("act is send_verify_code user_name is " + user_name + " mobile is " + mobile_textStr);


		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Set after the try so the raw body is cleared even if encoding fails.
		rawReq_ = "";
	}

    @Override
    protected void ParseResult(String rawRsp, JSONObject json) {
        try {

          if (json != null){
              if (!json.isNull("data")) {
                  JSONObject jo = json.getJSONObject("data");

                  // The user branch runs before the verify_code read, so a malformed user value
                  // throws JSONException and the code is then not stored.
                  if (jo != null && !jo.isNull("user")) {

                      JSONObject jsonObject = jo.getJSONObject("user");

                      userObject = UserObject.objectWithJson(jsonObject);
                      LKLog.i("VerifyCodeService==>" + userObject.toString());
                  }

                  if(jo != null && !jo.isNull("verify_code"))
                      verify_code = jo.getString("verify_code");

              }
          }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }
}
