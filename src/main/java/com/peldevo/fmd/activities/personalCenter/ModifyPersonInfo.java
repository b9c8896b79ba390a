/*
 * Shows the logged-in user's profile and lets the user edit and resubmit it. Fields are first
 * filled from SharedPreferences. A background GetUserInfoService call then refreshes them and
 * rewrites the stored values. The header's right button toggles between an edit state and a submit
 * state; the submit state validates input and sends it through ModifyUserMsgService together with
 * the application's shared GPS coordinates. The application's location client is started when the
 * stored coordinates are invalid and is stopped on every exit path, and a result from the map
 * screen overwrites those shared coordinates and the address field.
 */
package com.peldevo.fmd.activities.personalCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.BaiduMapActivity;
import com.peldevo.fmd.net.GetUserInfoService;
import com.peldevo.fmd.net.ModifyUserMsgService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.SharedPreferenceUtil;
import com.peldevo.fmd.tools.Tools;

/**
 * 我的个人资料
 */
public class ModifyPersonInfo extends Activity {

	private static final String TAG = "PersonalCenterActivity";
	/**
	 * Reassigned each time a progress dialog is shown; the service listeners dismiss whichever one
	 * was shown last.
	 */
	private CustomDialog dialog;
	/**
	 * Read from preferences in onCreate, replaced by the server's id once the profile loads, and
	 * sent with every modify request.
	 */
	String userid; 
	private Context context;
	private MainApplication application;
	/**
	 * area_text is never made focusable; in edit mode a click on it opens the district picker
	 * instead of the keyboard.
	 */
	private EditText contact_text,cust_name_text,mobile_text,address_text,contact_phone_text,account_text,area_text;
	/**
	 * tap_latlng_textview is shown at start and tap_latlng_textview2 on entering edit mode, each
	 * only when the stored coordinates are invalid; submitting hides both.
	 */
	private TextView rightTV,tap_latlng_textview,tap_latlng_textview2;
	private Button leftBtn;
	private Button locBtn;
	private LinearLayout left_layout,right_layout,account_layout;
	
	// 定位相关
	private LocationClient mLocationClient;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "bd09ll";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.modifypersoninfo);
		context = this;
		application = (MainApplication) getApplication();
		
		SharedPreferenceUtil pre = SharedPreferenceUtil.getInstance(context);
		userid = pre.getString("LOGIN_USERID");
		String useremail = pre.getString("ACCOUNT");
		pre.getString("PASSWORD");
		String mobile = pre.getString("LOGIN_MOBLIE");
		String contact_name = pre.getString("LOGIN_CONTACTNAME");
		String contact_phone = pre.getString("LOGIN_CONTACTPHONE");
		String cust_name = pre.getString("LOGIN_CUSTNAME");
		String address = pre.getString("LOGIN_ADDRESS");
		
		LKLog.e(TAG, userid+","+mobile);
		
		account_text = (EditText) findViewById(R.id.account_text);
		account_text.setText(useremail);
		
		account_layout = (LinearLayout) findViewById(R.id.account_layout);
		
		tap_latlng_textview = (TextView) findViewById(R.id.tap_latlng_textview);
		tap_latlng_textview2 = (TextView) findViewById(R.id.tap_latlng_textview2);
		contact_text = (EditText) findViewById(R.id.contact_text);
		cust_name_text = (EditText) findViewById(R.id.cust_name_text);
		mobile_text = (EditText) findViewById(R.id.mobile_text);
		address_text = (EditText) findViewById(R.id.address_text);
		contact_phone_text = (EditText) findViewById(R.id.contact_phone_text);
		
		// Not filled from preferences; only the server's district ever sets this field.
		area_text = (EditText) findViewById(R.id.area_text);
		
		leftBtn = (Button) findViewById(R.id.left_button);

		rightTV = (TextView) findViewById(R.id.right_button);
		left_layout = (LinearLayout) findViewById(R.id.left_layout);
		right_layout = (LinearLayout) findViewById(R.id.right_layout);
		
		locBtn = (Button) findViewById(R.id.locbtn);
		// The map button stays hidden until the user enters edit mode.
		locBtn.setVisibility(View.GONE);
		
		setEvent();
		
		initEditTextData(mobile,contact_name,contact_phone,cust_name,address);
		// Starts read-only; only the "编辑" branch of the header listener makes the fields editable.
		setEditTextDisable();
		
		// The location client belongs to the application; this screen only configures, starts and
		// stops it.
		mLocationClient = application.mLocationClient;
		// Options must be applied before start() so the first fixes already use them.
		InitLocation();
		String lat = pre.getString("LOGIN_LAT");
		String lnt = pre.getString("LOGIN_LNT");
		LKLog.i("lat is "+lat+" lnt is "+lnt);
		
		// Location updates start only when the stored pair fails Tools.isValidLatLng; a valid
		// stored pair leaves the client idle.
		if(!Tools.isValidLatLng(lat, lnt)){
			mLocationClient.start();
			tap_latlng_textview.setVisibility(View.VISIBLE);
		}
		//初始化数据
		dialog = DialogUtil.showProgressDialog(context, "获取信息中.");
		// Runs on its own thread and reports through onGetInfoServiceListener, which dismisses
		// this dialog in every branch.
		GetUserInfoService getUserInfoService = new GetUserInfoService(context, 
				application.getSessionId(),onGetInfoServiceListener);
 		new Thread(getUserInfoService).start();
	}
	
	/**
	 * Applies the mode and coordinate type from the fields, a repeating scan span, and address
	 * lookup to the shared client.
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度
		// A 1000 ms span keeps delivering fixes until stop() is called, which is why every exit
		// path, onDestroy and the map button stop the client.
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * Each header button and its surrounding layout get the same listener, so a tap anywhere in
	 * either area behaves the same.
	 */
	private void setEvent(){
		leftBtn.setOnClickListener(backOnClickListener);
		
		rightTV.setClickable(true);
		rightTV.setOnClickListener(rightTVOnClickListener);
		
		left_layout.setOnClickListener(backOnClickListener);
		right_layout.setOnClickListener(rightTVOnClickListener);
		
		locBtn.setOnClickListener(locOnClickListener);
	}
	
	/**
	 * Updates are stopped before the map opens; request code 104 is the one onActivityResult
	 * checks.
	 */
	View.OnClickListener locOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        	mLocationClient.stop();
            // 进入定位页面
        	Intent intent = new Intent(context, BaiduMapActivity.class);
        	startActivityForResult(intent, 104);
        }
    };
    
	/**
	 * Location is stopped before finishing so the shared client does not keep scanning after this
	 * screen closes.
	 */
	View.OnClickListener backOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			mLocationClient.stop();
			finish();
		}
	};
	
	/**
	 * Acts only when both request and result codes are 104 and data is present. Bundle.getDouble
	 * yields 0.0 for a missing key, and such a 0.0 later fails the positive check on submit.
	 * Example: the map returns lat 22.5 and lnt 114.0; both go into mGpsInfo, and on "完成" they are
	 * saved as "22.5" and "114.0".
	 */
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        LKLog.d("PersonalCenterActivity ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);  
        // 从定位页面返回      
        if(requestCode == 104 && resultCode == 104 && data != null){  
        	// 获取定位信息
            Bundle bundle = data.getExtras();
            String address = bundle.getString("address");
            double lat = bundle.getDouble("lat");
            double lnt = bundle.getDouble("lnt");
            // 设置全局定位信息
            application.mGpsInfo.setLatitude(lat);
            application.mGpsInfo.setLontitude(lnt);
            // 显示定位地址
            address_text.setText(address);
            LKLog.i("lat is "+lat+" lnt is "+lnt);
        }  
    }  
	
	@Override
	public void onBackPressed() {
		mLocationClient.stop();
		
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Also covers exits that bypass the back key and header buttons.
		mLocationClient.stop();
		super.onDestroy();
	}
	
	/**
	 * The label text is the only edit state. "编辑" enables editing and "完成" validates and submits.
	 * Only a successful modify resets the label, so after a validation failure or a service error
	 * the fields stay editable for another try.
	 */
	View.OnClickListener rightTVOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			LKLog.e(TAG, "rightTV onclick");
			if("编辑".equals(rightTV.getText().toString())){
				setEditTextENable();
				//重新定位
				locBtn.setVisibility(View.VISIBLE);
				SharedPreferenceUtil pre = SharedPreferenceUtil.getInstance(context);
				String lat = pre.getString("LOGIN_LAT");
				String lnt = pre.getString("LOGIN_LNT");
				LKLog.i("lat is "+lat+" lnt is "+lnt);
				LKLog.i("address_text is "+address_text.getText().toString());
				// Shows the second hint whenever the stored coordinates are still invalid, even if
				// a fix has since arrived.
				if(!Tools.isValidLatLng(lat, lnt)){
					tap_latlng_textview2.setVisibility(View.VISIBLE);
				}
				rightTV.setText("完成");
			}else if("完成".equals(rightTV.getText().toString())){
				//关闭地址信息
				tap_latlng_textview.setVisibility(View.GONE);
				locBtn.setVisibility(View.GONE);
				tap_latlng_textview2.setVisibility(View.GONE);
				
				// 获取位置信息，停止定位，避免多次重复定位
				// 保存提交位置，如果定位成功即提供当前的，提交的本地登录位置（以当前位置为准）
				if (application.mGpsInfo != null && application.mGpsInfo.getLatitude() > 0
						&& application.mGpsInfo.getLontitude() > 0) {
					// Stored only when both shared coordinates are positive; a zero or negative
					// value keeps the previously stored pair.
					mLocationClient.stop();
					SharedPreferenceUtil pre = SharedPreferenceUtil.getInstance(context);
					pre.save("LOGIN_LAT",application.mGpsInfo.getLatitude()+"");
					pre.save("LOGIN_LNT",application.mGpsInfo.getLontitude()+"");
					LKLog.i("mGpsInfo is " + application.mGpsInfo.getTime()+" "+application.mGpsInfo.getLatitude()+" "+application.mGpsInfo.getLontitude());
				}
				//获取数据
				String contact = contact_text.getText().toString().trim().replaceAll("\n", "");
				String cust_name = cust_name_text.getText().toString().trim().replaceAll("\n", "");
				String mobile = mobile_text.getText().toString().trim().replaceAll("\n", "");
				String address = address_text.getText().toString().trim().replaceAll("\n", "");
				String contact_phone = contact_phone_text.getText().toString().trim().replaceAll("\n", "");
				
				String area_textStr = area_text.getText().toString().trim().replaceAll("\n", "");
				
				// Contact, customer name and address are required. Mobile is also required unless
				// both a contact phone and a district are given. Example: mobile empty, phone
				// "1234", district empty counts as incomplete.
				if(contact == null || "".equals(contact) || cust_name == null 
						|| "".equals(cust_name) || address == null || "".equals(address)
						|| ((mobile == null || "".equals(mobile)) && 
								(contact_phone == null || "".equals(contact_phone) || "".equals(area_textStr)))){
					// The specific toast appears only when mobile and phone are both empty; every
					// other gap gets the generic message.
					if(contact_phone != null && "".equals(contact_phone)
							&& mobile != null && "".equals(mobile)){
						CustomToast.showToast(context,"手机、电话号码至少一个不为空");
					}else{
						CustomToast.showToast(context,"信息未填写完整,请将注册信息填写完整");
					}
				}else if(!"".equals(mobile) && !Tools.isMobile(mobile)){
					// A non-empty mobile must pass Tools.isMobile; an empty one skips this check
					// because the phone and district passed the rule above.
					CustomToast.showToast(context,"请输入正确的手机号码");
				}else{
					dialog = DialogUtil.showProgressDialog(context, "修改中,请稍候..");
					
					LKLog.e(TAG, contact+","+cust_name+","+mobile+","+address+","+contact_phone);
					LKLog.i("application.mGpsInfo.getLontitude(),application.mGpsInfo.getLatitude() is "+
					application.mGpsInfo.getLontitude()+" "+application.mGpsInfo.getLatitude());
					// Longitude is passed before latitude in this call.
					ModifyUserMsgService modifyUserMsgService = new ModifyUserMsgService(context, 
							application.getSessionId(),
							userid,contact,contact_phone,cust_name,address,mobile,
							application.mGpsInfo.getLontitude(),
							application.mGpsInfo.getLatitude(),
							area_textStr,
							onModifyServiceListener);
					// The outcome arrives at onModifyServiceListener, which dismisses the dialog
					// shown above.
					new Thread(modifyUserMsgService).start();
				}
			}
		 }
	};
	
	/**
	 * Indexes here match selected and the picker positions; the chosen name is written into
	 * area_text.
	 */
	public String[] areas = {"福田区","罗湖区","南山区","盐田区","宝安区","龙华区","龙岗区",
			"光明区","坪山区","大鹏区"};
	
	/**
	 * Last picked index, preselected when the picker reopens; it starts at 0 and is not matched to
	 * the district the server returned.
	 */
	public int selected = 0;
	
	// 区域选择弹出框
	public AlertDialog alertDialog;
	
	/**
	 * Hides the account row, makes the text fields focusable, gives area_text a picker click
	 * listener instead of focus, and moves focus to the customer name.
	 */
	private void setEditTextENable(){
		account_layout.setVisibility(View.GONE);
		contact_text.setFocusable(true);
		contact_text.setFocusableInTouchMode(true);
		cust_name_text.setFocusable(true);
		cust_name_text.setFocusableInTouchMode(true);
		mobile_text.setFocusable(true);
		mobile_text.setFocusableInTouchMode(true);
		address_text.setFocusable(true);
		address_text.setFocusableInTouchMode(true);
		contact_phone_text.setFocusable(true);
		contact_phone_text.setFocusableInTouchMode(true);
		
		area_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog = DialogUtil.showCustomRadioDialog(context, 
						"所属区域", areas, null, selected,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(final AdapterView<?> parent,
									final View view, final int position, final long id) {
								selected = position;
								area_text.setText(areas[position]);
								// alertDialog holds the dialog returned above so this item
								// listener can close it.
								alertDialog.dismiss();
							}
						});
			}
		});
		
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// toggleSoftInput flips the keyboard's current visibility rather than forcing it open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        cust_name_text.requestFocus();
	} 
	
	/**
	 * Also clears the area click listener so the picker cannot open while read-only.
	 */
	private void setEditTextDisable(){
		account_layout.setVisibility(View.VISIBLE);
		
		account_text.setFocusable(false);
		account_text.setFocusableInTouchMode(false);
		
		contact_text.setFocusable(false);
		contact_text.setFocusableInTouchMode(false);
		cust_name_text.setFocusable(false);
		cust_name_text.setFocusableInTouchMode(false);
		mobile_text.setFocusable(false);
		mobile_text.setFocusableInTouchMode(false);
		address_text.setFocusable(false);
		address_text.setFocusableInTouchMode(false);
		contact_phone_text.setFocusable(false);
		contact_phone_text.setFocusableInTouchMode(false);
		
		
		area_text.setFocusable(false);
		area_text.setFocusableInTouchMode(false);
		area_text.setOnClickListener(null);
	}

	/**
	 * District is not among the stored values, so area_text stays empty until the server responds.
	 */
	private void initEditTextData(String mobile,String contact_name,String contact_phone,String cust_name,String address){
		contact_text.setText(contact_name);
		cust_name_text.setText(cust_name);
		mobile_text.setText(mobile);
		address_text.setText(address);
		contact_phone_text.setText(contact_phone);
	}
	
	/**
	 * Fills the fields from the returned user object, caches them (district excepted) and the user
	 * id in preferences, then dismisses the dialog; a null result shows a toast instead.
	 */
	InterfaceBase.OnServiceListener onGetInfoServiceListener = new InterfaceBase.OnServiceListener() {
		@Override
		public void onSuccess(final InterfaceBase service, final String message) {
			GetUserInfoService cService = (GetUserInfoService)service;
			if(cService != null && cService.getUserObject() != null){
				String mobile = cService.getUserObject().getMobile();
				String contact_name = cService.getUserObject().getContact_name();
				String contact_phone = cService.getUserObject().getContact_phone();
				String cust_name = cService.getUserObject().getCust_name();
				String address = cService.getUserObject().getAddress();
				
				String district = cService.getUserObject().getDistrict();
				
				userid = cService.getUserObject().getId();
				
				LKLog.e(TAG,mobile+","+contact_name+","+contact_phone+","+cust_name+","+address);
				
				SharedPreferenceUtil pre = SharedPreferenceUtil.getInstance(context);
				
				contact_text.setText(contact_name);
				cust_name_text.setText(cust_name);
				mobile_text.setText(mobile);
				address_text.setText(address);
				
				area_text.setText(district);
				
				//如果服务器是空，地址获取LocationClient的
				if(address == null || "".equals(address)){
					// Shows the last located address when the server has none, yet the server's
					// empty address is still what gets stored below.
					address_text.setText(application.mGpsInfo.getAddr());
				}
				
				contact_phone_text.setText(contact_phone);
				
				pre.save("LOGIN_MOBLIE", mobile);
				pre.save("LOGIN_CONTACTNAME", contact_name);
				pre.save("LOGIN_CONTACTPHONE", contact_phone);
				
				pre.save("LOGIN_CUSTNAME", cust_name);
				pre.save("LOGIN_ADDRESS", address);
				
				// The server id replaces the stored one, so later modify requests use it.
				pre.save("LOGIN_USERID", userid);
				
				dialog.dismiss();
				
			}else{
				CustomToast.showToast(context,"返回数据为空");
				dialog.dismiss();
			}
		}

		@Override
		public void onError(final int stat, final String message) {
			CustomToast.showToast(context,message);
			dialog.dismiss();
		}
	};
	
	/**
	 * Caches what the fields now show, which is not the trimmed, newline-stripped text that was
	 * sent, then returns to read-only.
	 */
	InterfaceBase.OnServiceListener onModifyServiceListener = new InterfaceBase.OnServiceListener() {
		@Override
		public void onSuccess(final InterfaceBase service, final String message) {
			SharedPreferenceUtil pre = SharedPreferenceUtil.getInstance(context);
			String contact = contact_text.getText().toString();
			String cust_name = cust_name_text.getText().toString();
			String mobile = mobile_text.getText().toString();
			String address = address_text.getText().toString();
			String contact_phone = contact_phone_text.getText().toString();
			pre.save("LOGIN_MOBLIE", mobile);
			pre.save("LOGIN_CONTACTNAME", contact);
			pre.save("LOGIN_CONTACTPHONE", contact_phone);
			pre.save("LOGIN_CUSTNAME", cust_name);
			pre.save("LOGIN_ADDRESS", address);
			
			// Coordinates are saved here without the positive check used in the submit step.
			pre.save("LOGIN_LAT",application.mGpsInfo.getLatitude()+"");
			pre.save("LOGIN_LNT",application.mGpsInfo.getLontitude()+"");
			
			CustomToast.showToast(context,"修改成功");
			rightTV.setText("编辑");
			setEditTextDisable();
			dialog.dismiss();
		}

		@Override
		public void onError(final int stat, final String message) {
			// On failure the label stays "完成", so the user can correct the fields and submit
			// again.
			CustomToast.showToast(context,message);
			dialog.dismiss();
		}
	};
}
