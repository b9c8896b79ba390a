/*
 * Builds the order-confirmation screen from the cart products whose quantity is above zero, then
 * lets the user pick a delivery time, order and per-item memos, a full-gift promotion gift and a
 * coupon before submitting the order and opening payment. onCreate starts three background
 * requests (delivery times, gift promotion, usable coupons), and their listeners write into shared
 * fields (distributionTimes, rules, couponList, couponNum) that the click handlers read later.
 * Gift and coupon choices come back through onActivityResult (request 107 for gifts, 108 for
 * coupons), which keeps the two rows consistent: a coupon excluding "full_gift" disables the gift
 * row, and chosen gifts hide such coupons from the count. Submitting needs a delivery time picked
 * first, and after payment (request 101) the screen closes.
 */
package com.peldevo.fmd.activities.shoppingCart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.ShoppingCartActivity;
import com.peldevo.fmd.activities.index.SpecialEventDetailDialog;
import com.peldevo.fmd.activities.personalCenter.MyCouponActivity;
import com.peldevo.fmd.alipay.PayActivity;
import com.peldevo.fmd.entities.Coupon;
import com.peldevo.fmd.entities.DistributionTime;
import com.peldevo.fmd.entities.GiftDetailsObject;
import com.peldevo.fmd.entities.Product;
import com.peldevo.fmd.entities.RuleObject;
import com.peldevo.fmd.net.ConfirmOrderProduct;
import com.peldevo.fmd.net.GetCouponService;
import com.peldevo.fmd.net.GetDistributionTimeService;
import com.peldevo.fmd.net.GetGiftService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.DisplayUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.LoaderImageHelper;
import com.peldevo.fmd.tools.MyLinearLayoutForListView;
import com.peldevo.fmd.tools.SharedPreferenceUtil;
import com.peldevo.fmd.tools.ViewUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

public class ConfirmOrderActivity extends Activity {
	private static final String TAG = "ConfirmOrderActivity";
	private Context context;
	private ScrollView scrollView;
	private Button backButton;
	private MainApplication application;
	private TextView total_prices_text_view;
	private TextView item_number_text_view;
	private MyLinearLayoutForListView list_view;
	private MyLinearLayoutForListView gift_list_view;
	private TextView mobile_text_view;
	private TextView address_text_view;
	private TextView contact_id_text_view;
	/**
	 * Rows shown by adapter: the cart products with a positive quantity, copied in onCreate from
	 * ShoppingCartActivity.list. Submission returns early when this is empty.
	 */
	private ArrayList<Product> list = new ArrayList<Product>();
	/**
	 * Gifts shown by giftadapter. On a gift selection it is set to the same list object as
	 * GiftDialog.list, not a copy, so clearing it also clears that static list.
	 */
	private ArrayList<Product> gift_list = new ArrayList<Product>();
	private TextView ok_button;
	private LoaderImageHelper loaderImageHelper = new LoaderImageHelper("ConfirmOrderActivity");
	/**
	 * Taken from the launching intent (0 if absent), not recomputed from list. It is displayed in
	 * initData and forwarded unchanged to the payment screen.
	 */
	private double totalPrices = 0;
	private int productsCount = 0;

	private LayoutInflater inflater;
	private TextView distribution_time_text_view;
	private ImageView distribution_time_image_view;
	/**
	 * Index preselected in the delivery-time radio dialog, updated on each pick.
	 */
	private int selectIndexDistributionTime = 0;
	private TextView memo_button;
	CustomDialog dialog;
	PayReq req;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	Map<String, String> resultunifiedorder;
	StringBuffer sb;

	/**
	 * Order-level memo. At submit the edit-dialog hint text is treated as empty, then the value is
	 * trimmed and newlines are removed.
	 */
	private String buyer_memo = "";
	/**
	 * activity_id and link come from the gift promotion response; rule_id comes from the gift
	 * dialog result. All three stay empty strings when there is no promotion or no gift chosen,
	 * and are sent that way.
	 */
	String activity_id = "";
	String link = "";
	String rule_id = "";

	/**
	 * Always 0 here; it is passed as the page argument of the coupon request.
	 */
	private int pageNum = 0;
	private int currentPageCount = 0;

	TextView coupon_detail_text_view;
	private TextView condition_text_view;
	private LinearLayout gift_list_view_lyt;

	/**
	 * Number of coupons with disabled equal to "0". onActivityResult resets and recounts it, while
	 * the coupon listener adds onto its current value.
	 */
	int couponNum = 0;
	/**
	 * Promotion rules. Null until the gift request succeeds, then replaced by whatever the gift
	 * dialog returns. A rule with disabled "0" means a gift can still be chosen.
	 */
	ArrayList<RuleObject> rules;
	/**
	 * Stays true unless the gift response contains at least one enabled rule. While true, a coupon
	 * result also switches condition_text_view and the info icon between their two states.
	 */
	boolean isAllGiftFalse = true;
	private LinearLayout gift_lyt;
	boolean isSelectCoupon;
	boolean isSelectGift;
	private TextView detail_text_view;
	private LinearLayout right_layout;
	private LinearLayout left_layout;

	TextView coupon_condition_text_view;
	LinearLayout coupons_lyt;

	private CustomDialog customDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order_layout);
		context = this;
		sb = new StringBuffer();
		application = (MainApplication) this.getApplication();

		scrollView = (ScrollView) findViewById(R.id.body);

		backButton = (Button) findViewById(R.id.left_button);
		backButton.setOnClickListener(backOnClickListener);

		gift_lyt = (LinearLayout) findViewById(R.id.gift_lyt);
		gift_list_view_lyt = (LinearLayout) findViewById(R.id.gift_list_view_lyt);
		gift_lyt.setOnClickListener(detailOnClickListener);

		coupons_lyt = (LinearLayout) findViewById(R.id.coupons_lyt);

		left_layout = (LinearLayout) findViewById(R.id.left_layout);
		left_layout.setOnClickListener(backOnClickListener);

		total_prices_text_view = (TextView) findViewById(R.id.total_prices_text_view);
		item_number_text_view = (TextView) findViewById(R.id.item_number_text_view);

		mobile_text_view = (TextView) findViewById(R.id.mobile_text_view);
		address_text_view = (TextView) findViewById(R.id.address_text_view);
		contact_id_text_view = (TextView) findViewById(R.id.contact_id_text_view);

		ok_button = (TextView) findViewById(R.id.ok_button);
		ok_button.setOnClickListener(ok_buttonOnClick);

		memo_button = (TextView) findViewById(R.id.memo_button);
		memo_button.setOnClickListener(memo_buttonOnClick);
		distribution_time_text_view = (TextView) findViewById(R.id.distribution_time_text_view);
		distribution_time_image_view = (ImageView) findViewById(R.id.distribution_time_image_view);

		distribution_time_text_view.setText("点击选择");
		distribution_time_text_view.setOnClickListener(distribution_time_buttonOnClick);
		distribution_time_image_view.setOnClickListener(distribution_time_buttonOnClick);

		inflater = LayoutInflater.from(context);

		gift_list_view = (MyLinearLayoutForListView) findViewById(R.id.gift_list_view);
		coupon_detail_text_view = (TextView) findViewById(R.id.coupon_detail_text_view);
		coupon_condition_text_view = (TextView) findViewById(R.id.coupon_condition_text_view);

		list_view = (MyLinearLayoutForListView) findViewById(R.id.list_view);
		condition_text_view = (TextView) findViewById(R.id.condition_text_view);
		detail_text_view = (TextView) findViewById(R.id.detail_text_view);

		// Both extras default to 0 when the caller omits them.
		totalPrices = this.getIntent().getDoubleExtra("totalPrices", 0);
		productsCount = this.getIntent().getIntExtra("productsCount", 0);

		// The three requests run on separate threads, so their listeners may finish in any order.
		// The submit button relies on distributionTimes, and the gift row relies on rules, once
		// these have arrived.
		GetDistributionTimeService getDistributionTimeService = new GetDistributionTimeService(context, application
				.getSessionId(), getDistributionTimeServiceOnServiceListener);
		new Thread(getDistributionTimeService).start();
		// GiftDialog.list is static and is read in onActivityResult to decide whether gifts were
		// chosen, so it is emptied here. Otherwise a selection from an earlier visit would count
		// for this order.
		GiftDialog.list.clear();

		// One progress dialog covers the gift and coupon requests: both listeners dismiss it,
		// whichever finishes first.
		dialog = DialogUtil.showProgressDialog(context, "获取满赠活动。。");
		GetGiftService getGiftService = new GetGiftService(context, application.getSessionId(),
				getGiftServiceOnServiceListener);
		new Thread(getGiftService).start();

		GetCouponService getCouponService = new GetCouponService(context, application.getSessionId(), "0", pageNum,
				"http://api.shop.example/index.php/rest/cantin/coupon/get_usable_coupon_list", onServiceListener);
		new Thread(getCouponService).start();

		// Either way list ends up empty before the filtered copy below. On a fresh instance it is
		// already empty, so the else branch replaces it with a new list.
		if (list != null && list.size() > 0) {
			list.clear();
		} else {
			list = new ArrayList<Product>();
		}
		// Only products with quantity above zero are kept. For example, a cart with quantities 2,
		// 0 and 1 yields two rows here.
		for (int i = 0; i < ShoppingCartActivity.list.size(); i++) {
			Product product = ShoppingCartActivity.list.get(i);
			if (product.getNumber() > 0) {
				list.add(product);
			}
		}
		list_view.setAdapter(adapter);

	}

	/**
	 * The coupon the user checked in the coupon screen; null means no coupon. Its getId() is sent
	 * as coupon_id on submit.
	 */
	Coupon coupon;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the payment screen started after a successful submit. Whatever its result code,
		// the classify-page broadcast is sent and this screen finishes.
		if (requestCode == 101) {
			Intent intent = new Intent("Jump_Classify_Activity");
			context.sendBroadcast(intent);
			finish();
		} else if (requestCode == 107 && resultCode == 108) {
			LKLog.i("VIEWGIFT");
			// A non-empty GiftDialog.list means the user picked gifts. An empty one means the
			// dialog returned without a selection and the row goes back to the red "not chosen"
			// prompt.
			if (GiftDialog.list != null && GiftDialog.list.size() > 0) {
				isSelectGift = true;
				rules = (ArrayList<RuleObject>) data.getSerializableExtra("rules");
				rule_id = data.getStringExtra("rule_id");// 规则ID
				gift_list = GiftDialog.list;
				gift_list_view.setAdapter(giftadapter);
				gift_list_view_lyt.setVisibility(View.VISIBLE);
				detail_text_view.setTextColor(getResources().getColor(R.color.dialogline));
				detail_text_view.setText("赠品已选择");
				detail_text_view.setBackground(null);
				couponNum = 0;
				// With gifts chosen, coupons whose exclude string contains "full_gift" cannot be
				// combined and are left out. For example, enabled coupons A (exclude "full_gift")
				// and B (exclude "") plus a disabled C give couponNum 1.
				for (int i = 0; i < couponList.size(); i++) {
					Coupon coupon = couponList.get(i);
					if ("0".equals(coupon.getDisabled())) {
						if (coupon.getExclude().indexOf("full_gift") > -1) {

						} else {
							couponNum++;
						}
					}

				}
				coupon_condition_text_view.setText(couponNum + "张可用");
				LKLog.i("couponNum is " + couponNum);

				// With no combinable coupon the coupons row is greyed out and its click listener
				// removed, so the coupon screen cannot be opened.
				if (couponNum <= 0) {
					coupon_detail_text_view.setText("无可用券");
					coupon_detail_text_view.setVisibility(View.VISIBLE);
					coupon_condition_text_view.setVisibility(View.GONE);
					coupons_lyt.setBackgroundDrawable(getResources().getDrawable(R.color.linecolor4));
					coupons_lyt.setOnClickListener(null);
				} else {
					coupon_detail_text_view.setVisibility(View.GONE);
					coupon_condition_text_view.setVisibility(View.VISIBLE);
					coupons_lyt.setBackgroundDrawable(getResources().getDrawable(R.color.white));
					coupons_lyt.setOnClickListener(couponsOnClickListener);
					coupon_condition_text_view.setBackgroundColor(getResources().getColor(R.color.red));
				}

				// An already selected coupon overrides the count display with "已选择". The couponNum
				// == 0 branch repeats the no-coupon state set above.
				if (isSelectCoupon) {
					coupon_detail_text_view.setText("已选择");
					coupon_detail_text_view.setVisibility(View.VISIBLE);
					coupon_condition_text_view.setVisibility(View.GONE);
				} else if (couponNum == 0) {
					coupon_detail_text_view.setText("无可用券");
					coupon_detail_text_view.setVisibility(View.VISIBLE);
					coupon_condition_text_view.setVisibility(View.GONE);
				} else {
					coupon_condition_text_view.setVisibility(View.VISIBLE);
					coupon_condition_text_view.setBackgroundColor(getResources().getColor(R.color.red));
				}
			} else {
				// No gift chosen: gift_list is emptied and every enabled coupon counts again,
				// since the full_gift exclusion no longer applies. The coupons row is re-enabled
				// unconditionally.
				isSelectGift = false;
				rules = (ArrayList<RuleObject>) data.getSerializableExtra("rules");
				gift_list.clear();
				gift_list_view_lyt.setVisibility(View.GONE);
				detail_text_view.setText("您有赠品未选择");
				detail_text_view.setBackground(getResources().getDrawable(R.drawable.shape_red_corners_button));
				detail_text_view.setTextColor(getResources().getColor(R.color.white));
				coupon_condition_text_view.setVisibility(View.VISIBLE);
				couponNum = 0;
				for (int i = 0; i < couponList.size(); i++) {
					Coupon coupon = couponList.get(i);
					if ("0".equals(coupon.getDisabled())) {
						couponNum++;
					}
				}
				coupons_lyt.setBackgroundDrawable(getResources().getDrawable(R.color.white));
				coupons_lyt.setOnClickListener(couponsOnClickListener);
				coupon_condition_text_view.setText(couponNum + "张可用");

				if (isSelectCoupon) {
					coupon_detail_text_view.setVisibility(View.VISIBLE);
					coupon_condition_text_view.setVisibility(View.GONE);
				} else {
					coupon_detail_text_view.setVisibility(View.GONE);
					coupon_condition_text_view.setVisibility(View.VISIBLE);
				}
			}
		} else if (requestCode == 108 && resultCode == 109) {
			// 108/109 is the coupon screen returning the whole coupon list. The first coupon
			// marked checked becomes the selection; if none is checked, the selection is cleared.
			isSelectCoupon = false;
			this.coupon = null;
			couponList = (ArrayList<Coupon>) data.getSerializableExtra("list");
			for (int i = 0; i < couponList.size(); i++) {
				Coupon coupon = couponList.get(i);
				if (coupon.ischeck()) {
					this.coupon = coupon;
					isSelectCoupon = true;
					break;
				}
			}
			if (isSelectCoupon) {
				coupon_detail_text_view.setVisibility(View.VISIBLE);
				coupon_detail_text_view.setText("已选择");
				coupon_condition_text_view.setVisibility(View.GONE);
				LKLog.i("coupon is " + this.coupon.getCoupon_id());
				// A coupon that excludes "full_gift" blocks the gift row: it is greyed out, its
				// listener removed and its status text hidden. The condition text and icon only
				// change when no rule was enabled.
				if (this.coupon.getExclude().indexOf("full_gift") > -1) {
					if(isAllGiftFalse){
						condition_text_view.setVisibility(View.GONE);
						ImageView info_image_view = (ImageView) findViewById(R.id.info_image_view);
						info_image_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_arraw));
					}
					gift_lyt.setOnClickListener(null);
					gift_lyt.setBackgroundDrawable(getResources().getDrawable(R.color.linecolor4));
					// Each branch sets 8dp padding on all four sides right after changing the gift
					// row's background.
					gift_lyt.setPadding(DisplayUtil.dipToPx(context, 8), DisplayUtil.dipToPx(context, 8), DisplayUtil.dipToPx(context, 8), DisplayUtil.dipToPx(context, 8));
					detail_text_view.setVisibility(View.GONE);
				} else {
					if(isAllGiftFalse){
						condition_text_view.setVisibility(View.VISIBLE);
						ImageView info_image_view = (ImageView) findViewById(R.id.info_image_view);
						info_image_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.info));
					}
					gift_lyt.setBackgroundColor(getResources().getColor(R.color.white));
					gift_lyt.setPadding(DisplayUtil.dipToPx(context, 8), DisplayUtil.dipToPx(context, 8), DisplayUtil.dipToPx(context, 8), DisplayUtil.dipToPx(context, 8));
					gift_lyt.setOnClickListener(detailOnClickListener);
					detail_text_view.setVisibility(View.VISIBLE);
				}
			} else {
				// No coupon selected: the gift row is restored to its clickable white state with
				// its status text visible.
				if(isAllGiftFalse){
					condition_text_view.setVisibility(View.VISIBLE);
					ImageView info_image_view = (ImageView) findViewById(R.id.info_image_view);
					info_image_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.info));
				}
				gift_lyt.setBackgroundColor(getResources().getColor(R.color.white));
				gift_lyt.setPadding(DisplayUtil.dipToPx(context, 8), DisplayUtil.dipToPx(context, 8), DisplayUtil.dipToPx(context, 8), DisplayUtil.dipToPx(context, 8));
				gift_lyt.setOnClickListener(detailOnClickListener);
				detail_text_view.setVisibility(View.VISIBLE);
				coupon_detail_text_view.setVisibility(View.GONE);
				coupon_condition_text_view.setVisibility(View.VISIBLE);
			}

		}
	}

	private ArrayList<Coupon> couponList = new ArrayList<Coupon>();
	/**
	 * Coupon list listener. It replaces couponList with the server result and counts enabled
	 * coupons. The row is clickable only when at least one is usable.
	 */
	InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() {
		public void onSuccess(InterfaceBase service, String tips) {
			DialogUtil.dismissDialog(dialog);
			GetCouponService getCouponService = (GetCouponService) service;
			if (getCouponService != null) {
				couponList = getCouponService.getCouponArrayList();
				for (int i = 0; i < couponList.size(); i++) {
					Coupon coupon = couponList.get(i);
					if ("0".equals(coupon.getDisabled())) {
						// Adds onto couponNum as it stands rather than resetting it; it is still 0
						// when this is the first count.
						couponNum++;
					}
				}
				if (couponNum > 0) {
					coupon_detail_text_view.setVisibility(View.GONE);
					coupon_condition_text_view.setVisibility(View.VISIBLE);
					coupon_condition_text_view.setText(couponNum + "张可用");
					coupons_lyt.setOnClickListener(couponsOnClickListener);
				} else {
					coupon_detail_text_view.setVisibility(View.VISIBLE);
					coupon_condition_text_view.setVisibility(View.GONE);
					coupons_lyt.setOnClickListener(null);
				}
			}
		}

		// Code 4 also sends the login-error broadcast; every error shows the server's tips as a
		// toast.
		public void onError(int code, String tips) {
			DialogUtil.dismissDialog(dialog);
			switch (code) {
			case 4:
				MainApplication.notifyLoginErrorBroadcast(context, code, tips);
				break;
			}
			CustomToast.showToast(context, tips);
		}
	};
	InterfaceBase.OnServiceListener getDistributionTimeServiceOnServiceListener = new InterfaceBase.OnServiceListener() {
		public void onSuccess(InterfaceBase service, String tips) {
			GetDistributionTimeService getDistributionTimeService = (GetDistributionTimeService) service;
			if (getDistributionTimeService != null) {
				// Stored only. The picker and the submit handler read it later, so a failed
				// request leaves it null and the picker shows the load-failed toast.
				distributionTimes = getDistributionTimeService.getDistributionTimes();
			}
		}

		// Code 4 triggers the login-error broadcast; any other code shows a generic failure toast
		// instead of the server tips.
		public void onError(int code, String tips) {
			switch (code) {
			case 4:
				MainApplication.notifyLoginErrorBroadcast(context, code, tips);
				break;
			default:
				CustomToast.showToast(context, "搜索失败");
				break;
			}

		}
	};

	InterfaceBase.OnServiceListener getGiftServiceOnServiceListener = new InterfaceBase.OnServiceListener() {
		public void onSuccess(InterfaceBase service, String tips) {
			DialogUtil.dismissDialog(dialog);
			GetGiftService getGiftService = (GetGiftService) service;
			GiftDetailsObject giftDetailsObject = getGiftService.giftDetailsObject;

			// No promotion: the gift row is hidden, and the coupons row gets 8dp left, top and
			// right margins with no bottom margin.
			if (giftDetailsObject == null || giftDetailsObject.getId() == null) {
				LinearLayout.LayoutParams coupons_lytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				coupons_lytParams.setMargins(DisplayUtil.dipToPx(context, 8), DisplayUtil.dipToPx(context, 8), DisplayUtil.dipToPx(context, 8), 0);
				gift_lyt.setVisibility(View.GONE);
				coupons_lyt.setLayoutParams(coupons_lytParams);
				return;
			}
			activity_id = giftDetailsObject.getId();
			link = giftDetailsObject.getLink();
			gift_lyt.setVisibility(View.VISIBLE);
			rules = giftDetailsObject.getRules();
			// The first enabled rule turns the gift row into a red "gift not chosen" prompt and
			// clears isAllGiftFalse. If every rule is disabled, the row stays visible in its
			// default state.
			for(int i = 0;i < rules.size();i++){
				RuleObject ruleObject = rules.get(i);
				if("0".equals(ruleObject.getDisabled())){
					setSelectGift();
					isAllGiftFalse = false;
					return;
				}
			}
		}

		public void onError(int code, String tips) {
			DialogUtil.dismissDialog(dialog);
			switch (code) {
			case 4:
				MainApplication.notifyLoginErrorBroadcast(context, code, tips);
				break;
			default:
				CustomToast.showToast(context, "搜索失败");
				break;
			}
		}
	};

	/**
	 * Opens the coupon screen in selection mode with the current list and gift state; the result
	 * returns as 108/109.
	 */
	View.OnClickListener couponsOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			Intent intent = new Intent(context, MyCouponActivity.class);
			intent.putExtra("isView", true);
			intent.putExtra("isSelectGift", isSelectGift);
			intent.putExtra("list", couponList);
			startActivityForResult(intent, 108);
		}
	};

	View.OnClickListener detailOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// No rules until the gift request has answered (it may also have failed).
			if (rules == null) {
				return;
			}
			// If every rule is disabled there is nothing to choose, so the promotion page at link
			// is shown instead of the gift dialog.
			boolean isViewDetail = true;
			for(int i = 0;i < rules.size();i++){
				RuleObject ruleObject = rules.get(i);
				if("0".equals(ruleObject.getDisabled())){
					isViewDetail = false;
					break;
				}
			}
			if (isViewDetail) {
				Intent intent = new Intent(context, SpecialEventDetailDialog.class);
				intent.putExtra("isGather", true);
				intent.putExtra("link", link);
				startActivity(intent);
			} else {
				// Gift selection returns through request 107 with result 108, carrying the updated
				// rules and the chosen rule_id.
				Intent intent = new Intent(context, GiftDialog.class);
				intent.putExtra("rules", rules);
				startActivityForResult(intent, 107);
			}
		}
	};

	View.OnClickListener giftOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener backOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	private ArrayList<DistributionTime> distributionTimes;
	AlertDialog alertDialog;

	/**
	 * Builds the choices from the arrive_time strings. The pick is kept only as the label's text,
	 * and the submit handler maps that text back to an id.
	 */
	View.OnClickListener distribution_time_buttonOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (distributionTimes != null && distributionTimes.size() > 0) {
				final String strs[] = new String[distributionTimes.size()];
				for (int i = 0; i < distributionTimes.size(); i++) {
					strs[i] = distributionTimes.get(i).getArrive_time();
				}
				alertDialog = DialogUtil.showCustomRadioDialog(context, "请选择送货时间", strs, null,
						selectIndexDistributionTime, new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								selectIndexDistributionTime = position;
								distribution_time_text_view.setText(strs[position].toString());
								alertDialog.dismiss();
							}
						});
			} else {
				// distributionTimes is null or empty here, either before the request answers or
				// after it fails.
				CustomToast.showToast(context, "配送时间加载失败");
			}
		}
	};

	/**
	 * Opens the order memo editor prefilled with buyer_memo, limited to 50 characters.
	 */
	View.OnClickListener memo_buttonOnClick = new View.OnClickListener() {
		public void onClick(View arg0) {
			LKLog.i("pay_buttonOnClick");
			DialogUtil.showCustomEidtDialog(context, "备注", "请输入备注信息", "备注最多只能输入50个字", buyer_memo,
					onEidtDialogLeftButtonListener, false, 50);
		}
	};
	/**
	 * Saves the entered memo and shows it left-aligned in the normal text colour instead of the
	 * hint.
	 */
	DialogUtil.OnEidtDialogLeftButtonListener onEidtDialogLeftButtonListener = new DialogUtil.OnEidtDialogLeftButtonListener() {
		public void onClick(String text) {
			buyer_memo = text;
			memo_button.setText(buyer_memo);
			memo_button.setTextColor(getResources().getColor(R.color.fondcolor));
			memo_button.setGravity(Gravity.LEFT);
		}
	};
	String exclude = "";
	View.OnClickListener ok_buttonOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Nothing to order when no cart product had a positive quantity.
			if (list == null || list.size() == 0) {
				return;
			}

			String distribution_time = distribution_time_text_view.getText().toString();
			if ("请输入备注信息".equals(buyer_memo)) {
				buyer_memo = "";
			}
			buyer_memo = buyer_memo.trim().replace("\n", "");
			// The label keeps its "点击选择" placeholder until a time is picked, and that placeholder
			// is what blocks submission.
			if (!"点击选择".equals(distribution_time)) {
				customDialog = DialogUtil.showProgressDialog(context, "提交中,请稍候..");
				int id = 0;
				// The label only changes through the picker, which requires a non-empty
				// distributionTimes, so the list is loaded here. The id of the last entry whose
				// arrive_time equals the label wins, and it stays 0 if none match.
				for (int i = 0; i < distributionTimes.size(); i++) {
					String stv = distribution_time_text_view.getText().toString();
					if (stv.equals(distributionTimes.get(i).getArrive_time())) {
						id = distributionTimes.get(i).getId();
					}
				}
				int defaultMerge = 1;

				// Parallel arrays in list order: index i holds the i-th row's goods id and its
				// remark.
				String[] productID = new String[list.size()];
				String[] productRemark = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					Product product = list.get(i);
					productID[i] = product.getGoodsId() + "";
					productRemark[i] = product.getRemark();
				}

				String coupon_id = "";
				if (coupon != null) {
					coupon_id = coupon.getId();
				}

				ConfirmOrderProduct confirmOrderProduct = new ConfirmOrderProduct(context, application.getSessionId(),
						id, defaultMerge, buyer_memo, productID, productRemark, activity_id, rule_id, gift_list,
						coupon_id, new InterfaceBase.OnServiceListener() {
							// On success the static cart is emptied, and the payment screen opens
							// with the original totalPrices plus the returned order number and id.
							// Its return (request 101) then closes this screen.
							public void onSuccess(InterfaceBase service, String tips) {
								ConfirmOrderProduct orderResult = (ConfirmOrderProduct) service;
								DialogUtil.dismissDialog(customDialog);
								if (orderResult != null) {
									ShoppingCartActivity.list.clear();
									String code = orderResult.getsReturnCode();
									LKLog.d("code is " + code);

									Intent intent = new Intent();
									intent.setClass(context, PayActivity.class);

									Bundle bundle = new Bundle();
									bundle.putDouble("totalPrices", totalPrices);
									bundle.putString("sOrder", orderResult.getsOrder());
									bundle.putString("id", orderResult.getID());
									intent.putExtras(bundle);
									startActivityForResult(intent, 101);
								}

							}

							// Code 4 sends the login-error broadcast; every error shows tips and
							// dismisses the submit progress dialog.
							public void onError(int code, String tips) {
								switch (code) {
								case 4:
									MainApplication.notifyLoginErrorBroadcast(context, code, tips);
									break;
								}
								CustomToast.showToast(context, tips);
								DialogUtil.dismissDialog(customDialog);
							}
						});
				new Thread(confirmOrderProduct).start();
			} else {
				CustomToast.showToast(context, "请点击选择送货时间");
			}
		}
	};

	//满赠方法 赠品Adapter
	BaseAdapter giftadapter = new BaseAdapter() {
		// Gift rows use the product row layout, but the product, unit-price and price sections are
		// hidden, so mainly name, quantity, unit and image show.
		public int getCount() {
			int size = gift_list != null ? gift_list.size() : 0;
			return size;
		}

		public Object getItem(int position) {
			return gift_list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// Each call inflates a fresh row, ignoring convertView. The position tag is how the image
		// callback finds the row again.
		public View getView(int position, View convertView, ViewGroup viewContainer) {
			View view = createListViewItem(position);
			view.setTag(Integer.valueOf(position));
			return view;
		}

		private void updateListViewItem(View view, int position) {
			initViewData(view, position);
		}

		private View createListViewItem(int position) {
			View view = inflater.inflate(R.layout.list_view_order_item, null);
			initViewData(view, position);
			return view;
		}

		private void initViewData(View view, int position) {
			LKLog.i("initViewData");

			RelativeLayout item_layout = (RelativeLayout) view.findViewById(R.id.item_layout);
			// Gives each gift row a minimum height of 100dp.
			item_layout.setMinimumHeight(DisplayUtil.dipToPx(context, 100));
			final ImageView image_spe = (ImageView) view.findViewById(R.id.image_spe);
			final ImageView image_view = (ImageView) view.findViewById(R.id.image_view);
			final TextView name_text_view = (TextView) view.findViewById(R.id.name_text_view);
			final TextView unit_price_text_view = (TextView) view.findViewById(R.id.unit_price_text_view);
			final TextView price_text_view = (TextView) view.findViewById(R.id.price_text_view);
			final TextView numberEditText = (TextView) view.findViewById(R.id.numberEditText);
			final TextView numberUnitEditText = (TextView) view.findViewById(R.id.numberUnitEditText);
			final TextView priceUnitEditText = (TextView) view.findViewById(R.id.priceUnitEditText);
			final EditText memo_text_view = (EditText) view.findViewById(R.id.memo_text_view);
			LinearLayout product_layout = (LinearLayout) view.findViewById(R.id.product_layout);
			product_layout.setVisibility(View.GONE);

			Product product = gift_list.get(position);

			name_text_view.setText(product.getGoods_name());
			unit_price_text_view.setText(product.getPrice() + "");
			numberUnitEditText.setText("/" + product.getUnit_name());

			LinearLayout unit_price_layout = (LinearLayout) view.findViewById(R.id.unit_price_layout);
			LinearLayout price_layout = (LinearLayout) view.findViewById(R.id.price_layout);
			unit_price_layout.setVisibility(View.GONE);
			price_layout.setVisibility(View.GONE);

			memo_text_view.setText(product.getRemark());
			// Double.parseDouble throws if the price is null or not numeric. For example, price
			// "3.5" with quantity 2 gives 7.0, displayed as "7.00".
			double price = Double.parseDouble(product.getPrice());
			double tp = price * product.getNumber();

			double total_prices = ViewUtil.doubleDot2(tp);
			String stotal_prices = String.format("%.2f", total_prices);
			price_text_view.setText("" + stotal_prices);
			// Special-offer items ("1") swap in the special price for both the unit and total
			// figures and show the special badge.
			if ("1".equals(product.getIs_special_offer())) {
				image_spe.setVisibility(View.VISIBLE);
				price = Double.parseDouble(product.getSpecial_offer_price());
				total_prices = ViewUtil.doubleDot2(price * product.getNumber());
				stotal_prices = String.format("%.2f", total_prices);
				price_text_view.setText(stotal_prices);

				unit_price_text_view.setText(product.getSpecial_offer_price());
			}

			numberEditText.setText("" + product.getNumber());
			priceUnitEditText.setText(product.getUnit_name());

			String bitmapPath = product.getSmall_image_path();
			Drawable drawable = loaderImageHelper.getImageCacheDrawable(bitmapPath);
			if (drawable != null) {
				image_view.setBackgroundDrawable(drawable);
			} else {
				// Cache miss: the image loads asynchronously and is applied in onImageLoad by
				// looking up the row tagged with this position.
				loaderImageHelper.startSynchronizedService(bitmapPath, 800, position, onImageLoadListener);
			}

		}

		LoaderImageHelper.OnImageLoadListener onImageLoadListener = new LoaderImageHelper.OnImageLoadListener() {
			public void onError(String bitmapPath, int position) {
			}

			// The row may be gone by the time the image arrives, so the view update is
			// null-checked, but the path is still recorded on the gift.
			public void onImageLoad(Drawable drawable, String bitmapPath, int position) {
				View view = gift_list_view.findViewWithTag(position);
				if (view != null) {
					ImageView image_view = (ImageView) view.findViewById(R.id.image_view);
					image_view.setBackgroundDrawable(drawable);
					RelativeLayout item_layout = (RelativeLayout) view.findViewById(R.id.item_layout);
					item_layout.setBackground(getResources().getDrawable(R.drawable.more_group_bg));
				}
				gift_list.get(position).setImage_path(bitmapPath);
			}
		};

	};

	/**
	 * Renders the ordered products. Besides the display, each row's memo field edits that
	 * product's remark, which submission sends.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			int size = list != null ? list.size() : 0;
			return size;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// A new row is inflated on every call; the position tag lets onImageLoad find the row
		// again.
		public View getView(int position, View convertView, ViewGroup viewContainer) {
			View view = createListViewItem(position);
			view.setTag(Integer.valueOf(position));
			return view;
		}

		private void updateListViewItem(View view, int position) {
			initViewData(view, position);
		}

		private View createListViewItem(int position) {
			View view = inflater.inflate(R.layout.list_view_order_item, null);
			initViewData(view, position);
			return view;
		}

		private void initViewData(View view, int position) {
			LKLog.i("initViewData");
			// Captured for the memo callback so the edited product is written back at its own
			// index.
			final int p = position;
			final ImageView image_spe = (ImageView) view.findViewById(R.id.image_spe);
			final ImageView image_view = (ImageView) view.findViewById(R.id.image_view);
			final TextView name_text_view = (TextView) view.findViewById(R.id.name_text_view);
			final TextView unit_price_text_view = (TextView) view.findViewById(R.id.unit_price_text_view);
			final TextView price_text_view = (TextView) view.findViewById(R.id.price_text_view);
			final TextView numberEditText = (TextView) view.findViewById(R.id.numberEditText);
			final TextView numberUnitEditText = (TextView) view.findViewById(R.id.numberUnitEditText);
			final TextView priceUnitEditText = (TextView) view.findViewById(R.id.priceUnitEditText);
			final EditText memo_text_view = (EditText) view.findViewById(R.id.memo_text_view);

			final Product product = list.get(position);

			name_text_view.setText(product.getGoods_name());
			unit_price_text_view.setText(product.getPrice() + "");

			numberUnitEditText.setText("/" + product.getUnit_name());

			memo_text_view.setText(product.getRemark());
			// Total is unit price times quantity, rounded by ViewUtil.doubleDot2 and formatted to
			// two decimals. For example, "12" × 3 gives "36.00".
			double price = Double.parseDouble(product.getPrice());
			double tp = price * product.getNumber();

			double total_prices = ViewUtil.doubleDot2(tp);
			String stotal_prices = String.format("%.2f", total_prices);
			price_text_view.setText("" + stotal_prices);
			if ("1".equals(product.getIs_special_offer())) {
				image_spe.setVisibility(View.VISIBLE);
				price = Double.parseDouble(product.getSpecial_offer_price());
				total_prices = ViewUtil.doubleDot2(price * product.getNumber());
				stotal_prices = String.format("%.2f", total_prices);
				price_text_view.setText(stotal_prices);

				unit_price_text_view.setText(product.getSpecial_offer_price());
			}

			numberEditText.setText("" + product.getNumber());
			priceUnitEditText.setText(product.getUnit_name());

			String bitmapPath = product.getSmall_image_path();
			Drawable drawable = loaderImageHelper.getImageCacheDrawable(bitmapPath);
			if (drawable != null) {
				image_view.setBackgroundDrawable(drawable);
			} else {
				loaderImageHelper.startSynchronizedService(bitmapPath, 800, position, onImageLoadListener);
			}

			// "点击输入" is the field's placeholder and is treated as an empty memo. The saved remark
			// is trimmed with newlines removed, while the field shows the raw text.
			memo_text_view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					String memo = memo_text_view.getText().toString();
					if ("点击输入".equals(memo)) {
						memo = "";
					}
					DialogUtil.showCustomEidtDialog(context, "备注", "请输入商品备注信息", "备注最多只能输入50个字", memo,
							new DialogUtil.OnEidtDialogLeftButtonListener() {
								public void onClick(String text) {
									memo_text_view.setText(text);
									product.setRemark(text.trim().replace("\n", ""));
									list.set(p, product);
								}
							}, false, 50);
				}
			});
		}

		LoaderImageHelper.OnImageLoadListener onImageLoadListener = new LoaderImageHelper.OnImageLoadListener() {
			public void onError(String bitmapPath, int position) {
			}

			public void onImageLoad(Drawable drawable, String bitmapPath, int position) {
				// Null-checked because the row for this position may no longer exist; the image
				// path is saved on the product regardless.
				View view = list_view.findViewWithTag(position);
				if (view != null) {
					ImageView image_view = (ImageView) view.findViewById(R.id.image_view);
					image_view.setBackgroundDrawable(drawable);
				}
				list.get(position).setImage_path(bitmapPath);
			}
		};

	};

	String tips = "";

	/**
	 * Runs on every resume. It shows the intent's total, the number of distinct rows (not summed
	 * quantities), and the contact details stored under the LOGIN_ keys in shared preferences.
	 */
	public void initData() {
		total_prices_text_view.setText("" + totalPrices);
		item_number_text_view.setText("" + list.size());

		SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
		String mobile = sharedPreferenceUtil.getString("LOGIN_MOBLIE");
		String contactName = sharedPreferenceUtil.getString("LOGIN_CONTACTNAME");
		String address = sharedPreferenceUtil.getString("LOGIN_ADDRESS");
		mobile_text_view.setText(mobile);
		address_text_view.setText(address);
		contact_id_text_view.setText(contactName);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Puts the gift row in its "gift not chosen" state: condition text hidden, red prompt shown,
	 * arrow icon instead of the info icon.
	 */
	public void setSelectGift(){
		condition_text_view = (TextView) findViewById(R.id.condition_text_view);
		condition_text_view.setVisibility(View.GONE);
		detail_text_view = (TextView) findViewById(R.id.detail_text_view);
		detail_text_view.setText("您有赠品未选择");
		detail_text_view.setBackground(getResources().getDrawable(R.drawable.shape_red_corners_button));
		detail_text_view.setTextColor(getResources().getColor(R.color.white));
		
		ImageView info_image_view = (ImageView) findViewById(R.id.info_image_view);
		info_image_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_arraw));
		
	}

	/**
	 * Refreshes totals, contact details and product rows each time the screen comes to the
	 * foreground.
	 */
	protected void onResume() {
		super.onResume();
		initData();
	}

	public void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

}
