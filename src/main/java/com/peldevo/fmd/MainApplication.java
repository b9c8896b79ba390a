/*
 * Application-wide holder for login state, location and push setup, and the software-update
 * prompt. Login outcomes travel as a broadcast. The static notify methods build a LoginResult and
 * send it inside the package. The registered receiver then saves the fields to SharedPreferences
 * and the in-memory data map, and passes the outcome on to the registered OnLoginListener
 * callbacks. onCreate must call destroyApplicationData before initApplicationData, so the listener
 * list starts empty and the receiver ends up registered once. The session id is kept both in
 * preferences and in the data map, and isLogin reads only the map.
 */
package com.peldevo.fmd;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Vibrator;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.peldevo.fmd.entities.GpsInfo;
import com.peldevo.fmd.entities.LoginResult;
import com.peldevo.fmd.entities.VersionObject;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.FileUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.SharedPreferenceUtil;
import com.peldevo.fmd.tools.SystemUitl;
import com.peldevo.fmd.tools.ViewUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainApplication extends Application {

	private static final String TAG = "MainApplication";
	
	public LoginResult loginResult;
	/**
	 * General in-memory key/value store. Only the PHPSESSID key is used here, and isLogin depends
	 * on this map rather than on preferences.
	 */
	private Map<String, Object> data = new HashMap<String, Object>();
	
	private Context context;
	
	/**
	 * Listeners called by onLoginReceiver. It is emptied by destroyApplicationData and added to by
	 * addOnLoginListener.
	 */
	private List<OnLoginListener> onLoginListeners = new ArrayList<MainApplication.OnLoginListener>();
	
	public LocationClient mLocationClient;//定位客户端
	public  MyLocationListener mMyLocationListener;//定位监听者
	public GpsInfo mGpsInfo;//定位信息
	public GeofenceClient mGeofenceClient;//围栏监控客户端
	
	/**
	 * Loaded once in onCreate and also copied into Typeface.SERIF by setFontsStyle.
	 */
	public static Typeface TypeFaceYaHei;
	
	public Vibrator mVibrator;//震动
	
	@Override
	public void onCreate() {
		super.onCreate();
		LKLog.d("MainApplication ==>onCreate");
		context = this;
		// Clears the map and the listeners and tries to unregister the receiver. On a first start
		// the receiver was never registered, so the IllegalArgumentException is caught and only
		// printed.
		destroyApplicationData();
		initApplicationData();
		
		// Must be assigned before setFontsStyle runs, because that method copies this value into
		// Typeface.SERIF.
		TypeFaceYaHei = Typeface.createFromAsset(getAssets(), "fonts/MicrosoftYaHeiGB.ttf");
		
		setFontsStyle();
		
		/***  BaiduLocation 百度定位     ***/
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(getApplicationContext());
		// Starts as an empty object so mGpsInfo is non-null before the first location fix arrives.
		mGpsInfo = new GpsInfo();
		
		/***  极光推送  		***/
		//判断系统版本是否兼容
		try {
			// Push setup runs only if this class loads. A ClassNotFoundException skips both push
			// calls below and only prints the trace.
			Class.forName("android.os.AsyncTask");
			// 调试模式 -> 将会输出JPush相关的日志信息。在开发和测试阶段建议开启。
			JPushInterface.setDebugMode(true);
			JPushInterface.init(this);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		/** 获取系统的 震动服务   **/
		mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * 通过反射把系统的 SERIF 字体替换为雅黑字体
	 */
	private void setFontsStyle() {
		Field fieldDEFAULT;
		try {
			// Overwrites the static SERIF field, so any view that asks for the serif typeface gets
			// the loaded font. If the field is missing or not writable, the error is printed and
			// the platform font stays.
			fieldDEFAULT = Typeface.class.getDeclaredField("SERIF");
			fieldDEFAULT.setAccessible(true);
			fieldDEFAULT.set(null, TypeFaceYaHei);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化应用程序数据
	 */
	public void initApplicationData(){
		LKLog.e("=----111");
		initSharedPreferenceData();
		// Only broadcasts from senders that hold JPUSH_MESSAGE reach this receiver. This matches
		// the permission that both static notify methods send with.
		registerReceiver(onLoginReceiver, new IntentFilter("LOGIN_BROADCAST_ACTION"), Manifest.permission.JPUSH_MESSAGE, null);
	}
	
	/**
	 * 从配置文件中初始化数据到全局变量中
	 */
	private void initSharedPreferenceData() {
		SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(context);
		String phpsessid = sp.getString("PHPSESSID");
		// A null or blank stored session leaves both the data map and loginResult untouched, so
		// isLogin stays false.
		if(phpsessid == null || phpsessid.trim().equals("")){
			return ;
		}
		setDataValue("PHPSESSID", phpsessid);
		String account = sp.getString("ACCOUNT");
		String password = sp.getString("PASSWORD");
		int login_type = sp.getInt("LOGIN_TYPE");
		LKLog.e("account =>"+account);
		
		// Rebuilt from the four stored values only. User id, contact and location fields are not
		// set on this object here.
		LoginResult loginResult = new LoginResult(true);
		loginResult.setAccount(account);
		loginResult.setPassword(password);
		loginResult.setSessionId(phpsessid);
		loginResult.setLoginType(login_type);
		this.loginResult = loginResult;
	}

	/**
	 * 销毁应用程序中的数据
	 */
	public void destroyApplicationData(){
		data.clear();
		removeOnLoginListenerAll();
	}
	
	
	/**
	 * Reads the data map, not SharedPreferences. It is true only after initSharedPreferenceData
	 * found a session or a broadcast saved one. getSessionId returns toString of the stored value,
	 * or null when the key is absent.
	 */
	public boolean isLogin(){
		return getSessionId()!=null && !"".equals(getSessionId());
	}
	
	public String getSessionId(){
		return (getDataValue("PHPSESSID")!=null)?getDataValue("PHPSESSID").toString():null;
	}
	
	public void setSessionId(String sessionId){
		setDataValue("PHPSESSID", sessionId);
	}
	
	/**
	 * 增加一个登陆 的监听者 , 
	 * 如果用户以登陆,立刻回调onSuccess 
	 * 如果用户没有登陆,立刻回调onError
	 * @param onLoginListener
	 */
	public void addOnLoginListener(OnLoginListener onLoginListener){
		// A null listener is ignored. Otherwise the listener is kept for later broadcasts and also
		// answered at once from SharedPreferences: a missing or empty PHPSESSID calls onError with
		// code -1, and any other value calls onSuccess with the stored account and password.
		if(onLoginListener!=null){
			SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(context);
			String sessionId = sp.getString("PHPSESSID");
			onLoginListeners.add(onLoginListener);
			if(sessionId==null||"".equals(sessionId.toString())){//没有登陆
				if(onLoginListener!=null){
					onLoginListener.onError("未登录", -1);
				}
			}else{//已经登陆
				if(onLoginListener!=null){
					LKLog.d("MainApplication addOnLoginListener ==>");
					String account = sp.getString("ACCOUNT");
					String password = sp.getString("PASSWORD");
					onLoginListener.onSuccess(account, password, sessionId.toString());
				}
			}
		}
	}
	
	/**
	 * 移除一个登陆的监听者
	 * @param onLoginListener
	 */
	public void removeOnLoginListener(OnLoginListener onLoginListener){
		if(onLoginListener!=null)
			onLoginListeners.remove(onLoginListener);
	}
	
	/**
	 * 移除全部登陆的监听者 
	 */
	public void removeAllOnLoginListener(){
		// Empties the list but, unlike removeOnLoginListenerAll, leaves the receiver registered.
		if(onLoginListeners!=null)
			onLoginListeners.removeAll(onLoginListeners);
	}
	
	
	/**
	 * 移除全部登陆的监听者并注销登陆广播接收者
	 */
	public void removeOnLoginListenerAll(){
		if(onLoginListeners!=null&&onLoginListeners.size()!=0)
			 onLoginListeners.clear();
		try {
			// Throws IllegalArgumentException when the receiver is not registered. The exception
			// is caught, so first or repeated calls do not fail.
			unregisterReceiver(onLoginReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles every LOGIN_BROADCAST_ACTION intent and expects a LoginResult under LOGIN_RESULT, as
	 * both static notify methods put. Success saves the new values; failure rewrites the stored
	 * ones.
	 */
	private BroadcastReceiver onLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LKLog.d("MainApplication ==>onLoginReceiver-Thread-"+Thread.currentThread().getName());
			LoginResult loginResult = (LoginResult) intent.getSerializableExtra("LOGIN_RESULT");
			if(loginResult.isLogin()){
				String account = loginResult.getAccount();
				String password = loginResult.getPassword();
				String sessionId = loginResult.getSessionId();
				int loginType = loginResult.getLoginType();
				String userid = loginResult.getUserID();
				String mobile = loginResult.getMobile();
				String contactName = loginResult.getContactName();
				String contactPhone = loginResult.getContactPhone();
				String custName  = loginResult.getCustName();
				String address = loginResult.getAddress();
				String lat = loginResult.getLat();
				String lnt = loginResult.getLnt();
				
				LKLog.i("lat is "+lat+" lnt is "+lnt);
				//保存登陆信息到全局变量和配置文件中
				saveLoginInfo(account, password, sessionId, loginType, userid,mobile,contactName,contactPhone,custName,address,lat,lnt);
				
				// Listeners run before loginResult is replaced, so a listener calling
				// getLoginResult inside onSuccess still gets the previous value.
				notifyOnLoginSuccessAll(account, password, sessionId);
				MainApplication.this.loginResult = loginResult;
			}else{
				int errorCode = loginResult.getErrorCode();
				String description = loginResult.getDescription();
				// The failure path writes the stored values back to themselves, puts the stored
				// session id into the data map again and sets LOGIN_TYPE to 0. The session is not
				// cleared here, so isLogin stays true if a session was stored.
				SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(context);
				
				String account =  sp.getString("ACCOUNT");
				String password =   sp.getString("PASSWORD");
				String sessionId =   sp.getString("PHPSESSID");
				String userid  =   sp.getString("LOGIN_USERID");
				String mobile =  sp.getString("LOGIN_MOBLIE");
				String contactName = sp.getString("LOGIN_CONTACTNAME");
				String contactPhone = sp.getString("LOGIN_CONTACTPHONE");
				String custName = sp.getString("LOGIN_CUSTNAME");
				String address  = sp.getString("LOGIN_ADDRESS");
				String lat  = sp.getString("LOGIN_LAT");
				String lnt = sp.getString("LOGIN_LNT");
				
				saveLoginInfo(account, password, sessionId, 0,userid,mobile,contactName,contactPhone,custName,address,lat,lnt);
				notifyOnLoginErrorAll(description, errorCode);
			}
		}
		
		/**
		 * 通知全部   登陆成功    的监听者
		 * 同一个类的监听者只通知第一个
		 * @param account
		 * @param password
		 * @param sessionId
		 */
		private void notifyOnLoginSuccessAll(String account,String password,String sessionId){
			// A listener is skipped when an earlier entry has the same class name. For example,
			// [A1, B1, A2] calls A1 and B1 only, because the inner loop finds A1's class before
			// index 2.
			for(int i=0;i<onLoginListeners.size();i++){
				
				boolean isIsOn = true;
				OnLoginListener onLoginListener = onLoginListeners.get(i);
				
				String cls = onLoginListener.getClass().getName();
				
				LKLog.i("cls is "+cls);
				
				if(onLoginListener!=null){
					
					for(int j=0;j<i;j++){
						
						OnLoginListener onLoginListenerj = onLoginListeners.get(j);
						String clsj = onLoginListenerj.getClass().getName();
						LKLog.i("clsj is "+clsj);
						if(clsj.equals(cls)){
							isIsOn = false;
							break;
						}
					}
					
					if(isIsOn){
						onLoginListener.onSuccess(account, password, sessionId);
					}
					
				}
			}
			
		}
		
		/**
		 * 通知全部   登陆失败   的监听者
		 * @param description
		 * @param errorCode
		 */
		private void notifyOnLoginErrorAll(String description,int errorCode){
			LKLog.i("notifyOnLoginErrorAll description is "+description+" errorCode is "+errorCode+" onLoginListeners is "+onLoginListeners.size());
			// Unlike the success path, every non-null listener gets onError, including several of
			// the same class.
			for(OnLoginListener onLoginListener:onLoginListeners){
				if(onLoginListener!=null){
					LKLog.i(onLoginListener.getClass().toString()+" "+onLoginListener.getClass().getMethods().toString()+" "+onLoginListener.getClass().getName());
					onLoginListener.onError(description, errorCode);
				}
			}
		}
	};

	/**
	 * 把最新的登陆信息保存到全局变量和配置文件中
	 * @param account
	 * @param password
	 * @param sessionId
	 */
	private void saveLoginInfo(String account, String password, String sessionId,int loginType,String userID,String mobile,String contactName,String contactPhone,String custName,String address,String lat,String lnt) {
		// Writes the session to the in-memory map as well as to preferences, so isLogin reflects
		// it without a restart.
		setDataValue("PHPSESSID", sessionId);	
		SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(context);
		sp.save("PHPSESSID", sessionId);
		sp.save("ACCOUNT", account);
		sp.save("PASSWORD", password);
		sp.save("LOGIN_TYPE", loginType);
		
		sp.save("LOGIN_USERID", userID);
		sp.save("LOGIN_MOBLIE", mobile);
		sp.save("LOGIN_CONTACTNAME", contactName);
		sp.save("LOGIN_CONTACTPHONE", contactPhone);
		sp.save("LOGIN_CUSTNAME", custName);
		sp.save("LOGIN_ADDRESS", address);
		sp.save("LOGIN_LAT", lat);
		sp.save("LOGIN_LNT", lnt);
	}
	
	/**
	 * Sends a successful LoginResult to onLoginReceiver. setPackage limits delivery to this app,
	 * and the permission argument limits it to receivers holding JPUSH_MESSAGE. sendBroadcast
	 * returns at once, so the listeners run later.
	 */
	public static void notifyLoginSuccessBroadcast(Context context,String account,String password,String sessionId,int loginType,
			String userID,String mobile,String contactName,String contactPhone,String custName,String address,String lat,String lnt){
		Intent intent = new Intent("LOGIN_BROADCAST_ACTION");
		LoginResult loginResult = new LoginResult(true);
		loginResult.setAccount(account);
		loginResult.setPassword(password);
		loginResult.setSessionId(sessionId);
		loginResult.setLoginType(loginType);
		
		loginResult.setUserID(userID);
		loginResult.setMobile(mobile);
		loginResult.setContactName(contactName);
		loginResult.setContactPhone(contactPhone);
		loginResult.setCustName(custName);
		loginResult.setAddress(address);
		loginResult.setLat(lat);
		loginResult.setLnt(lnt);
		
		intent.putExtra("LOGIN_RESULT", loginResult);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent, Manifest.permission.JPUSH_MESSAGE);
	}
	
	/**
	 * The error result carries only a code and a description. onLoginReceiver fills the other
	 * fields from preferences.
	 */
	public static void notifyLoginErrorBroadcast(Context context,int errorCode,String description){
		Intent intent = new Intent("LOGIN_BROADCAST_ACTION");
		LoginResult loginResult = new LoginResult(false);
		loginResult.setErrorCode(errorCode);
		loginResult.setDescription(description);
		intent.putExtra("LOGIN_RESULT", loginResult);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent, Manifest.permission.JPUSH_MESSAGE);
	}
	
	public LoginResult getLoginResult(){
		return this.loginResult;
	}
	
	public Map<String, Object> getData() {
		return data;
	}

	/**
	 * Replaces the map outright, so later session reads and writes go to the new map.
	 */
	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	public Object getDataValue(String key) {
		return data.get(key);
	}

	public void setDataValue(String key,Object value) {
		data.put(key,value);
	}
	
	
	
	/**********************************************************************
	 * *********************************************************************
	 *之后是一系列  接口回调模式
	 * *********************************************************************
	 * *********************************************************************/
	
	public interface OnLoginListener{
		public void onSuccess(String Account,String Password,String SessionId);
		public void onError(String description, int errorCode);
	}
	
	/**
	 * 通知用户有新的版本更新
	 * @param context
	 */
	public static void notifyUpdateSoftwareDialog(final Context context,final VersionObject serverVersionInfo){
		// Nothing is shown when the version info is null or when SystemUitl.isUpdateApp does not
		// accept the server version over the installed one.
		if(serverVersionInfo!=null){
			String nowVersionName = SystemUitl.getVersionName(context);
			String serverVersion = serverVersionInfo.getVersion();
			if(SystemUitl.isUpdateApp(nowVersionName, serverVersion)){
				DialogUtil.showCustomAlertDialog(context, "软件更新", serverVersionInfo.getApp_name()+serverVersionInfo.getVersion()+"\n\t\t"+serverVersionInfo.getUpdate_memo(),
						"马上更新", "下次再说", new DialogUtil.OnLeftButtonListener() {
					
					@Override
					public void onClick(Dialog dialog) {
						DialogUtil.dismissDialog(dialog);
						
						// The progress dialog stays open until the download listener reports
						// success or error.
						final CustomDialog progressDialog = DialogUtil.showProgressDialog(context, "正在下载安装包", true);
						String url = serverVersionInfo.getApp_url();
						LKLog.d("MainApplication ==>ApkDirectory ==>"+ViewUtil.getApkDirectory());
						FileUtil.startDownloadFileThread(url, null, "FlyingManMobile_", ".apk", ViewUtil.getApkDirectory() , new FileUtil.OnDownloadFileListener() {
							
							@Override
							public void onUpdate(long max, long current) {
								LKLog.d("MainApplication更新 ==>"+max+" || "+current+" || "+(((current*100)/max)));
								// Percent comes from the byte counts: max 2000 and current 500
								// give 500*100/2000 = 25. Multiplying before dividing keeps
								// integer division from truncating to 0.
								int percent = (int)((current*100)/max);
								progressDialog.setPercent(percent);
							}
							
							@Override
							public void onSuccess(String file) {
								LKLog.d("MainApplication完成 ==>"+file);
								DialogUtil.dismissDialog(progressDialog);
								// The progress dialog is dismissed before the downloaded file path
								// is handed to the installer.
								SystemUitl.installApk(context, file);
							}
							@Override
							public void onError(String url, int errorCode) {
								LKLog.d("MainApplication失败 ==>"+errorCode);
								DialogUtil.dismissDialog(progressDialog);
								CustomToast.showToast(context, "更新失败");
							}
						});
					}
				}, new DialogUtil.OnRightButtonListener() {
					@Override
					public void onClick(Dialog dialog) {
						// Both branches dismiss the dialog. A forced update also broadcasts error
						// 101, so every login listener receives onError with the description 退出.
						if(!serverVersionInfo.isForce()){
							DialogUtil.dismissDialog(dialog);
						}else{
							DialogUtil.dismissDialog(dialog);
							MainApplication.notifyLoginErrorBroadcast(context, 101, "退出");
						}
								
					}
				});
			}
		}
	}
	
	/**
	 * Copies each fix into a new GpsInfo and swaps the reference in one assignment, instead of
	 * changing the shared object field by field.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			GpsInfo gpsInfo = new GpsInfo();
			gpsInfo.setTime(location.getTime());
			gpsInfo.setType(location.getLocType());
			gpsInfo.setLatitude(location.getLatitude());
			gpsInfo.setLontitude(location.getLongitude());
			gpsInfo.setRadius(location.getRadius());
			gpsInfo.setSpeed(location.getSpeed());
			gpsInfo.setSatellite(location.getSatelliteNumber());
			gpsInfo.setDirection(location.getDirection());
			gpsInfo.setAddr(location.getAddrStr());
			gpsInfo.setOperationers(location.getOperators());
			mGpsInfo = gpsInfo;
		}
	}
	
	@Override
	public void onTerminate() {
		LKLog.e("onTerminate");
		super.onTerminate();
	}
}
