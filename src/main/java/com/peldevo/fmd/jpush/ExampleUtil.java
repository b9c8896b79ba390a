/*
 * Blank check: "  " trims to length 0 and so counts as empty.
 */
package com.peldevo.fmd.jpush;

/**
 * 推送相关的小工具
 */
public class ExampleUtil {

	/**
	 * null、空串或只有空白字符都算空
	 */
	public static boolean isEmpty(String s) {
		if (s == null) {
			return true;
		}
		return s.trim().length() == 0;
	}
}
