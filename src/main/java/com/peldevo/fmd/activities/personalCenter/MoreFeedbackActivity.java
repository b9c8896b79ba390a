/*
 * Collects customer feedback in two modes chosen by the launching intent: a general feedback with
 * one of four exclusive type checkboxes and a text sent through FeedbackService, or, when an
 * order_id is present, a per-order feedback loaded and saved through GetFeedbackService. A loaded
 * order feedback is shown read-only, and the label of right_button or feedback_button switches it
 * between editing and submitting. Photos come from the gallery (request 2222) or the camera
 * (request 2223), are scaled to fit 480x640, and are saved as JPEG at quality 60; their paths are
 * appended to photoList, which setPic draws into three image slots. Removing a slot that holds a
 * server image appends that image's id to delPhotoID, which goes out with the next submit.
 * Services run on new threads and report back through OnServiceListener callbacks, which update
 * the views.
 */
package com.peldevo.fmd.activities.personalCenter;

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
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.entities.FeedbackItem;
import com.peldevo.fmd.entities.FeedbackObject;
import com.peldevo.fmd.entities.Image;
import com.peldevo.fmd.net.FeedbackService;
import com.peldevo.fmd.net.GetFeedbackService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.LoaderImageHelper;
import com.peldevo.fmd.tools.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreFeedbackActivity extends Activity {
	private static final String TAG = "MoreFeedbackActivity";
	private Context context;
	private MainApplication application;

	private Button submitButton;
	private EditText textEditText;
	private EditText titleEditText;
	private Button backButton;

	private EditText text_edit_text2;
	private CustomDialog dialog;
	/**
	 * Read from the "isFeedBack" extra in onCreate; when true, findById swaps in new_layout, shows
	 * right_button and the order number, and sets the title.
	 */
	private boolean isFeedBack = false;
	private LinearLayout left_layout;
	private TextView textnum;
	private TextView right_button;
	/**
	 * Maximum length of text_edit_text2, enforced in afterTextChanged and shown in textnum as, for
	 * example, "37/200".
	 */
	int num = 200;
	private String order_id;
	private String order_no;
	private LinearLayout right_layout;
	private LinearLayout new_layout;
	private Button feedback_button;
	private LinearLayout old_layout;
	private LayoutInflater inflater;
	private RelativeLayout layout;
	private LinearLayout linearlayout;

	private TextView main_title_lable;
	private Button addpicbtn;
	private ImageView cust_photo1, cust_photo2, cust_photo3,closeimg1,closeimg2,closeimg3;
	public AlertDialog alertDialog;// 修改图片dialog

	/**
	 * sImageName is generated when the user picks a photo source; sFullFileImageName joins
	 * ImagesPath and sImageName and is the path of the scaled copy added to photoList.
	 */
	private String sImageName, sFullFileImageName;
	/**
	 * Server images from the last load, kept in the same order as the first entries of photoList,
	 * so a close button's slot index also indexes this list while it is long enough.
	 */
	private ArrayList<Image> images;// 图片
	private int m_quality = 60;// 图片质量
	/**
	 * Directory for the scaled copies; the camera branch reassigns it to its current value plus
	 * "login/", so the value in use depends on earlier camera picks.
	 */
	private String ImagesPath = Tools.PATH_FDN + "import_img/";
	/**
	 * Parallel to takePhotosType: getData pairs entry i of both arrays into one dialog row.
	 */
	private String[] popupName = { "相册", "拍照" };
	public int[] takePhotosType = { R.drawable.ic_import_photo, R.drawable.ic_take_photo };

    /**
     * Attached photos in slot order, holding local file paths and server links; setPic shows the
     * first three and the per-order submit sends the whole list.
     */
    public ArrayList<String> photoList = new ArrayList<String>();

	private FeedbackObject feedbackObject;
	private ArrayList<FeedbackItem> items;
	/**
	 * Empty until a load returns a feedback object; passed to GetFeedbackService on submit
	 * together with order_id.
	 */
	private String feedback_id = "";

	private LoaderImageHelper loaderImageHelper = new LoaderImageHelper("MoreFeedbackActivity");

	private int resultCode;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback_layout);
		context = this;
		application = (MainApplication) getApplication();
		inflater = LayoutInflater.from(context);
		order_id = getIntent().getStringExtra("order_id");
		LKLog.i("order_id is "+order_id);
		order_no = getIntent().getStringExtra("order_no");
		isFeedBack = getIntent().getBooleanExtra("isFeedBack", false);

		// The checkboxes are looked up here, before findById; each listener checks its own box and
		// unchecks the other three, so a click leaves exactly the clicked box checked, even if it
		// was already checked.
		cb_1 = (CheckBox)findViewById(R.id.cb_1);
		cb_2 = (CheckBox)findViewById(R.id.cb_2);
		cb_3 = (CheckBox)findViewById(R.id.cb_3);
		cb_4 = (CheckBox)findViewById(R.id.cb_4);

		cb_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cb_1.setChecked(true);
				cb_2.setChecked(false);
				cb_3.setChecked(false);
				cb_4.setChecked(false);
			}
		});

		cb_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cb_1.setChecked(false);
				cb_2.setChecked(true);
				cb_3.setChecked(false);
				cb_4.setChecked(false);
			}
		});

		cb_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cb_1.setChecked(false);
				cb_2.setChecked(false);
				cb_3.setChecked(true);
				cb_4.setChecked(false);
			}
		});

		cb_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cb_1.setChecked(false);
				cb_2.setChecked(false);
				cb_3.setChecked(false);
				cb_4.setChecked(true);
			}
		});
		// findById has to run before setEvent, because setEvent attaches listeners to the views
		// that findById assigns.
		findById();
		setEvent();
		// Without an order_id the screen stays in general mode and nothing is loaded; otherwise
		// the load result arrives in onGetFeedbackServiceServiceListener.
		if (order_id != null) {
			GetFeedbackService getFeedbackService = new GetFeedbackService(context,
					application.getSessionId(), order_id, onGetFeedbackServiceServiceListener);
			new Thread(getFeedbackService).start();
		}
	}

	/**
	 * Returns "1" to "4" for the first checked box in cb_1..cb_4 order, or "" when none is
	 * checked, which submitButtonOnClick treats as no type chosen.
	 */
	private String getCBvalue(){
		String str="";
		if (cb_1.isChecked())
			str = "1";
		else if (cb_2.isChecked())
			str = "2";
		else if (cb_3.isChecked())
			str = "3";
		else if (cb_4.isChecked())
			str = "4";

		return str;
	}

	private void findById() {
		closeimg1 = (ImageView) findViewById(R.id.closeimg1);
		closeimg2 = (ImageView) findViewById(R.id.closeimg2);
		closeimg3 = (ImageView) findViewById(R.id.closeimg3);
		cust_photo1 = (ImageView) findViewById(R.id.cust_photo1);
		cust_photo2 = (ImageView) findViewById(R.id.cust_photo2);
		cust_photo3 = (ImageView) findViewById(R.id.cust_photo3);

		layout = (RelativeLayout) findViewById(R.id.layout);
		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);

		old_layout = (LinearLayout) findViewById(R.id.old_layout);
		new_layout = (LinearLayout) findViewById(R.id.new_layout);
		feedback_button = (Button) findViewById(R.id.feedback_button);
		backButton = (Button) findViewById(R.id.left_button);
		submitButton = (Button) findViewById(R.id.submit_button);
		textEditText = (EditText) findViewById(R.id.text_edit_text);
		text_edit_text2 = (EditText) findViewById(R.id.text_edit_text2);
		titleEditText = (EditText) findViewById(R.id.title_edit_text);
		left_layout = (LinearLayout) findViewById(R.id.left_layout);
		textnum = (TextView) findViewById(R.id.textnum);
		right_button = (TextView) findViewById(R.id.right_button);
		addpicbtn = (Button) findViewById(R.id.addpicbtn);

		main_title_lable = (TextView) findViewById(R.id.main_title_lable);
		// Order mode: the new layout replaces the old one, and right_button becomes visible as the
		// edit/submit toggle.
		if (isFeedBack) {
			new_layout.setVisibility(View.VISIBLE);
			old_layout.setVisibility(View.GONE);
			layout.setBackgroundResource(R.color.dialogcolor);
			linearlayout.setBackgroundResource(R.color.dialogcolor);

			TextView tv = (TextView) findViewById(R.id.order_no);
			tv.setText(order_no);

			right_button.setVisibility(View.VISIBLE);

			main_title_lable.setText("问题反馈");
		}

	}

	/**
	 * Builds one map per popup row with keys "img" and "text"; for example, row 0 holds
	 * takePhotosType[0] and popupName[0].
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < popupName.length; i++) { // 为list数组添加数据源
			Map<String, Object> map = new HashMap<String, Object>(); // map里面的value是object型，而key是string型
			map.put("img", takePhotosType[i]); // 第一个值为图像资源id
			map.put("text", popupName[i]); // 第二个值为文本
			list.add(map);
		}
		return list;
	}

	/**
	 * right_button and feedback_button share feedbackButtonOnClick, which picks its action from
	 * the clicked view's text rather than from which view it is.
	 */
	private void setEvent() {
		closeimg1.setOnClickListener(closeimgOnClickListener1);
		closeimg2.setOnClickListener(closeimgOnClickListener2);
		closeimg3.setOnClickListener(closeimgOnClickListener3);
		backButton.setOnClickListener(backOnClickListener);
		left_layout.setOnClickListener(backOnClickListener);
		submitButton.setOnClickListener(submitButtonOnClick);
		feedback_button.setOnClickListener(feedbackButtonOnClick);
		right_button.setOnClickListener(feedbackButtonOnClick);

		addpicbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 修改图片对话框设置

				alertDialog = DialogUtil.showCustomRadioDialog(context, "修改图片", popupName,
						getData(), -1, new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
													int position, long id) {
								// Position 0 is the gallery and 1 the camera; each branch first
								// makes a new sImageName, so onActivityResult writes to a fresh
								// file name.
								switch (position) {
									case 0: // 相册
										String sPath = ImagesPath;
										File out = new File(sPath);
										if (!out.exists()) {
											out.mkdirs();
										}// 创建保存图片文件夹

										// Only the name is fixed here; the gallery image is
										// decoded, scaled and written under ImagesPath in
										// onActivityResult.
										sImageName = String.format("%s%s", Tools.genFileName(),
												".jpg");
										Intent i = new Intent(
												Intent.ACTION_PICK,
												android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(i, 2222);
										break;
									case 1: // 照像
										try {
											Intent intent = new Intent(
													android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

											sImageName = String.format("%s%s",
													Tools.genFileName(), ".jpg");
											sPath = ImagesPath;
											out = new File(sPath);
											if (!out.exists()) {
												out.mkdirs();
											}// 创建保存图片文件夹
											// Reassigns the field itself, so ImagesPath gains a
											// "login/" level each time this branch runs, and later
											// gallery saves use the new value too.
											ImagesPath = String.format("%s%s/", sPath, "login");

											out = new File(Tools.ImagesPath_tmp);
											if (!out.exists()) {
												out.mkdirs();
											}
											out = new File(ImagesPath);
											if (!out.exists()) {
												out.mkdirs();
											}
											sFullFileImageName = String.format("%s%s", ImagesPath,
													sImageName);// 文件名
											// The camera writes its full-size picture to
											// ImagesPath_tmp/sImageName; onActivityResult reads it
											// from there and stores the scaled copy at
											// sFullFileImageName.
											Uri uri = Uri.fromFile(new File(Tools.ImagesPath_tmp,
													sImageName));// 文件名
											intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
											intent.putExtra(
													android.provider.MediaStore.EXTRA_VIDEO_QUALITY,
													1);

											startActivityForResult(intent, 2223);
										} catch (Exception ex) {
										}
										break;
								}
								// Runs after both branches, including after an exception in the
								// camera branch is swallowed, so the chooser closes either way.
								alertDialog.dismiss();
							}
						});
			}
		});

		// 输入框监听

		text_edit_text2.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				temp = charSequence;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Updates the counter on every change before trimming, so while trimming re-enters
				// the watcher the count is refreshed each pass.
				textnum.setText(s.length() +"/"+num );
				selectionStart = text_edit_text2.getSelectionStart();
				selectionEnd = text_edit_text2.getSelectionEnd();
				// When the text is over num, it deletes from one character before the cursor to
				// the selection end and writes the text back; setText fires this watcher again, so
				// trimming repeats while the text is still too long.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					text_edit_text2.setText(s);
					text_edit_text2.setSelection(tempSelection);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Back finishes the activity; every key returns false, and super is not called.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	private CheckBox cb_1, cb_2, cb_3, cb_4;

	View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private int m_width;
	private int m_height;



	/**
	 * General-mode submit: the type is checked before the text, so when both are missing only the
	 * type toast appears; the progress dialog is stored in dialog so the listener can dismiss it.
	 */
	View.OnClickListener submitButtonOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String text = textEditText.getText().toString();
			String cbv = getCBvalue();
			//判断反馈类型是否选择
			if (cbv == null || "".equals(cbv)) {
				CustomToast.showToast(context, "请选择反馈类型");
				return;
			}
			//判断反馈内容是否为空
			if (null == text || "".equals(text)) {
				CustomToast.showToast(context, "反馈内容不能为空");
				return;
			}

			dialog = DialogUtil.showProgressDialog(context, "提交中");
			FeedbackService feedbackService;
			feedbackService = new FeedbackService(context, application.getSessionId(), cbv, text,
					onServiceListener);
			new Thread(feedbackService).start();
		}
	};
	/**
	 * Comma-terminated list of removed server image ids, for example "12,15,"; cleared when a load
	 * or submit succeeds.
	 */
	private String delPhotoID = "";//要删除的图片ID

	/**
	 * The label decides the action: "提交" asks for confirmation and sends the order feedback, and
	 * "编辑" unlocks the text and the photo slots and changes the label to "提交".
	 */
	View.OnClickListener feedbackButtonOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView tv;
			 tv = (TextView)v;

			LKLog.i(tv.getText().toString());
			if ("提交".equals(tv.getText().toString())) {
				// Only the text is checked here; unlike general mode, no feedback type is sent.
				final String feedbackTV = text_edit_text2.getText().toString();
				if (null == feedbackTV || "".equals(feedbackTV)) {
					CustomToast.showToast(context, "请输入反馈内容");
					return;
				}
				DialogUtil.showCustomAlertDialog(context, "提示", "是否提交反馈", "确定", "取消",
						new DialogUtil.OnLeftButtonListener() {
							@Override
							public void onClick(Dialog dialog) {
								LKLog.i("order_id is "+order_id);
								// The single trailing comma is cut from the sent copy, so "12,15,"
								// goes as "12,15" and delPhotoID keeps its comma for a later id.
								// An empty string is left as it is.
								GetFeedbackService getFeedbackService;

								// 去掉末尾的逗号
								String delIDs = delPhotoID;
								if (delIDs.indexOf(",") > 0)
									delIDs = delIDs.substring(0,delIDs.length() -1);
								LKLog.i("delPhotoID is "+delIDs);

									// photoList goes out as it is, so it may mix server links from
									// the load with local paths of newly added photos.
									getFeedbackService  = new GetFeedbackService(
										context, application.getSessionId(), order_id, feedback_id, feedbackTV, delIDs,photoList,
										onGetFeedbackServiceServiceListener);
								new Thread(getFeedbackService).start();
								DialogUtil.dismissDialog(dialog);
							}
						}, new DialogUtil.OnRightButtonListener() {
							@Override
							public void onClick(Dialog dialog) {
								DialogUtil.dismissDialog(dialog);
							}
						});
			}else if ("编辑".equals(tv.getText().toString())) {
				// Enabling editing and calling setPic redraws the slots, which makes the close
				// icons visible for every filled slot.
				text_edit_text2.setEnabled(true);
				textnum.setVisibility(View.VISIBLE);
				tv.setText("提交");

				setPic();
			}

		}
	};
	/*
    *订单操作反馈部分
     */
	InterfaceBase.OnServiceListener onGetFeedbackServiceServiceListener = new InterfaceBase.OnServiceListener() {

		// Handles both the initial load and the per-order submit; delPhotoID, images and photoList
		// are reset before the result is read, so after a failed result they stay empty.
		@Override
		public void onSuccess(InterfaceBase interfaceBase, String description) {
			LKLog.d(TAG + " ==>onServiceListener ==> onSuccess");
			DialogUtil.dismissDialog(dialog);
			delPhotoID = "";
			textnum.setVisibility(View.GONE);
			if (images == null) {
				images= new ArrayList<Image>();
			} else {
				images.clear();
			}

			if (photoList == null) {
				photoList= new ArrayList<String>();
			} else {
				photoList.clear();
			}

			GetFeedbackService getFeedbackService = (GetFeedbackService) interfaceBase;
			if (getFeedbackService.isOperationSuccess()) {
				// An existing feedback is shown locked: the text is disabled, the label reads
				// "编辑", and the add button is hidden until the user chooses to edit.
				if (getFeedbackService.feedbackObject != null) {
					feedbackObject = getFeedbackService.feedbackObject;

					feedback_id = feedbackObject.getId();

					text_edit_text2.setText(feedbackObject.getContent());
					text_edit_text2.setEnabled(false);

					right_button.setText("编辑");
					addpicbtn.setVisibility(View.GONE);
					LinearLayout feedback = (LinearLayout)findViewById(R.id.feedback);
					feedback.setVisibility(View.VISIBLE);
					feedbackObject.getImages();

					//设置图片
					images= feedbackObject.getImages();
					// Each link goes into photoList at the same index as in images and starts an
					// async load; onImageLoadListener later overwrites that index with the URL it
					// returns.
					if (images != null && images.size() >0) {
						for(int i = 0 ;i < images.size();i++) {
							Image image = images.get(i);
							photoList.add(image.getLink());
							LKLog.i("i is "+i+" image link is "+image.getLink());
							loaderImageHelper.loadImage(i, image.getLink(),
									onImageLoadListener);

						}
						// setPic makes the close icons and the add button visible for filled
						// slots, so they are hidden again right after to keep the view read-only.
						setPic();
						addpicbtn.setVisibility(View.GONE);
						closeimg1.setVisibility(View.GONE);
						closeimg2.setVisibility(View.GONE);
						closeimg3.setVisibility(View.GONE);
					}else {
						LinearLayout img_lyt = (LinearLayout) findViewById(R.id.img_lyt);
						img_lyt.setVisibility(View.GONE);
					}

					items = feedbackObject.getItems();

					// A non-empty result_content is prefixed and locks the view through
					// setViewOnly, as do statuses "3" and "4".
					if (feedbackObject.getResult_content() != null
						&& !"".equals(feedbackObject.getResult_content())) {
						feedbackObject.setResult_content("食材在线："+feedbackObject.getResult_content());
						setViewOnly();
					}

					if ("3".equals(feedbackObject.getStatus()) || "4".equals(feedbackObject.getStatus())) {
						setViewOnly();
					}
				} else {
					// A successful result without a feedback object leaves the form empty, with
					// the character counter shown.
					textnum.setVisibility(View.VISIBLE);
				}

				// When the service reports isOperate, the call was a submit rather than a load,
				// and the activity closes.
				if (getFeedbackService.isOperate) {
					finish();
				}

			} else {
				CustomToast.showToast(context, description);
			}
		}

		@Override
		public void onError(int errorCode, String description) {
			LKLog.d(TAG + " ==>onServiceListener ==> onError");
			DialogUtil.dismissDialog(dialog);

			// Error code 4 goes to the application's login-error broadcast instead of a toast;
			// this check is repeated in onServiceListener.
			if (errorCode == 4) {
				MainApplication.notifyLoginErrorBroadcast(context, errorCode, description);
			} else {
				CustomToast.showToast(context, description);
			}
		}
	};


	/**
	 * Fills slot views by their index in img_lyt, casting child position to a RelativeLayout whose
	 * first child is the ImageView; positions 3 and up are only stored in photoList.
	 */
	LoaderImageHelper.OnImageLoadListener onImageLoadListener = new LoaderImageHelper.OnImageLoadListener() {
		@Override
		public void onImageLoad(Drawable drawable, String url, int position) {
			if (position < 3) {
				LinearLayout img_lyt = (LinearLayout) findViewById(R.id.img_lyt);
				RelativeLayout mrl = (RelativeLayout) img_lyt.getChildAt(position);
				ImageView mImage = (ImageView) mrl.getChildAt(0);
				mImage.setBackgroundDrawable(drawable);
			}
			LKLog.i("url is "+url);
			// position has to be below photoList's size; it is, as long as the list has not shrunk
			// since the load started.
			photoList.set(position,url);
		}

		@Override
		public void onError(String url, int position) {
			LKLog.i( "onError url is "+ url);
		}
	};

	/**
	 * General-mode submit result: on success it shows a toast and closes; otherwise it shows the
	 * server description.
	 */
	InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase interfaceBase, String description) {
			LKLog.d(TAG + " ==>onServiceListener ==> onSuccess");
			DialogUtil.dismissDialog(dialog);

			FeedbackService feedbackService = (FeedbackService) interfaceBase;
			if (feedbackService.isOperationSuccess()) {
				CustomToast.showToast(context, "提交成功");
				finish();

			} else {
				CustomToast.showToast(context, description);
			}
		}

		@Override
		public void onError(int errorCode, String description) {
			LKLog.d(TAG + " ==>onServiceListener ==> onError");
			DialogUtil.dismissDialog(dialog);

			if (errorCode == 4) {
				MainApplication.notifyLoginErrorBroadcast(context, errorCode, description);
			} else {
				CustomToast.showToast(context, description);
			}
		}
	};


	/**
	 * Hides every edit control and copies result_content into feedback_edit_text when it is not
	 * ""; it reads feedbackObject, so it needs a completed load.
	 */
	public void setViewOnly() {
		closeimg1.setVisibility(View.GONE);
		closeimg2.setVisibility(View.GONE);
		closeimg3.setVisibility(View.GONE);
		right_button.setVisibility(View.GONE);
		addpicbtn.setVisibility(View.GONE);
		EditText feedback_edit_text = (EditText) findViewById(R.id.feedback_edit_text);
		if (!"".equals(feedbackObject.getResult_content()))
			feedback_edit_text.setText(feedbackObject.getResult_content());
	}

	/**
	 * Shows all three close icons and the add button regardless of how many photos exist, and
	 * changes the button text once photoList is non-empty.
	 */
	public void setEditPic() {
		closeimg1.setVisibility(View.VISIBLE);
		closeimg2.setVisibility(View.VISIBLE);
		closeimg3.setVisibility(View.VISIBLE);
		addpicbtn.setVisibility(View.VISIBLE);
		if (photoList != null && photoList.size() >0 ) {
			addpicbtn.setText("继续添加");
		}
	}

	/**
	 * Redraws by photo count; for example, with two photos slots 1 and 2 show those files with
	 * close icons, slot 3 is hidden behind the placeholder, and the add button reads "继续添加". At
	 * three or more the add button is hidden and only the first three are drawn.
	 */
	public void setPic() {


		LinearLayout img_lyt = (LinearLayout) findViewById(R.id.img_lyt);
		LKLog.i("photoList.size() is "+photoList.size());

		Drawable shicaionline = getResources().getDrawable(R.drawable.shicaionline);
		if (photoList.size() == 0) {
			img_lyt.setVisibility(View.GONE);
			addpicbtn.setVisibility(View.VISIBLE);
			addpicbtn.setText("上传有问题的商品图片");
			cust_photo1.setVisibility(View.GONE);
			cust_photo2.setVisibility(View.GONE);
			cust_photo3.setVisibility(View.GONE);

			closeimg1.setVisibility(View.GONE);
			closeimg2.setVisibility(View.GONE);
			closeimg3.setVisibility(View.GONE);
		} else if (photoList.size() == 1) {
			img_lyt.setVisibility(View.VISIBLE);
			addpicbtn.setVisibility(View.VISIBLE);
			addpicbtn.setText("继续添加");
			// createFromPath reads a local file path, so entries loaded as server links draw only
			// if that path resolves.
			Drawable drawable = BitmapDrawable.createFromPath(photoList.get(0));
			cust_photo1.setVisibility(View.VISIBLE);
			cust_photo1.setBackground(drawable);
			cust_photo2.setVisibility(View.GONE);
			cust_photo2.setBackground(shicaionline);
			cust_photo3.setVisibility(View.GONE);
			cust_photo3.setBackground(shicaionline);

			closeimg1.setVisibility(View.VISIBLE);
			closeimg2.setVisibility(View.GONE);
			closeimg3.setVisibility(View.GONE);
		} else if (photoList.size() == 2) {
			img_lyt.setVisibility(View.VISIBLE);
			addpicbtn.setVisibility(View.VISIBLE);
			addpicbtn.setText("继续添加");
			Drawable drawable = BitmapDrawable.createFromPath(photoList.get(0));
			cust_photo1.setVisibility(View.VISIBLE);
			cust_photo1.setBackground(drawable);
			drawable = BitmapDrawable.createFromPath(photoList.get(1));
			cust_photo2.setVisibility(View.VISIBLE);
			cust_photo2.setBackground(drawable);
			cust_photo3.setVisibility(View.GONE);
			cust_photo3.setBackground(shicaionline);

			closeimg1.setVisibility(View.VISIBLE);
			closeimg2.setVisibility(View.VISIBLE);
			closeimg3.setVisibility(View.GONE);
		} else if (photoList.size() >= 3) {
			img_lyt.setVisibility(View.VISIBLE);
			addpicbtn.setVisibility(View.GONE);
			addpicbtn.setText("继续添加");
			Drawable drawable = BitmapDrawable.createFromPath(photoList.get(0));
			cust_photo1.setVisibility(View.VISIBLE);
			cust_photo1.setBackground(drawable);
			drawable = BitmapDrawable.createFromPath(photoList.get(1));
			cust_photo2.setVisibility(View.VISIBLE);
			cust_photo2.setBackground(drawable);
			drawable = BitmapDrawable.createFromPath(photoList.get(2));
			cust_photo3.setVisibility(View.VISIBLE);
			cust_photo3.setBackground(drawable);

			closeimg1.setVisibility(View.VISIBLE);
			closeimg2.setVisibility(View.VISIBLE);
			closeimg3.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Server images come first in photoList, so slot n maps to images[n-1] only while images has n
	 * entries; removing from both lists keeps them aligned, and later photos shift left, for
	 * example [a,b,c] becomes [b,c].
	 */
	View.OnClickListener closeimgOnClickListener1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (images != null && images.size() >= 1) {
				Image image = images.get(0);
				String id = image.getId();
				delPhotoID += id + ",";
				images.remove(0);
			}
			photoList.remove(0);
			setPic();
		}
	};

	View.OnClickListener closeimgOnClickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LKLog.i("images.size() is "+(images != null ? images.size() : 0));
			if (images != null && images.size() >= 2) {
				Image image = images.get(1);
				String id = image.getId();
				delPhotoID += id + ",";
				images.remove(1);
			}
			photoList.remove(1);
			setPic();
		}
	};

	View.OnClickListener closeimgOnClickListener3 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (images != null && images.size() >= 3) {
				Image image = images.get(2);
				String id = image.getId();
				delPhotoID += id + ",";
				images.remove(2);
			}
			photoList.remove(2);
			setPic();
		}
	};

	/**
	 * @return int 计算图片的缩放值
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
											 int reqHeight) {
		// Returns the larger rounded ratio once either side exceeds the request; for 3000 wide by
		// 2000 high against 480x640, the height ratio is round(3.125)=3 and the width ratio
		// round(6.25)=6, so the result is 6.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the larger ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}



	// 选择图片时回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Keeps the last result code in the field; the branches below use the parameter.
		this.resultCode = resultCode;

		LKLog.d(TAG + " ==>onActivityResult || requestCode ==> " + requestCode
			+ " || resultCode ==>" + resultCode);
		Bitmap bmp = null;
		if (requestCode == 2222) { // 选择相册
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					Uri selectedImage = intent.getData();

					// Resolves the picked content URI to a file path through the DATA column,
					// because the decoding below works on file paths.
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,
						null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String photofilename = cursor.getString(columnIndex);
					cursor.close();

					// The extension test is skipped for null, which the next check catches;
					// matching is lowercase, so "x.PNG" passes and "x.gif" is rejected.
					if (photofilename != null
						&& !(photofilename.toLowerCase().endsWith("jpeg")
						|| photofilename.toLowerCase().endsWith("jpg")
						|| photofilename.toLowerCase().endsWith("bmp") || photofilename.toLowerCase()
						.endsWith("png"))) {
						CustomToast.showToast(context, "请选择图片");
						return;
					}
					if (photofilename == null) {
						CustomToast.showToast(context, "照片导入有误，请重新导入！");
						return;
					}
					// Two-pass decode: the first pass reads only the bounds into options, and the
					// second decodes with inSampleSize to limit memory.
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(photofilename, options);// 此时返回的bitmap为null
						// 计算缩放比
						options.inSampleSize = calculateInSampleSize(options, 480, 640);
						// 此时返回的bitmap不为null
						options.inJustDecodeBounds = false;
						bmp = BitmapFactory.decodeFile(photofilename, options);
					} catch (Exception exception) {
						CustomToast.showToast(context, "照片导入有误，请重新导入！");
						return;
					}

					if (bmp == null) {
						CustomToast.showToast(context, "装载图片文件出错，请检查图片格式是否正确！");
						return;
					} else {
						int width;
						int height;
						float scaleWidth;
						try {
							width = bmp.getWidth();
							height = bmp.getHeight();
							// 设置想要的大小
							if (m_width == 0 || m_height == 0) {
								m_width = 480;
								m_height = 640;
							}
							scaleWidth = ((float) m_width) / width;
						} catch (Exception exception) {
							CustomToast.showToast(context, "装载图片文件出错，请检查图片文件是否正确，再重新导入");
							if (bmp != null) {
								Tools.freebmp(bmp);
							}
							return;
						}
						float scaleHeight = ((float) m_height) / height;
						// 取得想要缩放的matrix参数
						Matrix matrix = new Matrix();
						// The smaller scale keeps the aspect ratio inside the box and can also
						// enlarge: 1000x500 gives 0.48 and 1.28, so 0.48 and 480x240; 240x320
						// gives 2.0.
						float minscale = Math.min(scaleWidth, scaleHeight);
						matrix.postScale(minscale, minscale);
						// 得到新的图片
						Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height,
							matrix, true);

						if (resizedBitmap == null) {
							CustomToast.showToast(context, "图片格式错误");
							Tools.freebmp(bmp);
							return;
						}

						FileOutputStream outputStream = null;// 文件输出流
						// Recomputed from the current ImagesPath, so the gallery copy lands in
						// whatever directory ImagesPath holds now.
						sFullFileImageName = String.format("%s%s", ImagesPath, sImageName);// 文件名
						try {
							File out = new File(sFullFileImageName);
							outputStream = new FileOutputStream(out);
						} catch (FileNotFoundException fileNotFoundException) {
							Tools.freebmp(bmp);
							Tools.freebmp(resizedBitmap);
							CustomToast.showToast(context, "照片导入有误，请重新导入！");
							return;
						}
						if (outputStream != null) {
							if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality,
								outputStream)) {//m_quality 60
								//如果文件没有被创建
								LKLog.i("sFullFileImageName is " + sFullFileImageName);
								// After a successful compress the file has to exist; otherwise the
								// method returns before the path reaches photoList.
								if (!(new File(sFullFileImageName).exists())) {
									if (bmp != null) {
										Tools.freebmp(bmp);
									}
									return;
								}
							}
						}
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						// The photo counts only once it is written, and setPic then draws it into
						// the next slot.
						photoList.add(sFullFileImageName);
						setPic();
						if (bmp != null) {
							Tools.freebmp(bmp);
						}
						if (resizedBitmap != null) {
							Tools.freebmp(resizedBitmap);
						}
					}
				}
			}
		} else if (requestCode == 2223) {//拍照返回
			if (intent == null) {
				LKLog.i("bmp intent is null");
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(Tools.ImagesPath_tmp + sImageName, options);// 此时返回的bitmap为null
				// 计算缩放比
				options.inSampleSize = calculateInSampleSize(options, 480, 640);
				// 此时返回的bitmap不为null
				options.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeFile(Tools.ImagesPath_tmp + sImageName, options);
			} else {
				Uri uriphoto = intent.getData();
				if (uriphoto != null) {
					LKLog.i("bmp uriphoto is not  null");
					bmp = BitmapFactory.decodeFile(uriphoto.getPath());
				} else {
					LKLog.i("bmp uriphoto is  null");

					Bundle extras = intent.getExtras();
					if (extras != null) {
						LKLog.i("bmp extras is not null");

					}

					//获取相机返回的数据，并转换为Bitmap图片格式
					bmp = extras != null ? (Bitmap) extras.get("data") : null;

				}
			}

			if (bmp == null) {
				bmp = BitmapFactory.decodeFile(Tools.ImagesPath_tmp + sImageName);
			}
			if (bmp == null) {
				CustomToast.showToast(context, "拍照失败，请检查你的相机！");
			} else {
				LKLog.i("bmp get weight and heigtht");
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				// 设置想要的大小
				if (m_width == 0 || m_height == 0) {
					m_width = 480;
					m_height = 640;
				}
				float scaleWidth = ((float) m_width) / width;
				float scaleHeight = ((float) m_height) / height;
				// 取得想要缩放的matrix参数
				Matrix matrix = new Matrix();
				float minscale = Math.min(scaleWidth, scaleHeight);
				LKLog.i("Bitmap postScale");
				matrix.postScale(minscale, minscale);
				// 得到新的图片
				LKLog.i("Bitmap createBitmap");
				Bitmap resizedBitmap = null;
				resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);

				// 保存图片
				FileOutputStream outputStream = null;
				try {
					String sPath = ImagesPath;
					// Same directory and name as sFullFileImageName set when the camera was
					// launched, since both join the current ImagesPath and sImageName.
					File out = new File(sPath, sImageName);
					outputStream = new FileOutputStream(out);
				} catch (FileNotFoundException fileNotFoundException) {
					Tools.freebmp(bmp);
					Tools.freebmp(resizedBitmap);
					CustomToast.showToast(context, "照片保存失败，请重新拍照！");
				}
				if (outputStream != null) {
					LKLog.i("resizedBitmap compress");
					if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality, outputStream)) {
						if (!(new File(sFullFileImageName).exists())) {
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
					LKLog.i("BitmapDrawable createFromPath");

					photoList.add(sFullFileImageName);
					setPic();

					if (bmp != null) {
						Tools.freebmp(bmp);
					}
					if (resizedBitmap != null) {
						Tools.freebmp(resizedBitmap);
					}
				}
				LKLog.i("sFullFileImageName is " + sFullFileImageName + " sImageName is "
					+ sImageName);
			}
		}
	}
}
