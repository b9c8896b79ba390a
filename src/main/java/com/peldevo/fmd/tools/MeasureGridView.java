/*
 * A GridView that measures its full height so every cell shows inside a scrolling parent, with a
 * flag that adapters can read during the measure pass.
 */
package com.peldevo.fmd.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度撑开显示全部格子的 GridView。测量期间 isMeasure() 为 true，
 * 适配器可以据此只返回布局、不填数据。
 */
public class MeasureGridView extends GridView {
	private boolean measuring = false;

	public MeasureGridView(Context context) {
		super(context);
	}

	public MeasureGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps sizes in 30 bits, so MAX_VALUE >> 2 is the largest usable size;
		// AT_MOST lets the grid take the height of all rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		measuring = true;
		try {
			super.onMeasure(widthMeasureSpec, expandSpec);
		} finally {
			// Reset in finally so the flag never stays true after a failed measure.
			measuring = false;
		}
	}

	public boolean isMeasure() {
		return measuring;
	}
}
