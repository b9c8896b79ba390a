/*
 * Listener that receives progress as a current count out of a total.
 */
package com.peldevo.fmd.action;

// 进度监听器

public abstract interface OnProgressBarListener {

	public void onProgressChange(int current, int total);

}
