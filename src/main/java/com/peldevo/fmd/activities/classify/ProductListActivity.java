/*
 * Shows one category's products as a paged list with quantity controls and an add-to-cart button
 * per row, fetched from the server on background threads. The launching intent supplies the
 * top-level categories (list1), their subcategories (list2), the chosen subcategory id and the
 * paging state. Top-level names fill a drop-down under the title, subcategory names fill the
 * NavigationView tabs, and the sort labels fill its popup. Picking a tab, a sort, or a top-level
 * category with children resets searchCurrentPage and replaces list_4 through
 * searchOnServiceListener. Scrolling to the end calls onLoad, whose onServiceListener appends the
 * next page. PicAdapter renders list_4 and tags each row with its position, so finished image
 * loads can find their row.
 */
package com.peldevo.fmd.activities.classify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.action.EditTextWithPicAction;
import com.peldevo.fmd.action.NavigationAction;
import com.peldevo.fmd.activities.ShoppingCartActivity;
import com.peldevo.fmd.entities.CategoryObject;
import com.peldevo.fmd.entities.Product;
import com.peldevo.fmd.net.AddProductService;
import com.peldevo.fmd.net.GetCategoryService;
import com.peldevo.fmd.net.GetProductsService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.net.netInterface.InterfaceBase.OnServiceListener;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.EditTextWithPic;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.LoaderImageHelper;
import com.peldevo.fmd.tools.LoaderImageHelper.OnImageLoadListener;
import com.peldevo.fmd.tools.NavigationView;
import com.peldevo.fmd.tools.RefreshListView;
import com.peldevo.fmd.tools.RefreshListView.OnLoadListener;
import com.peldevo.fmd.tools.RefreshListView.OnRefreshListener;
import com.peldevo.fmd.tools.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the callback target for the navigation tabs, the search field's icon and the list's
 * load-more event, which call back into navigationAction, editTextWithPicAction and onLoad.
 */
public class ProductListActivity extends Activity implements
		NavigationAction, EditTextWithPicAction, OnRefreshListener,
		OnLoadListener {
	private LayoutInflater inflater;
	private Context context;
	private RelativeLayout rtl;
	private LinearLayout left_layout;
	private LinearLayout right_layout;
	private Button left_button;
	private Button right_button;
	private TextView main_title_lable;
	public EditTextWithPic searchEditText;
	/**
	 * Image cache and loader shared by the list rows; it is handed to the list view in onCreate,
	 * restored when a page arrives, and locked or unlocked by the adapter's scroll handling.
	 */
	private LoaderImageHelper loaderImageHelper = new LoaderImageHelper(
			"ProductListActivity_adapter");

	/**
	 * Next page to request, zero-based. Every reload sets it to 0 and every successful product
	 * response increments it, so onLoad asks for the page after the last one received.
	 */
	private int searchCurrentPage = 0;
	/**
	 * Total number of pages, recomputed from the server's item count on each product response and
	 * passed on to the search screen.
	 */
	private int searchCurrentPageCount = 0;

	private RefreshListView list_view_4;
	BaseAdapter adapter_4;
	/**
	 * Products shown by the list. The adapter, the image callback and the row buttons all read or
	 * write it by position; reloads empty it in place and load-more pages are appended to it.
	 */
	private ArrayList<Product> list_4;

	private MainApplication application;
	private CustomDialog dialog;
	private static final String TAG = "ProductListActivity";
	private String categoryName = "";
	private String list_1_categoryName = "";
	private String searchStr = "";
	/**
	 * Index into list_1 of the top-level category last picked in the title drop-down; the popup
	 * rows use it to mark the chosen entry.
	 */
	private int popupPos = 0;
	/**
	 * Top-level categories from the launching intent, in the same order as popupName.
	 */
	private ArrayList<CategoryObject> list_1;
	/**
	 * Subcategories of the current top-level category, in the same order as subType and the
	 * navigation tabs; navigationAction reads the category id at the selected tab index.
	 */
	private ArrayList<CategoryObject> list_2;
	private int list_2_CategoryId;
	private String[] popupName;
	public NavigationView navigationView;
	private String[] subType;
	/**
	 * Sort labels for the navigation popup and the server sort keys they map to. Both arrays must
	 * keep the same length and order, because the popup index picks the key directly.
	 */
	private String[] order = { "按销量", "按价格", "默认排序" };
	private String[] orders = { "sales_volume", "price", "default" };
	private int subTypePos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list_layout);

		context = this;
		application = (MainApplication) getApplication();
		inflater = LayoutInflater.from(context);
		rtl = (RelativeLayout) findViewById(R.id.rtl);

		searchEditText = (EditTextWithPic) findViewById(R.id.city_main_keyword_edit_text);
		searchEditText.clearFocus();
		searchEditText.setAction(this);
		searchEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// These locals hide the fields of the same name, so this click always starts the
				// search screen with page 0 and a page count of 0, whereas editTextWithPicAction
				// passes the current count.
				int searchCurrentPage = 0;
				int searchCurrentPageCount = 0;
				Intent intent = new Intent();
				intent.setClass(context, SearchProductActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("searchCurrentPageCount",
						searchCurrentPageCount);
				bundle.putInt("searchCurrentPage", searchCurrentPage);
				bundle.putSerializable("list_4", list_4);
				bundle.putString("searchStr", "");
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
			}
		});

		Intent intent = getIntent();

		if (intent != null) {
			// Reads the paging state and category data that the caller put in the intent; list1
			// and list2 must be present, because their sizes are read right away.
			searchCurrentPage = intent.getIntExtra("currentPage", 0);
			searchCurrentPageCount = intent.getIntExtra("currentPageCount", 0);
			list_2_CategoryId = intent.getIntExtra("list_2_CategoryId", 0);
			categoryName = intent.getStringExtra("categoryName");
			list_1_categoryName = intent.getStringExtra("list_1_categoryName");
			list_1 = (ArrayList<CategoryObject>) intent.getSerializableExtra("list1");
			list_2 = (ArrayList<CategoryObject>) intent.getSerializableExtra("list2");

			popupName = new String[list_1.size()];
			subType = new String[list_2.size()];
			for (int i = 0; i < list_1.size(); i++) {
				popupName[i] = list_1.get(i).getCategoryName();
			}
			for (int i = 0; i < list_2.size(); i++) {
				subType[i] = list_2.get(i).getCategoryName();
				// Selects the tab whose name matches the caller's category name. If none matches,
				// the first tab stays selected; if several match, the last one wins.
				if (categoryName.equals(subType[i])) {
					subTypePos = i;
				}
			}
		}

		list_view_4 = (RefreshListView) findViewById(R.id.list_view);
		list_view_4.setLoaderImageHelper(loaderImageHelper);
		// The adapter reads list_4 on every call, so later changes to the list only need
		// notifyDataSetChanged rather than a new adapter.
		adapter_4 = new PicAdapter(context, list_view_4);
		list_view_4.setAdapter(adapter_4);
		adapter_4.notifyDataSetChanged();
		// Only load-more is used; pull-to-refresh is switched off, which is why onRefresh is left
		// empty.
		list_view_4.setRefreshEnable(false);
		list_view_4.setOnLoadListener(this);

		left_button = (Button) findViewById(R.id.left_button);
		left_button.setOnClickListener(left_buttonClickListener);
		left_layout = (LinearLayout) findViewById(R.id.left_layout);
		right_layout = (LinearLayout) findViewById(R.id.right_layout);
		left_layout.setOnClickListener(left_buttonClickListener);
		right_layout.setOnClickListener(right_buttonOnClickListener);
		right_button = (Button) findViewById(R.id.right_button);
		right_button.setOnClickListener(right_buttonOnClickListener);

		main_title_lable = (TextView) findViewById(R.id.main_title_lable);
		main_title_lable.setText(list_1_categoryName);
		setIcon();

		navigationView = (NavigationView) findViewById(R.id.nv);
		navigationView.setNvName(subType); // 设置page名称
		// The popup labels come from order, so the index returned later by getPopupPos lines up
		// with the keys in orders.
		navigationView.setPopupName(order);
		navigationView.setNvPos(subTypePos); // 默认的page位置标记
		navigationView.setAction(this);
		main_title_lable.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPopUp(main_title_lable);
			}
		});

		// The first page is fetched only when the caller named a category. Its result replaces
		// list_4 through searchOnServiceListener, and this request uses the constructor that takes
		// no sort key.
		if (categoryName != null && !"".equals(categoryName)) {
			GetProductsService getProdutsService = new GetProductsService(
					context, application.getSessionId(), searchCurrentPage,
					list_2_CategoryId, "", searchOnServiceListener);
			new Thread(getProdutsService).start();
		}
	}
	
	/**
	 * Puts the drop-down arrow to the right of the title. setCompoundDrawables draws a drawable at
	 * its own bounds, so the bounds are first set to the drawable's natural size; with empty
	 * bounds the arrow would take no space.
	 */
	public void setIcon() {
		Drawable img_off = getResources().getDrawable(R.drawable.dropping); 
		img_off.setBounds(0, 0, img_off.getMinimumWidth(),
				img_off.getMinimumHeight());
		main_title_lable.setCompoundDrawables(null, null, img_off, null); // 设置右图标
	}
	
	/**
	 * Builds one map per top-level name under the key "text", which the SimpleAdapter in showPopUp
	 * maps onto each row's item view.
	 */
	private List<Map<String, String>> getData() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// 添加数据
		Map<String, String> map = null;
		for (int i = 0; i < popupName.length; i++) {
			map = new HashMap<String, String>();
			map.put("text", popupName[i]);
			list.add(map);
		}
		return list;
	}

	/**
	 * Shows the top-level categories in a popup anchored below the given view. Picking an entry
	 * updates the title and, for a category with children, reloads the subcategories and their
	 * products.
	 */
	private void showPopUp(View v) {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.popup_layout, null);
		SimpleAdapter adapter = new SimpleAdapter(context, getData(),
				R.layout.popup_item, new String[] { "text" },
				new int[] { R.id.item }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The row of the chosen category is marked red.
				View row = super.getView(position, convertView, parent);
				// The background is set on every bind, with 0 clearing it, because SimpleAdapter
				// reuses row views and a reused row would otherwise keep an old red mark.
				row.setBackgroundResource(position == popupPos ? R.color.red : 0);
				return row;
			}
		};
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.more_group_bg));
		// With a background drawable, outside touches enabled and focus set, a touch outside the
		// popup or a back press dismisses it.
		popupWindow.setOutsideTouchable(true);
		popupWindow
				.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);

		// The view is not attached yet, so it is measured with unspecified specs to get its
		// wrap-content width before it is placed.
		view.measure(0, 0);
		int popupWidth = view.getMeasuredWidth();
		view.getMeasuredHeight();
		// The x position centres the popup on the anchor. With the anchor at x=100, 200 wide, and
		// a popup 120 wide, x is 100 + 100 - 60 = 140. The y position is the anchor's top plus its
		// height, which puts the popup just below it.
		int[] location = new int[2];
		// 获取在屏幕的坐标
		v.getLocationOnScreen(location);
		// 显示在控件下方并水平居中
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
				(location[0] + v.getWidth() / 2) - popupWidth / 2,
				location[1] + v.getHeight());

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// popupPos is saved first, so the next opening of the popup marks this entry. A
				// category without children only changes the title; the products and tabs stay as
				// they were.
				popupPos = position;
				CategoryObject categoryObject = list_1.get(popupPos);
				list_1_categoryName = categoryObject.getCategoryName();
				if (categoryObject.isHas_child()) {
					// The list is emptied in place and the view is reset before the subcategory
					// request starts, so old products are not shown while it runs.
					if (list_4 != null) {
						list_4.clear();
					} else {
						list_4 = new ArrayList<Product>();
					}

					list_view_4.reload();
					GetCategoryService getCategoryService = new GetCategoryService(
							context, application.getSessionId(),
							categoryObject.getCategoryId(),
							onServiceListener_2);
					new Thread(getCategoryService).start();
				}

				main_title_lable.setText(list_1_categoryName);
				popupWindow.dismiss();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Drops focus from the search field each time the screen comes back, as onCreate does on
		// first show.
		searchEditText.clearFocus();
	}

	/**
	 * Handles the subcategory list for a newly chosen top-level category. It rebuilds the tab
	 * names, selects the first tab, and starts a first-page product request for it with an empty
	 * sort key; that result replaces list_4.
	 */
	OnServiceListener onServiceListener_2 = new OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase interfaceBase, String msg) {

			GetCategoryService getCategoryService = (GetCategoryService) interfaceBase;
			if (getCategoryService != null) {
				list_2 = getCategoryService.getCategoryObjects();
				subType = new String[list_2.size()];
				for (int i = 0; i < list_2.size(); i++) {
					subType[i] = list_2.get(i).getCategoryName();
				}
				subTypePos = 0;

				navigationView.setNvName(subType); // 设置page名称
				navigationView.setPopupName(order);
				navigationView.setNvPos(subTypePos); // 默认的page位置标记

				navigationView.setLayout();
				searchCurrentPage = 0;
				// The first subcategory's id becomes the current one; because index 0 is read
				// here, the response must contain at least one subcategory.
				list_2_CategoryId = list_2.get(subTypePos).getCategoryId();
				GetProductsService getProdutsService = new GetProductsService(
						context, application.getSessionId(),
						searchCurrentPage, list_2_CategoryId, "", "",
						searchOnServiceListener);
				new Thread(getProdutsService).start();
			}
		}

		@Override
		public void onError(int errorCode, String errorMsg) {
			// Only error code 4 is forwarded, as a login error broadcast with 102; other codes
			// just close the progress dialog, with no toast.
			DialogUtil.dismissDialog(dialog);
			LKLog.i("ProductListActivity onError");
			switch (errorCode) {
			case 4:
				MainApplication.notifyLoginErrorBroadcast(context,
						102, errorMsg);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The back button and its surrounding layout both use this listener and close the screen.
	 */
	OnClickListener left_buttonClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	OnClickListener right_buttonOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Opens the cart screen with the query flag set.
			Intent intent = new Intent(context, ShoppingCartActivity.class);
			intent.putExtra("query", true);
			startActivity(intent);
		}
	};

	/**
	 * Handles a fresh first page. The received products replace list_4 and the list scrolls to the
	 * top. Every reload path uses this listener, while onServiceListener appends instead.
	 */
	OnServiceListener searchOnServiceListener = new OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase interfaceBase, String msg) {
			GetProductsService getProductsService = (GetProductsService) interfaceBase;
			DialogUtil.dismissDialog(dialog);
			if (getProductsService != null) {
				ArrayList<Product> products = getProductsService.getProducts();

				// Rounds the item count up to whole pages of 20: a count of 45 gives 2 + 1 = 3
				// pages, and a count of 40 gives 2 + 0 = 2.
				searchCurrentPageCount = (getProductsService.getCount() / 20)
						+ (getProductsService.getCount() % 20 == 0 ? 0
								: 1);

				searchCurrentPage++;
				loaderImageHelper.restore();
				if (products.size() > 0) {
					loadProductsArrayList_4(products);
					adapter_4.notifyDataSetChanged();
					list_view_4.setSelection(0);
				} else {
					adapter_4.notifyDataSetChanged();
					CustomToast.showToast(context, "没有相关的商品");
				}
				// The list view is told the size of this page only, not the running total.
				list_view_4.setResultSize(products.size());
			}
		}

		@Override
		public void onError(int errorCode, String errorMsg) {
			DialogUtil.dismissDialog(dialog);

			// Error code 4 sends the login error broadcast; any other code shows a failure toast.
			switch (errorCode) {
			case 4:
				MainApplication.notifyLoginErrorBroadcast(context,
						102, errorMsg);
				break;

			default:
				CustomToast.showToast(context, "获取失败");
				break;
			}
		}
	};

	/**
	 * Binds list_4 to rows. Each row view is tagged with "list_view_4" plus its position; getView
	 * uses the tag to decide reuse, and onImageLoadListener uses it to find the row for a finished
	 * image.
	 */
	class PicAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private ListView mListView;

		public PicAdapter(Context context, ListView listview) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			mListView = listview;
		}

		/**
		 * When the list goes idle, images for the visible rows may load. While the user drags or
		 * flings, loading is locked until the list settles again.
		 */
		OnScrollListener onScrollListener = new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					loadImage();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					loaderImageHelper.lock();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					loaderImageHelper.lock();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};

		@Override
		public int getCount() {
			// A null list_4, the state before any page arrives, counts as empty.
			int count = 0;
			if (list_4 != null)
				count = list_4.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			return list_4.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LKLog.i("getview");
			// A recycled view is reused only if it was built for this same position. The position
			// is recovered by stripping the prefix from the tag, so "list_view_47" gives 7.
			// Otherwise a fresh row is inflated and tagged, so a row's tag always matches the
			// position it was bound to.
			if (convertView == null
					|| Integer.parseInt(convertView.getTag().toString()
							.replace("list_view_4", "")) != position) {
				convertView = createListViewItem(position);
				convertView.setTag("list_view_4" + position);
			} else {
				updateListViewItem(convertView, position);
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

		private void initViewData(View view, int position) {
			LKLog.i("initViewData position is " + position);
			RelativeLayout rtl = (RelativeLayout) view
					.findViewById(R.id.item_layout);
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.item_layout_2);
			LinearLayout yuanjiage_layout = (LinearLayout) view
					.findViewById(R.id.yuanjiage_layout);

			Product product = list_4.get(position);
			ImageView speclImageView = (ImageView) view
					.findViewById(R.id.speclImageView);
			final ImageView imageView = (ImageView) view
					.findViewById(R.id.image_view);
			TextView nametextView = (TextView) view
					.findViewById(R.id.text_view);
			TextView descriptTextView = (TextView) view
					.findViewById(R.id.unit_price_text_view);
			TextView jiage_text_view = (TextView) view
					.findViewById(R.id.jiage_text_view);
			TextView yuanjiage_text_view = (TextView) view
					.findViewById(R.id.yuanjiage_text_view);
			Button substractBtn = (Button) view
					.findViewById(R.id.number_subtract_button);
			Button addBtn = (Button) view
					.findViewById(R.id.number_add_button);
			Button shopBtn = (Button) view.findViewById(R.id.shop_button);
			final EditText numberEditText = (EditText) view
					.findViewById(R.id.numberEditText);
			// The quantity shown comes from the Product. Each button click also stores the count
			// on the product, so the count survives when the row is rebound.
			numberEditText.setText(product.getNumber() + "");
			TextView sum_textview = (TextView) view
					.findViewById(R.id.sum_textview);

			final Product obj = product;
			if (obj != null) {
				view.setVisibility(View.VISIBLE);
				nametextView.setText(obj.getGoods_name().trim());
				descriptTextView.setText(obj.getDescribe());

				jiage_text_view.setText("￥" + obj.getPrice() + "/"
						+ obj.getUnit_name());
				// When the special-offer flag is "1", the row shows the offer price plus the
				// regular price struck through. Otherwise the offer image and the old-price line
				// are hidden.
				if ("1".equals(product
						.getIs_special_offer())) {
					speclImageView.setVisibility(View.VISIBLE);
					yuanjiage_layout.setVisibility(View.VISIBLE);
					jiage_text_view.setText("￥" + obj.getSpecial_offer_price()
							+ "/" + obj.getUnit_name());
					yuanjiage_text_view.setText("￥" + obj.getPrice() + "/"
							+ obj.getUnit_name());
					yuanjiage_text_view.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG
									| Paint.ANTI_ALIAS_FLAG);// 设置中划线并加清晰
				} else {
					speclImageView.setVisibility(View.GONE);
					jiage_text_view.setText("￥" + obj.getPrice() + "/"
							+ obj.getUnit_name());
					yuanjiage_layout.setVisibility(View.GONE);
				}

				String bitmapPath = obj.getSmall_image_path();
				// The placeholder is set first, so a reused row never shows the previous product's
				// image. A cached drawable replaces it at once; otherwise a load is queued with
				// this row's position.
				imageView
						.setBackgroundResource(R.drawable.ic_not_image);

				Drawable drawable = loaderImageHelper
						.getImageCacheDrawable(bitmapPath);
				if (drawable != null) {
					LKLog.i("drawable is not null");
					imageView.setBackgroundDrawable(drawable);
				} else {
					LKLog.i("drawable is null");
					loaderImageHelper.loadImage(position, bitmapPath,
							onImageLoadListener);
				}

				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ProductDetailActivty.class);
						intent.putExtra("product", obj);
						startActivity(intent);
					}
				});

				// Decrements the quantity but never below 0: from 0 the new value is -1, which
				// fails the check, and nothing changes. On a change the cursor moves to the end of
				// the new text.
				substractBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String numberStr = numberEditText.getText()
								.toString();
						if (numberStr != null && !"".equals(numberStr)) {
							int number = Integer.parseInt(numberStr);
							number--;
							if (number >= 0) {
								obj.setNumber(number);
								numberEditText.setText(number + "");
								list_4.set(position, obj);
								numberEditText.setSelection(numberEditText
										.getText().toString().length());
								Double.parseDouble(obj.getPrice());
							}
						}
					}
				});

				// Increments the quantity and stores it both on the product and in list_4 at this
				// row's position, so a rebind shows the new count.
				addBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String numberStr = numberEditText.getText()
								.toString();
						if (numberStr != null && !"".equals(numberStr)) {
							int number = Integer.parseInt(numberStr);
							number++;
							if (number > 0) {
								obj.setNumber(number);
								numberEditText.setText(number + "");
								list_4.set(position, obj);
								numberEditText.setSelection(numberEditText
										.getText().toString().length());

								Double.parseDouble(obj.getPrice());
							}
						}
					}
				});

				// Adds the typed quantity to the cart. The product's click flag blocks a second
				// request while one is pending; the flag is set before the request thread starts
				// and cleared in both callbacks. A quantity of 0 only shows a prompt.
				shopBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String numberStr = numberEditText.getText()
								.toString();
						if (numberStr != null && !"".equals(numberStr)) {
							int number = Integer.parseInt(numberStr);
							if (!obj.isClickAddButton()) {
								if (number > 0) {
									dialog = DialogUtil
											.showProgressDialog(context,
													"正在加入购物车...");
									obj.setClickAddButton(true);
									AddProductService addproductService = new AddProductService(
											context,
											application.getSessionId(),
											obj.getId(), number,
											new OnServiceListener() {
												@Override
												public void onSuccess(
														InterfaceBase interfaceBase,
														String msg) {
													AddProductService addProductService = (AddProductService) interfaceBase;
													obj.setClickAddButton(false);
													if (addProductService != null) {
														// On success, two broadcasts are sent, named for the
														// cart count and the cart, and the row's quantity
														// goes back to 0 on both the product and the field.
														dialog.dismiss();
														Intent intent = new Intent(
																"SetShoppingNumber");
														context.sendBroadcast(intent);

														Intent intent2 = new Intent(
																"UpdateShoppingCart");
														context.sendBroadcast(intent2);
														obj.setNumber(0);
														numberEditText.setText("0");
														list_4.set(position,
																obj);
														CustomToast
																.showToast(
																		context,
																		"已加入到购物车");
													}

												}

												@Override
												public void onError(
														int errorCode,
														String errorMsg) {
													// The dialog is closed and the flag cleared first,
													// so the button works again. The server's message is
													// shown for every error code, and code 4 also raises
													// the login error broadcast.
													dialog.dismiss();
													obj.setClickAddButton(false);
													switch (errorCode) {
													case 4:
														MainApplication
																.notifyLoginErrorBroadcast(
																		context,
																		102,
																		errorMsg);
														break;

													default:
														break;
													}
													CustomToast.showToast(
															context,
															errorMsg);
												}
											});
									new Thread(addproductService).start();
								} else {
									CustomToast.showToast(context,
											"请输入数量");
								}
							}
						}
					}
				});
			} else {
				view.setVisibility(View.GONE);
			}

		}

		/**
		 * Limits image loading to the visible rows, then unlocks the helper. The end index is
		 * clamped to the last item: with 10 items and a last visible position of 12, end becomes
		 * 9.
		 */
		public void loadImage() {
			final int start = list_view_4.getFirstVisiblePosition();
			int end = list_view_4.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			LKLog.i("start is " + start + " end is " + end);
			loaderImageHelper.setLoadLimit(start, end);
			loaderImageHelper.unlock();
		}
	}

	/**
	 * Runs when a row image finishes. The row is looked up by its position tag and gets the image
	 * only if a view with that tag is still in the list. When that position still exists and the
	 * SD card is present, the returned path is stored on the product, so the next bind looks up
	 * the cache under that path.
	 */
	OnImageLoadListener onImageLoadListener = new OnImageLoadListener() {
		@Override
		public void onImageLoad(Drawable drawable, String bitmapPath,
				int adapterPosition) {
			View view = list_view_4
					.findViewWithTag("list_view_4" + adapterPosition);
			if (view != null) {
				RelativeLayout layout = (RelativeLayout) view
						.findViewById(R.id.item_layout);
				ImageView imageView = (ImageView) layout
						.findViewById(R.id.image_view);
				imageView.setBackgroundDrawable(drawable);
			}

			if (list_4.size() > adapterPosition && ViewUtil.isSdCardExist()) {
				Product product = list_4.get(adapterPosition);
				product.setSmall_image_path(bitmapPath);
			}
		}

		@Override
		public void onError(String imageUrl, int adapterPosition) {

		}
	};

	/**
	 * Requests the current page for the current subcategory with no sort key; the result goes
	 * through onServiceListener and is appended to list_4.
	 */
	OnClickListener onItemClickListener_4 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int currentPage = searchCurrentPage;
			GetProductsService getProductsService = new GetProductsService(
					context, application.getSessionId(), currentPage,
					list_2_CategoryId, "", onServiceListener);
			new Thread(getProductsService).start();
		}
	};

	/**
	 * Called when a tab or a sort entry is chosen. It resets to page 0, empties the list in place,
	 * reads the subcategory id at the selected tab, and starts a request whose result replaces
	 * list_4.
	 */
	@Override
	public void navigationAction() {
		LKLog.i("action is action");
		searchCurrentPage = 0;

		if (list_4 != null) {
			list_4.clear();
		} else {
			list_4 = new ArrayList<Product>();
		}
		adapter_4.notifyDataSetChanged();
		list_view_4.reload();
		list_2_CategoryId = list_2.get(navigationView.getNvPos())
				.getCategoryId();
		String type = "";
		// A negative popup index means no sort key; otherwise the index picks from orders, so
		// index 1 gives "price".
		if (navigationView.getPopupPos() >= 0) {
			type = orders[navigationView.getPopupPos()];
		}
		GetProductsService getProdutsService = new GetProductsService(context,
				application.getSessionId(), searchCurrentPage,
				list_2_CategoryId, "", type, searchOnServiceListener);
		new Thread(getProdutsService).start();

	}

	/**
	 * Replaces the contents of list_4 with one page, creating the list on first use.
	 */
	private void loadProductsArrayList_4(ArrayList<Product> currentList) {
		if (list_4 == null) {
			list_4 = new ArrayList<Product>();
		} else {
			list_4.clear();
		}

		list_4.addAll(currentList);
	}
	
	@Override
	public void onRefresh() {
	}

	/**
	 * Fetches the next page for load-more, using the current subcategory and sort key;
	 * searchCurrentPage already points past the last page received.
	 */
	@Override
	public void onLoad() {
		LKLog.i("onLoad");
		int currentPage = searchCurrentPage;
		String type = "";
		if (navigationView.getPopupPos() >= 0) {
			type = orders[navigationView.getPopupPos()];
		}
		GetProductsService getProductsService = new GetProductsService(context,
				application.getSessionId(), currentPage, list_2_CategoryId, "",
				type, onServiceListener);
		new Thread(getProductsService).start();
	}
	
	/**
	 * Appends a load-more page to list_4. The list view's loading state is ended both on success
	 * and on error.
	 */
	OnServiceListener onServiceListener = new OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase interfaceBase, String msg) {
			GetProductsService getProductsService = (GetProductsService) interfaceBase;
			DialogUtil.dismissDialog(dialog);
			if (getProductsService != null) {
				ArrayList<Product> products = getProductsService.getProducts();
				// Uses the same round-up as searchOnServiceListener: 61 items give 3 + 1 = 4
				// pages.
				searchCurrentPageCount = (getProductsService.getCount() / 20)
						+ (getProductsService.getCount() % 20 == 0 ? 0
								: 1);
				searchCurrentPage++;
				// Unlike the reload path, an empty page keeps the products already shown, only
				// shows a toast, and leaves the scroll position alone.
				if (products.size() > 0) {
					if (list_4 == null) {
						list_4 = new ArrayList<Product>();
					}
					list_4.addAll(products);

					loaderImageHelper.restore();
					adapter_4.notifyDataSetChanged();
				} else {
					adapter_4.notifyDataSetChanged();
					CustomToast.showToast(context, "没有相关的商品");
				}
				list_view_4.onLoadComplete();
				list_view_4.setResultSize(products.size());
			}
		}

		@Override
		public void onError(int errorCode, String errorMsg) {
			list_view_4.onLoadComplete();
			DialogUtil.dismissDialog(dialog);

			switch (errorCode) {
			case 4:
				MainApplication.notifyLoginErrorBroadcast(context,
						102, errorMsg);
				break;

			default:
				CustomToast.showToast(context, "获取失败");
				break;
			}

		}
	};

	/**
	 * The search field's icon opens the search screen with request code 100. It hands over the
	 * current products and page count, with page 0 and an empty query held in locals that hide the
	 * fields.
	 */
	@Override
	public void editTextWithPicAction() {
		LKLog.i("editTextWithPicAction is editTextWithPicAction");
		int searchCurrentPageCount = this.searchCurrentPageCount;
		int searchCurrentPage = 0;
		String searchStr = "";
		Intent intent = new Intent();
		intent.setClass(context, SearchProductActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("searchCurrentPageCount", searchCurrentPageCount);
		bundle.putInt("searchCurrentPage", searchCurrentPage);
		bundle.putSerializable("list_4", list_4);
		bundle.putString("searchStr", searchStr);
		intent.putExtras(bundle);
		startActivityForResult(intent, 100);
	}
}
