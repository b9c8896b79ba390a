package com.peldevo.fmd.tools.swipemenu;

/**
 * 为每一行建滑动菜单
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
