/*
 * Shows the amount due for one order or a merged batch and pays it by Alipay or cash on delivery.
 * onCreate picks the path from the extras. With serieID, loadSeriePay learns the payable id and
 * switches type to batch. Otherwise id comes straight from the extras and loadPayInfo fetches the
 * price breakdown. Each pay click calls pay, which registers the choice with the server; cash on
 * delivery ends there and Alipay continues in payByProvider. All network work runs on new threads,
 * and id, type and dialog are the state these steps share.
 */
package com.peldevo.fmd.alipay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.net.GetSeriePayService;
import com.peldevo.fmd.net.PayCallbackService;
import com.peldevo.fmd.net.PayInfoCallbackService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 支付: 单个订单 (extra id) 或合并支付 (extra serieID, 逗号分隔的订单id).
 * 支付成功后以 101 返回, 并带回启动时的参数 (pos 等).
 */
public class PayActivity extends Activity {

	/** PayInfoCallbackService / PayCallbackService 的 type: 单个订单 */
	private static final String TYPE_ORDER = "0";
	/** 合并支付, id 为 order_batch_pay 返回的 order_id */
	private static final String TYPE_BATCH = "1";

	private Context context;
	private MainApplication application;
	/**
	 * Created with the activity on the main thread, so payByProvider's worker can post to it and
	 * touch views and setResult safely on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * The progress dialog currently shown; each load or pay step replaces it, and the listeners
	 * dismiss whatever it refers to at that moment.
	 */
	private Dialog dialog;

	/**
	 * The payable id: the order id from the extras, or the merged id from the batch reply. It
	 * stays null until known, and while it is null pay does nothing.
	 */
	private String id;
	/**
	 * Sent as the type to the pay service; loadSeriePay switches it to batch.
	 */
	private String type = TYPE_ORDER;

	private TextView product_order;
	private TextView receive_total;
	private TextView discount;
	private TextView total_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main);
		context = this;
		application = (MainApplication) getApplication();

		product_order = (TextView) findViewById(R.id.product_order);
		receive_total = (TextView) findViewById(R.id.receive_total);
		discount = (TextView) findViewById(R.id.discount);
		total_price = (TextView) findViewById(R.id.total_price);
		// Shows the caller's total at once, e.g. 12.5 becomes ￥12.50, or ￥0.00 when the extra is
		// missing; the server's figure replaces it after loading.
		total_price.setText("￥" + String.format("%.2f", getIntent().getDoubleExtra("totalPrices", 0)));

		findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.alipayTitle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay("alipay");
			}
		});
		findViewById(R.id.wechatTitle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
				if (!msgApi.isWXAppInstalled()) {
					CustomToast.showToast(context, "未安装微信，请选择其他支付方式");
				}
			}
		});
		((Button) findViewById(R.id.arrivedPay_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay("arrived");
			}
		});

		String serieID = getIntent().getStringExtra("serieID");
		if (serieID != null) {
			loadSeriePay(serieID);
		} else {
			id = getIntent().getStringExtra("id");
			loadPayInfo();
		}
	}

	/** 单个订单的应付信息 */
	private void loadPayInfo() {
		dialog = DialogUtil.showProgressDialog(context, "获取信息中.");
		new Thread(new PayInfoCallbackService(context, application.getSessionId(), id, TYPE_ORDER,
				new InterfaceBase.OnServiceListener() {
					@Override
					public void onSuccess(InterfaceBase service, String description) {
						DialogUtil.dismissDialog(dialog);
						PayInfoCallbackService info = (PayInfoCallbackService) service;
						product_order.setText(info.getOrder_no());
						receive_total.setText("￥" + String.format("%.2f", info.getReceive_total()));
						discount.setText("￥" + String.format("%.2f", info.getDiscount()));
						total_price.setText("￥" + String.format("%.2f", info.getPrice()));
					}

					@Override
					public void onError(int errorCode, String description) {
						DialogUtil.dismissDialog(dialog);
						CustomToast.showToast(context, description);
					}
				})).start();
	}

	/** 合并支付: 先合并订单, 再按合并后的单号支付 */
	private void loadSeriePay(String serieID) {
		dialog = DialogUtil.showProgressDialog(context, "获取信息中.");
		new Thread(new GetSeriePayService(context, application.getSessionId(), serieID,
				new InterfaceBase.OnServiceListener() {
					@Override
					public void onSuccess(InterfaceBase service, String description) {
						DialogUtil.dismissDialog(dialog);
						GetSeriePayService serie = (GetSeriePayService) service;
						id = serie.responseID;
						type = TYPE_BATCH;
						product_order.setText(serie.order_no);
						// Shown as the server sent it, without the two-decimal formatting used for
						// single orders.
						total_price.setText("￥" + serie.order_total);
						// Cash on delivery is hidden for merged payments, so only the online
						// option remains.
						findViewById(R.id.arrivedPay_layout).setVisibility(View.GONE);
					}

					@Override
					public void onError(int errorCode, String description) {
						DialogUtil.dismissDialog(dialog);
						CustomToast.showToast(context, description);
					}
				})).start();
	}

	private void pay(final String payment) {
		// Before the batch reply arrives id is still null, so clicks are ignored.
		if (id == null || "".equals(id)) {
			return;
		}
		dialog = DialogUtil.showProgressDialog(context, "正在支付...");
		new Thread(new PayCallbackService(context, application.getSessionId(), id, type, payment,
				new InterfaceBase.OnServiceListener() {
					@Override
					public void onSuccess(InterfaceBase service, String description) {
						PayCallbackService callback = (PayCallbackService) service;
						// Cash on delivery needs no provider step: the server call alone records
						// the choice, and the activity closes without setting a result.
						if ("arrived".equals(payment)) {
							DialogUtil.dismissDialog(dialog);
							CustomToast.showToast(context, "已选择货到付款");
							finish();
						} else {
							payByProvider(callback);
						}
					}

					@Override
					public void onError(int errorCode, String description) {
						DialogUtil.dismissDialog(dialog);
						CustomToast.showToast(context, description);
					}
				})).start();
	}

	/** 交给支付宝支付, 结果回到主线程 */
	private void payByProvider(PayCallbackService callback) {
		// Builds key="value" pairs joined by &. For example, order no 88 and price 9.5 give
		// out_trade_no="88"&subject="订单88"&total_fee="9.5", then the quoted notify url.
		final String orderInfo = "out_trade_no=\"" + callback.getOrder_no() + "\"&subject=\"订单"
				+ callback.getOrder_no() + "\"&total_fee=\"" + callback.getPrice() + "\"&notify_url=\""
				+ callback.getNotify_url() + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment screen returns, hence the extra worker
				// thread; the result reaches the main thread through handler.
				final String result = new PayTask(PayActivity.this).pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						DialogUtil.dismissDialog(dialog);
						// Only a result containing status 9000 counts as paid. Anything else,
						// including null, leaves the activity open so another option can be tried.
						if (result != null && result.contains("resultStatus={9000}")) {
							CustomToast.showToast(context, "支付成功");
							Intent data = new Intent();
							data.putExtras(getIntent());
							setResult(101, data);
							finish();
						} else {
							CustomToast.showToast(context, "支付未完成");
						}
					}
				});
			}
		}).start();
	}
}
