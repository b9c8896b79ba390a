/*
 * Stand-in for the Alipay mobile payment SDK (com.alipay.sdk.app) for this project, written for the
 * app's pay screen. The real SDK is not available here.
 *
 * orderInfo, as handed to pay(): the order's parameters joined with '&', each written key="value",
 * e.g.
 *   partner="..."&seller_id="..."&out_trade_no="20150101123456"&subject="..."&body="..."
 *   &total_fee="12.50"&notify_url="http://www.shop.example/notify"&service="mobile.securitypay.pay"
 *   &payment_type="1"&_input_charset="utf-8"&sign="..."&sign_type="RSA"
 * Of these the stand-in reads out_trade_no, total_fee and notify_url.
 *
 * pay() answers a result text "resultStatus={code};memo={text};result={text}":
 * - by default the user does not pay: "resultStatus={6001};memo={用户取消};result={}".
 * - only after a test's own PayTask.setPaid(true) the payment goes through: first the provider's
 *   notification is POSTed (application/x-www-form-urlencoded: out_trade_no, trade_status=
 *   TRADE_SUCCESS, total_fee, payment=alipay) to notify_url, then pay() answers
 *   "resultStatus={9000};memo={处理成功};result={<orderInfo>&success="true"}".
 *   A failed notification is logged; the payment stands.
 * pay() blocks for the network: call it off the main thread, as with the real SDK.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static final String TAG = "AlipayStandIn";

	private static volatile boolean paid = false;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** Test hook: true makes later payments go through, false (the default) leaves them unpaid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * isShowPayLoading: this stand-in shows no screen either way.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		// The SDK itself opens its cashier and returns what the user did; here the activity given
		// to the constructor is never used, and the result depends only on setPaid.
		if (!paid) {
			return "resultStatus={6001};memo={用户取消};result={}";
		}
		Map<String, String> params = parseOrderInfo(orderInfo);
		String notifyUrl = params.get("notify_url");
		if (notifyUrl != null && notifyUrl.length() > 0) {
			Map<String, String> form = new HashMap<String, String>();
			form.put("out_trade_no", valueOrEmpty(params.get("out_trade_no")));
			form.put("trade_status", "TRADE_SUCCESS");
			form.put("total_fee", valueOrEmpty(params.get("total_fee")));
			form.put("payment", "alipay");
			try {
				// With the real SDK, this notification reaches notify_url from the provider's
				// servers, not from the device that calls pay().
				int code = post(notifyUrl, form);
				Log.i(TAG, "notify " + notifyUrl + " answered HTTP " + code);
			} catch (IOException e) {
				Log.w(TAG, "notify " + notifyUrl + " failed", e);
			}
		} else {
			Log.w(TAG, "orderInfo has no notify_url: no notification sent");
		}
		return "resultStatus={9000};memo={处理成功};result={" + (orderInfo == null ? "" : orderInfo)
				+ "&success=\"true\"}";
	}

	/** key="value"&key="value"... into a map; quotes around a value are dropped. */
	private static Map<String, String> parseOrderInfo(String orderInfo) {
		Map<String, String> params = new HashMap<String, String>();
		if (orderInfo == null) {
			return params;
		}
		for (String pair : orderInfo.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = pair.substring(0, eq).trim();
			String value = pair.substring(eq + 1).trim();
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			params.put(key, value);
		}
		return params;
	}

	private static String valueOrEmpty(String value) {
		return value == null ? "" : value;
	}

	private static int post(String url, Map<String, String> form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			int code = connection.getResponseCode();
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in != null) {
				try {
					byte[] buffer = new byte[1024];
					while (in.read(buffer) != -1) {
						// drain the answer so the connection is done
					}
				} finally {
					in.close();
				}
			}
			return code;
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8");
	}
}
