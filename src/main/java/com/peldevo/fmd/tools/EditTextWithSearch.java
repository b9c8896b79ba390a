/*
 * A search box that shows a clear icon as its right compound drawable only while it has text. A
 * TextWatcher toggles the icon after each change through setClearVisible. onTouchEvent turns a
 * release on the shown icon into a call to the action, and the action, not this view, empties the
 * text.
 */
package com.peldevo.fmd.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.peldevo.fmd.action.EditTextWithPicAction;

/**
 * 搜索输入框：有文字时右边显示清除图标，点图标执行 action.editTextWithPicAction()
 * （由 action 负责清空）。setImgGone() 隐藏图标，直到文字再次改变。
 */
public class EditTextWithSearch extends EditText {
	private EditTextWithPicAction action;
	/**
	 * Kept separately so the icon can be removed and put back; it is the layout's right drawable
	 * if one was given.
	 */
	private Drawable clearDrawable;

	public EditTextWithSearch(Context context) {
		super(context);
		init();
	}

	public EditTextWithSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables uses the drawable's existing bounds, so they are set here or the
		// icon would draw with zero size.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setClearVisible(s.length() > 0);
			}
		});
		// Covers text set from the layout before the watcher existed.
		setClearVisible(getText().length() > 0);
	}

	private void setClearVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Left, top and bottom drawables are preserved; only the right slot changes.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}

	public void setAction(EditTextWithPicAction action) {
		this.action = action;
	}

	public void setImgGone() {
		setClearVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reacts only while the icon is shown; when it is hidden, that area gets normal text
		// handling.
		if (getCompoundDrawables()[2] != null && event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth()) {
			if (event.getAction() == MotionEvent.ACTION_UP && action != null) {
				action.editTextWithPicAction();
			}
			// Down and move events on the icon are consumed too, even when no action is set.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
