/*
 * Shows the signed-in member's personal center page. It wires each row of the layout to a click
 * handler that opens a sub-screen, checks for a newer version or logs out. Each time the page
 * resumes, it reads the saved login latitude and longitude and starts a background request for the
 * number of orders awaiting payment. The shared onServiceListener then sets the pending-payment
 * label and asks the parent MainActivity to show or hide its "mine" marker. The activity must run
 * hosted inside a MainActivity, because getParent() is cast to that type both in onResume and in
 * the callback.
 */
package com.peldevo.fmd.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.personalCenter.HelpActivity;
import com.peldevo.fmd.activities.personalCenter.ModifyPasswordActivity;
import com.peldevo.fmd.activities.personalCenter.ModifyPersonInfo;
import com.peldevo.fmd.activities.personalCenter.MoreAboutActivity;
import com.peldevo.fmd.activities.personalCenter.MoreFeedbackActivity;
import com.peldevo.fmd.activities.personalCenter.MyCouponActivity;
import com.peldevo.fmd.activities.personalCenter.MyOrderActivity;
import com.peldevo.fmd.activities.personalCenter.PaymentActivity;
import com.peldevo.fmd.entities.LoginResult;
import com.peldevo.fmd.net.GetVersionService;
import com.peldevo.fmd.net.GetWaitPayService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.SharedPreferenceUtil;
import com.peldevo.fmd.tools.SystemUitl;
import com.peldevo.fmd.tools.Tools;

/**
 * Entry screen of the personal center; most state lives in view fields filled in onCreate, and the
 * login data comes from MainApplication.
 */
public class PersonalCenterActivity extends Activity {

	/**
	 * 日志输出
	 */
	private static final String TAG = PersonalCenterActivity.class.getSimpleName();
	
	private RelativeLayout my_order_button;//我的订单button

	private MainApplication application;

	private RelativeLayout my_coupon_button;//我的优惠券button
		
	private LinearLayout memberEditInfoButton;// 会员编辑信息button

	private RelativeLayout addBankAccountButton;// 添加银行卡button

	private RelativeLayout update_version_button;// 升级按钮

	private RelativeLayout exit_login_button;// 退出登录

	// 名字
	private TextView name_text_view;
	
	private RelativeLayout Feedback_center;// 用户反馈
	
	private RelativeLayout about_center;// 关于我们
	
	private RelativeLayout clear_cache_button;// 清除缓存

	private TextView version_text_view;

	/**
	 * Set to this activity in onCreate and used by the listeners as the Context for intents,
	 * toasts, preferences and services, so it is only valid after onCreate has run.
	 */
	private Context context;
	
	private RelativeLayout help_layout;// 帮助
	
	private RelativeLayout modify_password_layout;
	
	private ImageView personal_portrait_imageview;
	
	private RelativeLayout payment_center;

	/**
	 * Shown only when the last wait-pay request returned a count above zero, otherwise set to
	 * GONE.
	 */
	private TextView get_wait_pay_orders_textview;
	
	private TextView integral_text_view;
	
	/**
	 * Prompt that is visible only while the saved login latitude/longitude fail
	 * Tools.isValidLatLng.
	 */
	private TextView tap_latlng_textview;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_layout);
		LKLog.i("person center onCreate");
		// Assigned before any view lookup so that initData and every listener created with the
		// fields already have a Context when they run.
		context = this;
		name_text_view = (TextView) findViewById(R.id.name_text_view);
		version_text_view = (TextView) findViewById(R.id.version_text_view);
			
		application = (MainApplication) getApplication();
		my_order_button = (RelativeLayout) findViewById(R.id.my_order_button);
		my_order_button.setOnClickListener(my_order_buttonClick);
		my_coupon_button = (RelativeLayout) findViewById(R.id.my_coupon_button);
		my_coupon_button.setOnClickListener(my_coupon_buttonClick);
		memberEditInfoButton = (LinearLayout) findViewById(R.id.edit_info_button);
		memberEditInfoButton.setOnClickListener(memberEditInfoButtonClick);
		addBankAccountButton = (RelativeLayout) findViewById(R.id.add_bank_account_button);
		addBankAccountButton.setOnClickListener(addBankAccountButtonClick);
		exit_login_button = (RelativeLayout) findViewById(R.id.exit_login_button);
		exit_login_button.setOnClickListener(exit_login_buttonClick);
		update_version_button = (RelativeLayout) findViewById(R.id.update_version_button);
		update_version_button.setOnClickListener(update_version_buttonOnClick);
		Feedback_center = (RelativeLayout) findViewById(R.id.Feedback_center);
		Feedback_center.setOnClickListener(Feedback_centerClick);
		about_center = (RelativeLayout) findViewById(R.id.about_center);
		about_center.setOnClickListener(about_center_centerClick);
		clear_cache_button = (RelativeLayout) findViewById(R.id.clear_cache_button);
		clear_cache_button.setOnClickListener(clear_cache_buttonClick);
		help_layout = (RelativeLayout) findViewById(R.id.help_layout);
		help_layout.setOnClickListener(help_layout_centerClick);
		modify_password_layout = (RelativeLayout) findViewById(R.id.Modify_password_laylout);
		modify_password_layout.setOnClickListener(Modify_passwordClick);
		payment_center = (RelativeLayout) findViewById(R.id.payment_center);
		payment_center.setOnClickListener(payment_centerClick);
		personal_portrait_imageview = (ImageView) findViewById(R.id.personal_portrait_image_view);
		personal_portrait_imageview.setOnClickListener(personal_portrait_imageviewClick);
		get_wait_pay_orders_textview = (TextView) findViewById(R.id.get_wait_pay_orders_textview);
		tap_latlng_textview = (TextView) findViewById(R.id.tap_latlng_textview);
		// Must come after name_text_view and version_text_view are looked up, because initData
		// writes into both.
		initData();
		// 测试环境下显示服务器地址
		if ("http://www.shop.example".startsWith("http://192.168.")) {
			RelativeLayout testlayout = (RelativeLayout)findViewById(R.id.testlayout);
			testlayout.setVisibility(View.VISIBLE);
			TextView testtv = (TextView)findViewById(R.id.testtv);
			testtv.setText("http://www.shop.example");
		}
	}

	/**
	 * Toggle for handling error code 4; it alternates between 0 and 102 so that repeated session
	 * errors take turns between two different broadcasts.
	 */
	private int Code = 0;
	/**
	 * Shared callback for GetWaitPayService, started from onResume; it decides the pending label
	 * and the parent's marker from the count and the saved location.
	 */
	InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() {
		@Override
		public void onSuccess(InterfaceBase service, String reason) {
			GetWaitPayService getWaitPayService = (GetWaitPayService) service;
			LKLog.i("mainActivity GetWaitPayService onSuccess ");
			// The cast assumes this activity is embedded in MainActivity; the marker lives on the
			// parent, not on this screen.
			MainActivity mainActivity = (MainActivity) getParent();
			if (getWaitPayService != null) {
				int count = getWaitPayService.getCount();
				// Pending payments always show the marker and the label; with none the label hides.
				if (count > 0) {
					mainActivity.setMineVisible();
					get_wait_pay_orders_textview.setVisibility(View.VISIBLE);
				} else {
					get_wait_pay_orders_textview.setVisibility(View.GONE);
					SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
					String lat = sharedPreferenceUtil.getString("LOGIN_LAT");
					String lnt = sharedPreferenceUtil.getString("LOGIN_LNT");
					LKLog.i("lat is " + lat + " lnt is " + lnt);
					// Example: count 0 and saved lat/lng invalid leaves the marker visible, while
					// count 0 with a valid pair hides it. A positive count above keeps it visible
					// whatever the location is.
					if (!Tools.isValidLatLng(lat, lnt)){
						mainActivity.setMineVisible();
					}else{
						mainActivity.setMineGone();
					}
				}
			}
		}

		@Override
		public void onError(int errorCode, String reason) {
			LKLog.i("mainActivity GetShoppingCountService errorCode is " + errorCode + " description " + reason);
			// The first error 4 sets Code to 102 and broadcasts a login error with code 102. The
			// next error 4 resets Code to 0 and sends the "Jump_Index_Activity" broadcast instead,
			// then the cycle repeats.
			if (4 == errorCode) {
				if (Code != 102) {
					Code = 102;
					MainApplication.notifyLoginErrorBroadcast(context, 102, reason);
				} else {
					Code = 0;
					Intent intent = new Intent("Jump_Index_Activity");
					sendBroadcast(intent);
				}
			}
			// Every error, of any code, also shows its reason as a toast.
			CustomToast.showToast(context, reason);
		}
	};

	/**
	 * 初始化数据
	 */
	private void initData () {
		// When no login result is stored, both the name and the version text keep their layout
		// defaults.
		LoginResult loginResult = application.getLoginResult();
		if (loginResult != null) {
			name_text_view.setText(loginResult.getAccount());
			version_text_view.setText("当前版本:" + SystemUitl.getVersionName(context));
		}
	}

	@Override
	protected void onResume () {
		super.onResume();
		LKLog.d("onResume3");
		// Runs on every resume, so the name, marker and prompt are refreshed after returning from
		// any sub-screen such as a profile edit.
		MainActivity mainActivity = (MainActivity) getParent();
		LoginResult loginResult = application.getLoginResult();
		if (loginResult != null) {
			name_text_view.setText(loginResult.getAccount());
		}
		SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
		String lat = sharedPreferenceUtil.getString("LOGIN_LAT");
		String lnt = sharedPreferenceUtil.getString("LOGIN_LNT");
		LKLog.i("lat is " + lat + " lnt is " + lnt);
		// Same location test as the wait-pay callback; here it also drives the on-page prompt. The
		// callback may later override the marker once the pending count arrives.
		if (!Tools.isValidLatLng(lat, lnt)){
			tap_latlng_textview.setVisibility(View.VISIBLE);
			mainActivity.setMineVisible();
		}else{
			mainActivity.setMineGone();
			tap_latlng_textview.setVisibility(View.GONE);
		}
		// The request runs on a new thread each resume, with the current session id; its result
		// arrives through onServiceListener. Nothing cancels it if the page leaves first.
		GetWaitPayService getWaitPayService = new GetWaitPayService(context, application.getSessionId(), onServiceListener);
		new Thread(getWaitPayService).start();
	}

	/**
	 * 支付
	 */
	View.OnClickListener payment_centerClick = new View.OnClickListener() {
		@Override
		public void onClick (View v) {
			startActivity(new Intent(context, PaymentActivity.class));
		}
	};

	View.OnClickListener help_layout_centerClick = new View.OnClickListener () {
		@Override
		public void onClick (View v) {
			startActivity(new Intent(context, HelpActivity.class));
		}
	};

	View.OnClickListener about_center_centerClick = new View.OnClickListener () {
		@Override
		public void onClick (View v) {
			startActivity(new Intent(context, MoreAboutActivity.class));
		}
	};

	View.OnClickListener clear_cache_buttonClick = new View.OnClickListener () {
		@Override
		public void onClick (View v) {
		}
	};

	/**
	 * 意见反馈
	 */
	View.OnClickListener Feedback_centerClick = new View.OnClickListener () {
		@Override
		public void onClick (View v) {
			startActivity(new Intent(context, MoreFeedbackActivity.class));
		}
	};

	/**
	 * 修改密码
	 */
	View.OnClickListener Modify_passwordClick = new View.OnClickListener () {
		@Override
		public void onClick (View v) {
			startActivity(new Intent(context, ModifyPasswordActivity.class));
		}
	};

	/**
	 * 检查版本更新
	 */
	View.OnClickListener update_version_buttonOnClick = new View.OnClickListener () {
		@Override
		public void onClick (View view) {
			// Listener built fresh on each click, so every check is independent of earlier ones.
			InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() {
				@Override
				public void onSuccess(InterfaceBase service, String reason) {
					GetVersionService getVersionService = (GetVersionService) service;
					if (getVersionService != null && getVersionService.getVersionObject() != null) {
						String nowVersionName = SystemUitl.getVersionName(context);
						String serverVersion = getVersionService.getVersionObject().getVersion();
						// Compares the installed version name with the server's version string;
						// only when SystemUitl.isUpdateApp reports the server as newer is the
						// update dialog raised, otherwise a toast says the app is already the
						// latest version.
						if (SystemUitl.isUpdateApp(nowVersionName, serverVersion)) {
							MainApplication.notifyUpdateSoftwareDialog(context, getVersionService.getVersionObject());
						} else {
							String tipInfo = "当前版本已经是最新版本";
							CustomToast.showToast(context, tipInfo);
						}
					}
				}
				// Failures of the version request produce no message to the user.
				@Override
				public void onError(int errorCode, String reason) {
				}
			};
			GetVersionService getVersionService = new GetVersionService(context, onServiceListener);
			new Thread(getVersionService).start();
		}
	};

	/**
	 * 退出登录
	 */
	View.OnClickListener exit_login_buttonClick = new View.OnClickListener () {
		@Override
		public void onClick (View v) {
			SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
			// Logging out clears the session id in three places: the in-memory login result (when
			// one is stored), the application data map and shared preferences. All three must be
			// cleared together, or an old session could come back from one of them.
			String sessionId = "";
			// loginResult may be null when no one is logged in, so the in-memory copy is only
			// cleared when it exists.
			if (application.loginResult != null) {
				application.loginResult.setSessionId(sessionId);
			}
			application.setDataValue("PHPSESSID", sessionId);
			sharedPreferenceUtil.save("PHPSESSID", sessionId);
			String reason = "请重新登录";
			// Logout is signalled by broadcasting login error code 4 with the reason "please log
			// in again", leaving the actual screen change to whoever receives the broadcast.
			MainApplication.notifyLoginErrorBroadcast(context, 4, reason);
		}
	};

	/**
	 * 我的优惠券
	 */
	View.OnClickListener my_coupon_buttonClick = new View.OnClickListener() {
		@Override
		public void onClick (View v) {
			// Coupons and orders both use request code 106, so a result cannot tell which of the
			// two screens returned.
			startActivityForResult(new Intent(context, MyCouponActivity.class), 106);
		}
	};
	
	View.OnClickListener my_order_buttonClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			startActivityForResult(new Intent(context, MyOrderActivity.class), 106);
		}
		
	};

	/**
	 * 添加银行卡按钮点击事件
	 */
	View.OnClickListener addBankAccountButtonClick = new View.OnClickListener() {
		@Override
		public void onClick (View v) {
		}
	};

	/**
	 * 用户信息点击事件
	 */
	View.OnClickListener memberEditInfoButtonClick = new View.OnClickListener () {
		@Override
		public void onClick (View v) {
		}
	};

	View.OnClickListener personal_portrait_imageviewClick = new View.OnClickListener () {
		@Override
		public void onClick (View v) {
			startActivity(new Intent(context, ModifyPersonInfo.class));
		}
	};

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Results are only logged and passed to the superclass; no request code, including 106,
		// changes this page.
		LKLog.i("personcenter onActivityResult");
		LKLog.i("requestCode is " + requestCode + " resultCode is " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart () {
		super.onStart();
		LKLog.d("onStart3");
	}

	@Override
	protected void onStop () {
		super.onStop();
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
	}
}
