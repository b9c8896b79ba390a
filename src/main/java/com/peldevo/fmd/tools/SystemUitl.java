package com.peldevo.fmd.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;

/**
 * 版本信息与安装包
 */
public class SystemUitl {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			LKLog.e("SystemUitl getPackageInfo", e);
			return null;
		}
	}

	/** 当前版本名，取不到返回 "" */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		if (info == null || info.versionName == null) {
			return "";
		}
		return info.versionName;
	}

	/** 当前版本号，取不到返回 0 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		if (info == null) {
			return 0;
		}
		return info.versionCode;
	}

	/**
	 * 服务器版本比当前版本新时返回 true。逐段按数字比较，如 "1.2.10" 比 "1.2.9" 新；缺的段按 0 算。
	 */
	public static boolean isUpdateApp(String nowVersion, String serverVersion) {
		if (serverVersion == null || serverVersion.trim().length() == 0) {
			return false;
		}
		String[] now = nowVersion == null ? new String[0] : nowVersion.trim().split("\\.");
		String[] server = serverVersion.trim().split("\\.");
		int n = Math.max(now.length, server.length);
		for (int i = 0; i < n; i++) {
			long a = i < now.length ? number(now[i]) : 0;
			long b = i < server.length ? number(server[i]) : 0;
			if (b != a) {
				return b > a;
			}
		}
		return false;
	}

	/** 取一段开头的数字，没有数字按 0 算 */
	private static long number(String part) {
		long value = 0;
		String s = part.trim();
		for (int i = 0; i < s.length() && i < 18; i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				break;
			}
			value = value * 10 + (c - '0');
		}
		return value;
	}

	/**
	 * 打开系统安装界面安装 path 指向的 apk
	 */
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
