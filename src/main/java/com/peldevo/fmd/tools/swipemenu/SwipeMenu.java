package com.peldevo.fmd.tools.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的滑动菜单，按加入顺序排列菜单项（index 从 0 开始）
 */
public class SwipeMenu {
	private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
