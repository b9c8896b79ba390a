/*
 * Callback interface with one no-argument method that implementers run on demand.
 */
package com.peldevo.fmd.action;

public interface NavigationAction {
	/**导航按钮响应**/
	void navigationAction();
}
