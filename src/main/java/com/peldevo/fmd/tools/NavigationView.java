/*
 * Builds a horizontally scrolling tab strip from the nvName array, underlines the selected tab,
 * and opens a drop-down list built from popupName when an image button is tapped. setLayout
 * inflates navigation_layout, fills its inner row and replaces this frame's content. It runs on
 * every size change, so the tabs are rebuilt each time rather than updated. Tapping a tab or
 * picking a popup item stores its index in nvPos or popupPos, then calls the NavigationAction
 * given to setAction. setLineColor works on the row that setLayout builds, so it can only run
 * after setLayout.
 */
package com.peldevo.fmd.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.peldevo.fmd.R;
import com.peldevo.fmd.action.NavigationAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationView extends FrameLayout {


	/**
	 * Default labels. A new array passed to setNvName or setPopupName only takes effect the next
	 * time setLayout or showPopUp runs.
	 */
	String[] nvName = {"1111","22222","333333","444444","55555555"};
	String[] popupName = {"1111","22222","333333","444444","55555555"};
	/**
	 * Index of the selected tab. It also decides which underline setLineColor clears, so it must
	 * stay within nvName's bounds.
	 */
	int nvPos = 0;
	/**
	 * Stays -1 until an item of the popup list is picked.
	 */
	int popupPos = -1;
	RelativeLayout relativeLayout;
	Context context;
	private NavigationAction navigationAction;
	public NavigationView(Context context) {
		super(context);
		LKLog.i("NavigationView context");
		this.context = context;
	}
	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LKLog.i("NavigationView Context context, AttributeSet attrs");
		this.context = context;
	}
	
	public NavigationView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs,defStyleAttr);
		LKLog.i("NavigationView Context context, AttributeSet attrs, int defStyleAttr");
		this.context = context;
	}
	
	public int getNvPos() {
		return nvPos;
	}

	public void setNvPos(int nvPos) {
		this.nvPos = nvPos;
	}

	public int getPopupPos() {
		return popupPos;
	}

	public void setPopupPos(int popupPos) {
		this.popupPos = popupPos;
	}

	public void setAction(NavigationAction action){
		navigationAction = action;
	}
	
	public String[] getNvName() {
		return nvName;
	}

	public void setNvName(String[] nvName) {
		LKLog.i("setNvName");
		this.nvName = nvName;
	}

	

	public String[] getPopupName() {
		return popupName;
	}

	public void setPopupName(String[] popupName) {
		LKLog.i("setPopupName");
		this.popupName = popupName;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		LKLog.i("onSizeChanged");
		// Each size change throws away the old row and builds a fresh one, keeping the current
		// nvPos selection.
		setLayout();
	}


	/**
	 * 公用方法，根据字符串数组显示水平滚动栏
	 */
	public void setLayout(){
		LKLog.i("setLayout");
		relativeLayout= (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.navigation_layout, null);
		ImageView iv = (ImageView) relativeLayout.findViewById(R.id.iv);
		iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showPopUp(iv);
			}
		});
		final HorizontalScrollView hsv = (HorizontalScrollView)relativeLayout.findViewById(R.id.hsv);
		final LinearLayout lout = (LinearLayout)relativeLayout.findViewById(R.id.lout);
		lout.removeAllViews();
		//生成动态TextView以及下面的黄线		
		View v = new View(context);
		// The row alternates 15-pixel spacers with tab columns: child 0 is a spacer, tab i sits at
		// child 2*i+1 and its trailing spacer at 2*i+2. This is why the selection code uses
		// pos*2+1 (tab 2 is child 5).
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(15, LinearLayout.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(lp1);
		lout.addView(v);
		LKLog.i("nvName.length is "+nvName.length+" "+getNvPos());
		for(int i = 0; i < nvName.length; i++){
			LKLog.i("i is "+i);
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final TextView tv = new TextView(context);
			LKLog.i("nvName[i] is "+nvName[i]);
			tv.setText(nvName[i]);
			// Each label is 80 dp wide with weight 1 and fills the column height above the 5-pixel
			// underline view added after it.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(context, 80), LinearLayout.LayoutParams.MATCH_PARENT,1f);
			tv.setTextColor(Color.parseColor("#333333"));
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(lp);
			final int tvpos = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The underline moves and nvPos changes before the action runs, so the action
					// sees the tapped index through getNvPos.
					setLineColor(tvpos);
					setNvPos(tvpos);
					navigationAction.navigationAction();
				}
			});
			linearLayout.addView(tv);
			View v1 = new View(context);	
			LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,5);
			v1.setLayoutParams(vlp);	
			linearLayout.addView(v1);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			linearLayout.setLayoutParams(params);
			lout.addView(linearLayout);
			View v2 = new View(context);
			v2.setLayoutParams(lp1);
			lout.addView(v2);
		}
		//设置指定位置的文字高亮
		setLineColor(getNvPos());	
		//滚动到指定的位置
		Handler handler = new Handler();
		// The scroll offset is read in a posted runnable because the new columns have no positions
		// until the frame lays them out. Subtracting 100 pixels leaves some room to the left of
		// the selected tab.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hsv.scrollTo(((LinearLayout) lout.getChildAt(nvPos*2+1)).getLeft()-100, 0);
			}
		},5);
		//设置到layout
		removeAllViews();
		addView(relativeLayout);
	}

	@Override
	protected void onDraw(Canvas canvas) {	
		super.onDraw(canvas);
		LKLog.i("onDraw");
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		LKLog.i("onLayout");
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		LKLog.i("onMeasure");
	}

	/**
	 * 新的TextView线颜色
	 * @param pos
	 */
	public void setLineColor(int pos){
		// Clears the underline of the tab at the old nvPos to white, records pos, then colours
		// that tab's underline yellow. When called with the current nvPos, as setLayout does, it
		// just paints that one tab yellow.
		LKLog.i("setLineColor");
		LinearLayout lout = (LinearLayout)relativeLayout.findViewById(R.id.lout);
		LinearLayout linearLayout = (LinearLayout)lout.getChildAt(nvPos*2+1);
		linearLayout.getChildAt(1).setBackgroundResource(R.color.white);
		nvPos = pos;
		LinearLayout linearLayout1 = (LinearLayout)lout.getChildAt(pos*2+1);
		linearLayout1.getChildAt(1).setBackgroundResource(R.color.yellow);
	}
	
	//自定义一个PopupWindow集合
	private List<Map<String, String>> getData(){		
		// Each entry maps the key "text" to one popup label, matching the from-key given to
		// SimpleAdapter in showPopUp.
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();	
		for(int i=0; i < popupName.length; i++){
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", popupName[i]);
			list.add(map);
		}		
		return list;
	}
	
	//自定义一个PopupWindow
	private void showPopUp(View v){
		View view = LayoutInflater.from(context).inflate(R.layout.popup_layout, null);
		SimpleAdapter adapter = new SimpleAdapter(context, getData(), R.layout.popup_item, new String[]{"text"},
				new int[]{R.id.item});
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A background drawable is set so the window reacts to outside touches and dismisses
		// itself.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true); 
		popupWindow.setFocusable(true);
		int location[] =new int[2];
		v.getLocationOnScreen(location);
        WindowManager wm = ((Activity)context).getWindowManager();
		// Placed at the anchor's screen x and just below its bottom edge, using the screen
		// coordinates from getLocationOnScreen.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],location[1]+v.getHeight());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The chosen row index is stored before the action runs, and the window is closed
				// afterwards.
				popupPos = position;
				navigationAction.navigationAction();
				popupWindow.dismiss();				
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		LKLog.i("onFinishInflate");
		super.onFinishInflate();
	}
	
	public void update(){
		// Only redraws; the tab row is rebuilt by setLayout, not here.
		invalidate();
	}
	
}
