/*
 * Runs the category screen: a list of top-level categories, a grid of the selected entry's
 * subcategories that opens a product list, a scrolling notice, and several ways into product
 * search. On first resume it chains two category requests, top level first and then the children
 * of the selected entry. Each request runs on a new thread and reports to a listener field, which
 * fills list_1 or list_2 and refreshes the matching adapter. The lists, page counters and one
 * progress dialog field are shared by these listeners and adapters, so a request that shows
 * progress stores its dialog there and its listener dismisses it. Each search entry point resets
 * the search counters and passes the query to SearchProductActivity, using request code 100 where
 * it waits for a result.
 */
package com.peldevo.fmd.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.action.EditTextWithPicAction;
import com.peldevo.fmd.activities.classify.ProductDetailActivty;
import com.peldevo.fmd.activities.classify.ProductListActivity;
import com.peldevo.fmd.activities.classify.SearchProductActivity;
import com.peldevo.fmd.activities.login_register.LoginActivity;
import com.peldevo.fmd.activities.personalCenter.OrderDetailsActivity;
import com.peldevo.fmd.entities.CategoryObject;
import com.peldevo.fmd.entities.NoticeObject;
import com.peldevo.fmd.entities.Product;
import com.peldevo.fmd.net.AddProductService;
import com.peldevo.fmd.net.GetCategoryService;
import com.peldevo.fmd.net.GetNewNoticeService;
import com.peldevo.fmd.net.GetProductsService;
import com.peldevo.fmd.net.GetSpecialOfferGoodsService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.EditTextWithPic;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.LoaderImageHelper;
import com.peldevo.fmd.tools.MarqueeTextView;
import com.peldevo.fmd.tools.MeasureGridView;
import com.peldevo.fmd.tools.SharedPreferenceUtil;
import com.peldevo.fmd.tools.Tools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 分类页面
 */
public class ClassifyActivity extends Activity implements EditTextWithPicAction  {
	private static final String TAG = "ClassifyActivity";
	// 上下文
	private Context context;
	// 状态层视图
	private CustomDialog dialog;
	/**
	 * The label of this button acts as a mode switch: when it shows the cancel text a tap reloads
	 * the current subcategory, otherwise a tap opens search.
	 */
	private Button right_button;
	/**
	 * Hidden together with infoLinearLayout when the notice request returns no notice.
	 */
	TextView textViewInfo;
	private LinearLayout infoLinearLayout; 
	/**
	 * Shows the notice text and, once tapped, the full notice in a dialog; onCreate starts it
	 * scrolling and the notice listener may stop it.
	 */
	MarqueeTextView marqueeTV;
	
	// 分类布局
	LinearLayout gridview_layout;//一级分类视图
	/**
	 * Hidden and gridview_layout shown whenever a different top-level category is picked, so the
	 * grid is the visible second level after a switch.
	 */
	LinearLayout list_view_2_layout;//二级分类 商品信息布局
	
	private Button left_button;
	private Button search_button;
	private Button cancel_button;
	private LinearLayout left_layout;
	private LinearLayout right_layout;
	
	/**
	 * When visible, onBackPressed restores first_layout instead of leaving; onPause also hides it
	 * unless search was opened from the right button.
	 */
	private RelativeLayout detail_layout;
	private RelativeLayout search_layout;
	/**
	 * The default layer; onCreate, onPause and onBackPressed all make it visible again.
	 */
	private LinearLayout first_layout;
	private TextView main_title_lable;
	private EditTextWithPic searchEditText;
	
	// Listview
	private ListView list_view_1;
	private ListView list_view_2;
	
	/**
	 * Backed by adapter_2 (PicAdapter), whose constructor also takes over this grid's scroll
	 * listener.
	 */
	private GridView gridview;
	
	/**
	 * Shares adapter_3 with list_view_2, so both lists show the same list_3 rows.
	 */
	private ListView list_view_3;
	/**
	 * Each row of this list holds two products, taken from a Product[2] entry of list_4.
	 */
	private ListView list_view_4;
	
	// Listview1的数据数组
	private ArrayList<CategoryObject> list_1;
	// Listview2的数据数组
	private ArrayList<CategoryObject> list_2;
	// Listview3的数据数组
	private ArrayList<Product> list_3;
	// Listview4的数据数组
	private ArrayList<Product[]> list_4;
	
	// Listview1的当前选项
	private int currentIndex_1 = 0;
	// Listview2的当前选项
	private int currentIndex_2 = 0;
	// Listview2的当前选项ID
	private int list_2_CategoryId = 0;
	// 分类当前商品列表的页数
	private int currentPage = 0;
	/**
	 * Total pages for the current product list, found as the ceiling of the item count over 20;
	 * with currentPage it decides whether the last row shows a load-more footer.
	 */
	private int currentPageCount = 0;
	/**
	 * Pages of search results loaded so far; reset to 0 by every search entry point before a new
	 * query.
	 */
	private int searchCurrentPage = 0;
	/**
	 * Ceiling of the search result count over 20, used with searchCurrentPage for the search
	 * footer.
	 */
	private int searchCurrentPageCount = 0;
	// 搜索到的类别名
	private String list_2_categoryName = "";
	/**
	 * Set when a top-level entry is chosen or first loaded, and passed on to ProductListActivity.
	 */
	private String list_1_categoryName = "";
	
	private MainApplication application;
	/**
	 * One loader shared by every adapter in this activity; PicAdapter's scroll listener locks it
	 * and sets its load range.
	 */
	private LoaderImageHelper loaderImageHelper = new LoaderImageHelper("ClassifyActivity_adapter");
	/**
	 * Assigned in onCreate; every adapter inflates rows with it, so no adapter may bind before
	 * onCreate has run.
	 */
	private LayoutInflater inflater;
	
	/**
	 * The last query entered; the search load-more footer requests further pages for this string.
	 */
	private String searchStr = "";
	/**
	 * Set only when the right button opens search, so onPause keeps the current layers; onResume
	 * clears it again.
	 */
	private boolean isSearchClick = false;
	
	/**
	 * Set true on login success and false on session error code 4 or a failed login.
	 */
	private boolean bisLoginSuccess = false;
	
	/**
	 * Read from the "isGather" intent extra; when true the back button is shown and back leaves at
	 * once instead of asking for a second press.
	 */
	public boolean isGather = false;
	
	/**
	 * Static, so shared by all instances; true for two seconds after a first back press, during
	 * which a second press exits.
	 */
	private static boolean mBackKeyPressed = false;
	
	// 公告内容
	private String noticeContent = "";
	
	/**
	 * Binds every view and listener but fetches no data; the first fetch waits for onResume, so
	 * the adapters and layers here must be set up before then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载视图
		setContentView(R.layout.classify_layout);
		context = this;

		// 判断当前activity 是否是被打开过
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// A launch that only brought an existing instance to the front finishes this new
			// instance at once, and return keeps the rest of onCreate from running on it.
			finish();
			return;
		}

		// 取得从activity中传递过来的Intent
		Intent intent = getIntent();
		if(intent != null) {
			// Defaults to false when the extra is missing.
			isGather = intent.getBooleanExtra("isGather", false);
		}

		// 应用
		application = (MainApplication) getApplication();
		// 加载Inflater
		inflater = LayoutInflater.from(context);
		// 第一层的搜索层
		search_layout = (RelativeLayout) findViewById(R.id.search_layout);
		// Search and detail layers start hidden, leaving first_layout as the only visible layer.
		search_layout.setVisibility(View.GONE);

		// 第二层的详细层
		detail_layout = (RelativeLayout) findViewById(R.id.detail_layout);
		detail_layout.setVisibility(View.GONE);
		
		first_layout = (LinearLayout) findViewById(R.id.first_layout);
		first_layout.setVisibility(View.VISIBLE);
		
		main_title_lable = (TextView) findViewById(R.id.main_title_lable);
		// 搜索编辑框
		searchEditText = (EditTextWithPic) findViewById(R.id.city_main_keyword_edit_text);
		searchEditText.clearFocus();
		// Routes the edit box's own action to editTextWithPicAction in this activity.
		searchEditText.setAction(this);
		searchEditText
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						int searchCurrentPage = 0;
						int searchCurrentPageCount = 0;
						Intent intent = new Intent();
						intent.setClass(ClassifyActivity.this,SearchProductActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("searchCurrentPageCount",searchCurrentPageCount);
						bundle.putInt("searchCurrentPage",searchCurrentPage);
						bundle.putSerializable("list_4", list_4);
						bundle.putString("searchStr", "");
						intent.putExtras(bundle);
						// Request code 100 makes onActivityResult clear and unfocus the box when
						// the search screen returns.
						startActivityForResult(intent, 100);
					}

				});

		search_button = (Button) findViewById(R.id.search_button);
		search_button.setOnClickListener(search_buttonOnClickListener);
		
		cancel_button = (Button) findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(cancel_buttonOnClickListener);
		// 页面定义
		// title区域
		// --返回
		left_button = (Button) findViewById(R.id.left_button);
		left_button.setOnClickListener(left_buttonClickListener);
		// In standalone mode the back button is shown; otherwise its visibility stays as the
		// layout declares it.
		if (isGather) {
			left_button.setVisibility(View.VISIBLE);
		}
		// --搜索
		right_button = (Button) findViewById(R.id.right_button);
		right_button.setOnClickListener(right_buttonOnClickListener);

		left_layout = (LinearLayout) findViewById(R.id.left_layout);
		right_layout = (LinearLayout) findViewById(R.id.right_layout);
		// The surrounding layouts share the button listeners, so taps on the larger area act like
		// button taps.
		left_layout.setOnClickListener(left_buttonClickListener);
		right_layout.setOnClickListener(right_buttonOnClickListener);

		// ListView1
		list_view_1 = (ListView) findViewById(R.id.list_view_1);
		
		// ListView2
		list_view_2 = (ListView) findViewById(R.id.list_view_2);
		
		// 二级分类 gridview
		gridview = (MeasureGridView) findViewById(R.id.gridview);
		
		// Built here rather than as a field initializer because its constructor registers a scroll
		// listener on gridview, which exists only after setContentView; it must exist before
		// onResume calls initListViewData.
		adapter_2 = new PicAdapter(context, gridview);
		
		// ListView3 二级分类对应的商品列表
		list_view_3 = (ListView) findViewById(R.id.list_view_3);
		
		// ListView4
		list_view_4 = (ListView) findViewById(R.id.list_view_4);
		// adapter_4 is a field initializer, so it already exists when onCreate runs.
		list_view_4.setAdapter(adapter_4);
		
		// 获取gridview布局
		gridview_layout = (LinearLayout) findViewById(R.id.gridview_layout);
		
		// 获取二级分类商品信息布局
		list_view_2_layout = (LinearLayout) findViewById(R.id.list_view_2_layout);
		
		Button btn = (Button) findViewById(R.id.test_button);
		// Opens the search screen with no extras and no request code.
		btn.setOnClickListener(test_buttonOnClickListener);
		
		// 公告
		textViewInfo = (TextView) findViewById(R.id.TextViewInfo);
		infoLinearLayout = (LinearLayout) findViewById(R.id.infoLinearLayout);
		
		marqueeTV = (MarqueeTextView) findViewById(R.id.marqueeTV);
		// Scrolling starts before any notice arrives; the notice listener stops it for short text.
		marqueeTV.startScroll();
	}

	/**
	 * Categories load only while list_1 is null or empty: after a success later resumes reuse the
	 * data, and after an error list_1 stays empty so the next resume retries.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		LKLog.i("classify activity onResume");
		
		// Cleared so the next onPause resets the layers again.
		isSearchClick = false;
		if(list_1 == null || list_1.size() == 0) {
			initListViewData();
		}
		
		//设置编辑框不获取焦点
		searchEditText.clearFocus();
	}

	// 对listview进行中的数据进行处理
	private void initListViewData() {
		// Attaches all adapters on each call; list_view_2 and list_view_3 both get adapter_3. The
		// progress dialog opened next stays up through both chained category requests until
		// onInItServiceListener_2 or an error listener dismisses it.
		list_view_1.setAdapter(adapter_1);
		// 将适配器作用到girdview上面
		gridview.setAdapter(adapter_2);
		list_view_2.setAdapter(adapter_3);
		list_view_3.setAdapter(adapter_3);
		dialog = DialogUtil.showProgressDialog(context, "获取类别中...");
		// Listview1
		GetCategoryService getCategoryService = new GetCategoryService(context,
				application.getSessionId(), onInItServiceListener_1);
		// Built without a parent category id, unlike the child requests; its result goes to
		// onInItServiceListener_1.
		new Thread(getCategoryService).start();
	}
	
	// Activity 启动 -> 存在
	@Override
	public void onStart() {
		super.onStart();
		
	}

	// Activity 暂停 -> 不在视野中
	@Override
	protected void onPause() {
		super.onPause();
		// Returns the screen to its first layer whenever the activity leaves view, except when the
		// right button opened search.
		if (!isSearchClick) {
			main_title_lable.setText("分类");
			first_layout.setVisibility(View.VISIBLE);
			detail_layout.setVisibility(View.GONE);
			right_button.setVisibility(View.GONE);
		}
	}

	// Activity 停止 -> 不在视野中
	@Override
	protected void onStop() {
		super.onStop();
	}

	// Activity 销毁
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// ------------------
	// 侦听器
	// ------------------
	// 搜索button
	View.OnClickListener search_buttonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Drops earlier search rows and counters, then opens search with startActivity rather
			// than for a result, so onActivityResult does not clear the box afterwards; an empty
			// query only hides the search layer.
			if (list_4 != null) {
				list_4.clear();
			}
			searchCurrentPage = 0;
			searchCurrentPageCount = 0;
			searchStr = searchEditText.getText().toString();
			if ("".equals(searchStr)) {
				search_layout.setVisibility(View.GONE);
			} else {
				search_layout.setVisibility(View.VISIBLE);
				searchCurrentPage = 0;
				Intent intent = new Intent();
				intent.setClass(ClassifyActivity.this, SearchProductActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("searchCurrentPageCount", searchCurrentPageCount);
				bundle.putInt("searchCurrentPage", searchCurrentPage);
				bundle.putSerializable("list_4", list_4);
				bundle.putString("searchStr", searchStr);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};
	
	//取消本次搜索
	View.OnClickListener cancel_buttonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Clears the search state, empties the edit box and hides the search layer; no request
			// is sent.
			if (list_4 != null) {
				list_4.clear();
			}
			searchCurrentPage = 0;
			searchCurrentPageCount = 0;
			searchEditText.setText("");
			search_layout.setVisibility(View.GONE);
		}
	};
	
	View.OnClickListener test_buttonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(context, SearchProductActivity.class);
			startActivity(intent);
		}
	};
	
	// 返回键监听
	View.OnClickListener left_buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Goes through onBackPressed, so this button follows the same three-way back logic as
			// the hardware key.
			onBackPressed();
		}
	};

	// 右侧按钮：取消或搜索
	View.OnClickListener right_buttonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The label decides the branch: the cancel text means "go back to the category list",
			// anything else means "open search".
			String str = right_button.getText().toString();
			if("取消".equals(str)) {
				main_title_lable.setVisibility(View.VISIBLE);
				right_button.setText("");
				right_button.setBackgroundResource(R.drawable.btn_search_selector);
				if (list_3 != null) {
					list_3.clear();
				}
				// list_3 is cleared and refreshed before the reload because loadProductsArrayList
				// only appends; without this the old rows would stay ahead of the new first page.
				adapter_3.notifyDataSetChanged();
				
				currentPage = 0;
				currentPageCount = 0;
				dialog = DialogUtil.showProgressDialog(context, "获取商品中,请稍候..");
				// Requests page 0 of the current subcategory with an empty keyword;
				// onInItServiceListener_3 receives it and leaves currentPage at 0.
				GetProductsService getProductsService = new GetProductsService(context,
						application.getSessionId(), currentPage, list_2_CategoryId,
						"", onInItServiceListener_3);
				
				new Thread(getProductsService).start();
			} else {
				// Set before starting the search screen so the onPause that follows keeps the
				// current layers.
				isSearchClick = true;
				if (list_4 != null) {
					list_4.clear();
				}
				searchCurrentPage = 0;
				searchCurrentPageCount = 0;
				Intent intent = new Intent();
				intent.setClass(ClassifyActivity.this, SearchProductActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("searchCurrentPageCount", searchCurrentPageCount);
				bundle.putInt("searchCurrentPage", searchCurrentPage);
				bundle.putSerializable("list_4", list_4);
				bundle.putString("searchStr", searchStr);
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
			}
		}
	};

	/**
	 * Handles further search pages requested from the list_4 footer. Each response sets the page
	 * count by ceiling division, for example 41 results give 41/20 = 2 plus 1 for the remainder,
	 * so 3 pages, and counts one more loaded page.
	 */
	InterfaceBase.OnServiceListener searchOnServiceListener = new InterfaceBase.OnServiceListener() {

		// 成功
		@Override
		public void onSuccess(InterfaceBase request, String message) {
			// 执行的Service
			GetProductsService getProductsService = (GetProductsService) request;
			DialogUtil.dismissDialog(dialog);
			// 取回产品列表
			if (getProductsService != null) {
				ArrayList<Product> products = getProductsService.getProducts();
				searchCurrentPageCount = getProductsService.getCount() / 20
						+ (getProductsService.getCount() % 20 != 0 ? 1 : 0);
				// Counts the page as loaded even when it holds no products.
				searchCurrentPage++;
				if (products.size() > 0) {
					loadProductsArrayList(products);
					adapter_3.notifyDataSetChanged();
				} else {
					CustomToast.showToast(context, "没有搜索相关的商品");
				}
			}
		}

		// 错误
		@Override
		public void onError(int errorCode, String errorMessage) {
			DialogUtil.dismissDialog(dialog);
			// Code 4 is handled as a lost session: the login flag is cleared and MainApplication
			// broadcasts the error; any other code only shows a toast.
			switch (errorCode) {
			case 4:
				bisLoginSuccess = false;
				MainApplication.notifyLoginErrorBroadcast(context, errorCode, errorMessage);
				break;
			default:
				CustomToast.showToast(context, "搜索失败");
				break;
			}
		}
	};

	// 搜索编辑框内容变化
	private TextWatcher searchEditTextOnChange = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			searchEditText.getText().toString();
			if (list_4 != null) {
				list_4.clear();
			}
			searchCurrentPage = 0;
			searchCurrentPageCount = 0;
			searchStr = searchEditText.getText().toString();
			if ("".equals(searchStr)) {
				search_layout.setVisibility(View.GONE);
			} else {
				searchCurrentPage = 0;
				Intent intent = new Intent();
				intent.setClass(ClassifyActivity.this, SearchProductActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("searchCurrentPageCount", searchCurrentPageCount);
				bundle.putInt("searchCurrentPage", searchCurrentPage);
				bundle.putSerializable("list_4", list_4);
				bundle.putString("searchStr", searchStr);
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
			}
		}
	};

	// ===== Listview1 Adapter
	// =============================================================================================================================================================================

				
	BaseAdapter adapter_1 = new BaseAdapter() {
		// A null list gives zero rows, so the adapter can be attached before the first category
		// response arrives.
		@Override
		public int getCount() {
			return list_1 != null ? list_1.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Only called for positions below getCount, so list_1 is non-null here.
			return list_1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only when its Integer tag equals the position; otherwise a
			// new row is inflated and tagged with its position, which the click listener later
			// reads back.
			if (convertView != null
					&& Integer.parseInt(convertView.getTag()
							.toString()) == position) {
				updateListViewItem(convertView, position);
			} else {
				convertView = createListViewItem(position);
				convertView.setTag(position);
			}
			return convertView;
		}

		private void updateListViewItem(View view, int position) {
			initViewData(view, position);
		}

		private View createListViewItem(int position) {
			View view = inflater.inflate(R.layout.list_view_category_item_1, null);
			initViewData(view, position);
			return view;
		}

		private void initViewData(View view, int position) {
			LinearLayout itemLayout = (LinearLayout) view
					.findViewById(R.id.item_layout);
			TextView nametextView = (TextView) view
					.findViewById(R.id.name_text_view);
			ImageView leftbg = (ImageView) view
					.findViewById(R.id.leftbg);
			ImageView rightline = (ImageView) view
					.findViewById(R.id.rightline);
			
			// Binds the name and then colours the row by selection; the background resource set
			// first is then replaced by a colour in both branches.
			CategoryObject categoryObject = list_1.get(position);
			nametextView.setText(categoryObject.getCategoryName());
			leftbg.setBackgroundResource(R.color.green);
			// The selected row gets green text and marker, a white background and no divider;
			// every other row gets black text on the grey shade with the divider shown.
			if (position == currentIndex_1) {
				nametextView.setTextColor(Color.parseColor("#3fa54d"));
				leftbg.setBackgroundColor(Color.parseColor("#3fa54d"));
				rightline.setVisibility(View.GONE);
				itemLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
			} else {
				nametextView.setTextColor(Color.BLACK);
				leftbg.setBackgroundColor(Color.parseColor("#f8f8f8"));
				rightline.setVisibility(View.VISIBLE);
				itemLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
			}
			// One shared listener serves every row; it finds the row from the tag rather than from
			// a captured position.
			itemLayout.setOnClickListener(onItemClickListener);
		}

		// list_1 点击事件
		View.OnClickListener onItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取位置
				int position= (int)((View)v.getParent()).getTag();
				// Tapping the entry that is already selected does nothing.
				if (currentIndex_1 != position) {
					// 选定一级目录，显示二级目录
					gridview_layout.setVisibility(View.VISIBLE);
					list_view_2_layout.setVisibility(View.GONE);
					if (list_2 != null) {
						list_2.clear();
					}
					if (list_3 != null) {
						list_3.clear();
					}
					list_2_CategoryId = 0;
					currentPage = 0;
					currentPageCount = 0;
					currentIndex_1 = position;//储存一级目录索引位置
					currentIndex_2 = -1;//点击了一级目录 二级目录滚回初始位置
					adapter_1.notifyDataSetChanged();
					adapter_2.notifyDataSetChanged();

					CategoryObject categoryObject = list_1.get(position);
					list_1_categoryName = categoryObject.getCategoryName();
					// Children are fetched only when the entry has a child; otherwise the grid
					// stays empty, though the category name is still updated.
					if (categoryObject.isHas_child()) {
						dialog = DialogUtil.showProgressDialog(context,
								"获取类别中...");
						// 获取二级目录
						GetCategoryService getCategoryService = new GetCategoryService(
								context, application.getSessionId(),
								categoryObject.getCategoryId(),
								onServiceListener_2);
						new Thread(getCategoryService).start();
					}
				}
			}
		};
	};

	// ===== Listview2 Adapter
	// ===============================================================================================================================================================================
	BaseAdapter adapter_2;

	/** 服务侦听器 */
	// 对应类别下的服务监听
	InterfaceBase.OnServiceListener onServiceListener_2 = new InterfaceBase.OnServiceListener() {

		// 成功
		@Override
		public void onSuccess(InterfaceBase request, String message) {
			// 执行的Service
			GetCategoryService getCategoryService = (GetCategoryService) request;
			// Receives the children of a top-level entry the user picked. The first child becomes
			// the current subcategory; with no children list_2_CategoryId keeps the 0 set by the
			// click.
			DialogUtil.dismissDialog(dialog);
			// 取回类别列表
			if (getCategoryService != null) {
				loaderImageHelper.restore();
				list_2 = getCategoryService.getCategoryObjects();
				adapter_2.notifyDataSetChanged();
				currentIndex_2 = 0;
				if (list_2.size() > currentIndex_2 && currentIndex_2 >= 0) {
					CategoryObject categoryObject = list_2.get(currentIndex_2);

					list_2_CategoryId = categoryObject.getCategoryId();
				}
				// Logs each received subcategory.
				for (int i = 0; i < list_2.size(); i++) {

					CategoryObject categoryObject = list_2.get(i);
					LKLog.i("categoryObject is " + categoryObject.toString());
				}
			}
		}

		// 错误
		@Override
		public void onError(int errorCode, String errorMessage) {
			DialogUtil.dismissDialog(dialog);
			LKLog.i("ClassifyActivity onError");
			// Here a code 4 finishes the activity instead of broadcasting a login error as the
			// other listeners do.
			switch (errorCode) {
			case 4:
				bisLoginSuccess = false;
				finish();
				break;
			default:
				break;
			}
		}
	};

	// =====　Listview3　 Adapter
	// =============================================================================================================================================================================

	// 加载更多特价商品
	View.OnClickListener onItemClickListener_3 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// currentPage counts pages already loaded, so the next page is one past it;
			// currentPage only advances when onServiceListener_3 receives the response.
			int nextPage = currentPage + 1;
			dialog = DialogUtil.showProgressDialog(context, "获取信息中.");
			// The special-offer service takes the number of goods already held (20 a page).
			GetSpecialOfferGoodsService getSpecialOfferGoodsService = new GetSpecialOfferGoodsService(
									context, application.getSessionId(),
									nextPage * 20, "", "",
									onServiceListener_3);
			new Thread(getSpecialOfferGoodsService).start();
		}
	};

	// 特价商品列表服务侦听器
	InterfaceBase.OnServiceListener onServiceListener_3 = new InterfaceBase.OnServiceListener() {

		// 成功
		@Override
		public void onSuccess(InterfaceBase request, String message) {
			// 执行的Service
			GetSpecialOfferGoodsService getSpecialOfferGoodsService = (GetSpecialOfferGoodsService) request;
			DialogUtil.dismissDialog(dialog);
			// 取回产品列表
			if (getSpecialOfferGoodsService != null) {
				ArrayList<Product> products = getSpecialOfferGoodsService
						.getProducts();
				// Ceiling of count over 20: 45 goods give 2 full pages plus 1 for the 5 left over,
				// so 3 pages.
				currentPageCount = getSpecialOfferGoodsService.getCount() / 20
						+ (getSpecialOfferGoodsService.getCount() % 20 != 0 ? 1 : 0);
				currentPage++;
				LKLog.e("currentPageCount ==>" + currentPageCount
						+ " || currentPage ==>" + currentPage);
				// An empty page still advances currentPage but leaves list_3 and the rows as they
				// were.
				if (products.size() > 0) {
					loadProductsArrayList(products);
					adapter_3.notifyDataSetChanged();
				}
			}
		}

		// 错误
		@Override
		public void onError(int errorCode, String errorMessage) {
			DialogUtil.dismissDialog(dialog);
			switch (errorCode) {
			case 4:
				bisLoginSuccess = false;
				MainApplication.notifyLoginErrorBroadcast(context, errorCode,
						errorMessage);
				break;
			default:
				break;
			}
		}
	};

	/** 服务侦听器 */
	InterfaceBase.OnServiceListener onInItServiceListener_3 = new InterfaceBase.OnServiceListener() {

		// 成功
		@Override
		public void onSuccess(InterfaceBase request, String message) {
			// 执行的Service
			GetProductsService getProductsService = (GetProductsService) request;
			// Handles the first page of a subcategory after a reload. currentPage is not advanced,
			// so with 45 goods (3 pages) the footer test 3 - 1 > 0 holds and the last row offers
			// more.
			DialogUtil.dismissDialog(dialog);
			// 取回产品列表
			if (getProductsService != null) {
				ArrayList<Product> products = getProductsService.getProducts();
				currentPageCount = getProductsService.getCount() / 20
						+ (getProductsService.getCount() % 20 != 0 ? 1 : 0);
				if (products.size() > 0) {
					loadProductsArrayList(products);
					adapter_3.notifyDataSetChanged();
				}
			}
		}

		// 错误
		@Override
		public void onError(int errorCode, String errorMessage) {
			DialogUtil.dismissDialog(dialog);
			switch (errorCode) {
			case 4:
				bisLoginSuccess = false;
				MainApplication.notifyLoginErrorBroadcast(context, errorCode,
						errorMessage);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Binds product rows for list_3: name, description, special and struck-through original price,
	 * a quantity stepper, an add-to-cart button, and a load-more footer on the last row.
	 */
	BaseAdapter adapter_3 = new BaseAdapter() {
		// Loaded images are applied only if the position still exists in list_3, since the list
		// may have been cleared while the load ran; the row is found in list_view_2 by its string
		// tag.
		LoaderImageHelper.OnImageLoadListener onImageLoadListener = new LoaderImageHelper.OnImageLoadListener() {

			@Override
			public void onImageLoad(Drawable drawable, String url, int position) {
				// 如果为缓存且列表中有图片地址
				LKLog.i("url is " + url);
				if (list_3.size() > 0 && position < list_3.size()) {
					// The drawable is applied only when the url contains ".bin" or equals the
					// product's image_path.
					if (url.contains(".bin")
							|| url.equals(list_3.get(position).getImage_path())) {
						LKLog.i("list_3 is not nulll");
						try {
							View view = list_view_2.findViewWithTag(
									"list_view_3" + position);
							if (view != null) {
								LKLog.i("view is not null");
								ImageView imageView = (ImageView) view
										.findViewById(R.id.image_view);
								imageView.setBackgroundDrawable(drawable);
							}
						} catch (Exception e) {
							LKLog.e("e is " + e.getMessage() + " "
									+ e.getCause());
						}

					}
				}
			}

			@Override
			public void onError(String url, int position) {

			}
		};

		// Same page handling as onServiceListener_3, but without touching the progress dialog.
		InterfaceBase.OnServiceListener onItemClickListenerOnServiceListener_3 = new InterfaceBase.OnServiceListener() {

			// 成功
			@Override
			public void onSuccess(InterfaceBase request, String message) {
				GetProductsService getProductsService = (GetProductsService) request;
				// 取回产品列表
				if (getProductsService != null) {
					ArrayList<Product> products = getProductsService.getProducts();
					currentPageCount = getProductsService.getCount() / 20
							+ (getProductsService.getCount() % 20 != 0 ? 1 : 0);
					currentPage++;
					LKLog.e("currentPageCount ==>" + currentPageCount
							+ " || currentPage ==>" + currentPage);
					if (products.size() > 0) {
						loadProductsArrayList(products);
						adapter_3.notifyDataSetChanged();
					}
				}
			}

			// 错误
			@Override
			public void onError(int errorCode, String errorMessage) {
				switch (errorCode) {
				case 4:
					bisLoginSuccess = false;
					MainApplication.notifyLoginErrorBroadcast(context, errorCode,
							errorMessage);
					break;
				default:
					break;
				}
			}
		};

		@Override
		public int getCount() {
			return list_3 != null ? list_3.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list_3.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused only when the number after the "list_view_3" prefix equals
			// the position; otherwise a fresh row is inflated.
			if (convertView != null
					&& Integer.parseInt(convertView.getTag().toString()
							.replace("list_view_3", "")) == position) {
				updateListViewItem(convertView, position);
			} else {
				convertView = createListViewItem(position);
				// The "list_view_3" + position tag is what onImageLoad searches for to find this
				// row.
				convertView.setTag("list_view_3" + position);
			}
			return convertView;
		}

		private void updateListViewItem(View view, int position) {
			initViewData(view, position);
		}

		private View createListViewItem(int position) {
			View view = inflater.inflate(R.layout.list_view_trans_item, null);
			initViewData(view, position);
			return view;
		}

		private void initViewData(View view, final int position) {
			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.item_layout);
			LinearLayout itemLayout2 = (LinearLayout) view
					.findViewById(R.id.item_layout_2);
			final Product obj = list_3.get(position);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.image_view);
			TextView nametextView = (TextView) view
					.findViewById(R.id.text_view);
			TextView descriptTextView = (TextView) view
					.findViewById(R.id.unit_price_text_view);
			TextView jiage_text_view = (TextView) view
					.findViewById(R.id.jiage_text_view);
			
			TextView yuanjiage_text_view = (TextView) view
					.findViewById(R.id.yuanjiage_text_view);
			
			Button substractBtn = (Button) view.findViewById(R.id.number_subtract_button);
			Button addBtn = (Button) view.findViewById(R.id.number_add_button);
			
			Button shopBtn = (Button) view.findViewById(R.id.shop_button);
			
			final EditText numET = (EditText) view.findViewById(R.id.numberEditText);
			// The field shows the quantity stored on the product, so a typed or stepped value
			// survives rebinding.
			numET.setText(obj.getNumber() + "");
			
			TextView view1 = (TextView) view.findViewById(R.id.sum_textview);
			
			if (obj != null) {
				view.setVisibility(View.VISIBLE);
				nametextView.setText(obj.getGoods_name().trim());
				descriptTextView.setText(obj.getDescribe());
				// 特价
				jiage_text_view.setText("￥" + obj.getSpecial_offer_price() + "/" + obj.getUnit_name());
				
				yuanjiage_text_view.setText("￥" + obj.getPrice() + "/" +  obj.getUnit_name());
				// setFlags replaces every paint flag, so anti-aliasing is listed again next to
				// strike-through.
				yuanjiage_text_view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG );
				
				String bitmapPath = obj.getSmall_image_path();
				// A cached drawable is shown at once; otherwise an async load keyed by position
				// goes to onImageLoadListener.
				Drawable drawable = loaderImageHelper.getImageCacheDrawable(bitmapPath);
				
				if (drawable != null) {
					LKLog.i("drawable is not null");
					imageView.setBackgroundDrawable(drawable);
				} else {
					LKLog.i("drawable is null");
					LKLog.i("bitmapPath is " + bitmapPath);
					loaderImageHelper.loadImage(position, bitmapPath,
							onImageLoadListener);
				}
				// 跳转到商品详细页面
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,ProductDetailActivty.class);
						intent.putExtra("product", obj);
						context.startActivity(intent);
					}
				});
				
				
				substractBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// An empty field is ignored so that parseInt never sees an empty string.
						String str = numET.getText().toString();
						if (str == null || "".equals(str)) {
							return;
						}
						int num = Integer.parseInt(str);
						--num;
						// The quantity never goes below zero: "0" gives -1, which is rejected and
						// the field stays "0"; "3" gives 2, stored on the product and in the
						// field, with the cursor moved to the end.
						if(num >= 0) {
							obj.setNumber(num);
							numET.setText(num + "");
							list_3.set(position, obj);
							numET.setSelection(numET.getText().toString().length());
							
							Double price = Double.parseDouble(obj.getPrice());
						}
						
					}
				});
				
				addBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String str = numET.getText().toString();
						if (str == null || "".equals(str)) {
							return;
						}
						int num = Integer.parseInt(str);
						++num;
						// Increments and writes the value back to the product, the field and
						// list_3 the same way as the minus button.
						if(num > 0) {
							obj.setNumber(num);
							numET.setText(num + "");
							list_3.set(position, obj);
							numET.setSelection(numET.getText().toString().length());
							
							Double price = Double.parseDouble(obj.getPrice());
						}
						
					}
				});
				
				shopBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String str = numET.getText().toString();
						if (str == null || "".equals(str)) {
							return;
						}
						
						int num = Integer.parseInt(str);
						
						// isClickAddButton blocks a second submission while one is in flight; both
						// callbacks clear it, so a failure allows retrying.
						if(!obj.isClickAddButton()) {
							// A zero quantity only prompts for a number and sends nothing.
							if(num > 0) {
								dialog = DialogUtil.showProgressDialog(context, "正在加入购物车...");
								obj.setClickAddButton(true);
								AddProductService addProductService = new AddProductService(
										context, application.getSessionId(),
										obj.getId(), num, new InterfaceBase.OnServiceListener() {
	
											@Override
											public void onSuccess(
													InterfaceBase request,
													String message) {
												AddProductService addProductService = (AddProductService) request;
												obj.setClickAddButton(false);
												if (addProductService != null) {
													dialog.dismiss();
													// 通知更新购物车上面的商品数量
													Intent intent = new Intent(
															"SetShoppingNumber");
													context.sendBroadcast(intent);
													
													// 通知刷新购物车
													Intent intent2 = new Intent(
															"UpdateShoppingCart");
													context.sendBroadcast(intent2);
													
													// After a successful add the quantity resets to 0,
													// so the next add needs a new amount.
													obj.setNumber(0);
													numET.setText("0");
													list_3.set(position, obj);
													CustomToast.showToast(context, "已加入到购物车");
												}
											}
	
											@Override
											public void onError(
													int errorCode,
													String errorMessage) {
												
												dialog.dismiss();
												obj.setClickAddButton(false);
												switch(errorCode) {
												case 4:
													MainApplication.notifyLoginErrorBroadcast(context, errorCode, errorMessage);
													break;
												default:
													break;
												}
												// The server message is shown for every error code;
												// for code 4 a login-error broadcast is sent first.
												CustomToast.showToast(
														context, errorMessage);
											}
	
										});
								new Thread(addProductService).start();
							}else {
								CustomToast.showToast(context, "请输入数量");
							}
						}
					}
				});
			} else {
				view.setVisibility(View.GONE);
			}
			// The footer shows only on the last row and only while pages remain: with 3 pages and
			// currentPage 1, 3 - 1 > 1 holds and it shows; at currentPage 2 it hides.
			if (position == list_3.size() - 1
					&& currentPageCount - 1 > currentPage) {
				itemLayout2.setVisibility(View.VISIBLE);
				itemLayout2.setOnClickListener(onItemClickListener_3);
			} else {
				itemLayout2.setVisibility(View.GONE);
			}
		}
	};

	// ===== Listview4 Adapter
	// =============================================================================================================================================================================

	BaseAdapter adapter_4 = new BaseAdapter() {
		// Images here are keyed by two indices, the row in list_4 and the slot within its pair, so
		// the right child view can be found.
		LoaderImageHelper.OnHierarchyImageLoadListener onImageLoadListener = new LoaderImageHelper.OnHierarchyImageLoadListener() {

			@Override
			public void onImageLoad(Drawable drawable, String url,
					int position1, int position2) {
				// The row is found by its "list_view_4" + row tag and the slot by child index; if
				// the row is off screen, only the product's path is updated.
				View view = list_view_4.findViewWithTag("list_view_4"
						+ position1);
				if (view != null) {
					LinearLayout itemLayout = (LinearLayout) view
							.findViewById(R.id.item_layout);
					View view1 = itemLayout.getChildAt(position2);
					ImageView imageView = (ImageView) view1
							.findViewById(R.id.image_view);
					imageView.setBackgroundDrawable(drawable);
				}
				// Writes the returned url back into the product, so later binds look up the image
				// under that url.
				if (list_4.size() > position1) {
					Product[] products_1 = list_4.get(position1);
					products_1[position2].setSmall_image_path(url);
				}
			}

			@Override
			public void onError(String url, int position1, int position2) {

			}
		};

		@Override
		public int getCount() {
			return list_4 != null ? list_4.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list_4.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// Same reuse rule as adapter_3, using the "list_view_4" tag prefix.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView != null
					&& Integer.parseInt(convertView.getTag().toString()
							.replace("list_view_4", "")) == position) {
				updateListViewItem(convertView, position);
			} else {
				convertView = createListViewItem(position);
				convertView.setTag("list_view_4" + position);
			}
			return convertView;
		}

		private void updateListViewItem(View view, int position) {
			initViewData(view, position);
		}

		private View createListViewItem(int position) {
			View view = inflater
					.inflate(R.layout.list_view_search_product_item, null);
			initViewData(view, position);
			return view;
		}

		// Binds one pair: child i of item_layout shows products[i], so the layout must have no
		// more children than the array holds (two).
		private void initViewData(View view, int postion) {
			LinearLayout itemLayout = (LinearLayout) view
					.findViewById(R.id.item_layout);
			LinearLayout itemLayout2 = (LinearLayout) view
					.findViewById(R.id.item_layout_2);
			// 将数组取得
			final Product[] products = list_4.get(postion);
			final int position1 = postion;
			// ----------------
			for (int i = 0; i < itemLayout.getChildCount(); i++) {
				View v = itemLayout.getChildAt(i);
				final int position2 = i;
				ImageView imageView = (ImageView) v
						.findViewById(R.id.image_view);
				TextView nametextView = (TextView) v
						.findViewById(R.id.text_view);
				TextView jiage_text_view = (TextView) v
						.findViewById(R.id.jiage_text_view);
				//数组元素
				final Product obj = products[i];
				// A null second slot, as left by an odd number of products, hides that child.
				if (obj != null) {
					v.setVisibility(View.VISIBLE);
					nametextView.setText(obj.getGoods_name());
					jiage_text_view.setText("￥" + obj.getPrice() + "/"
							+ obj.getUnit_name());
					String bitmapPath = obj.getSmall_image_path();
					Drawable drawable = loaderImageHelper
							.getImageCacheDrawable(bitmapPath);
					if (drawable != null) {
						imageView.setBackgroundDrawable(drawable);
					} else {
						// Starts a load for this path together with the row and slot, so
						// onImageLoadListener can place the result.
						loaderImageHelper.startSynchronizedService(bitmapPath,
								800, position1, position2,
								onImageLoadListener);
					}
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,ProductDetailActivty.class);
							intent.putExtra("product", obj);
							startActivity(intent);
						}
					});
				} else {
					v.setVisibility(View.GONE);
				}

				// Search footer rule: last row only, and only while searchCurrentPageCount - 1 >
				// searchCurrentPage.
				if (postion == list_4.size() - 1
						&& searchCurrentPageCount - 1 > searchCurrentPage) {
					itemLayout2.setVisibility(View.VISIBLE);
					itemLayout2.setOnClickListener(onItemClickListener_4);
				} else {
					itemLayout2.setVisibility(View.GONE);
				}
			}
		}

		// Requests the next search page for searchStr with category 0; no progress dialog is
		// shown, and searchOnServiceListener handles the result.
		View.OnClickListener onItemClickListener_4 = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int nextPage = searchCurrentPage + 1;
				GetProductsService getProductsService = new GetProductsService(
						context, application.getSessionId(), nextPage,
						0, searchStr, searchOnServiceListener);
				new Thread(getProductsService).start();
			}
		};
	};

	/**
	 * Any message clears focus from the search box and hides the soft keyboard; as a field created
	 * with the activity it handles messages on the thread that built the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			searchEditText.clearFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	};
	
	// =====　GridView　 Adapter
	// =============================================================================================================================================================================
	class PicAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private GridView mGridView;
		
		/**
		 * Registers the grid's scroll listener, so gridView must already be inflated when this
		 * runs.
		 */
		public PicAdapter(Context context, GridView gridView) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			mGridView = gridView;
			mGridView.setOnScrollListener(onScrollListener);
		}

		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			// Touch scrolling and flinging lock the shared loader; when scrolling stops, loadImage
			// sets the visible range and unlocks it, so only on-screen cells load while the grid
			// is still.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					LKLog.i("AbsListView.OnScrollListener.SCROLL_STATE_IDLE");
					loadImage();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					LKLog.i("AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  ");
					loaderImageHelper.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					LKLog.i("AbsListView.OnScrollListener.SCROLL_STATE_FLING");
					loaderImageHelper.lock();
					break;
				default:
					break;
				}
			}

		};

		@Override
		public int getCount() {
			// A null list_2 gives zero cells, which covers the time before the first child
			// response.
			return list_2 != null ? list_2.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list_2.get(position);
		}

		@Override
		public long getItemId(int position) {
				return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 测量gridview 时只返回布局
			if (parent instanceof MeasureGridView && ((MeasureGridView) parent).isMeasure()) {
				convertView = inflater.inflate(R.layout.list_view_category_item_2, null);
			} else if (convertView != null && convertView.getTag() != null
					&& Integer.parseInt(convertView.getTag().toString()) == position) {
				updateListViewItem(convertView, position);
			} else {
				convertView = createListViewItem(position);
				convertView.setTag(position);
			}
			return convertView;
		}

		private void updateListViewItem(View view, int position) {
			initViewData(view, position);
		}

		private View createListViewItem(int position) {
			View view = inflater
					.inflate(R.layout.list_view_category_item_2, null);
			initViewData(view, position);
			return view;
		}

		/**
		 * A placeholder is set first and replaced either by a cached drawable or later by
		 * onImageLoadListener.
		 */
		private void initViewData(View view, int position) {
			RelativeLayout itemLayout = (RelativeLayout) view
					.findViewById(R.id.item_layout);
			TextView nametextView = (TextView) view
					.findViewById(R.id.name_text_view);
			ImageView selection_flag_image_view = (ImageView) view
					.findViewById(R.id.selection_flag_image_view);
			CategoryObject categoryObject = list_2.get(position);
			if (categoryObject != null) {
				nametextView.setText(categoryObject.getCategoryName());
				String bitmapPath = categoryObject.getImagePath();
				selection_flag_image_view
						.setBackgroundResource(R.drawable.ic_not_image);
				Drawable drawable = loaderImageHelper
						.getImageCacheDrawable(bitmapPath);
				if (drawable != null) {
					LKLog.i("bitmapPath is " + bitmapPath + " position is " + position);
					LKLog.i("getImageCacheDrawable is not null");
					CategoryObject categoryObject_ = list_2.get(position);
					bitmapPath = categoryObject_.getImagePath();
					LKLog.i("bitmapPath is " + bitmapPath + " position is " + position);
					selection_flag_image_view.setBackgroundDrawable(drawable);
				} else {
					// Loads asynchronously; the result goes to onImageLoadListener with this
					// position.
					loaderImageHelper.loadImage(position, bitmapPath, onImageLoadListener);
				}
			}
			itemLayout.setOnClickListener(onItemClickListener);
		}

		/**
		 * Finds the grid cell by its Integer position tag; findViewWithTag compares with equals,
		 * so the boxed int matches the tag set in getView.
		 */
		LoaderImageHelper.OnImageLoadListener onImageLoadListener = new LoaderImageHelper.OnImageLoadListener() {
			@Override
			public void onImageLoad(Drawable drawable, String url, int position) {
				// 如果为缓存且列表中有图片地址
				if (list_2.size() > 0) {
					if (position < list_2.size()) {
						// Applied only when the url contains ".bin" or equals the category's image
						// path at that position.
						if (url.contains(".bin")
								|| url.equals(list_2.get(position).getImagePath())) {
							LKLog.i("list_2.size()>0 onImageLoad position is "
									+ position + " url is " + url);
							try {
								View view = gridview.findViewWithTag(position);
								if (view != null) {
									ImageView imageView = (ImageView) view
											.findViewById(R.id.selection_flag_image_view);
									imageView.setBackgroundDrawable(drawable);

								}
							} catch (Exception e) {
								LKLog.e("e is " + e.getMessage() + " " + e.getCause());
							}
						}
					}
				}
			}

			@Override
			public void onError(String url, int position) {
				LKLog.i("onError url is " + url);
			}
		};

		// 二级分类点击，打开商品列表
		View.OnClickListener onItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position comes from the tagged parent row. list_3 is cleared first so a
				// return to this screen does not show the previous subcategory's goods.
				int position = (int) ((View)v.getParent()).getTag();
				if (list_3 != null) {
					list_3.clear();
				}
				adapter_3.notifyDataSetChanged();

				list_2_CategoryId = 0;
				currentPage = 0;
				currentPageCount = 0;
				currentIndex_2 = position;
				CategoryObject categoryObject = list_2.get(position);
				list_2_CategoryId = categoryObject.getCategoryId();
				list_2_categoryName = categoryObject.getCategoryName();
				LKLog.e("currentPage==>" + currentPage);
				// Opens ProductListActivity with paging at zero, the chosen subcategory id and
				// name, the parent name, and both category lists as Serializable extras.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(ClassifyActivity.this,ProductListActivity.class);
				bundle.putInt("currentPageCount", currentPageCount);
				bundle.putInt("currentPage", currentPage);
				bundle.putInt("list_2_CategoryId", list_2_CategoryId);
				bundle.putSerializable("list1", list_1);
				bundle.putSerializable("list2", list_2);
				bundle.putString("list_1_categoryName", list_1_categoryName);
				bundle.putString("categoryName", list_2_categoryName);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};

		// 只加载可见范围内的图片
		public void loadImage() {
			// Limits loading to visible cells; the end is clamped to the last index, for example
			// with 8 cells a reported end of 8 becomes 7.
			int start = gridview.getFirstVisiblePosition();
			int end = gridview.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			loaderImageHelper.setLoadLimit(start, end);
			loaderImageHelper.unlock();
		}
	}
	
	/**
	 * With a notice, the marquee is shown, the static info row hidden, and the text kept in
	 * noticeContent for the tap dialog; without one, both info views are hidden.
	 */
	InterfaceBase.OnServiceListener onNoticeServiceListener = new InterfaceBase.OnServiceListener() {

		// 成功
		@Override
		public void onSuccess(InterfaceBase request, String message) {
			LKLog.i("onNoticeServiceListener onSuccess");
			// 执行的Service
			GetNewNoticeService getNewNoticeService = (GetNewNoticeService) request;
			if(getNewNoticeService != null) {
				NoticeObject noticeObject = getNewNoticeService.getNoticeObject();
				if(noticeObject != null) {
					marqueeTV.setVisibility(View.VISIBLE);
					infoLinearLayout.setVisibility(View.GONE);
					
					noticeContent = noticeObject.getContent();
					
					marqueeTV.setText(noticeObject.getContent());
					marqueeTV.setOnClickListener(textViewInfoOnClickListener);
					
					int width = marqueeTV.getWidth();
					int screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
					
					LKLog.i("width is " + width + " screenWidth is " + screenWidth);
					
					// Scrolling stops for short text: 20 characters give 20 * 15 = 300, below 720
					// - 10 = 710 on a 720-wide screen.
					if((noticeContent.length() * 15) < (screenWidth - 10)) {
						marqueeTV.stopScroll();
					}
				} else {
					textViewInfo.setVisibility(View.GONE);
					infoLinearLayout.setVisibility(View.GONE);
				}
			} else {
				textViewInfo.setVisibility(View.GONE);
				infoLinearLayout.setVisibility(View.GONE);
			}
		}

		// 错误
		@Override
		public void onError(int errorCode, String errorMessage) {
			// On error only the shared progress dialog is dismissed; the notice views stay as they
			// were.
			DialogUtil.dismissDialog(dialog);
		}
	};

	View.OnClickListener textViewInfoOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shows the stored notice in an alert whose single button closes it.
			DialogUtil.showCustomAlertDialog(context, "公告", noticeContent, "确定",null,
				new DialogUtil.OnLeftButtonListener() {

					@Override
					public void onClick(Dialog dialog) {
						DialogUtil.dismissDialog(dialog);
					}
					
				},null);
		
		}
	};
	
	// =====　Listview1　 Adapter
	// =============================================================================================================================================================================

	/** 服务侦听器 */
	InterfaceBase.OnServiceListener onInItServiceListener_1 = new InterfaceBase.OnServiceListener() {

		// 成功
		@Override
		public void onSuccess(InterfaceBase request, String message) {
			// Receives the top-level categories. The progress dialog stays open here because the
			// child request started next continues the same load and onInItServiceListener_2
			// dismisses it.
			LKLog.i("onInItServiceListener_1 onSuccess");
			// 执行的Service
			GetCategoryService getCategoryService = (GetCategoryService) request;

			// 取回类别列表
			if (getCategoryService != null) {
				list_1 = getCategoryService.getCategoryObjects();

				adapter_1.notifyDataSetChanged();
				// The child request is sent only when currentIndex_1 lies inside the new list; it
				// is 0 on a first load.
				if (list_1.size() > currentIndex_1 && currentIndex_1 >= 0) {
					CategoryObject categoryObject = list_1.get(currentIndex_1);
					list_1_categoryName = categoryObject.getCategoryName();
					GetCategoryService getCategoryService_2 = new GetCategoryService(
							context, application.getSessionId(),
							categoryObject.getCategoryId(),
							onInItServiceListener_2);
					new Thread(getCategoryService_2).start();
				}
			}
		}

		// 错误
		@Override
		public void onError(int errorCode, String errorMessage) {
			LKLog.i("onInItServiceListener_1 onError");
			DialogUtil.dismissDialog(dialog);
			switch (errorCode) {
			case 4:
				bisLoginSuccess = false;
				// Reports code 102 to the login-error broadcast rather than the received code.
				MainApplication.notifyLoginErrorBroadcast(context,
						102, errorMessage);
				break;
			default:
				break;
			}
		}
	};

	// 第一次初始化二级目录列表
	InterfaceBase.OnServiceListener onInItServiceListener_2 = new InterfaceBase.OnServiceListener() {
		// 成功
		@Override
		public void onSuccess(InterfaceBase request, String message) {
			// 执行的Service
			GetCategoryService getCategoryService = (GetCategoryService) request;
			// Ends the progress shown since initListViewData.
			DialogUtil.dismissDialog(dialog);
			// 取回类别列表
			if (getCategoryService != null) {
				list_2 = getCategoryService.getCategoryObjects();
				LKLog.i("adapter_2.notifyDataSetChanged()");
				adapter_2.notifyDataSetChanged();
				// currentIndex_2 is -1 after a top-level click and no response yet, in which case
				// no subcategory id is recorded.
				if (list_2.size() > currentIndex_2 && currentIndex_2 >= 0) {
					CategoryObject categoryObject = list_2.get(currentIndex_2);

					//记录当前二级目录id
					list_2_CategoryId = categoryObject.getCategoryId();
					SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil
							.getInstance(context);
					// Reads the login coordinates saved under LOGIN_LAT and LOGIN_LNT.
					String lat = sharedPreferenceUtil
							.getString("LOGIN_LAT");
					String lnt = sharedPreferenceUtil
							.getString("LOGIN_LNT");
					LKLog.i("lat is " + lat + " lnt is " + lnt);
					// If the stored login coordinates fail Tools.isValidLatLng, the user is told
					// and a host MainActivity marks the mine page. Opened on its own (isGather)
					// there is no host, and the toast alone shows.
					if (!Tools.isValidLatLng(lat, lnt)) {
						Toast toast = Toast.makeText(context,
								"当前帐号未定位，请在修改信息中修改", Toast.LENGTH_SHORT);
						toast.show();
						MainActivity mainActivity = (MainActivity) ((ClassifyActivity) context)
								.getParent();
						if (mainActivity != null) {
							mainActivity.setMineVisible();
						}
					}
				}
			}
		}

		// 错误
		@Override
		public void onError(int errorCode, String errorMessage) {
			DialogUtil.dismissDialog(dialog);
			switch (errorCode) {
			case 4:
				bisLoginSuccess = false;
				MainApplication.notifyLoginErrorBroadcast(context, errorCode,
						errorMessage);
				break;
			default:
				break;
			}
		}
	};

	// 登录事件
	MainApplication.OnLoginListener onLoginListener = new MainApplication.OnLoginListener() {

		// 成功
		@Override
		public void onSuccess(String account, String password, String sessionId) {
			// On login it loads categories if none are held yet; if the host MainActivity holds an
			// order number, the order details screen opens.
			LKLog.d(TAG + " ==>登录成功");
			LKLog.i("onresume onSuccess");
			bisLoginSuccess = true;
			if(list_1 == null || list_1.size() == 0) {
				initListViewData();
			}
			// Casts the parent to MainActivity, so this listener assumes the activity is hosted by
			// MainActivity.
			String order_number = ((MainActivity)getParent()).order_number;
			if(order_number != null) {
				LKLog.i("bundle is not null");
				Intent i = new Intent(context, OrderDetailsActivity.class);
				i.putExtra("order_number", order_number);
				// NEW_TASK with CLEAR_TOP lets this context start the activity and clears any copy
				// of it above in the stack.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			} else {
				LKLog.i("bundle is null");
			}
		}

		// 失败
		@Override
		public void onError(String description, int errorCode) {
			LKLog.d(TAG + " ==>description is " + description + " errorCode is "
					+ errorCode);
			// Code 101 closes this activity and code 100 switches the host to its first tab; any
			// other code clears the login flag and opens the login screen through the host.
			if(100 == errorCode || 101 == errorCode) {
				if(101 == errorCode) {
					finish();
				} else {
					MainActivity mainActivity = (MainActivity)getParent();
					mainActivity.setCurrentIndex(0);
				}
			} else {
				bisLoginSuccess = false;
				CustomToast.showToast(context, "请登录");
				MainActivity mainActivity = (MainActivity)((ClassifyActivity)context).getParent();
				LoginActivity.show(mainActivity);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clears the search box on return from any request-code-100 launch, whatever the result
		// code.
		if(requestCode == 100) {
			searchEditText.setText("");
			searchEditText.clearFocus();
		}
	}
	
	// ===== 数据处理
	// =============================================================================================================
	private void loadProductsArrayList(ArrayList<Product> products) {
		// Created on first use; later calls append, so callers clear list_3 before loading a first
		// page.
		if (list_3 == null) {
			list_3 = new ArrayList<Product>();
		}
		list_3.addAll(products);
	}

	// 将商品两个一组放入list_4
	private void loadProductsArrayList_4(ArrayList<Product> products) {
		// Packs products into two-slot arrays, first filling a half-empty last pair. With a last
		// pair [A, null] and products [B, C, D], the pair becomes [A, B], then C opens a new pair
		// at i = 1 and D fills it at i = 2.
		if (list_4 == null) {
			list_4 = new ArrayList<Product[]>();
		}
		if (list_4.size() > 0
				&& list_4.get(list_4.size() - 1)[1] == null) {
			Product[] products_1 = list_4.get(list_4.size() - 1);
			products_1[1] = products.get(0);
			Product[] products_2 = null;
			if (products.size() > 0) {
				for (int i = 1; i < products.size(); i++) {
					if (i % 2 != 0) {
						products_2 = new Product[2];
						list_4.add(products_2);
						products_2[0] = products.get(i);
					} else {
						products_2[1] = products.get(i);
					}
				}
			}
		} else {
			// With no open pair, even indices start a new array and odd indices fill its second
			// slot, so [A, B, C] gives [A, B] and [C, null].
			Product[] products_2 = null;
			if (products.size() > 0) {
				for (int i = 0; i < products.size(); i++) {
					if (i % 2 == 0) {
						products_2 = new Product[2];
						list_4.add(products_2);
						products_2[0] = products.get(i);
					} else {
						products_2[1] = products.get(i);
					}
				}
			}
		}

	}

	// 根据类别ID取得对应的图标
	private int getClassifyForImage(int cid, boolean isSelect) {
		// Maps fixed category ids to a normal or selected icon chosen by isSelect; 140 and 113
		// share one icon pair, and any other id falls to the last branch. For example cid 134 with
		// isSelect true gives ic_xhsc_p.
		int imageId = 0;
		if (132 == cid) {
			if (!isSelect) {
				imageId = R.drawable.ic_sc_n;
			} else {
				imageId = R.drawable.ic_sc_p;
			}
		} else if (134 == cid) {
			if (!isSelect) {
				imageId = R.drawable.ic_xhsc_n;
			} else {
				imageId = R.drawable.ic_xhsc_p;
			}

		} else if (135 == cid) {
			if (!isSelect) {
				imageId = R.drawable.ic_pzdr_n;
			} else {
				imageId = R.drawable.ic_pzdr_p;
			}

		} else if (136 == cid) {
			if (!isSelect) {
				imageId = R.drawable.ic_xtsc_n;
			} else {
				imageId = R.drawable.ic_xtsc_p;
			}
		} else if (137 == cid) {
			if (!isSelect) {
				imageId = R.drawable.ic_ppgh_n;
			} else {
				imageId = R.drawable.ic_ppgh_p;
			}
		} else if (138 == cid) {
			if (!isSelect) {
				imageId = R.drawable.ic_wytw_n;
			} else {
				imageId = R.drawable.ic_wytw_p;
			}
		} else if (139 == cid) {
			if (!isSelect) {
				imageId = R.drawable.ic_mmly_n;
			} else {
				imageId = R.drawable.ic_mmly_p;
			}
		} else if (140 == cid) {
			if (!isSelect) {
				imageId = R.drawable.ic_jcyp_n;
			} else {
				imageId = R.drawable.ic_jcyp_p;
			}
		} else if (141 == cid) {
			if (!isSelect) {
				imageId = R.drawable.ic_kxny_n;
			} else {
				imageId = R.drawable.ic_kxny_p;
			}
		} else if (108 == cid) {
			if (!isSelect) {
				imageId = R.drawable.ic_qd_n;
			} else {
				imageId = R.drawable.ic_qd_p;
			}
		} else if (110 == cid) {
			if (!isSelect) {
				imageId = R.drawable.ic_gp_n;
			} else {
				imageId = R.drawable.ic_gp_p;
			}
		} else if (113 == cid) {
			if (!isSelect) {
				imageId = R.drawable.ic_jcyp_n;
			} else {
				imageId = R.drawable.ic_jcyp_p;
			}
		} else {
			if (!isSelect) {
				imageId = R.drawable.ic_sfyzp_n;
			} else {
				imageId = R.drawable.ic_sfyzp_n;
			}
		}
		return imageId;
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the detail layer and restores the first layer, title and search
		// button; only when that layer is hidden does back leave or ask for a second press.
		if(detail_layout.getVisibility() == View.VISIBLE) {  //判断详细页面是否已显示
			main_title_lable.setVisibility(View.VISIBLE);
			main_title_lable.setText("分类");
			first_layout.setVisibility(View.VISIBLE);
			detail_layout.setVisibility(View.GONE);
			left_button.setVisibility(View.GONE);
			right_button.setVisibility(View.GONE);
			right_button.setText("");
			right_button.setBackgroundResource(R.drawable.btn_search_selector);
		} else if(isGather) {
			super.onBackPressed();
		} else if(!mBackKeyPressed) {
			// Outside standalone mode the first press only shows a toast and arms the static flag;
			// a Timer thread clears it after 2000 ms, so only a second press within two seconds
			// reaches super.onBackPressed.
			CustomToast.showToast(context, "再按一次退出程序");
			mBackKeyPressed = true;
			// 开启定时任务，在规定的时间内如果用户再次按下返回退出程序
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					mBackKeyPressed = false;
				}
			}, 2000);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 搜索编辑框触发的搜索
	 */
	@Override
	public void editTextWithPicAction() {
		searchEditText.getText().toString();
		// Same steps as the text watcher: reset the search rows and counters, hide the layer for
		// empty text, or open search for result 100 with the entered query.
		if (list_4 != null) {
			list_4.clear();
		}
		searchCurrentPage = 0;
		searchCurrentPageCount = 0;
		searchStr = searchEditText.getText().toString();
		if ("".equals(searchStr)) {
			search_layout.setVisibility(View.GONE);
		} else {
			searchCurrentPage = 0;
			Intent intent = new Intent();
			intent.setClass(ClassifyActivity.this, SearchProductActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("searchCurrentPageCount", searchCurrentPageCount);
			bundle.putInt("searchCurrentPage", searchCurrentPage);
			bundle.putSerializable("list_4", list_4);
			bundle.putString("searchStr", searchStr);
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);
		}
		
	}
}
