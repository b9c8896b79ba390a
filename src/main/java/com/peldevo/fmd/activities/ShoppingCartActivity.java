/*
 * Shows the signed-in user's shopping cart as a list in which each row can change its quantity, be
 * deleted, or load the next page, and keeps the cart total and item count in step with the
 * server's answers. Data enters through initData, which starts a background
 * GetShoppingCartProductsService whose listener replaces the static list, totals and count and
 * then redraws the adapter. Quantity changes from the plus and minus buttons or the number picker
 * all put one product into updateProduct and post message 1000 to the handler, which sends it with
 * UpdateProductsService. The static list is the shared state that the adapter, the handlers and
 * the confirm-order button all read and change in place.
 */
package com.peldevo.fmd.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.shoppingCart.ConfirmOrderActivity;
import com.peldevo.fmd.entities.Product;
import com.peldevo.fmd.net.DeleteShoppingCartProduct;
import com.peldevo.fmd.net.GetShoppingCartProductsService;
import com.peldevo.fmd.net.UpdateProductsService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.net.netInterface.InterfaceConst;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.DisplayUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.LoaderImageHelper;
import com.peldevo.fmd.tools.NumberPickerDialog;
import com.peldevo.fmd.tools.RefreshListView;
import com.peldevo.fmd.tools.ViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//购物车
public class ShoppingCartActivity extends Activity implements RefreshListView.OnRefreshListener,RefreshListView.OnLoadListener {
	
	private static final String TAG = "ShoppingCartActivity";
	
	/**
	 * Shown only when the screen is opened as a query; its click runs the same onBackPressed logic
	 * as the hardware back key.
	 */
	private Button left_button;
	
	private Button add_shopping_cart_button;// 点击确认订单按钮
	private TextView total_prices_text_view;// 总价
	private LinearLayout bottom_layout;
	/**
	 * Starts visible in onCreate and is hidden only after a load returns at least one product.
	 */
	private LinearLayout not_data_layout;// 当购物车没有数据时显示
	private TextView tiao_mu_text_view;

	private RefreshListView list_view;
	/**
	 * Static, so every instance of this activity works on the same cart; it is replaced wholesale
	 * on reload or picker result, appended to on paging, and changed row by row on update or
	 * delete.
	 */
	public static ArrayList<Product> list;
	public static double totalPrices = 0;// 总价
	public static int productsCount = 0;// 商品总数量
	/**
	 * Static, set by the first back press and cleared by a timer 2000 ms later, so a second press
	 * inside that window leaves the screen.
	 */
	private static boolean mBackKeyPressed = false;
	/**
	 * Index of the last page merged into list; zero after each full reload and raised only when
	 * the next page returns rows.
	 */
	private int pageNum = 0 ;
	/**
	 * Number of 20-item pages the server reports for the cart, used to decide whether the last row
	 * offers a next-page footer.
	 */
	private int currentPageCount = 0 ;
	
	private MainApplication application;
	private LoaderImageHelper loaderImageHelper = new LoaderImageHelper(
			"ShoppingCartActivity");
	private Context context;

	/**
	 * Holds at most one product at a time, the latest quantity change, because every writer clears
	 * it before adding.
	 */
	private ArrayList<Product> updateProduct=new ArrayList<Product>();
	private CustomDialog customDialog;// 提示过程进度对话框
	private Dialog alertDialog;// 提示用户是否删除购物车产品
	private LayoutInflater inflater;// 加载器
	/**
	 * True when the extra "query" was passed; it controls the back button, the back-key behaviour
	 * and whether a tab bar height is subtracted when measuring.
	 */
	private boolean isquery;
	BaseAdapter adapter;
	GetShoppingCartProductsService mGetShoppingCartProductsService;
	private long UPDATE_DELAYED = 300;
	/**
	 * Progress dialog opened by initData and closed by either callback of onServiceListener.
	 */
	private CustomDialog dialog;
	/**
	 * Remembers that the previous load failed with code 4, so two such failures in a row lead to
	 * the index broadcast instead of a second login notice.
	 */
	private int Code = 0;// 标准返回码
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.shopping_cart_layout);
		
		context = this;
		inflater = LayoutInflater.from(this);
		application = (MainApplication) getApplication();
		Intent intent = getIntent();
		if (intent != null) {
			isquery = intent.getBooleanExtra("query", false); // 为了区分哪个是查询
			left_button = (Button) findViewById(R.id.left_button);
			left_button.setVisibility(View.VISIBLE);
			left_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onBackPressed();
				}
			});
		}
		
		// The back button was made visible above; it is hidden again unless the screen is a query.
		if (!isquery) {
			left_button.setVisibility(View.GONE);
		}
		
		list_view = (RefreshListView) findViewById(R.id.list_view);
		list_view.setRefreshEnable(true);
		// The adapter reads the static list directly, so a list replaced later is picked up by
		// notifyDataSetChanged without handing it over again.
		adapter = new PicAdapter(context, list_view);
		list_view.setAdapter(adapter);
		list_view.setOnRefreshListener(this);
		list_view.setOnLoadListener(this);
		// Pull-to-load is off; further pages come from the footer in the last row instead.
		list_view.setLoadEnable(false);
		
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		add_shopping_cart_button = (Button) findViewById(R.id.add_shopping_cart_button);
		add_shopping_cart_button.setOnClickListener(add_shopping_cart_buttonOnClickListener);
		total_prices_text_view = (TextView) findViewById(R.id.total_prices_text_view);
		not_data_layout = (LinearLayout) findViewById(R.id.not_data_layout);
		// Visible until the first load proves the cart has products.
		not_data_layout.setVisibility(View.VISIBLE);
		tiao_mu_text_view = (TextView) findViewById(R.id.tiao_mu_text_view);
		
		LKLog.i("" + Thread.currentThread().getName());
		// 注册广播
		registerReceiver(onUpdateShoppingCartReceiver, new IntentFilter("UpdateShoppingCart"));
	}
	
	protected void onResume() {
		super.onResume();
		LKLog.i("onResume");

		// Clears the shown total and shows the empty layout before the reload, so stale figures do
		// not linger while the request runs.
		if (list == null || list.size() == 0) {
			adapter.notifyDataSetChanged();
			total_prices_text_view.setText("0.0");
			not_data_layout.setVisibility(View.VISIBLE);
		}
		// Runs on every return to the screen, so the cart is always fetched again from the first
		// page.
		initData();
	}

	// 广播监听接收者
	private BroadcastReceiver onUpdateShoppingCartReceiver = new  BroadcastReceiver() {
		// Any broadcast with action UpdateShoppingCart, registered in onCreate and removed in
		// onDestroy, triggers the same full reload as onResume.
		public void onReceive(Context context, Intent intent) {
			LKLog.d("ShoppingCartActivity ==>onUpdateShoppingCartReceiver-Thread-" + Thread.currentThread().getName());
			initData();
		}
	};
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LKLog.i("requestCode is " + requestCode + " resultCode is " + resultCode);

		// Code 103 is used both as the request code given to the number picker and as the result
		// code it must return.
		if (requestCode == 103 && resultCode == 103) {
			// The picker sends back the whole serialized list, which then replaces the static
			// list, and "pos" names the row whose quantity changed.
			ArrayList<Product> list = (ArrayList<Product>) data.getSerializableExtra("list");
			int position = data.getIntExtra("pos", 0);
			ShoppingCartActivity.list = list;
			for (int i = 0; i < list.size(); i++) {
				Product product = list.get(i);
				LKLog.i("" + product.getNumber());
			}
			updateProduct.clear();
			updateProduct.add(list.get(position));
			// Drops any still-queued update so only this change is sent, then hands the row index
			// to the handler in arg1.
			handler.removeMessages(1000);
			Message msg = handler.obtainMessage(1000);
			LKLog.i("position is " + position);
			msg.arg1 = position;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Same 103 check as onActivityResult, but only swaps in the returned list and redraws; no
	 * update is sent to the server here.
	 */
	public void onChildActivityResult(int requestCode, int resultCode, Intent data) {
		LKLog.i("onChildActivityResult");
		LKLog.i("requestCode is " + requestCode + " resultCode is " + resultCode);
		if (requestCode == 103 && resultCode == 103) {
			ArrayList<Product> list = (ArrayList<Product>) data.getSerializableExtra("list");
			ShoppingCartActivity.list = list;
			for (int i = 0; i < list.size(); i++) {
				Product product = list.get(i);
				LKLog.i("" + product.getNumber());
			}
			adapter.notifyDataSetChanged();
			
		}
	}
	
	// 获取购物车数据
	public void initData() {
		LKLog.i("GetShoppingCartProductsService");
		// The whole list is fetched again from the first page; the footer loads the pages after it.
		pageNum = 0;
		// The dialog is kept in a field so that onServiceListener can close it on both success and
		// error.
		dialog = DialogUtil.showProgressDialog(context, "获取商品中,请稍候..");
		mGetShoppingCartProductsService = new GetShoppingCartProductsService(context, application.getSessionId(), pageNum, onServiceListener);
		new Thread(mGetShoppingCartProductsService).start();
	}
	
	/**
	 * Listener for the first-page load; it overwrites list, total and count, so rows appended by
	 * paging are discarded on each reload.
	 */
	InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() {
		@Override
		public void onSuccess(InterfaceBase arg0, String arg1) {
			LKLog.i("onSuccess is " + arg1);
			DialogUtil.dismissDialog(dialog);
			// Releases the image loader so that rows drawn after this result can fetch their
			// pictures.
			loaderImageHelper.unlock();
			// 清空重新获取
			GetShoppingCartProductsService getShoppingCartProductsService = (GetShoppingCartProductsService) arg0;
			if (getShoppingCartProductsService != null) {
				LKLog.i("getShoppingCartProductsService is not null");
				list = getShoppingCartProductsService.getProducts();
				list_view.onRefreshComplete();
				totalPrices = getShoppingCartProductsService.getTotalPrices();
				productsCount = getShoppingCartProductsService.getCount();
				// Rounds the item count up to whole pages of 20, e.g. 45 items gives 2 + 1 = 3
				// pages and 40 gives 2 + 0 = 2.
				currentPageCount=(productsCount/20)+((productsCount%20!=0)?1:0);
				// The total is rounded by doubleDot2 and then formatted with two decimals, e.g.
				// 12.5 is shown as "12.50".
				double tempdouble = ViewUtil.doubleDot2(totalPrices);
				total_prices_text_view.setText(String.format("%.2f", tempdouble));
				LKLog.i("" + productsCount);
				tiao_mu_text_view.setText("" + productsCount);
				adapter.notifyDataSetChanged();
				
				if (list != null && list.size() > 0) {
					not_data_layout.setVisibility(View.GONE);
					// Picks the layout once the rows exist, because the measurement inside
					// isAlignParentBottom builds every row through the adapter.
					if (isAlignParentBottom()) {
						setBtnBottom();
					} else {
						setAlignListview();
					}
				} else {
					not_data_layout.setVisibility(View.VISIBLE);
				}
			} else {
				LKLog.i("getShoppingCartProductsService is null");
			}
		}

		@Override
		public void onError(int arg0, String arg1) {
			LKLog.i("onError");
			// 进度条关闭
			DialogUtil.dismissDialog(dialog);
			// Only code 4 has special handling; every error, including code 4, ends with a toast
			// of the message.
			switch (arg0) {
			case 4:
				// 标准错误码
				if (Code != 102) {
					Code = 102;
					MainApplication.notifyLoginErrorBroadcast(context, 102, arg1);
				} else {
					Code = 0;
					// 发送广播进入首页
					Intent intent = new Intent("Jump_Index_Activity");
					sendBroadcast(intent);
				}
				break;
			}
			CustomToast.showToast(context, arg1);
		}
	};
	
	// 判断列表高度是否超出可用的屏幕高度
	public boolean isAlignParentBottom() {
		RelativeLayout main_title= (RelativeLayout) findViewById(R.id.main_title);
		LinearLayout bottom_layout =(LinearLayout) findViewById(R.id.bottom_layout);
		
		int listheight=0;
		int len=adapter.getCount();
		for(int i=0;i<len;i++){
			// Passing null forces a fresh row for each position, so this measuring does not reuse
			// rows already on screen.
			View listItem=adapter.getView(i,null,list_view);
			listItem.measure(0,0);
			listheight += listItem.getMeasuredHeight();
		}
		// Adds one divider between each pair of rows, e.g. 5 rows with 2-pixel dividers add 8
		// pixels.
		listheight+=list_view.getDividerHeight()*(list_view.getCount()-1);
		int titleheigh=main_title.getLayoutParams().height;
		int tabheigth = 0;
		// When not opened as a query, the parent is cast to MainActivity and its tab bar height is
		// also subtracted from the space.
		if(!isquery){
			 tabheigth=((MainActivity)getParent()).getMainTabHeight();
		}
		
		int btmheight=bottom_layout.getLayoutParams().height;
		
		WindowManager wm = ((Activity)context).getWindowManager();
		int height1 = wm.getDefaultDisplay().getHeight();
		// The height read here comes from the whole default display, not from this window.
		return ( height1-titleheigh-tabheigth-btmheight <= listheight);
	}
	
	/**
	 * Runs on the thread that created the activity; what 0 and 1 finish a refresh or load-more
	 * using msg.obj as a list of strings, and any other what, such as 1000, sends the pending
	 * quantity change.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int pos=msg.arg1;
			List<String> result = (List<String>) msg.obj;
			LKLog.i( "" +msg.what);
			if (msg.what == 0) {
				LKLog.i("REFRESH");
				list_view.onRefreshComplete();
				list_view.setResultSize(result.size());
				adapter.notifyDataSetChanged();
			} else if (msg.what == 1) {
				list_view.onLoadComplete();
				list_view.setResultSize(result.size());
				adapter.notifyDataSetChanged();
			} else {
				// Sends nothing when the cart is empty or no change is pending.
				if(list!=null&&list.size()>0&&updateProduct!=null&&updateProduct.size()>0){
					// A copy, so a change on another row before the answer cannot swap the product.
					final ArrayList<Product> products = new ArrayList<Product>(updateProduct);
					UpdateProductsService updateProductsService = new UpdateProductsService(context, application.getSessionId(), products, new InterfaceBase.OnServiceListener() {
						
						@Override
						public void onSuccess(InterfaceBase arg0, String arg1) {
							LKLog.i("pos is "+pos);
							// On success the row at pos is replaced by the product that was sent,
							// and the total shown is the one the server returns.
							list.set(pos, products.get(0));
							adapter.notifyDataSetChanged();
							UpdateProductsService updateProductsService =(UpdateProductsService) arg0;
							if(updateProductsService!=null){
								totalPrices=updateProductsService.getTotalPrices();
								LKLog.e("总价 ==> "+totalPrices);
								
								double tempdouble = ViewUtil.doubleDot2(totalPrices);
								total_prices_text_view.setText(String.format("%.2f", tempdouble));
							}
						}
						
						@Override
						public void onError(int arg0, String arg1) {
							LKLog.i("arg0 is "+arg0);
							// Code 4 only raises the login-error notice; other codes end in an
							// alert with the server message and a button that closes it.
							switch (arg0) {
							case 4:
								MainApplication.notifyLoginErrorBroadcast(context, arg0, arg1);
								break;
							case InterfaceConst.INTERFACE_UNABLE_CONNECT_SERVER:
								CustomToast.showToast(context, "修改失败");
							default:
								DialogUtil.showCustomAlertDialog(context, "温馨提示", arg1, "确定", null, new DialogUtil.OnLeftButtonListener() {
									@Override
									public void onClick(Dialog dialog) {
										DialogUtil.dismissDialog(dialog);
									}
								}, null);
								break;
							}
						}
					});
					// The update runs on its own thread; the listener above reacts when it
					// finishes.
					new Thread(updateProductsService).start();
				}
			}
		}
	};
	
	class PicAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private ListView mListView;
		private Context mContext;

		public PicAdapter(Context context, ListView listView) {
			mInflater = LayoutInflater.from(context);
			this.mContext = context;
			this.mListView = listView;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list view can be drawn before the first load
			// finishes.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Assumes list is non-null, which holds whenever getCount has returned a positive
			// size.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row made here is tagged with its position, so a recycled view is reused only
			// for the same row and any other position gets a new inflated one; this also keeps the
			// tag that onImageLoad searches for.
			if (convertView != null && Integer.parseInt(convertView.getTag().toString()) == position) {
				updateListViewItem(convertView, position);
			} else {
				convertView = createListViewItem(position);
				convertView.setTag(position);
			}
			
			return convertView;
		}
		
		/**
		 * 更新数据
		 *
		 * @param itemView
		 * @param position
		 */
		private void updateListViewItem(View itemView, int position) {		
			initViewData(itemView, position);
		}

		/**
		 * 创建item显示的View
		 *
		 * @param position
		 * @return
		 */
		private View createListViewItem(int position) {
			// Inflates through the activity's inflater rather than mInflater; both come from the
			// same context.
			View view = inflater.inflate(R.layout.list_view_shopping_cart_item, null);			
			// 初始化界面数据
			initViewData(view, position);
			
			return view;
		}
		
		/**
		 * 更新界面数据
		 *
		 * @param view
		 * @param position
		 */
		private void updateViewData(View view, int position) {
			// Checks the offer flag together with the time window, comparing the offer start and
			// end as second counts with the current time in seconds.
			ImageView iconImageView = (ImageView) view.findViewById(R.id.image_view);
			ImageView speclImageView = (ImageView) view.findViewById(R.id.image_spe);
			TextView name_text_view = (TextView) view.findViewById(R.id.name_text_view);
			TextView unit_price_text_view = (TextView) view.findViewById(R.id.unit_price_text_view);
			TextView price_text_view = (TextView) view.findViewById(R.id.price_text_view);
			EditText numberEditText = (EditText) view.findViewById(R.id.numberEditText);
			// The quantity field cannot take focus, so the number can only change through the
			// buttons or the picker.
			numberEditText.setFocusable(false);
			numberEditText.setFocusableInTouchMode(false);
			Product product = list.get(position);
			name_text_view.setText(product.getGoods_name());
			unit_price_text_view.setText("单价:" + product.getPrice() + "元/" + product.getUnit_name());
			// 获得当前时间秒数
			Date date = new Date();
			long mills = date.getTime()/1000;
			LKLog.i("product.getIs_special_offer() is "+product.getIs_special_offer()+" product.getSpecial_offer_start() is "+product.getSpecial_offer_start()+" product.getSpecial_offer_end() is "+product.getSpecial_offer_end()+" mills is "+mills);
			if (("1").equals(product.getIs_special_offer())&&Long.parseLong(product.getSpecial_offer_start())<mills&&Long.parseLong(product.getSpecial_offer_end())>mills) {
				speclImageView.setVisibility(View.VISIBLE);
				price_text_view.setText(product.getSpecial_offer_price());
			}
			double price = Double.parseDouble(product.getPrice());
			double tp = price * product.getNumber();
			double total_prices = ViewUtil.doubleDot2(tp);
			
			String stotal_prices = String.format("%.2f", total_prices);
			price_text_view.setText("金额:" + stotal_prices + "元");
			numberEditText.setText("" + product.getNumber());
		}
		
		/**
		 * 初始化界面数据
		 *
		 * @param view
		 * @param position
		 */
		private void initViewData(View view, int position) {
			
			// Setting a click listener on the whole row makes it clickable; the listener itself
			// only logs.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					LKLog.i("view");
				}
			});
			
			ImageView speclImageView = (ImageView) view.findViewById(R.id.image_spe);
			ImageView iconImageView = (ImageView) view.findViewById(R.id.image_view);
			TextView name_text_view = (TextView) view.findViewById(R.id.name_text_view);
			TextView unit_price_text_view = (TextView) view.findViewById(R.id.unit_price_text_view);
			TextView price_text_view = (TextView) view.findViewById(R.id.price_text_view);
			EditText numberEditText = (EditText) view.findViewById(R.id.numberEditText);
			numberEditText.setFocusable(false);
			numberEditText.setFocusableInTouchMode(false);
			
			Button delete_button = (Button) view.findViewById(R.id.delete_button);
			Button number_subtract_button = (Button) view.findViewById(R.id.number_subtract_button);
			Button number_add_button = (Button) view.findViewById(R.id.number_add_button);
			
			LinearLayout item_layout_2 = (LinearLayout) view.findViewById(R.id.item_layout_2);
			
			// Captured by the listeners below, so each button acts on the product object that was
			// drawn into this row.
			final Product product = list.get(position);
			
			name_text_view.setText(product.getGoods_name());
			unit_price_text_view.setText("单价:" + product.getPrice() + "元/" + product.getUnit_name());
			
			// Line amount is unit price times quantity, e.g. price "2.50" and 3 pieces give 7.50,
			// shown as "金额:7.50元".
			double price = Double.parseDouble(product.getPrice());
			double tp = price * product.getNumber();
			double total_prices = ViewUtil.doubleDot2(tp);
			String stotal_prices = String.format("%.2f", total_prices);
			
			price_text_view.setText("金额:" + stotal_prices + "元");
			// 获得当前时间秒数
			Date date = new Date();
			long mills = date.getTime()/1000;
			LKLog.i("product.getIs_special_offer() is "+product.getIs_special_offer()+" product.getSpecial_offer_start() is "+product.getSpecial_offer_start()+" product.getSpecial_offer_end() is "+product.getSpecial_offer_end()+" mills is "+mills);
			// Here only the flag "1" is checked, not the offer window; the amount is then
			// recomputed from the offer price and written without the prefix and unit, e.g. offer
			// price "2.00" and 3 pieces give "6.00".
			if (("1").equals(product.getIs_special_offer())) {
				speclImageView.setVisibility(View.VISIBLE);
				price = Double.parseDouble(product.getSpecial_offer_price());
				tp = price * product.getNumber();
				total_prices = ViewUtil.doubleDot2(tp);
				stotal_prices = String.format("%.2f", total_prices);
				price_text_view.setText(stotal_prices);
				unit_price_text_view.setText("单价:" + product.getSpecial_offer_price() + "元/" + product.getUnit_name());
			}
			numberEditText.setText("" + product.getNumber());
			numberEditText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// Opens the number picker with the row index and the whole list; its answer
					// arrives in onActivityResult with code 103.
					Intent intent = new Intent(context, NumberPickerDialog.class);
					intent.putExtra("pos", position);
					intent.putExtra("list", list);
					startActivityForResult(intent, 103);
				}
			});

			String bitmapPath = product.getSmall_image_path();
			// A cached picture is set at once; otherwise the load is queued with the row position
			// so onImageLoad can find the row by its tag.
			Drawable drawable = loaderImageHelper.getImageCacheDrawable(bitmapPath);
			if (drawable != null) {
				iconImageView.setBackgroundDrawable(drawable);
			} else {
				// 加载图片
				loaderImageHelper.loadImage(position, bitmapPath, onImageLoadListener);
			}
			// Only the last row shows the next-page footer, and only while pages remain, e.g. with
			// 3 pages and pageNum 0, 2 > 0 shows it, and after pageNum reaches 2 it is hidden.
			if(position==list.size()-1&&(currentPageCount-1)>pageNum){
				item_layout_2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println(productsCount+" ---"+pageNum+"========");
						// The next page index is fixed when clicked, and pageNum moves to it only
						// if that page returns rows, so an empty reply leaves the footer able to
						// try the same page again.
						final int p=pageNum+1;
						GetShoppingCartProductsService getShoppingCartProductsService = new GetShoppingCartProductsService(
								context, application.getSessionId(), p, new InterfaceBase.OnServiceListener() {
									@Override
									public void onSuccess(InterfaceBase arg0, String arg1) {
										// 追加下一页数据
										GetShoppingCartProductsService getShoppingCartProductsService = (GetShoppingCartProductsService) arg0;
										if (getShoppingCartProductsService != null) {
											ArrayList<Product> listTemp = getShoppingCartProductsService.getProducts();
											if(listTemp.size()>0){
												pageNum=p;
												// New rows are appended to the current list; total
												// and count come from this reply, and the item-count
												// label is not touched here.
												list.addAll(listTemp);
												totalPrices = getShoppingCartProductsService.getTotalPrices();
												productsCount = getShoppingCartProductsService.getCount();
												double tempdouble = ViewUtil.doubleDot2(totalPrices);
												total_prices_text_view.setText(String.format("%.2f", tempdouble));
												adapter.notifyDataSetChanged();
											}
										}
									}

									@Override
									public void onError(int arg0, String arg1) {
										switch (arg0) {
										case 4:
											MainApplication.notifyLoginErrorBroadcast(context, arg0, arg1);
											break;
										}
										CustomToast.showToast(context, arg1);
									}
								});
						new Thread(getShoppingCartProductsService).start();
					}
				});
			}else {
				item_layout_2.setVisibility(View.GONE);
			}
			
			
			delete_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LKLog.i("delete_button");

					// Deletion needs confirmation: the left button starts the request and the
					// right button only closes the dialog.
					alertDialog = DialogUtil.showCustomAlertDialog(context, "提示", "确定要删除" + product.getGoods_name() + "吗?", "确定",
							"取消", new DialogUtil.OnLeftButtonListener() {

								@Override
								public void onClick(Dialog dialog) {

									// The delete button is disabled while the request runs and
									// enabled again on success or error.
									delete_button.setEnabled(false);
									delete_button.setClickable(false);
									DeleteShoppingCartProduct deleteShoppingCartProduct = new DeleteShoppingCartProduct(
											context, application.getSessionId(), product.getId(), new InterfaceBase.OnServiceListener() {

												@Override
												public void onSuccess(InterfaceBase arg0, String arg1) {

													DeleteShoppingCartProduct deleteShoppingCartProduct = (DeleteShoppingCartProduct) arg0;
													if (deleteShoppingCartProduct != null) {
														totalPrices = deleteShoppingCartProduct.getTotalPrices();

														double tempdouble = ViewUtil.doubleDot2(totalPrices);
														total_prices_text_view.setText(String.format("%.2f", tempdouble));
														productsCount = deleteShoppingCartProduct.getTotalCount();
														tiao_mu_text_view.setText("" + productsCount);
														// Removes by object rather than by index, so the row
														// captured when the view was built is the one
														// removed.
														list.remove(product);
														LKLog.i("list size is " + list.size());
														adapter.notifyDataSetChanged();

														// With an empty cart the empty layout is shown, and
														// one second later a broadcast asks for the classify
														// screen.
														if (list.size() == 0) {
															not_data_layout.setVisibility(View.VISIBLE);
															// 购物车清空后跳转到分类界面
															new Handler() {
																public void handleMessage(android.os.Message msg) {
																	Intent intent = new Intent("Jump_Classify_Activity");
																	context.sendBroadcast(intent);
																};
															}.sendEmptyMessageDelayed(1000, 1000);
														}
														// The confirmation dialog is closed only on success;
														// on error it stays open while the button is enabled
														// again.
														DialogUtil.dismissDialog(dialog);
														// Tells other screens the cart count changed, then
														// re-measures, because fewer rows may now fit above
														// the bottom bar.
														Intent intent=new Intent("SetShoppingNumber");
														context.sendBroadcast(intent);
														delete_button.setEnabled(true);
														delete_button.setClickable(true);
														if (isAlignParentBottom()) {
															setBtnBottom();
														} else {
															setAlignListview();
														}
													}
												}

												@Override
												public void onError(int arg0, String arg1) {
													switch (arg0) {
													case 4:
														MainApplication.notifyLoginErrorBroadcast(context, arg0, arg1);
														break;
													}
													delete_button.setEnabled(true);
													delete_button.setClickable(true);
												}
											});
									new Thread(deleteShoppingCartProduct).start();
								}
							}, new DialogUtil.OnRightButtonListener() {
								@Override
								public void onClick(Dialog dialog) {
									DialogUtil.dismissDialog(dialog);
								}
							});
				}
			});

			number_subtract_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LKLog.i("number_subtract_button");
					// Reads the quantity from the field rather than the product; empty text is
					// ignored and the count never drops below 1, e.g. "5" becomes 4 while "1"
					// stays 1.
					String str = numberEditText.getText().toString();
					if (str != null && !("").equals(str)) {
						int num = Integer.parseInt(str);
						if (num > 1) {
							int productNumber = (num - 1);
							// Changes the product in place so the list already holds the new count
							// before the server replies.
							product.setNumber(productNumber);
							updateProduct.clear();
							updateProduct.add(product);
							// Removing a still-queued 1000 message first keeps at most one pending
							// update, holding the latest product.
							handler.removeMessages(1000);
							Message msg = handler.obtainMessage(1000);
							LKLog.i("position is " + position);
							msg.arg1 = position;
							handler.sendMessage(msg);
						}
					}
				}
			});

			number_add_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					LKLog.i("number_add_button");
					String str = numberEditText.getText().toString();
					if (str != null && !("").equals(str)) {
						int num = Integer.parseInt(str);
						// Caps the quantity at 999, e.g. "998" becomes 999 and "999" is left as it
						// is.
						if (num < 999) {

							int productNumber = num + 1;
							product.setNumber(productNumber);
							LKLog.i("updateProduct size is " + updateProduct.size());
							updateProduct.clear();
							updateProduct.add(product);
							handler.removeMessages(1000);
							Message msg = handler.obtainMessage(1000);
							msg.arg1 = position;
							handler.sendMessage(msg);
						}
					}
				}
			});
		}
		
		/**
		 * Limits image loading to the rows on screen, clamping the last visible index to count - 1
		 * when it runs past the data.
		 */
		public void loadImage() {
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			loaderImageHelper.setLoadLimit(start, end);
			loaderImageHelper.unlock();
		}

		// 设置图片
		LoaderImageHelper.OnImageLoadListener onImageLoadListener = new LoaderImageHelper.OnImageLoadListener() {

			@Override
			public void onImageLoad(Drawable drawable, String imageUrl, int position) {
				// Ignores results for positions no longer in the list. The image is applied only
				// if the URL contains ".bin" or matches the product's small image path, which the
				// row loads.
				if (list.size() > 0 && position < list.size()) {
					// Besides drawing the picture, stores the loaded URL as the product's image
					// path.
					if (imageUrl.contains(".bin") || imageUrl.equals(list.get(position).getSmall_image_path())) {
						View view = list_view.findViewWithTag(position);
						
						if (view != null) {
							ImageView iconImageView = (ImageView) view.findViewById(R.id.image_view);
							
							iconImageView.setBackgroundDrawable(drawable);
						}

						list.get(position).setImage_path(imageUrl);
					}
				}
			}

			@Override
			public void onError(String imageUrl, int position) {
			}
		};
	}

	View.OnClickListener add_shopping_cart_buttonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 检查购物车商品数量是否全部为0
			if (ShoppingCartActivity.list != null && ShoppingCartActivity.list.size() > 0) {

				boolean isNull = true;
				for (int i = 0; i < ShoppingCartActivity.list.size(); i++) {
					Product product = ShoppingCartActivity.list.get(i);
					if (product.getNumber() > 0) {
						isNull = false;
						break;
					}
				}
				if (isNull) {
					CustomToast.showToast(context, "当前购物车商品单个数量全部为0");
					return;
				}
			} else {
				return;
			}
			
			// Kept in a field so that onStop closes it once the confirm screen has covered this
			// one.
			customDialog = DialogUtil.showProgressDialog(context, "加载中..");
			
			Intent intent = new Intent(context, ConfirmOrderActivity.class);
			// Passes the static list and totals as they stand, including any pages appended
			// through the footer.
			intent.putExtra("products", ShoppingCartActivity.list);
			intent.putExtra("totalPrices", ShoppingCartActivity.totalPrices);
			intent.putExtra("productsCount", ShoppingCartActivity.productsCount);
			startActivity(intent);
		}
	};
	
	/**
	 * Used when the rows overflow: the 60.72 dp bottom bar is pinned to the parent bottom and the
	 * list fills the space above it.
	 */
	public void setBtnBottom() {
		LinearLayout bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);;
		RelativeLayout.LayoutParams btmrlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 60.72f));
		btmrlp.setMargins( DisplayUtil.dipToPx(context, 5), 0, DisplayUtil.dipToPx(context, 5), DisplayUtil.dipToPx(context, 5) );
		btmrlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,R.id.bottom_layout);
		bottom_layout.setLayoutParams(btmrlp);
		
		RelativeLayout.LayoutParams lsvrlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		lsvrlp.setMargins( DisplayUtil.dipToPx(context, 5), 0, DisplayUtil.dipToPx(context, 5), DisplayUtil.dipToPx(context, 5) );
		lsvrlp.addRule(RelativeLayout.ABOVE ,R.id.bottom_layout);
		list_view.setLayoutParams(lsvrlp);
	}
	
	/**
	 * Used when the rows fit: the list wraps its content and the bottom bar sits right below it
	 * instead of at the screen edge.
	 */
	public void setAlignListview() {
		LinearLayout bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		RelativeLayout.LayoutParams btmrlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 60.72f));
		btmrlp.setMargins( DisplayUtil.dipToPx(context, 5), 0, DisplayUtil.dipToPx(context, 5), DisplayUtil.dipToPx(context, 5) );
		btmrlp.addRule(RelativeLayout.BELOW, R.id.list_view);
		bottom_layout.setLayoutParams(btmrlp);
		
		RelativeLayout.LayoutParams lsvrlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		lsvrlp.setMargins( DisplayUtil.dipToPx(context, 5), 0, DisplayUtil.dipToPx(context, 5), DisplayUtil.dipToPx(context, 5) );
		
		list_view.setLayoutParams(lsvrlp);
	}

	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		DialogUtil.dismissDialog(customDialog);
	}

	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate, so the reload receiver lives exactly
		// as long as the activity.
		unregisterReceiver(onUpdateShoppingCartReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		LKLog.d("onBackPressed2");
		// A query screen closes on the first press; the tab screen needs two presses within 2000
		// ms, the first only showing a toast.
		if (isquery) {
			super.onBackPressed();
		} else {
			if (!mBackKeyPressed) {
				CustomToast.showToast(context, "再按一次退出程序");
				mBackKeyPressed = true;
				// Each first press starts a new Timer whose task clears the static flag on the
				// timer's own thread.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						mBackKeyPressed = false;
					}
				}, 2000);
			} else {
				super.onBackPressed(); // 退出程序
			}
		}
	}

	@Override
	public void onRefresh() {
		LKLog.i("onRefresh");
		// Pull-to-refresh reloads from the first page through the same path as onResume.
		initData();
	}

	@Override
	public void onLoad() {
		LKLog.i("onLoad");
		// Loading more also restarts from the first page, because initData always resets pageNum
		// to 0.
		initData();
	}
}
