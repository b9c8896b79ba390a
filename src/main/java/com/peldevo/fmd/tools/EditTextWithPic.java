/*
 * An EditText whose left or right compound drawable acts as a button. onTouchEvent checks the
 * touch x against the drawable areas through isOnPicture and runs the action set by setAction on
 * release. All other touches go to the normal EditText handling.
 */
package com.peldevo.fmd.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.peldevo.fmd.action.EditTextWithPicAction;

/**
 * 带图片的输入框：点左边或右边的图片（compound drawable）执行 action.editTextWithPicAction()，
 * 点文字区域照常处理。布局里没给图片时右边放一个系统搜索图标。
 */
public class EditTextWithPic extends EditText {
	private EditTextWithPicAction action;

	public EditTextWithPic(Context context) {
		super(context);
		init();
	}

	public EditTextWithPic(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		Drawable[] drawables = getCompoundDrawables();
		// The search icon is added only when the layout gave neither a left nor a right picture;
		// top and bottom pictures are kept.
		if (drawables[0] == null && drawables[2] == null) {
			Drawable search = getResources().getDrawable(android.R.drawable.ic_menu_search);
			setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], search, drawables[3]);
		}
	}

	public void setAction(EditTextWithPicAction action) {
		this.action = action;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (action != null && isOnPicture(event)) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				action.editTextWithPicAction();
			}
			// Every event on a picture is consumed, not just the release, so the text field does
			// not react to taps there. With no action set, touches fall through.
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean isOnPicture(MotionEvent event) {
		Drawable[] drawables = getCompoundDrawables();
		float x = event.getX();
		// Only the x position is checked. The right area spans the drawable and its padding up to
		// the view's width.
		if (drawables[2] != null && x >= getWidth() - getTotalPaddingRight() && x <= getWidth()) {
			return true;
		}
		return drawables[0] != null && x >= 0 && x <= getTotalPaddingLeft();
	}
}
