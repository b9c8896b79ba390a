package com.peldevo.fmd.tools.swipemenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * SwipeMenuListView 的一行：子 View 0 是适配器给的内容，子 View 1 是菜单（横排 LinearLayout，
 * 每个菜单项一个可点击的子 View）。菜单放在内容外侧，滑动时内容和菜单一起平移 offset。
 */
public class SwipeMenuLayout extends FrameLayout {
	private View contentView;
	private LinearLayout menuView;
	private SwipeMenu menu;
	private SwipeMenuCreator creator;
	private int position;
	private int direction = SwipeMenuListView.DIRECTION_LEFT;
	private int menuWidth;
	/** 菜单露出的宽度，0 为关闭，menuWidth 为全开 */
	private int offset = 0;
	private int startOffset = 0;

	public SwipeMenuLayout(Context context, View contentView, SwipeMenu menu, SwipeMenuCreator creator,
			final SwipeMenuListView listView) {
		super(context);
		this.menu = menu;
		this.creator = creator;
		setContentView(contentView);

		menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			SwipeMenuItem item = items.get(i);
			LinearLayout itemView = new LinearLayout(context);
			itemView.setOrientation(LinearLayout.VERTICAL);
			itemView.setGravity(Gravity.CENTER);
			itemView.setBackground(item.getBackground());
			if (item.getIcon() != null) {
				ImageView icon = new ImageView(context);
				icon.setImageDrawable(item.getIcon());
				itemView.addView(icon);
			}
			if (item.getTitle() != null) {
				TextView title = new TextView(context);
				title.setText(item.getTitle());
				title.setGravity(Gravity.CENTER);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				title.setTextColor(item.getTitleColor());
				itemView.addView(title);
			}
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.onMenuItemClick(SwipeMenuLayout.this, index);
				}
			});
			menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
			menuWidth += item.getWidth();
		}
		addView(menuView, new LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 换内容 View（适配器没有复用旧的时） */
	void setContentView(View view) {
		if (contentView == view) {
			return;
		}
		if (contentView != null) {
			removeView(contentView);
		}
		contentView = view;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int height = lp != null && lp.height > 0 ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
		addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	public View getContentView() {
		return contentView;
	}

	public SwipeMenu getMenu() {
		return menu;
	}

	SwipeMenuCreator getCreator() {
		return creator;
	}

	public int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	void setSwipeDirection(int direction) {
		if (this.direction != direction) {
			this.direction = direction;
			offset = 0;
			requestLayout();
		}
	}

	public boolean isOpen() {
		return menuWidth > 0 && offset == menuWidth;
	}

	boolean hasMenu() {
		return menuWidth > 0;
	}

	/** 开始一次滑动，记下当前位置 */
	void startSwipe() {
		startOffset = offset;
	}

	/** 手指相对按下点移动了 dx，按方向露出菜单 */
	void swipe(float dx) {
		int value = (int) (startOffset - direction * dx);
		setOffset(Math.max(0, Math.min(menuWidth, value)));
	}

	/** 松手：露出超过一半就全开，否则关闭。返回是否打开 */
	boolean settle() {
		if (offset > menuWidth / 2) {
			open();
		} else {
			close();
		}
		return isOpen();
	}

	public void open() {
		setOffset(menuWidth);
	}

	public void close() {
		setOffset(0);
	}

	private void setOffset(int value) {
		offset = value;
		float translation = direction == SwipeMenuListView.DIRECTION_LEFT ? -offset : offset;
		contentView.setTranslationX(translation);
		menuView.setTranslationX(translation);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = contentView.getLayoutParams();
		contentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, ViewGroup.LayoutParams.MATCH_PARENT),
				getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
		int height = contentView.getMeasuredHeight();
		menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(resolveSize(contentView.getMeasuredWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = getMeasuredWidth();
		int height = contentView.getMeasuredHeight();
		contentView.layout(0, 0, width, height);
		if (direction == SwipeMenuListView.DIRECTION_LEFT) {
			menuView.layout(width, 0, width + menuWidth, height);
		} else {
			menuView.layout(-menuWidth, 0, 0, height);
		}
		setOffset(offset);
	}
}
