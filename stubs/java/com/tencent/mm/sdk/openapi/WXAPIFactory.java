/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk) for this project, written from the app's
 * calls. The real SDK is not available here. The app only creates an IWXAPI and declares a
 * PayReq field; the pay screen asks whether WeChat is installed. A payment service: this stand-in
 * answers that it is not, so nothing can be paid through it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/**
	 * Called from a field initialiser of an activity, before it is attached: the context is not
	 * used.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				// Always false here; WeChat's SDK reports whether WeChat is really installed.
				return false;
			}
		};
	}
}
