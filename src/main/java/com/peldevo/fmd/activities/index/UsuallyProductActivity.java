/*
 * Shows a paged list of often-bought products, with a quantity editor and add-to-cart button on
 * each row, and links to the cart and to product details. onCreate binds adapter_3 and starts the
 * first page fetch on a background thread. onServiceListener_3 appends each page's products to
 * list_3 and refreshes the adapter. currentPage and currentPageCount are shared between that
 * listener and getView, which shows a load-more footer on the last row while pages remain. Row
 * images come from LoaderImageHelper's cache or load asynchronously, and the result is applied by
 * finding the row through its tag.
 */
package com.peldevo.fmd.activities.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.ShoppingCartActivity;
import com.peldevo.fmd.activities.classify.ProductDetailActivty;
import com.peldevo.fmd.entities.Product;
import com.peldevo.fmd.net.AddProductService;
import com.peldevo.fmd.net.GetOftenGoodsService;
import com.peldevo.fmd.net.GetProductsService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.LoaderImageHelper;

import java.util.ArrayList;
import java.util.Date;

public class UsuallyProductActivity extends Activity {
	private static final String TAG = "UsuallyProductActivity";
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout left_layout;
	private LinearLayout right_layout;
	private Button left_button;
	private Button right_button;
	private TextView main_title_lable;
	private ListView list_view_2;
	private ArrayList<Product> list_3;
	private MainApplication application;
	private CustomDialog dialog;
	/**
	 * Zero-based page index sent to the service; the first request uses 0, and each load-more tap
	 * raises it before its request.
	 */
	private int currentPage = 0;
	/**
	 * Total number of pages at 20 items per page, taken from the server's item count; while it is
	 * 0, before any response, no footer can appear.
	 */
	private int currentPageCount = 0;
	private LoaderImageHelper loaderImageHelper;

	public UsuallyProductActivity() {
		// Created in the constructor, before onCreate, so the helper exists before any row asks it
		// for an image.
		loaderImageHelper = new LoaderImageHelper("SpecialProductActivity_adapter");
	}

	/**
	 * Bound to both the right layout and its button, so a tap on either opens the cart with the
	 * "query" extra set to true.
	 */
	OnClickListener onshopClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(context, ShoppingCartActivity.class);
			intent.putExtra("query", true);
			startActivity(intent);
		}
	};

	/**
	 * Bound to the left layout and its button, and delegates to the normal back behaviour.
	 */
	OnClickListener onbackClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			UsuallyProductActivity.this.onBackPressed();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_product_layout);
		context = this;
		application = (MainApplication) getApplication();
		inflater = LayoutInflater.from(context);
		left_layout = (LinearLayout) findViewById(R.id.left_layout);
		left_button = (Button) findViewById(R.id.left_button);
		right_layout = (LinearLayout) findViewById(R.id.right_layout);
		right_button = (Button) findViewById(R.id.right_button);
		left_layout.setOnClickListener(onbackClickListener);
		left_button.setOnClickListener(onbackClickListener);
		right_layout.setOnClickListener(onshopClickListener);
		right_button.setOnClickListener(onshopClickListener);
		main_title_lable = (TextView) findViewById(R.id.main_title_lable);
		main_title_lable.setText("我常买");
		list_view_2 = (ListView) findViewById(R.id.listview);
		// The adapter is set while list_3 is still null; getCount then returns 0, so the list
		// starts empty.
		list_view_2.setAdapter(adapter_3);
		// The dialog field is shared: this progress dialog is closed by onServiceListener_3 on
		// both success and error.
		dialog = DialogUtil.showProgressDialog(context, "获取信息中.");
		GetOftenGoodsService getOftenGoodsService = new GetOftenGoodsService(context, application.getSessionId(), currentPage, "", "", onServiceListener_3);
		// The fetch runs on a new thread, and its result comes back through the listener passed
		// in.
		new Thread(getOftenGoodsService).start();
	}

	/**
	 * Handles the first page and every load-more page, since both requests pass this listener.
	 */
	InterfaceBase.OnServiceListener onServiceListener_3 = new InterfaceBase.OnServiceListener() {
		@Override
		public void onSuccess(InterfaceBase service, String responseMessage) {
			GetOftenGoodsService getOftenGoodsService = (GetOftenGoodsService) service;
			DialogUtil.dismissDialog(dialog);
			if (getOftenGoodsService != null) {
				ArrayList<Product> products = getOftenGoodsService.getProducts();
				// Ceiling division into pages of 20. A count of 45 gives 45/20 = 2, plus 1 for the
				// remainder of 5, so 3 pages; a count of 40 gives exactly 2.
				currentPageCount = getOftenGoodsService.getCount() / 20 + (getOftenGoodsService.getCount() % 20 != 0 ? 1 : 0);
				LKLog.e("currentPageCount ==>" + currentPageCount + " || currentPage ==>" + currentPage);
				// An empty page leaves list_3 and the list unchanged, but currentPageCount has
				// still been updated.
				if (products.size() > 0) {
					loadProductsArrayList(products);
					adapter_3.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			DialogUtil.dismissDialog(dialog);
			// Only error code 4 is acted on, by broadcasting a login error with code 102; other
			// codes just close the dialog.
			switch (errorCode) {
			case 4:
				MainApplication.notifyLoginErrorBroadcast(context, 102, errorMessage);
				break;
			}

		}

	};

	/**
	 * Rows are built from list_3. Each row view is tagged "list_view_3" plus its position, so
	 * recycling and late image delivery can tell which position a view shows.
	 */
	BaseAdapter adapter_3 = new BaseAdapter() {

		@Override
		public int getCount() {
			return list_3 != null ? list_3.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return list_3.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View item_view, ViewGroup arg2) {
			if (item_view != null) {
				// Strips the prefix from a recycled view's tag to recover the position it was
				// built for, so "list_view_3" followed by "7" yields 7.
				int index = Integer.parseInt(item_view.getTag().toString().replace("list_view_3", ""));
				// A view built for this same position is refreshed in place; for any other
				// position a new view is inflated and tagged instead of rebinding the recycled
				// one.
				if (index == position) {
					updateListViewItem(item_view, position);
				} else {
					item_view = createListViewItem(position);
					item_view.setTag("list_view_3" + position);
				}
			} else {
				item_view = createListViewItem(position);
				item_view.setTag("list_view_3" + position);
			}
			return item_view;
		}

		private void updateListViewItem(View item_view, final int position) {
			initViewData(item_view, position);
		}

		private View createListViewItem(final int position) {
			View item_view = inflater.inflate(R.layout.list_view_trans_item, null);
			initViewData(item_view, position);
			return item_view;
		}

		private void initViewData(View item_view, final int position) {
			RelativeLayout item_layout = (RelativeLayout) item_view.findViewById(R.id.item_layout);
			LinearLayout item_layout_2 = (LinearLayout) item_view.findViewById(R.id.item_layout_2);
			// The product may be null, and that case hides the row further down.
			final Product product = list_3.get(position);
			final ImageView image_view = (ImageView) item_view.findViewById(R.id.image_view);
			final TextView nametextView = (TextView) item_view.findViewById(R.id.text_view);
			final TextView descriptTextView = (TextView) item_view.findViewById(R.id.unit_price_text_view);

			final TextView jiage_text_view = (TextView) item_view.findViewById(R.id.jiage_text_view);
			final TextView yuanjiage_text_view = (TextView) item_view.findViewById(R.id.yuanjiage_text_view);
			ImageView speclImageView = (ImageView) item_view.findViewById(R.id.speclImageView);
			LinearLayout yuanjiage_layout = (LinearLayout) item_view.findViewById(R.id.yuanjiage_layout);

			final Button substractBtn = (Button)item_view.findViewById(R.id.number_subtract_button);
			final Button addBtn= (Button) item_view.findViewById(R.id.number_add_button);
			Button shopBtn= (Button) item_view.findViewById(R.id.shop_button);
			
			final EditText numET = (EditText) item_view.findViewById(R.id.numberEditText);
			
			final TextView view1 = (TextView) item_view.findViewById(R.id.sum_textview);

			final Product obj = product;
			if (obj != null) {
				item_view.setVisibility(View.VISIBLE);
				// The field starts from the product's stored number; the +/- buttons write changes
				// back to the product, so edited counts survive a rebind.
				numET.setText(product.getNumber() + "");
				nametextView.setText(obj.getGoods_name().trim());
				descriptTextView.setText(obj.getDescribe());
				
				Date date = new Date();
				// Current time in whole seconds; the special-offer bounds are parsed as longs and
				// compared against it.
				long mills = date.getTime()/1000;
				//判断是否特价商品 并且现在时间在特价范围内
				if("1".equals(product.getIs_special_offer()) && 
						( (Long.parseLong(product.getSpecial_offer_start())<mills && Long.parseLong(product.getSpecial_offer_end()) > mills ) )){
					// The offer applies only when the flag is "1" and now lies strictly between
					// start and end. The offer price is then shown, with the regular price struck
					// through beside it.
					speclImageView.setVisibility(View.VISIBLE);
					jiage_text_view.setText("￥" + obj.getSpecial_offer_price() + "/" + obj.getUnit_name());
					yuanjiage_text_view.setText("￥" + obj.getPrice() + "/" + obj.getUnit_name());
					yuanjiage_text_view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				}else{
					// Outside an offer, only the regular price is shown and the original-price
					// layout is hidden.
					speclImageView.setVisibility(View.GONE);
					jiage_text_view.setText("￥" + obj.getPrice() + "/" + obj.getUnit_name());
					yuanjiage_layout.setVisibility(View.GONE);
				}
				
				String bitmapPath = obj.getSmall_image_path();
				// A cached drawable is used at once. Otherwise the image loads asynchronously,
				// keyed by position, and arrives in onImageLoadListener.
				Drawable drawable = loaderImageHelper.getImageCacheDrawable(bitmapPath);
				if (drawable != null) {
					LKLog.i("drawable is not null");
					image_view.setBackgroundDrawable(drawable);
				} else {
					LKLog.i("drawable is null");
					LKLog.i("bitmapPath is " + bitmapPath);
					loaderImageHelper.loadImage(position, bitmapPath, onImageLoadListener);
				}

				image_view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, ProductDetailActivty.class);
						// The whole Product goes into the intent as an extra, so it must be a type
						// that putExtra accepts.
						intent.putExtra("product", obj);
						context.startActivity(intent);
					}
				});

				substractBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Starts from the field's current text, so a typed value is the base. The
						// count stops at 0: from 0 the result would be -1, so nothing changes.
						String str = numET.getText().toString();
						if (str != null && !"".equals(str)) {
							int n = Integer.parseInt(str);
							n--;
							if(n >= 0){
								obj.setNumber(n);
								numET.setText(n + "");
								// Written back to list_3 so a later rebind of this position shows
								// the new number.
								list_3.set(position, obj);
								// 将光标移动最后一个字符后面
								numET.setSelection(numET.getText().toString().length());
								Double.parseDouble(obj.getPrice());
							}
						}

					}
				});
				addBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Same read-modify-write as the minus button, but incrementing; any result
						// of 1 or more is stored in the product and the field.
						String str = numET.getText().toString();
						if (str != null && !"".equals(str)) {
							int n = Integer.parseInt(str);
							n++;
							if(n >0){
								obj.setNumber(n);
								numET.setText(n + "");
								list_3.set(position, obj);
								// 将光标移动最后一个字符后面
								numET.setSelection(numET.getText().toString().length());
								Double.parseDouble(obj.getPrice());
							}
						}
					}
				});

				shopBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String str = numET.getText().toString();
						if (str == null || "".equals(str)) {
							return;
						}
						int nums = Integer.parseInt(str);
						// The flag is set while an add request is in flight, so further taps for
						// the same product send nothing until onSuccess or onError clears it.
						if(obj.isClickAddButton()){
							return;
						}
						// A quantity of 0 sends nothing and shows a prompt toast instead.
						if (nums > 0) {
							dialog = DialogUtil.showProgressDialog(context, "正在加入购物车...");
							obj.setClickAddButton(true);
							// Sends the product id and the chosen quantity with the session id;
							// the request runs on the thread started below.
							AddProductService addProductService = new AddProductService(context, application.getSessionId(), obj.getId(), nums, new InterfaceBase.OnServiceListener() {
								@Override
								public void onSuccess(InterfaceBase service, String responseMessage) {
									AddProductService addProductService = (AddProductService) service;
									obj.setClickAddButton(false);
									if (addProductService != null) {
										dialog.dismiss();
										// Two broadcasts tell other components to refresh the cart
										// count and the cart contents. The row's quantity is then
										// reset to 0 in both the product and the field.
										Intent intent = new Intent("SetShoppingNumber");
										context.sendBroadcast(intent);
										Intent intent2 = new Intent("UpdateShoppingCart");
										context.sendBroadcast(intent2);
										obj.setNumber(0);
										numET.setText("0");
										list_3.set(position, obj);
										CustomToast.showToast(context, "已加入到购物车");
									}
								}

								@Override
								public void onError(int errorCode, String errorMessage) {
									// The in-flight flag is cleared here too so the user can
									// retry. The server message is shown as a toast after any
									// code-4 login broadcast.
									dialog.dismiss();
									obj.setClickAddButton(false);
									switch (errorCode) {
									case 4:
										MainApplication.notifyLoginErrorBroadcast(context, 102, errorMessage);
										break;
									}
									CustomToast.showToast(context, errorMessage);
								}

							});
							new Thread(addProductService).start();
						} else {
							CustomToast.showToast(context, "请输入数量");
						}
					}
				});
			} else {
				// Rows whose product is null are hidden rather than filled.
				item_view.setVisibility(View.GONE);
			}

			// The footer shows only on the last row while pages remain. With currentPageCount 3
			// and currentPage 1, 3-1 > 1, so it shows; at currentPage 2 it hides.
			if (position == list_3.size() - 1) {
				if (currentPageCount - 1 > currentPage) {
					item_layout_2.setVisibility(View.VISIBLE);
					item_layout_2.setOnClickListener(onItemClickListener_3);
				} else {
					item_layout_2.setVisibility(View.GONE);
				}
			} else {
				item_layout_2.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Receives images loaded asynchronously for a given row position and applies them only if that
	 * row is still on screen.
	 */
	LoaderImageHelper.OnImageLoadListener onImageLoadListener = new LoaderImageHelper.OnImageLoadListener() {
		@Override
		public void onImageLoad(Drawable drawable, String url, int position) {
			LKLog.i("url is " + url);
			if (list_3.size() > 0 && position < list_3.size()) {
				// A loaded image is applied only when its url contains ".bin" or equals the
				// product's getSmall_image_path(), the path the row loads.
				if (url.contains(".bin") || url.equals(list_3.get(position).getSmall_image_path())) {
					LKLog.i("list_3 is not nulll");
					try {
						// Finds the row by its tag. If no visible view carries the tag for that
						// position, nothing is applied.
						View item_view = list_view_2.findViewWithTag("list_view_3" + position);
						if (item_view != null) {
							LKLog.i("view is not null");
							ImageView image_view = (ImageView) item_view.findViewById(R.id.image_view);
							image_view.setBackgroundDrawable(drawable);
						}
					} catch (Exception e) {
						LKLog.e("e is " + e.getMessage() + " " + e.getCause());
					}
				}
			}
		}

		// A failed image load does nothing, so the row keeps whatever image it had.
		@Override
		public void onError(String arg0, int arg1) {

		}
	};
	/**
	 * Load-more footer: currentPage is raised before the request, and onServiceListener_3 appends
	 * the returned page to list_3.
	 */
	OnClickListener onItemClickListener_3 = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			int p = currentPage + 1;
			dialog = DialogUtil.showProgressDialog(context, "获取信息中.");
			currentPage = p;
			GetOftenGoodsService getOftenGoodsService = new GetOftenGoodsService(context, application.getSessionId(), p, "", "", onServiceListener_3);
			new Thread(getOftenGoodsService).start();
		}
	};
	/**
	 * Reads a GetProductsService result, advances currentPage by one itself, recomputes the page
	 * count in the same way, and appends the products.
	 */
	InterfaceBase.OnServiceListener onItemClickListenerOnServiceListener_3 = new InterfaceBase.OnServiceListener() {
		@Override
		public void onSuccess(InterfaceBase service, String responseMessage) {
			GetProductsService getProductsService = (GetProductsService) service;
			if (getProductsService != null) {
				ArrayList<Product> products = getProductsService.getProducts();
				currentPageCount = getProductsService.getCount() / 20 + (getProductsService.getCount() % 20 != 0 ? 1 : 0);
				currentPage += 1;
				LKLog.e("currentPageCount ==>" + currentPageCount + " || currentPage ==>" + currentPage);
				if (products.size() > 0) {
					loadProductsArrayList(products);
					adapter_3.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			switch (errorCode) {
			case 4:
				MainApplication.notifyLoginErrorBroadcast(context, 102, errorMessage);
				break;
			}
		}
	};

	/**
	 * 填充列表
	 * 
	 * @param products
	 */
	private void loadProductsArrayList(ArrayList<Product> products) {
		// list_3 is created on the first page and later pages are appended, so existing positions
		// keep their products across loads.
		if (list_3 == null)
			list_3 = new ArrayList<Product>();
		list_3.addAll(products);
	}
}
