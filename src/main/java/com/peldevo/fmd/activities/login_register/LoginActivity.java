/*
 * Shows a login form and signs the user in through LoginService. The form is prefilled from stored
 * preferences, or from the ACCOUNT and PASSWORD extras that RegisterActivity returns. On submit,
 * LoginService runs on its own thread behind a progress dialog, and onServiceListener gets the
 * outcome. On success, the user object's fields, the typed password and loginType go out through
 * MainApplication.notifyLoginSuccessBroadcast, and the screen closes with a slide-down animation.
 * Back uses a static flag that a two-second Timer clears, so only a second press inside that
 * window sends error code 101 and finishes. An errorCode of 102, passed by show(Context,int), lets
 * the first press finish straight away.
 */
package com.peldevo.fmd.activities.login_register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.net.LoginService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.SharedPreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends Activity {

	private Button backButton;
	private Button registerButton;
	private Button loginButton;
	private EditText accountEditText;
	private EditText passwordEditText;
	private RelativeLayout loginQQButton;
	private RelativeLayout loginSinaButton;
	private Context context;
	private MainApplication application;
	private String account;
	private String password;
	private boolean isOtherLogin = false;
	private CustomDialog dialog;
	private int errorCode = 0;
	/**
	 * Starts as LOGIN_TYPE_LOCAL and is sent unchanged in the success broadcast; nothing in this
	 * class assigns it again.
	 */
	private int loginType = LOGIN_TYPE_LOCAL;
	/**
	 * Static, so the pending second press survives a new instance of this activity until the Timer
	 * resets it.
	 */
	private static boolean mBackKeyPressed = false;//记录是否有首次按键(再按一次退出)
	

	public static final int LOGIN_TYPE_LOCAL = 1001;
	public static final int LOGIN_TYPE_SINA = 1002;
	public static final int LOGIN_TYPE_QQ = 1003;

	private static final String TAG = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		LKLog.d(TAG + " ==>onCreate");
		context = this;
		application = (MainApplication) getApplication();
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to 0 when the extra is absent; onBackPressed only tests for 102.
			errorCode = intent.getIntExtra("errorCode", 0);
		}
		// findById must come first, because setEvent and initEditTextData both use the views it
		// looks up.
		findById();
		setEvent();

		initEditTextData();
	}

	/**
	 * Fills the fields only when both stored values are non-empty; a saved account without a
	 * password leaves the form blank.
	 */
	private void initEditTextData() {
		SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
		String account = sharedPreferenceUtil.getString("ACCOUNT");
		String password = sharedPreferenceUtil.getString("PASSWORD");
		System.out.println("account =>" + account);
		if (account != null && !"".equals(account) && password != null && !"".equals(password)) {
			accountEditText.setText(account);
			passwordEditText.setText(password);
		}
	}

	private void findById() {
		backButton = (Button) findViewById(R.id.left_button);
		registerButton = (Button) findViewById(R.id.register_button);
		loginButton = (Button) findViewById(R.id.login_button);
		accountEditText = (EditText) findViewById(R.id.account_edit_text);
		passwordEditText = (EditText) findViewById(R.id.password_edit_text);
	}

	private void setEvent() {
		backButton.setOnClickListener(backOnClickListener);
		registerButton.setOnClickListener(registerButtonOnClickListener);
		loginButton.setOnClickListener(loginButtonOnClickListener);
	}

	/**
	 * The context must be an Activity, because the cast for the slide-up transition happens after
	 * the activity has already been started.
	 */
	public static void show(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
		((Activity) context).overridePendingTransition(R.anim.push_up_in, R.anim.no_animation);
	}

	/**
	 * Same as show(Context), but carries errorCode so that a value of 102 changes how back
	 * behaves.
	 */
	public static void show(Context context, int errorCode) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("errorCode", errorCode);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_up_in, R.anim.no_animation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LKLog.d(TAG + " ==>onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LKLog.d(TAG + " ==>onStart");
	}

	@Override
	protected void onPause() {
		super.onPause();
		LKLog.d(TAG + " ==>onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LKLog.d(TAG + " ==>onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LKLog.d(TAG + " ==>onDestroy");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LKLog.d(TAG + " ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
		if (data != null) {
			String account = data.getStringExtra("ACCOUNT");
			String password = data.getStringExtra("PASSWORD");
			if (account != null && !"".equals(account) && password != null && !"".equals(password)) {
				accountEditText.setText(account);
				passwordEditText.setText(password);
			}
		}
	}
	
	/**
	 * The transition is set right after finish so the screen slides down instead of using the
	 * default exit animation.
	 */
	private void finishActivity() {
		finish();
		overridePendingTransition(R.anim.no_animation, R.anim.push_down_in);
	}

	@Override
	public void onBackPressed() {
		LKLog.d("onBackPressed");
		overridePendingTransition(R.anim.no_animation, R.anim.push_down_in);
		if (!mBackKeyPressed) {
			// Code 102 closes on the first press, with no toast, no timer and no exit broadcast.
			if (errorCode == 102) {
				finish();
			} else {
				CustomToast.showToast(context, "再按一次退出程序");
				mBackKeyPressed = true;
				// Press at 0 s sets the flag, and a press at 1.5 s reaches the exit branch. A
				// press at 2.5 s finds the flag cleared and starts over.
				new Timer().schedule(new TimerTask() {// 延时两秒，如果超出则擦错第一次按键记录
						public void run() {
							mBackKeyPressed = false;
						}
					}, 2000);
			}
		} else {// 退出程序
			// The exit press sends code 101 so the rest of the app can react before this screen
			// finishes.
			MainApplication.notifyLoginErrorBroadcast(context, 101, "退出");
			finish();
		}

	};

	View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The on-screen back button follows the same double-press rule as the hardware key.
			onBackPressed();
		}
	};

	View.OnClickListener registerButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Request code 0. The credentials RegisterActivity returns are applied in
			// onActivityResult.
			startActivityForResult(new Intent(context, RegisterActivity.class), 0);
		}
	};

	View.OnClickListener loginButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			account = accountEditText.getText().toString();
			password = passwordEditText.getText().toString();
			// getText().toString() does not return null, so in practice this test only rejects
			// empty input.
			if (account != null && !"".equals(account) && password != null && !"".equals(password)) {
				// Kept in a field so the listener can dismiss the dialog on either success or
				// error.
				dialog = DialogUtil.showProgressDialog(context, "登录中.");
				LoginService loginService = new LoginService(context, account, password, onServiceListener);
				new Thread(loginService).start();
			} else {
				CustomToast.showToast(context, "用户名和密码不能为空");
			}
		}
	};

	InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase arg0, String arg1) {
			// Casts the reporting service back to LoginService to read the user object it filled.
			DialogUtil.dismissDialog(dialog);
			System.out.println();
			LoginService service = (LoginService) arg0;
			String sessionId = service.getUserObject().getPHPSESSID();
			String account = service.getUserObject().getUser_name();
			String userID = service.getUserObject().getId();
			// The password is read from the field as it stands now, not from the password field
			// captured at submit time.
			String password = passwordEditText.getText().toString();
			String mobile = service.getUserObject().getMobile();
			String contactName = service.getUserObject().getContact_name();
			String contactPhone = service.getUserObject().getContact_phone();
			String custName = service.getUserObject().getCust_name();
			String address = service.getUserObject().getAddress();
			String lat = service.getUserObject().getLat();
			String lnt = service.getUserObject().getLnt();
			LKLog.i("lat is "+lat+" lng is "+lnt);
		
			MainApplication.notifyLoginSuccessBroadcast(context, account, password, sessionId, loginType, userID, mobile,
					contactName, contactPhone, custName,address,lat,lnt);
			CustomToast.showToast(context, "登录成功");
			finishActivity();
		}

		@Override
		public void onError(int arg0, String arg1) {
			LKLog.i("arg0 is " + arg0 + " arg1 is " + arg1);
			// Shows arg1 to the user as the error text, then removes the progress dialog.
			CustomToast.showToast(context, arg1);
			DialogUtil.dismissDialog(dialog);
		}
	};
}
