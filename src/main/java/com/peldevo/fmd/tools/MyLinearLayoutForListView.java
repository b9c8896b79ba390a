/*
 * Renders every row of a BaseAdapter as children of a vertical LinearLayout. setAdapter moves the
 * observer to the new adapter and calls bindViews. The observer calls bindViews again whenever the
 * adapter reports a change or invalidation, so children always match the adapter's current count.
 */
package com.peldevo.fmd.tools;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 竖排的 LinearLayout，把适配器的每一行都建出来加进去（不回收、不滚动），
 * 适合放在 ScrollView 里。适配器 notifyDataSetChanged 时重建全部行。
 */
public class MyLinearLayoutForListView extends LinearLayout {
	private BaseAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindViews();
		}

		@Override
		public void onInvalidated() {
			bindViews();
		}
	};

	public MyLinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			// Unregisters from the old adapter so its later changes no longer rebuild this layout.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		bindViews();
	}

	private void bindViews() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// No convertView is passed, so every row is a new view, and each rebuild costs one
			// getView per item.
			View view = adapter.getView(i, null, this);
			addView(view);
		}
	}
}
