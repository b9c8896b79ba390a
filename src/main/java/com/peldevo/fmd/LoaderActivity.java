/*
 * Splash screen that starts a background auto-login when a saved account, password and PHPSESSID
 * are all non-empty, then forwards the user to MainActivity. Each onResume configures and starts
 * the application's shared LocationClient and schedules START_MAIN_FRAME 2000 ms later. The
 * handler then stops location, passes any "bundle" extra from the launching intent to
 * MainActivity, starts it with a slide animation and finishes. Login results arrive through
 * onServiceListener: success sends the returned user fields and the stored password to
 * MainApplication's login broadcast, while failure empties the saved PHPSESSID. Static and
 * instance helpers add, look up and remove launcher shortcuts.
 */
package com.peldevo.fmd;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import cn.jpush.android.api.InstrumentedActivity;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.peldevo.fmd.activities.login_register.LoginActivity;
import com.peldevo.fmd.net.LoginService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.SharedPreferenceUtil;
import com.peldevo.fmd.tools.SystemUitl;

/**
 * 启动页
 */

public class LoaderActivity extends InstrumentedActivity {

	private final static String TAG = "LoaderActivity";

	/**
	 * Message.what codes dispatched by the switch in handler.
	 */
	private final static int START_BACKGROUND_TASK = 1001; // 开始执行后台任务
	private final static int START_NOVICE_GUIDE = 1002; // 开始引导动画
	private final static int START_MAIN_FRAME = 1003; // 启动主窗体
	private final static int EXIT_APP = 1004;//退出程序

	private Context context;
	private CustomDialog dialog;
	private boolean isLoginTaskEnd;// 是否完成登录任务
	private boolean isRequestServerVersionTaskEnd;// 用于判断是否完成服务器版本请求任务
	/**
	 * Sent as the login type with the success broadcast; nothing in this class reassigns it.
	 */
	private int loginType = LoginActivity.LOGIN_TYPE_LOCAL;

	private MainApplication application;

	/**
	 * Assigned from MainApplication in onResume, so the client is shared with the rest of the app;
	 * InitLocation, the START_MAIN_FRAME case and onDestroy all read it after that.
	 */
	private LocationClient mLocationClient;

	/**
	 * Mode and coordinate type are copied into a fresh LocationClientOption by InitLocation on
	 * every resume.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loader_layout);
		LKLog.d("LoaderActivity ==>onCreate");

		context = this;
		// This check only logs; the launching intent is read again in the START_MAIN_FRAME case,
		// where its "bundle" extra is forwarded.
		if(getIntent().getStringExtra("order_number") != null)
		{
			LKLog.i("order_number is not null");
		}
		else {
			LKLog.i("order_number is null");
		}

		// 判断是否已经登录
		SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil
				.getInstance(context);
		// 获取用户帐号、密码
		String account = sharedPreferenceUtil.getString("ACCOUNT");
		String password = sharedPreferenceUtil.getString("PASSWORD");
		String phpsessid = sharedPreferenceUtil.getString("PHPSESSID");
		// Auto-login needs all three stored values non-null and non-empty; otherwise no login is
		// attempted, and the splash still moves on when the resume timer fires.
		if (account != null && password != null && !"".equals(account)
				&& !"".equals(password) && phpsessid != null
				&& !"".equals(phpsessid)) {
			// 如果帐号、密码不为空则自动登录
			LoginService loginService = new LoginService(context, account,
					password, onServiceListener);
			// LoginService is run on its own thread so the login does not block onCreate; its
			// outcome arrives through onServiceListener.
			new Thread(loginService).start();
		}
		getString(R.string.app_name);
	}
	private void InitLocation(){
	    LocationClientOption option = new LocationClientOption();
	    option.setLocationMode(tempMode);//设置定位模式
	    option.setCoorType(tempcoor);//设置返回的坐标类型
	    int span=1000;
	    option.setScanSpan(span);//设置发起定位请求的间隔时间为1000ms
	    option.setIsNeedAddress(true);//返回的定位结果包含地址信息
	    // Needs mLocationClient already taken from the application, which is why onResume assigns
	    // it before calling this.
	    mLocationClient.setLocOption(option);
		}
	/**
	 * 添加桌面快捷方式
	 * 
	 * @param activity
	 * @param shortcutName
	 *            快捷方式的名字
	 * @param resourcesID
	 *            快捷方式的图标
	 */
	public void creatShortCut(Activity activity, String shortcutName,
			int resourcesID) {
		// 创建快捷方式的Intent
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
		// 快捷图片

		Parcelable icon = Intent.ShortcutIconResource.fromContext(activity.getApplicationContext(), resourcesID);

		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// 点击快捷方式的操作
		Intent intent = new Intent();
		// The shortcut reopens the calling activity's own class as a MAIN/LAUNCHER entry.
		intent.setClass(activity, activity.getClass());
		intent.setAction(intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// 发送广播。OK
		activity.sendBroadcast(shortcutintent);
	}

	/**
	 * 判断是否已有程序的快捷方式
	 * 
	 * @param activity
	 * @param shortcutName
	 */
	public boolean hasShortcut(Activity activity, String shortcutName) {
		String url = "";

		// Build.VERSION.SDK is a string, so it is parsed before comparing; below API 8 the older
		// launcher provider is queried, otherwise launcher2.
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {

			url = "content://com.android.launcher.settings/favorites?notify=true";

		} else {

			url = "content://com.android.launcher2.settings/favorites?notify=true";

		}
		boolean result = false;
		ContentResolver resolver = activity.getContentResolver();
		Uri uri = Uri.parse(url);
		// Looks for launcher favorites whose title equals shortcutName; any matching row makes the
		// result true.
		Cursor cursor = resolver.query(uri, null, "title=?",
				new String[] { shortcutName }, null);
		// A null cursor, such as when the provider cannot be queried, leaves the result false.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
		}
		cursor = null;
		return result;

	}

	/**
	 * 删除程序的快捷方式
	 */
	public static void deleteShortCut(Context context) {

		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				context.getString(R.string.app_name));

		// The name and launch intent mirror those built in creatShortCut, because the launcher
		// uses them to pick the shortcut to remove.
		Intent intent = new Intent();

		intent.setClass(context, context.getClass());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(shortcut);
	}

	private void startBackgroundTask() {
		
	}

	/**
	 * 后台任务启动结束后此方法被调用
	 */
	private void onTaskSuccess() {
		// Unlike init, this opens the main window at once, with no 2000 ms delay.
		handler.sendEmptyMessage(START_MAIN_FRAME);
	}

	private void init(){
		// Keeps the loader screen up for 2000 ms before switching to MainActivity. This runs on
		// every onResume, so a message still pending from an earlier one is dropped first.
		handler.removeMessages(START_MAIN_FRAME);
		handler.sendEmptyMessageDelayed(START_MAIN_FRAME, 2000);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		application = (MainApplication) getApplication();
		// Taken again on every resume, before InitLocation uses it.
		mLocationClient = application.mLocationClient;
		
		// 定位到location
	    InitLocation();
	    
		// Started after setLocOption so that the 1000 ms interval and the address option apply.
		mLocationClient.start();
		
		init();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 已离开启动页时不再打开主窗体, 并像打开主窗体时一样停止定位
		if (handler.hasMessages(START_MAIN_FRAME)) {
			handler.removeMessages(START_MAIN_FRAME);
			mLocationClient.stop();
		}
	}

	/**
	 * Created at field initialisation on the main thread, so handleMessage runs on the UI thread's
	 * looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_BACKGROUND_TASK:
				// 开始执行后台任务
				startBackgroundTask();
				break;
			case START_NOVICE_GUIDE:
				// 开始引导动画
				finish();
				break;
			case START_MAIN_FRAME:
				// 启动主窗体
				mLocationClient.stop();
				LKLog.i("addr is "+application.mGpsInfo.getAddr());
				Intent intent = new Intent(context, MainActivity.class);
				// Only the "bundle" extra is forwarded, and only when it is non-null; the log line
				// prints whether or not a bundle exists.
				if (getIntent() != null){
					Bundle bundle = getIntent().getBundleExtra("bundle");
					LKLog.i("order_number is not null");
					if(bundle != null)
						intent.putExtra("bundle",bundle);
				}
				else {
					LKLog.i("order_number is null");
				}

				// NEW_TASK is added because startActivity is issued with the context field.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				// Finishing removes the splash, so Back from MainActivity does not return here.
				finish();
				break;
			case EXIT_APP:
				finish();
				// Ends this process after finish(); any other processes of the app keep running.
				android.os.Process.killProcess(android.os.Process.myPid());
				
				//这里使用kill进程，是终止当前进程,如果有多个进程,当前进程是父进程,就会只杀掉当前进程，但是依然保持着其他进程在运行=.=
				
				break;
			}
		};

	};

	private void login() {
	}

	InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase arg0, String arg1) {
			DialogUtil.dismissDialog(dialog);

			SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil
					.getInstance(context);
			// The password is re-read from preferences; the session id and profile fields come
			// from the LoginService user object.
			String password = sharedPreferenceUtil.getString("PASSWORD");
			String sessionId = ((LoginService) arg0).getUserObject()
					.getPHPSESSID();
			String user_name = ((LoginService) arg0).getUserObject().getUser_name();
			String user_id = ((LoginService) arg0).getUserObject().getId();
			String mobile = ((LoginService) arg0).getUserObject().getMobile();
			String contact_name = ((LoginService) arg0).getUserObject().getContact_name();
			String contact_phone = ((LoginService) arg0).getUserObject().getContact_phone();
			String cust_name = ((LoginService) arg0).getUserObject().getCust_name();
			String address = ((LoginService) arg0).getUserObject().getAddress();
			String lat = ((LoginService) arg0).getUserObject().getLat();
			String lnt = ((LoginService) arg0).getUserObject().getLnt();
			LKLog.i("lat is "+lat+" lng is "+lnt);

			// Passes the whole profile plus the new session id to MainApplication, which sends the
			// login broadcast.
			MainApplication.notifyLoginSuccessBroadcast(context, user_name,
					password, sessionId, loginType,user_id,mobile,contact_name,contact_phone,cust_name,address,lat,lnt);
			CustomToast.showToast(context, "登录成功");
		}

		@Override
		public void onError(int arg0, String arg1) {
			LKLog.i("arg0 is "+arg0+" arg1 is "+arg1);
			CustomToast.showToast(context, arg1);

			SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil
					.getInstance(context);
			// An empty PHPSESSID fails the check in onCreate, so the next launch does not retry
			// auto-login with stale credentials.
			sharedPreferenceUtil.save("PHPSESSID", "");
			DialogUtil.dismissDialog(dialog);
		}

	};
	
	/**
	 * 加载任务
	 */
	Runnable loadingRunnable = new Runnable() {

		// Both checks are called for their side effect of updating the stored flags; after that
		// the main window is scheduled 2000 ms later.
		public void run() {
			// 判断是否是首次启动软件
			isFirstStartSoftware();
			// 判断是否是新版本
			isNewVersionCode();
			handler.sendEmptyMessageDelayed(START_MAIN_FRAME, 2000);
		}
	};

	/**
	 * 判断是否是第一次启动软件
	 * 
	 * @return
	 */
	private boolean isFirstStartSoftware() {
		SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil
				.getInstance(context);
		boolean isFirstStartSoftware = sharedPreferenceUtil
				.getBoolean("FIRST_START_SOFTWARE");
		// On the first call the flag reads false, is saved as true, and the method returns true;
		// every later call reads true and returns false.
		if (!isFirstStartSoftware) {
			// 保存一个首次启动标记
			sharedPreferenceUtil.save("FIRST_START_SOFTWARE", true);
		}
		return isFirstStartSoftware ? false : true;
	}

	/**
	 * 判断是否为新版本
	 * 
	 * @return
	 */
	private boolean isNewVersionCode() {
		boolean isNewVersion = false;
		SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil
				.getInstance(context);
		int preVersionCode = sharedPreferenceUtil.getInt("VERSION_CODE");
		// 获取当前的版本号
		int currentVersionCode = SystemUitl.getVersionCode(context);
		// A stored -1 counts as no recorded version. For example, stored 5 with current 6 returns
		// true and saves 6; stored 6 with current 6 returns false and saves nothing.
		if (preVersionCode == -1 || currentVersionCode > preVersionCode) {
			// 是新版本
			isNewVersion = true;
			sharedPreferenceUtil.save("VERSION_CODE", currentVersionCode);
		}
		return isNewVersion;
	}
}
