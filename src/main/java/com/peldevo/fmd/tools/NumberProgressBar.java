/*
 * A custom View that draws a horizontal progress bar with the percentage text riding at the
 * current position. The constructor reads colors, sizes, the max and the start value from styled
 * attributes and prepares three paints. onMeasure asks for room for "100%" and for the tallest of
 * text and bars. onDraw splits the width into a reached bar, the text and an unreached bar.
 * setProgress changes the value, redraws, and notifies the listener.
 */
package com.peldevo.fmd.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.peldevo.fmd.action.OnProgressBarListener;

/**
 * 带百分比文字的进度条：左边已完成段、中间 "xx%"、右边未完成段。
 * 属性见 R.styleable.NumberProgressBar（progress_text_visibility：0 显示，1 不显示）。
 */
public class NumberProgressBar extends View {
	/**
	 * Attribute value meaning the text is drawn; any other progress_text_visibility value hides
	 * it.
	 */
	private static final int PROGRESS_TEXT_VISIBLE = 0;

	private int maxProgress = 100;
	/**
	 * Kept within 0..maxProgress by both the constructor and setProgress.
	 */
	private int currentProgress = 0;
	private int reachedBarColor;
	private int unreachedBarColor;
	private int textColor;
	private float textSize;
	private float reachedBarHeight;
	private float unreachedBarHeight;
	/**
	 * Gap between the text and each bar segment.
	 */
	private float textOffset;
	private boolean drawText = true;

	private Paint reachedBarPaint;
	private Paint unreachedBarPaint;
	private Paint textPaint;

	private OnProgressBarListener listener;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		// 主题里 numberProgressBarStyle 指定的样式作默认值
		this(context, attrs, com.peldevo.fmd.R.attr.numberProgressBarStyle);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int defaultReached = Color.rgb(66, 145, 241);
		int defaultUnreached = Color.rgb(204, 204, 204);
		// Values come from the XML attributes first, then from the style named by the defStyle
		// theme attribute, then from the defaults passed below.
		TypedArray a = context.obtainStyledAttributes(attrs, com.peldevo.fmd.R.styleable.NumberProgressBar, defStyle, 0);
		try {
			reachedBarColor = a.getColor(com.peldevo.fmd.R.styleable.NumberProgressBar_progress_reached_color, defaultReached);
			unreachedBarColor = a.getColor(com.peldevo.fmd.R.styleable.NumberProgressBar_progress_unreached_color, defaultUnreached);
			textColor = a.getColor(com.peldevo.fmd.R.styleable.NumberProgressBar_progress_text_color, defaultReached);
			textSize = a.getDimension(com.peldevo.fmd.R.styleable.NumberProgressBar_progress_text_size, sp(10));
			reachedBarHeight = a.getDimension(com.peldevo.fmd.R.styleable.NumberProgressBar_progress_reached_bar_height, dp(1.5f));
			unreachedBarHeight = a.getDimension(com.peldevo.fmd.R.styleable.NumberProgressBar_progress_unreached_bar_height, dp(1.0f));
			textOffset = a.getDimension(com.peldevo.fmd.R.styleable.NumberProgressBar_progress_text_offset, dp(3.0f));
			drawText = a.getInt(com.peldevo.fmd.R.styleable.NumberProgressBar_progress_text_visibility, PROGRESS_TEXT_VISIBLE) == PROGRESS_TEXT_VISIBLE;
			int max = a.getInt(com.peldevo.fmd.R.styleable.NumberProgressBar_progress_max, 100);
			// A max of 0 or less falls back to 100, which keeps the divisions in onDraw away from
			// zero.
			maxProgress = max > 0 ? max : 100;
			int current = a.getInt(com.peldevo.fmd.R.styleable.NumberProgressBar_progress_current, 0);
			// An out-of-range start value is ignored and the progress stays 0.
			if (current >= 0 && current <= maxProgress) {
				currentProgress = current;
			}
		} finally {
			// recycle sits in finally so the TypedArray is returned even when reading fails.
			a.recycle();
		}

		reachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		reachedBarPaint.setColor(reachedBarColor);
		unreachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unreachedBarPaint.setColor(unreachedBarColor);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Room for "100%", the widest text the bar can show, plus padding.
		int minWidth = getPaddingLeft() + getPaddingRight() + (int) textPaint.measureText("100%");
		float barHeight = Math.max(reachedBarHeight, unreachedBarHeight);
		// Fits the taller of the text and the thicker bar, or only the bar when the text is
		// hidden.
		float contentHeight = drawText ? Math.max(textPaint.descent() - textPaint.ascent(), barHeight) : barHeight;
		int minHeight = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(contentHeight);
		setMeasuredDimension(resolveSize(Math.max(minWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(minHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float available = right - left;
		if (available <= 0) {
			return;
		}
		float centerY = getHeight() / 2.0f;
		// Example: 300px available from x 0, max 100 and progress 40 give progressX 120.
		float progressX = left + available * currentProgress / maxProgress;

		if (drawText) {
			// Integer percent, so progress 1 of max 3 shows "33%".
			String text = (currentProgress * 100 / maxProgress) + "%";
			// In the example a 30px wide "40%" starts at min(120, 300 - 30) = 120. At 100% it
			// starts at 270, so it ends at the right edge.
			float textWidth = textPaint.measureText(text);
			// 文字跟着进度走，但不超出右边界
			float textStart = Math.min(progressX, right - textWidth);
			// The reached bar ends textOffset before the text; it is skipped at 0 or when there is
			// no room before the text.
			if (currentProgress > 0 && textStart - textOffset > left) {
				canvas.drawRect(left, centerY - reachedBarHeight / 2.0f, textStart - textOffset,
						centerY + reachedBarHeight / 2.0f, reachedBarPaint);
			}
			// Shifts the baseline so the text is centered vertically on the bar.
			float textBaseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2.0f;
			canvas.drawText(text, textStart, textBaseline, textPaint);
			// In the example the grey bar starts at 120 + 30 + textOffset and runs to the right
			// edge.
			float unreachedStart = textStart + textWidth + textOffset;
			if (unreachedStart < right) {
				canvas.drawRect(unreachedStart, centerY - unreachedBarHeight / 2.0f, right,
						centerY + unreachedBarHeight / 2.0f, unreachedBarPaint);
			}
		} else {
			if (currentProgress > 0) {
				canvas.drawRect(left, centerY - reachedBarHeight / 2.0f, progressX,
						centerY + reachedBarHeight / 2.0f, reachedBarPaint);
			}
			// Without text the two bars meet exactly at progressX, and the grey one is skipped
			// when full.
			if (progressX < right) {
				canvas.drawRect(progressX, centerY - unreachedBarHeight / 2.0f, right,
						centerY + unreachedBarHeight / 2.0f, unreachedBarPaint);
			}
		}
	}

	/**
	 * 0 到 max 之外的值不生效；生效后通知监听者 (当前值, 最大值)
	 */
	public void setProgress(int progress) {
		if (progress < 0 || progress > maxProgress) {
			return;
		}
		currentProgress = progress;
		// Redraws before notifying; the listener hears only about values that were accepted.
		invalidate();
		if (listener != null) {
			listener.onProgressChange(currentProgress, maxProgress);
		}
	}

	public void setOnProgressBarListener(OnProgressBarListener listener) {
		this.listener = listener;
	}
}
