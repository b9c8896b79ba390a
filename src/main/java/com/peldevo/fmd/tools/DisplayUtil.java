/*
 * Converts between density-independent pixels and screen pixels using the display density; dip is
 * the same as dipToPx.
 */
package com.peldevo.fmd.tools;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DisplayUtil {

	public static int dip(Context context, float dipValue) {
		return dipToPx(context, dipValue);
	}

	public static int dipToPx(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds non-negative results: 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int pxToDip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
