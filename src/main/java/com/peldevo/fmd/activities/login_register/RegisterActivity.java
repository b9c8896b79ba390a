/*
 * Collects a new customer's registration details, a photo and a map location, requests a
 * verification code for the account and mobile number, and submits everything on background
 * threads. onCreate configures and starts the application's shared location client, looks up the
 * views, wires the listeners and pre-fills the address from the last stored fix. The photo comes
 * from the gallery or the camera through onActivityResult, which scales it to fit 480x640, writes
 * a JPEG and records its path in sFullFileImageName, which the register button requires. A
 * verification-code success starts a once-per-second countdown that relabels the code button
 * through a Handler. A registration success returns the account and password to the caller with
 * result code 1000.
 */
package com.peldevo.fmd.activities.login_register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.BaiduMapActivity;
import com.peldevo.fmd.entities.UserObject;
import com.peldevo.fmd.net.RegisterService;
import com.peldevo.fmd.net.VerifyCodeService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.SharedPreferenceUtil;
import com.peldevo.fmd.tools.ShowImage;
import com.peldevo.fmd.tools.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends Activity{

	/**
	 * Used only as the prefix of the lifecycle log lines.
	 */
	private static final String TAG = "LoginActivity";
	
	/**
	 * Taken from MainApplication rather than created here, so the options set in InitLocation
	 * apply to every user of this client.
	 */
	private LocationClient mLocationClient;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	/**
	 * Coordinate type handed to setCoorType in InitLocation.
	 */
	private String tempcoor="bd09ll";
	
	private MainApplication application;
	
	private Button locBtn,backButton,registerButton;
	private EditText account_edit_text,password_edit_text,cust_name_text,contact_name_text,contact_phone_text,address_text,
					salesman_text,mobile_text,area_text,password_edit_again_text;
	
	private Context context;

	private LinearLayout  larea;
	
	private EditText code_text;
	private Button code;
	
	private RelativeLayout popup;
	/**
	 * Holds whichever picker dialog is showing, so the item listeners can dismiss it.
	 */
	public AlertDialog alertDialog;
	private CustomDialog dialog;
	/**
	 * Index into areas of the last chosen district; it pre-checks the radio dialog and starts at
	 * 0.
	 */
	public int selected = 0;
	public String[] areas = new String[] {
			"福田区", "罗湖区", "南山区", "盐田区", "宝安区", "龙华区", "龙岗区", "光明区", "坪山区", "大鹏区"};
	/**
	 * 相册，或拍照
	 */
	private ImageView iv;
    /**
     * takePhotos and takePhotosType are parallel arrays: index 0 is the gallery, index 1 the
     * camera, and getData pairs them by index.
     */
    public String[] takePhotos = new String[]{ "相册", "拍照"};
    public int[] takePhotosType = new int[]{R.drawable.ic_import_photo,R.drawable.ic_take_photo};
    public int photoPos = 0;
	/*导入照片文件名*/
	private String sImageName;
	/* 导入图片路径+完整文件名 */	
	private String sFullFileImageName;
	/*图片导入路径*/
	private String ImagesPath = Tools.PATH_FDN + "import_img/";
	/*设置图片压缩比率*/
	private int m_quality = 60;
	/*设置图片宽度*/
	private int m_width ;
	/*设置图片高度*/
	private int m_height;

	
	public static boolean isclick=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// InitLocation must run before start so the client starts with these options, and findById
		// must run before setEvent, which uses the buttons it finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		LKLog.d(TAG + " ==>onCreate");
		context = this;
		application = (MainApplication) getApplication();
		mLocationClient = application.mLocationClient;
		
		InitLocation();
		mLocationClient.start();
		findById();
		setEvent();
		if(application.mGpsInfo.getAddr()!=null){
			String address = application.mGpsInfo.getAddr();
			// Drops everything up to and including the first 省, so an address of the form X省Y is
			// shown as Y.
			if(address.indexOf("省")!=-1){
				address = address.substring(address.indexOf("省")+1);
			}
			address_text.setText(address);
		}
	}

	/**
	 * Builds one map per photo option with the keys img and text, used as the rows of the photo
	 * source dialog.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < takePhotos.length; i++){
			Map<String, Object> map = new HashMap<>();
			map.put("img", takePhotosType[i]);
			map.put("text", takePhotos[i]);
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Single-button alert whose only action is to dismiss itself.
	 */
	public void showTips(String content){
		DialogUtil.showCustomAlertDialog(context,"温馨提示", content, "确定", null, new DialogUtil.OnLeftButtonListener() {
			
			@Override
			public void onClick(Dialog dialog) {
				DialogUtil.dismissDialog(dialog);
				
			}
		}, null);
	}
	
	private void findById() {
		backButton = (Button) findViewById(R.id.left_button);
		registerButton = (Button) findViewById(R.id.register_button);
		
		locBtn = (Button) findViewById(R.id.locbtn);
		
		account_edit_text = (EditText) findViewById(R.id.account_edit_text);
		
		password_edit_text = (EditText) findViewById(R.id.password_edit_text);
		password_edit_again_text = (EditText) findViewById(R.id.password_edit_again_text);
		cust_name_text = (EditText) findViewById(R.id.cust_name_text);
		contact_name_text = (EditText) findViewById(R.id.contact_name_text);
		address_text = (EditText) findViewById(R.id.address_text);
		contact_phone_text = (EditText) findViewById(R.id.contact_phone_text);
		salesman_text = (EditText) findViewById(R.id.salesman_text);
		mobile_text = (EditText) findViewById(R.id.mobile_text);
		area_text = (EditText) findViewById(R.id.area_text);
		// The area field can't be typed into; its value comes only from the district dialog opened
		// by larea.
		area_text.setFocusable(false);
		area_text.setFocusableInTouchMode(false);
		larea = (LinearLayout) findViewById(R.id.larea);
		iv = (ImageView) findViewById(R.id.cust_photo);
		
		popup = (RelativeLayout) findViewById(R.id.popup);
		
		code_text = (EditText) findViewById(R.id.code_text);
		code = (Button) findViewById(R.id.code);
		code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is disabled at once to block repeated requests; it is re-enabled on
				// each early return, in onError, or when the countdown reaches zero.
				code.setClickable(false);
				String account=account_edit_text.getText().toString();
				String phone = mobile_text.getText().toString();
				if("".equals(account)){
					showTips("请输入用户名");
					code.setClickable(true);
					return;
				}
				if("".equals(phone)){
					showTips("请输入手机号码");
					code.setClickable(true);
					return;
				}
				dialog=DialogUtil.showProgressDialog(context, "获取验证码。。");
				// Account and phone are trimmed and stripped of newlines; the service runs on a
				// plain thread and reports through onServiceListener1.
				VerifyCodeService verifyCodeService=new VerifyCodeService(context, account.trim().replaceAll("\n", ""), phone.trim().replaceAll("\n", ""), onServiceListener1);
				new Thread(verifyCodeService).start();
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ShowImage.class);
				// Passes the current photo path, which is still null before any photo has been
				// chosen.
				intent.putExtra("photo", sFullFileImageName);
				startActivity(intent);
			}
		});
		
		popup.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			alertDialog = DialogUtil.showCustomRadioDialog(context, "修改图片", takePhotos, getData(), -1,new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// For the gallery a new file name is generated now, and the scaled file is
					// written later under request code 2222.
					if (position == 0) {
						/* 从相册导入 */
						String sPath = ImagesPath;
						File out = new File(sPath);/* 判断目标是否存在 */
						if (!out.exists())
							out.mkdirs();
						/* 获取图片名称 */
						sImageName = String.format("%s%s", Tools.genFileName(),".jpg");
						Intent i = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// 2222 and 2223 are the request codes matched in onActivityResult.
						startActivityForResult(i, 2222);
					}
					else
					{
						try{
							
							Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
							
							/* 获取图片名称 */
							sImageName = String.format("%s%s", Tools.genFileName(), ".jpg");
							/* 创建图片保存路径 */
							String sPath = ImagesPath;
							File out = new File(sPath);/* 判断目标是否存在 */
							if (!out.exists()){
								out.mkdirs();
							}
							
							ImagesPath = String.format("%s%s/", sPath, "login");
							File out1 = new File(Tools.ImagesPath_tmp);
							if (!out1.exists()){
								out1.mkdirs();
							}
							out1 = new File(ImagesPath);
							if (!out1.exists()){
								out1.mkdirs();	
							}
							// The final path is recorded before the camera returns; the camera
							// writes the full-size picture to ImagesPath_tmp, and the scaled copy
							// is later written here.
							sFullFileImageName = String.format("%s%s", ImagesPath, sImageName);
							/* 空照片 */
							Uri uri = Uri.fromFile(new File(Tools.ImagesPath_tmp, sImageName));
							// The camera is told to save its full-size output to the tmp directory
							// under sImageName instead of returning only a thumbnail.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
							startActivityForResult(intent, 2223);
						}catch(Exception e){
							
						}
					}
                    // Runs after either branch, so the dialog closes even when the camera setup
                    // throws.
                    alertDialog.dismiss();
				}
			});
            }
        });
		
		larea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing selected pre-checks the last chosen district; null means the rows have
				// no icons.
				alertDialog = DialogUtil.showCustomRadioDialog(context, "所属区域", areas, null,selected ,new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						selected = position;
						area_text.setText(areas[position]);
	                    alertDialog.dismiss();
					}
				});
	            }
	        });
	}
	
	private void setEvent() {
		backButton.setOnClickListener(backOnClickListener);
		registerButton.setOnClickListener(registerButtonOnClickListener);
		locBtn.setOnClickListener(locOnClickListener);
		
	}
	/**
	 * Static launcher; the context must be an Activity, because it is cast for
	 * overridePendingTransition and any other context throws ClassCastException.
	 */
	public static void show(Context context) {
		context.startActivity(new Intent(context, RegisterActivity.class));
		((Activity)context).overridePendingTransition(R.anim.push_up_in, R.anim.no_animation);
	}
	
	@Override
	public void onBackPressed() {
		LKLog.i("onBackPressed");
		// Stops location updates, cancels the current countdown task and zeroes its counter before
		// the normal back handling finishes the activity.
		mLocationClient.stop();
		task.cancel();
		taskNum=0;
		super.onBackPressed();
	}

	private void InitLocation(){
		// High-accuracy mode with a 1000 ms scan span asks for a fix every second, and address
		// data is requested with each fix.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		int span=1000;
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		LKLog.d(TAG + " ==>onActivityResult" + " || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
		if (requestCode == 104) {
			if (resultCode == 104) {
				if(intent!=null){
					Bundle bundle = intent.getExtras();
					String address = bundle.getString("address");
					double lat = bundle.getDouble("lat");
					double lnt = bundle.getDouble("lnt");
					LKLog.i("lat is "+lat+" lnt is "+lnt);
					// The chosen coordinates go into the application's shared GPS info, which the
					// register button reads later.
					application.mGpsInfo.setLatitude(lat);
					application.mGpsInfo.setLontitude(lnt);
					address_text.setText(address);
				}
			}
		} else if (requestCode == 2222){
			if (resultCode == Activity.RESULT_OK) {
				if (intent != null) {
					Uri selectedImage = intent.getData();
					// Resolves the gallery content URI to a file path through the DATA column.
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(
							selectedImage, filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String photofilename = cursor.getString(columnIndex);
					cursor.close();

					// Rejects a non-null path whose lower-cased name doesn't end in jpeg, jpg, bmp
					// or png; a null path falls through to the next check.
					if(photofilename!=null&&(!photofilename.toLowerCase().endsWith("jpeg")&&!photofilename.toLowerCase().endsWith("jpg")&&!photofilename.toLowerCase().endsWith("bmp")&&!photofilename.toLowerCase().endsWith("png"))){
						CustomToast.showToast(context,"请选择图片");
						return;
					}
					Bitmap bitmap = null;

					if(photofilename==null){
						CustomToast.showToast(context,"照片导入有误，请重新导入！");
						return;
					}
					
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Two-pass decode: the first pass only fills in the dimensions, and the
						// second decodes with the subsampling factor computed from them.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(photofilename, options);
						options.inSampleSize = calculateInSampleSize(options, 480, 640);
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(photofilename, options);
					}  catch (Exception e) {
						CustomToast.showToast(context,"照片导入有误，请重新导入！");
						return;
					}

					if (bitmap == null) {
						CustomToast.showToast(context,"装载图片文件出错，请检查图片格式是否正确！");
						return;
					} else {
						int width = 0;
						int height = 0;
						float scaleWidht = 0;
						try {
							width = bitmap.getWidth();
							height = bitmap.getHeight();

							if(m_width==0||m_height==0){
								m_width = 480;
								m_height = 640;
							}
							// Taking the smaller of the two ratios keeps the aspect ratio inside
							// the box: 960x1920 gives 0.5 and 0.333, so the result is 320x640; a
							// 240x320 image is scaled up by 2.0 to 480x640.
							scaleWidht = ((float) m_width / width);
						} catch (Exception e) {
							CustomToast.showToast(context, "装载图片文件出错，请检查图片文件是否正确，再重新导入");
							Tools.freebmp(bitmap);
							return;
						}
						float scaleHeight = ((float) m_height / height);
						
						// 取得想要缩放的matrix参数
						Matrix matrix = new Matrix();
						float minscale = Math.min(scaleWidht, scaleHeight);
						matrix.postScale(minscale, minscale);
						// 生成新的图片
						Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0,0, width, height, matrix, true);
						Tools.freebmp(bitmap);
						if (resizedBitmap == null) {
							CustomToast.showToast(context,"图片格式错误");
							Tools.freebmp(bitmap);
							return;
						}
						
						FileOutputStream outputStream = null;
						
						try {
							// The gallery output path joins ImagesPath with the name generated
							// when the gallery was opened.
							sFullFileImageName = String.format("%s%s", ImagesPath, sImageName);
							File out = new File(sFullFileImageName);
							outputStream = new FileOutputStream(out);
						} catch (FileNotFoundException e) {
							Tools.freebmp(bitmap);
						}
					
						if (outputStream != null&&resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality, outputStream)){
							LKLog.i("sFullFileImageName is "+sFullFileImageName);
							// A compressed file that can't be found afterwards ends the import
							// without updating the preview.
							if (!new File(sFullFileImageName).exists()){
								Tools.freebmp(bitmap);
								return;
							}
						}
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// The preview is loaded from the saved file, the same path that is later
						// passed to RegisterService.
						Drawable drawable = BitmapDrawable.createFromPath(sFullFileImageName);
						iv.setBackgroundDrawable(drawable);
						Tools.freebmp(bitmap);
						Tools.freebmp(resizedBitmap);
					}
				}
			}
		} else if (requestCode == 2223){/* 拍照返回 */
			Bitmap bitmap = null;
			// A null intent is the path taken when the camera honoured EXTRA_OUTPUT, so the
			// full-size file in the tmp directory is decoded with subsampling.
			if (intent == null){
				LKLog.i("bmp intent is null");
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(Tools.ImagesPath_tmp + sImageName, options);
				options.inSampleSize = calculateInSampleSize(options, 480, 640);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(Tools.ImagesPath_tmp + sImageName
						, options);
			} else {
				Uri uriphoto = intent.getData();
				if (uriphoto != null){
					LKLog.i("bmp uriphoto is not  null");
					// Otherwise the picture is read from the returned URI path, or from the data
					// extra when there is no URI.
					bitmap = BitmapFactory.decodeFile(uriphoto.getPath());
				}else{
					LKLog.i("bmp uriphoto is  null");
					Bundle extras = intent.getExtras();
					if (extras != null){
						LKLog.i("bmp extras is not null");
						bitmap = (Bitmap) extras.get("data");
					}
				}
			}
			// Last fallback: decode the tmp file at full size.
			if (bitmap == null){
				bitmap = BitmapFactory.decodeFile( Tools.ImagesPath_tmp
						+ sImageName);			
			}
			if(bitmap!=null){
				LKLog.i("bmp get weight and heigtht");
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				if(m_width==0||m_height==0){
					m_width = 480;
					m_height = 640;
				}
				float scaleWidht = ((float) m_width / width);
				float scaleHeight = ((float) m_height / height);
				
				// 取得想要缩放的matrix参数
				Matrix matrix = new Matrix();
				float minscale = Math.min(scaleWidht, scaleHeight);
				LKLog.i("Bitmap postScale");
				matrix.postScale(minscale, minscale);
				// 生成新的图片
				LKLog.i("Bitmap createBitmap");
				Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0,0, width, height, matrix, true);
				FileOutputStream outputStream = null;
				try {
					String sPath = ImagesPath;
					 // Writes the scaled JPEG to ImagesPath plus sImageName, the same path stored
					 // in sFullFileImageName when the camera was opened.
					 outputStream = new FileOutputStream(new File(sPath, sImageName));
				} catch (FileNotFoundException e) {
					
				}	
				if (outputStream != null) {
					LKLog.i("resizedBitmap compress");
					if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality , outputStream)) {
						final File file = new File(sFullFileImageName);
						if (!file.exists()) {
							return;
						}
					}
					if (outputStream != null){
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					LKLog.i("BitmapDrawable createFromPath");	
					Drawable drawable = BitmapDrawable.createFromPath(sFullFileImageName);
					iv.setBackgroundDrawable(drawable);
					Tools.freebmp(bitmap);
					Tools.freebmp(resizedBitmap);
				}
				LKLog.i("sFullFileImageName is " + sFullFileImageName + " sImageName is "+ sImageName);
			}else{
				CustomToast.showToast(context,"拍照失败，请检查你的相机！");
			}
			
		}
	}
	
	// 根据输入的宽和高之和想要的宽和高比例计算SampleSize
	private static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
			// Returns the larger rounded ratio of actual to requested size, or 1 when both sides
			// already fit. A 3000x4000 image gives round(6.25)=6 for both sides, so 6. A
			// 1000-wide, 700-high image gives a height ratio of round(1.09)=1 and a width ratio of
			// round(2.08)=2, so 2.
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;
			
			if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
			}
			return inSampleSize;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key stops location updates and finishes directly; false is returned for every
		// key, so the event is reported as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mLocationClient.stop();
			finish();
		}
		return false;
	}

	/**
	 * Seconds counter shared by both countdown tasks; 100 is the starting value, and the back
	 * handlers set it to 0.
	 */
	public int taskNum=100;
	public final int MSG_SET_TIME = 100;
	public final int MSG_RESET_TIME = 101;
	/**
	 * Created on the main thread with the activity, so its messages can change the code button
	 * while the timer threads only post to it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_TIME:	
				code.setText((String)msg.obj+"秒后，重新获取验证码");
				break;
			case MSG_RESET_TIME:
				code.setText((String)msg.obj+"重新获取验证码");
				break;
			}
		};
	};

	InterfaceBase.OnServiceListener onServiceListener1 = new InterfaceBase.OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase arg0, String arg1) {
			DialogUtil.dismissDialog(dialog);
			VerifyCodeService service=(VerifyCodeService) arg0;
			Timer timer =new Timer();
			// Replaces the field task with one that also cancels its own Timer at zero; each
			// success creates a new Timer.
			if(task!=null){
				task=new TimerTask() {
					
					@Override
					public void run() {
						// taskNum-- compares the old value and then decrements it. Starting from
						// 100, the first tick shows "100" because taskNum+1 is 100, and the last
						// count shown is "1". The tick that sees 0 cancels the task and its timer,
						// resets the count to 100 and restores the button text.
						if(taskNum--==0){
							this.cancel();
							timer.cancel();
							taskNum=100;
							code.setClickable(true);
							handler.sendMessage(handler.obtainMessage(MSG_RESET_TIME,""));
						}else{
							LKLog.i("taskNum is "+taskNum);
							handler.sendMessage(handler.obtainMessage(MSG_SET_TIME,(taskNum+1)+""));
						}
					}
				};
			}
			long delay=0;
			long intevalPeriod=1000;
			// A delay of 0 makes the first label appear at once, and each later tick follows every
			// 1000 ms.
			timer.scheduleAtFixedRate(task, delay, intevalPeriod);	
		}

		@Override
		public void onError(int arg0, String arg1) {
			DialogUtil.dismissDialog(dialog);
			LKLog.i("arg1 is "+arg1);
			showTips(arg1);
			code.setClickable(true);
		}
	};
	
	/**
	 * Initial countdown task, cancelled by the back handlers even if no code was ever requested;
	 * at zero it re-enables the button and resets the label.
	 */
	TimerTask task = new TimerTask() {
		
		@Override
		public void run() {
			if(taskNum--==0){
				this.cancel();
				code.setClickable(true);
				taskNum=100;
				handler.sendMessage(handler.obtainMessage(MSG_RESET_TIME,""));
			}else{
				LKLog.i("taskNum is "+taskNum);
				handler.sendMessage(handler.obtainMessage(MSG_SET_TIME,(taskNum+1)+""));
			}
		}
	};
	
	View.OnClickListener locOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Location updates stop while the map picker is open; its answer comes back as request
			// 104.
			mLocationClient.stop();
			Intent intent = new Intent(context, BaiduMapActivity.class);
			RegisterActivity.this.startActivityForResult(intent, 104);
		}
	};
	
	View.OnClickListener backOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mLocationClient.stop();
			task.cancel();
			taskNum=0;
			finish();
		}
	};
	
	View.OnClickListener registerButtonOnClickListener = new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			
			// A photo is required before any other field is checked.
			if(sFullFileImageName == null || "".equals(sFullFileImageName)){
				CustomToast.showToast(context,"请拍照");
				return;
			}
			// The coordinates are saved as strings under LOGIN_LAT and LOGIN_LNT, and updates
			// stop, only when both values are positive.
			if(application.mGpsInfo != null && application.mGpsInfo.getLatitude()>0&&application.mGpsInfo.getLontitude()>0){
				mLocationClient.stop();
				SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
				sharedPreferenceUtil.save("LOGIN_LAT", application.mGpsInfo.getLatitude()+"");
				sharedPreferenceUtil.save("LOGIN_LNT", application.mGpsInfo.getLontitude()+"");
				LKLog.i("mGpsInfo is "+application.mGpsInfo.getTime()+" "+application.mGpsInfo.getLatitude()+" "+ application.mGpsInfo.getLontitude());
			}
			if(account_edit_text.getText()==null||password_edit_text.getText()==null||password_edit_again_text.getText()==null||cust_name_text.getText()==null||contact_name_text.getText()==null||address_text.getText()==null||salesman_text.getText()==null||area_text.getText()==null){
				CustomToast.showToast(context,"信息未填写完整,请将注册信息填写完整");
				return;
			}
			String account = account_edit_text.getText().toString().trim().replaceAll("\n", "");
			String password = password_edit_text.getText().toString().trim().replaceAll("\n", "");
			String password_again = password_edit_again_text.getText().toString().trim().replaceAll("\n", "");
			String cust_name = cust_name_text.getText().toString().trim().replaceAll("\n", "");
			String contact_name = contact_name_text.getText().toString().trim().replaceAll("\n", "");
			String address = address_text.getText().toString().trim().replaceAll("\n", "");
			String contact_phone = contact_phone_text.getText().toString().trim().replaceAll("\n", "");
			String salesman = salesman_text.getText().toString().trim().replaceAll("\n", "");
			String mobile = mobile_text.getText().toString().trim().replaceAll("\n", "");
			String area = area_text.getText().toString().trim().replaceAll("\n", "");
			String code = code_text.getText().toString().trim().replaceAll("\n", "");
			
			// Required fields are the account, both passwords, customer name, contact name,
			// address, salesman, area and code, plus at least one of contact phone and mobile.
			// Both phones empty gives the phone message first, then an empty code gives the code
			// message, and any other gap gives the general one; for example, a form complete
			// except for the code shows the code message.
			if(account == null || "".equals(account) || password == null || "".equals(password) || password_again == null || "".equals(password_again) || cust_name == null || 
						"".equals(cust_name) || contact_name == null || "".equals(contact_name) || address == null || "".equals(address) || 
						((contact_phone == null || "".equals(contact_phone) ) && (mobile == null || "".equals(mobile) )) || salesman == null || "".equals(salesman) || 
						 area == null || "".equals(area) || code == null || "".equals(code)
					){
				if(contact_phone != null && "".equals(contact_phone) && mobile != null && "".equals(mobile)){
					CustomToast.showToast(context,"手机、电话号码至少一个不为空");
				}else if(code != null && "".equals(code)){
					CustomToast.showToast(context,"验证码不能为空");
				}else{
					CustomToast.showToast(context,"信息未填写完整,请将注册信息填写完整");
				}
				return;
			}
			// The mobile number is only format-checked when it was entered, so a form with only a
			// landline number passes.
			if(!"".equals(mobile) && !Tools.isMobile(mobile)){
				CustomToast.showToast(context,"请输入正确的手机号码");
				return;
			}
			
			if(!password.equals(password_again)){
				CustomToast.showToast(context,"两次密码输入不一致");
				return;
			}
			
			dialog=DialogUtil.showProgressDialog(context, "注册中,请稍候..");
			// Longitude is passed before latitude in this argument order; the service runs on its
			// own thread and reports to onServiceListener.
			RegisterService registerService = new RegisterService(context, account, password, cust_name, contact_name, address, contact_phone, salesman, mobile, application.mGpsInfo.getLontitude(), application.mGpsInfo.getLatitude() ,area ,code,sFullFileImageName,onServiceListener);
			new Thread(registerService).start();
		}
	};

	InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() {
		
		@Override
		public void onSuccess(InterfaceBase arg0, String arg1) {
			// On success the server's user name and the typed password go back to the caller with
			// result 1000, and the local photo is deleted before finishing; with a null user
			// object only the toast is shown and the activity stays open.
			RegisterService service=(RegisterService) arg0;
			DialogUtil.dismissDialog(dialog);
			CustomToast.showToast(context, "您的注册信息已提交成功！请耐心等待，1小时内为您完成审核，如有疑问请致电客服000-00000000。（工作时间为每天8:00-23:00）");
			UserObject userObject = service.getUserObject();
			if(userObject != null){
				String account = userObject.getUser_name();
				String password = password_edit_text.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("ACCOUNT", account);
				intent.putExtra("PASSWORD", password);
				setResult(1000, intent);
				File file = new File(sFullFileImageName);
				file.delete();
				finish();
			}
		}

		@Override
		public void onError(int arg0, String arg1) {
			// Closes the progress dialog and shows the server's error text in an alert.
			dialog.dismiss();
			LKLog.i("arg1 is "+arg1);
			showTips(arg1);
		}
	};
}
