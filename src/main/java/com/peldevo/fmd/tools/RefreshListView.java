package com.peldevo.fmd.tools;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、滑到底部加载更多的列表。
 * 头部（下拉提示）和底部（加载更多）都在代码里建。每页 PAGE_SIZE 条，
 * setResultSize 收到不足一页的条数就不再加载。滑到底停下或点底部"加载更多"时调用 onLoad。
 * 设了 LoaderImageHelper 时，滚动中暂停加载图片，停下后只加载可见行的图片。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	public static final int PAGE_SIZE = 20;

	/** 头部状态 */
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	/** 下拉距离与手指移动距离之比 */
	private static final int RATIO = 3;

	private LinearLayout header;
	private TextView headerTip;
	private TextView headerLastUpdate;
	private ProgressBar headerProgress;
	private int headerHeight;

	private LinearLayout footer;
	private TextView footerMore;
	private LinearLayout footerLoading;
	private TextView footerLoadFull;
	private TextView footerNoData;

	private boolean refreshEnable = true;
	private boolean loadEnable = true;
	private boolean isLoading = false;
	private boolean isLoadFull = false;
	private int state = NONE;
	private boolean isRecorded = false;
	private float startY;
	private int firstVisibleItem = 0;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private LoaderImageHelper loaderImageHelper;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int padding = DisplayUtil.dipToPx(context, 10);

		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		header.addView(headerProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(padding, padding, padding, padding);
		headerTip = new TextView(context);
		headerTip.setText("下拉刷新");
		headerTip.setTextColor(Color.DKGRAY);
		texts.addView(headerTip);
		headerLastUpdate = new TextView(context);
		headerLastUpdate.setText("尚未更新");
		headerLastUpdate.setTextColor(Color.GRAY);
		headerLastUpdate.setTextSize(12);
		texts.addView(headerLastUpdate);
		header.addView(texts);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setHeaderTopPadding(-headerHeight);
		addHeaderView(header, null, false);

		footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.VERTICAL);
		footer.setGravity(Gravity.CENTER);
		footerMore = footerText(context, "加载更多", padding);
		footer.addView(footerMore);
		footerLoading = new LinearLayout(context);
		footerLoading.setOrientation(LinearLayout.HORIZONTAL);
		footerLoading.setGravity(Gravity.CENTER);
		footerLoading.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		footerLoading.addView(footerText(context, "正在加载...", padding));
		footer.addView(footerLoading);
		footerLoadFull = footerText(context, "已加载全部", padding);
		footer.addView(footerLoadFull);
		footerNoData = footerText(context, "暂无数据", padding);
		footer.addView(footerNoData);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		showFooter(null);
		addFooterView(footer, null, false);

		setOnScrollListener(this);
	}

	private TextView footerText(Context context, String text, int padding) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.DKGRAY);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(padding, padding, padding, padding);
		textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return textView;
	}

	/** 底部只显示 visible 这一项，null 时全部隐藏 */
	private void showFooter(View visible) {
		footerMore.setVisibility(footerMore == visible ? View.VISIBLE : View.GONE);
		footerLoading.setVisibility(footerLoading == visible ? View.VISIBLE : View.GONE);
		footerLoadFull.setVisibility(footerLoadFull == visible ? View.VISIBLE : View.GONE);
		footerNoData.setVisibility(footerNoData == visible ? View.VISIBLE : View.GONE);
	}

	private void setHeaderTopPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	public void setLoaderImageHelper(LoaderImageHelper loaderImageHelper) {
		this.loaderImageHelper = loaderImageHelper;
	}

	/** 关掉时去掉下拉头部 */
	public void setRefreshEnable(boolean enable) {
		refreshEnable = enable;
		if (enable) {
			if (getHeaderViewsCount() == 0) {
				addHeaderView(header, null, false);
			}
		} else {
			removeHeaderView(header);
			state = NONE;
			isRecorded = false;
			setHeaderTopPadding(-headerHeight);
		}
	}

	/** 关掉时去掉底部，不再自动加载 */
	public void setLoadEnable(boolean enable) {
		loadEnable = enable;
		if (enable) {
			if (getFooterViewsCount() == 0) {
				addFooterView(footer, null, false);
			}
		} else {
			removeFooterView(footer);
		}
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** 刷新结束：收起头部，记下更新时间 */
	public void onRefreshComplete() {
		state = NONE;
		headerProgress.setVisibility(View.GONE);
		headerTip.setText("下拉刷新");
		headerLastUpdate.setText("上次更新:" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
		setHeaderTopPadding(-headerHeight);
	}

	/** 加载结束，可以再次加载 */
	public void onLoadComplete() {
		isLoading = false;
		if (footerLoading.getVisibility() == View.VISIBLE) {
			showFooter(footerMore);
		}
	}

	/**
	 * 最近一次请求返回的条数：不足一页说明已经全部加载（列表为空时显示"暂无数据"），满一页可以继续加载
	 */
	public void setResultSize(int resultSize) {
		if (resultSize >= PAGE_SIZE) {
			isLoadFull = false;
			showFooter(footerMore);
		} else {
			isLoadFull = true;
			showFooter(itemCount() == 0 ? footerNoData : footerLoadFull);
		}
	}

	/** 重新开始（换了查询条件）：清掉"已全部加载"和加载中的状态 */
	public void reload() {
		isLoading = false;
		isLoadFull = false;
		showFooter(null);
	}

	private int itemCount() {
		if (getAdapter() == null) {
			return 0;
		}
		return getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	private void load() {
		if (!loadEnable || isLoading || isLoadFull || onLoadListener == null) {
			return;
		}
		isLoading = true;
		showFooter(footerLoading);
		onLoadListener.onLoad();
	}

	private void refresh() {
		state = REFRESHING;
		setHeaderTopPadding(0);
		headerProgress.setVisibility(View.VISIBLE);
		headerTip.setText("正在刷新...");
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (loaderImageHelper != null) {
			if (scrollState == SCROLL_STATE_IDLE) {
				int start = Math.max(0, getFirstVisiblePosition() - getHeaderViewsCount());
				int end = Math.min(itemCount() - 1, getLastVisiblePosition() - getHeaderViewsCount());
				loaderImageHelper.setLoadLimit(start, end);
				loaderImageHelper.unlock();
			} else {
				loaderImageHelper.lock();
			}
		}
		// 停在底部（最后一行可见）时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshEnable && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstVisibleItem == 0) {
					isRecorded = true;
					startY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRecorded && firstVisibleItem == 0) {
					isRecorded = true;
					startY = ev.getY();
				}
				if (isRecorded) {
					int distance = (int) ((ev.getY() - startY) / RATIO);
					if (distance > 0) {
						state = distance >= headerHeight ? RELEASE : PULL;
						headerTip.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
						setHeaderTopPadding(distance - headerHeight);
					} else if (state != NONE) {
						state = NONE;
						setHeaderTopPadding(-headerHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecorded = false;
				if (state == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
					refresh();
				} else if (state == PULL || state == RELEASE) {
					state = NONE;
					headerTip.setText("下拉刷新");
					setHeaderTopPadding(-headerHeight);
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
