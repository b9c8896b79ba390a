/*
 * Shows a short Toast; a null context is ignored instead of throwing.
 */
package com.peldevo.fmd.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class CustomToast {

	public static void showToast(Context context, String message) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
