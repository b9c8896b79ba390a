/*
 * Runs the same request and parsing as GetUserInfoService, differing only in its serviceTag.
 */
package com.peldevo.fmd.net;

import android.content.Context;

/**
 * 获取用户的地址资料，即用户信息（与 GetUserInfoService 同一接口），由 getUserObject() 取得
 */
public class GetAddressService extends GetUserInfoService {

	private static final String TAG = "GetAddressService";

	public GetAddressService(Context context, String requestSessionId,
			OnServiceListener onServiceListener) {
		super(context, requestSessionId, onServiceListener);
		// Set after super so it replaces the parent's tag.
		serviceTag = TAG;
	}
}
