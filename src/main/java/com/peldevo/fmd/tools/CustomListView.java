/*
 * A plain ListView subclass with only the two standard constructors, usable in layouts and adding
 * no behavior.
 */
package com.peldevo.fmd.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 布局里用的列表
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
