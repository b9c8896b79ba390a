/*
 * Picks an operator-specific HTTP proxy address for a SIM and detects whether the active
 * connection uses a WAP-style access point. GetMobileCardType maps the SIM operator code to one of
 * the CARD_TYPE constants, and GetProxyAddress turns that constant into a proxy URL.
 * isNetworkCMWap checks the active network's extra info, and InterfaceBase calls it before
 * deciding to route requests through an APN proxy.
 */
package com.peldevo.fmd.net.netInterface;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectionManager {
	public static final int CARD_TYPE_MOBILE = 0;
	public static final int CARD_TYPE_UNICOM = 1;
	public static final int CARD_TYPE_TELCOM = 2;

	public static final String MOBILE_CMWAP_ADDR = "http://10.0.0.172:80";
	public static final String UNICOM_CMWAP_ADDR = "http://10.0.0.172:80";
	public static final String TELCOM_CMWAP_ADDR = "http://10.0.0.200:80";

	/**
	 * Defaults to CARD_TYPE_MOBILE, so an empty operator string or any code other than the two
	 * matched below returns 0.
	 */
	public static int GetMobileCardType(Context context) {
		int nCardType = CARD_TYPE_MOBILE;
		TelephonyManager iPhoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String iNumeric = iPhoneManager.getSimOperator();
		if (iNumeric.length() > 0) {
			if (iNumeric.equals("46001")) {
				nCardType = CARD_TYPE_UNICOM;
			} else if (iNumeric.equals("46003")) {
				nCardType = CARD_TYPE_TELCOM;
			}
		}
		return nCardType;
	}

	// 判断是不是cmwap网络
	public static boolean isNetworkCMWap(Context context) {

		boolean result = false;
		if (context == null)
			return result;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null) {
			String typeName = info.getExtraInfo();
			// The comparison ignores case and starts from the constant, so a null extra info gives
			// false; no active network also gives false.
			if ("cmwap".equalsIgnoreCase(typeName) || "uniwap".equalsIgnoreCase(typeName)) {
				result = true;
			}
		}
		return result;
	}

	public static String GetProxyAddress(int nCardType) {
		// Any card type outside 0 to 2 matches no case in the switch and keeps this default.
		String strProxyAddr = MOBILE_CMWAP_ADDR;

		switch (nCardType) {
		case ConnectionManager.CARD_TYPE_MOBILE:
			strProxyAddr = MOBILE_CMWAP_ADDR;
			break;
		case ConnectionManager.CARD_TYPE_UNICOM:
			strProxyAddr = UNICOM_CMWAP_ADDR;
			break;
		case ConnectionManager.CARD_TYPE_TELCOM:
			strProxyAddr = TELCOM_CMWAP_ADDR;
			break;
		}
		return strProxyAddr;
	}

}
