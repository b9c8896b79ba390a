/*
 * Home tab that shows a bundled HTML page in a WebView and connects it to native screens. The page
 * calls the "android" bridge, whose methods post to a main-thread handler and then switch the
 * parent MainActivity's tab or start other activities. Each finished page load shows a progress
 * dialog and fetches adverts on a new thread. The advert callback pushes them into the page with
 * setAD, then starts a notice fetch whose callback shows or hides the page's marquee. An
 * unread-message badge is filled from the local SQLite "message" table on resume and on each
 * "Message_Count" broadcast. A login listener registered on resume can reopen a pending order held
 * in the parent's bundle, using request code 4444, which onActivityResult later clears.
 */
package com.peldevo.fmd.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.classify.SearchProductActivity;
import com.peldevo.fmd.activities.index.MessageCenterListActivity;
import com.peldevo.fmd.activities.index.SpecialEventDetailActivity;
import com.peldevo.fmd.activities.index.SpecialEventsActivity;
import com.peldevo.fmd.activities.index.SpecialProductActivity;
import com.peldevo.fmd.activities.index.UsuallyProductActivity;
import com.peldevo.fmd.activities.login_register.LoginActivity;
import com.peldevo.fmd.activities.personalCenter.MyOrderActivity;
import com.peldevo.fmd.activities.personalCenter.OrderDetailsActivity;
import com.peldevo.fmd.entities.Advert;
import com.peldevo.fmd.entities.NoticeObject;
import com.peldevo.fmd.net.GetAdvertService;
import com.peldevo.fmd.net.GetNewNoticeService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.SqlLiteHelper;

import java.util.ArrayList;

public class IndexActivity extends Activity {
	private static final String TAG = "IndexActivity";
	private Context context;
	private WebView webView;
	private Button right_button;
	/**
	 * Starts as the bundled asset page. onPageStarted overwrites it with each page that starts
	 * loading, so a reload returns to the latest page.
	 */
	private String url = "file:///android_asset/html/index.html";

	float x;// 点击屏幕时的坐标
	float movtionx;// 鼠标移动后的坐标

	/**
	 * Created on the main thread with the activity, so posted runnables run on the UI thread.
	 * JavascriptInterface calls arrive on a WebView background thread.
	 */
	private Handler mHandler = new Handler();
	private MainApplication application;
	/**
	 * Shown in onPageFinished and dismissed by the advert and notice callbacks.
	 */
	private CustomDialog dialog;
	/**
	 * Passed to the advert request and to the search screen.
	 */
	private int currentPage = 0;
	private int currentPageCount = 0;
	/**
	 * Replaced on each successful advert fetch; detail() looks up page ids in this list.
	 */
	private ArrayList<Advert> adverts = new ArrayList<Advert>();
	/**
	 * Empty until a notice arrives; the "通知" dialog shows whatever was fetched last.
	 */
	private String noticeContent = "";
	private LayoutInflater inflater;
	private static final int WEB_CLIENT_LOAD_URL_SUCCESS = 100;

	/**
	 * Set true on login success and false on any login error other than 100 or 101.
	 */
	private boolean bisLoginSuccess = false;
	/**
	 * Each "Message_Count" broadcast refreshes the unread badge from the database.
	 */
	private BroadcastReceiver onMessageCountReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			getNotificationCount(context);
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_layout);
		context = this;
		// Views, the web page and the broadcast receiver are set up only when the flag shows the
		// activity was not just brought to the front; a copy brought to the front closes.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) {
			application = (MainApplication) getApplication();
			inflater = LayoutInflater.from(context);
			findById();
			setEvent();
			initWebView();

			// Registered only in this branch; onDestroy uses application != null to know whether
			// to unregister.
			registerReceiver(onMessageCountReceiver, new IntentFilter("Message_Count"));
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Only a copy that set itself up registered the receiver.
		if (application != null) {
			unregisterReceiver(onMessageCountReceiver);
		}
		super.onDestroy();
	}
	
	
	/**
	 * Counts rows whose isread is not '1'. A count greater than zero shows on the badge, and zero
	 * hides the badge.
	 */
	private void getNotificationCount(Context ctx){
		//获取通知条数，显示在按钮上
		SqlLiteHelper sqlHelper = new SqlLiteHelper(ctx);
		String sql = "select count(*) from message where isread != '1' order by _id desc ";
		Cursor cursor = sqlHelper.query(sql, new String[] {});
		LKLog.i("cursor count is " + cursor.getCount());
		sqlHelper.closeDb();

		int count = 0;
		// A count(*) query always yields exactly one row, so the first row's column 0 holds the
		// total.
		cursor.moveToFirst();
		count = cursor.getInt(0);
		cursor.close();
		LKLog.i("the count is " + count);
		TextView textView = (TextView) findViewById(R.id.message_count_text_view);
		// For example, 3 unread rows set the badge text to "3"; 0 rows remove the badge from the
		// layout.
		if(count > 0){
			textView.setVisibility(View.VISIBLE);
			textView.setText(count+"");
		}
		else{
			textView.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Requires findById and setEvent to have run first, so the view exists and the WebViewClient
	 * is attached before loadUrl starts the page that triggers the advert fetch.
	 */
	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for the page to call the "android" bridge and for the javascript:
		// URLs used to push data in.
		webSettings.setJavaScriptEnabled(true);

		LKLog.d("IndexActivity ==>url => " + url);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true); 
		// The page reaches this object as "android"; only its @JavascriptInterface methods are
		// callable from script.
		webView.addJavascriptInterface(new JavaScriptInterface(), "android");
		webView.loadUrl(url);
	}

	/**
	 * Bridge between the page and native navigation. Each call hops to the UI thread before
	 * touching views or starting activities.
	 */
	final class JavaScriptInterface {

		@JavascriptInterface
		public void click(final String type) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.i("Lucker", type);
					// Tab switching relies on this activity being hosted inside MainActivity; "分类"
					// selects tab 1.
					if ("分类".equals(type)) {
						((MainActivity) getParent()).setCurrentIndex(1);
					} else if ("我的订单".equals(type)) {
						Intent intent = new Intent(context,
								MyOrderActivity.class);
						startActivity(intent);
					} else if ("特价商品".equals(type)) {
						Intent inte = new Intent(context,
								SpecialProductActivity.class);
						startActivity(inte);
					} else if ("搜索".equals(type)) {
						Intent intent = new Intent();
						intent.setClass(context, SearchProductActivity.class);
						Bundle bundle = new Bundle();
						// The search screen opens with an empty query and this screen's paging
						// values.
						bundle.putInt("searchCurrentPageCount", currentPageCount);
						bundle.putInt("searchCurrentPage", currentPage);
						bundle.putString("searchStr", "");
						intent.putExtras(bundle);
						startActivity(intent);
					} else if ("我常买".equals(type)) {
						Intent inten = new Intent(context,
								UsuallyProductActivity.class);
						startActivity(inten);
					} else if ("最新活动".equals(type)) {
						Intent inten = new Intent(context,
								SpecialEventsActivity.class);
						startActivity(inten);
					} else if ("通知".equals(type)) {
						// Shows the full last-fetched notice, with newlines kept, and a single
						// button that dismisses it.
						DialogUtil.showCustomAlertDialog(context, "公告",
								noticeContent,
								"确定",
								null,
								new DialogUtil.OnLeftButtonListener() {
									public void onClick(Dialog dialog) {
										DialogUtil.dismissDialog(dialog);
									}
								}, null);
					}
				}
			});
		}

		@JavascriptInterface
		public void detail(final int id) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					LKLog.i("int " + id);
					LKLog.i("adverts length is " + adverts.size());
					for (int i = 0; i < adverts.size(); i++) {
						Advert advert = adverts.get(i);
						if ((id + "").equals(advert.getId())) {
							LKLog.i("advert.getAction() is "
									+ advert.getAction() + " advert.getLink() is " + advert.getLink());
							if ("activity".equals(advert.getAction())
									&& !"".equals(advert.getLink())) {
								Intent intent = new Intent(context,
										SpecialEventDetailActivity.class);
								intent.putExtra("link", advert.getLink());
								context.startActivity(intent);
							}
							break;
						}

					}
				}
			});
		}

	}

	WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			LKLog.d("IndexActivity ==>WebChromeClient newProgress ==> "
					+ newProgress + " || " + webView.getTitle());
			super.onProgressChanged(view, newProgress);
		}

	};

	WebViewClient webViewClient = new WebViewClient() {

		// 重新加载当前页面
		View.OnClickListener restartOnClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads the page whose load most recently started.
				webView.loadUrl(IndexActivity.this.url);
			}
		};

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LKLog.d("IndexActivity ==>shouldOverrideUrlLoading => " + url);
			LKLog.i("url is " + url + " url size is " + url.length());
			// A "tel:" URL starts a phone call. Every other URL is loaded in this same WebView.
			// Returning true keeps the system from handling the URL itself.
			if(url != null && url.startsWith("tel:")){
				LKLog.i("url is true ");
				Uri myUri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_CALL,myUri);
				startActivity(it);
			}else{

				// Keeps any in-page navigation inside this WebView instead of handing it to
				// another app.
				webView.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			LKLog.d("IndexActivity ==>onLoadResource");
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LKLog.d("IndexActivity ==>onPageStarted");
			super.onPageStarted(view, url, favicon);
			// Keeps url current for reloads.
			IndexActivity.this.url = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LKLog.d("IndexActivity ==>onPageFinished");
			super.onPageFinished(view, url);

			// Runs after every finished load, including navigation inside the page, so each load
			// shows the dialog and fetches adverts again.
			dialog = DialogUtil.showProgressDialog(context, "获取信息中.");
			GetAdvertService getAdvertService = new GetAdvertService(context,
					application.getSessionId(), currentPage,
					onServiceListener);
			// The request runs on its own thread; results come back through onServiceListener.
			Thread thread = new Thread(getAdvertService);
			thread.start();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			LKLog.d("IndexActivity ==>onReceivedError");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	};

	InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase request, String resultContent) {

			GetAdvertService service = (GetAdvertService) request;
			if (service != null) {

				DialogUtil.dismissDialog(dialog);

				// The advert list used by detail() is swapped for the newly fetched one.
				adverts = service.adverts;
				String array = service.adArray.toString();
				// Backslashes are stripped before the text is escaped for the setAD call.
				array = array.replace("\\", "");
				LKLog.d("array  is " + array);
				// 转义为 javascript 字符串内容，避免破坏 javascript 字符串
				webView.loadUrl("javascript:setAD('" + toJsStringContent(array) + "')");
			}

			// The notice fetch is chained after the advert fetch, so it only starts once adverts
			// have succeeded.
			GetNewNoticeService getNewNoticeService = new GetNewNoticeService(
					context, application.getSessionId(),
					onNoticeServiceListener);
			Thread thread = new Thread(getNewNoticeService);
			thread.start();
		}

		@Override
		public void onError(int errorCode, String msg) {

			switch (errorCode) {
			// Error code 4 is also broadcast as a login error. Every error closes the dialog and
			// shows the message.
			case 4:
				MainApplication.notifyLoginErrorBroadcast(context, errorCode,
						msg);
				break;

			default:
				break;
			}
			DialogUtil.dismissDialog(dialog);
			CustomToast.showToast(context, msg);
		}
	};

	InterfaceBase.OnServiceListener onNoticeServiceListener = new InterfaceBase.OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase request, String resultContent) {
			LKLog.i("onNoticeServiceListener onSuccess");
			GetNewNoticeService getNewNoticeService = (GetNewNoticeService) request;
			LKLog.d("IndexActivity ==>onSuccess");
			if (getNewNoticeService != null) {
				NoticeObject noticeObject = getNewNoticeService.getNoticeObject();
				if(noticeObject != null){
					noticeContent = noticeObject.getContent();
					// The raw text is kept for the dialog; the marquee gets a single line with
					// newlines turned into spaces.
					String content = noticeContent.replace("\n", " ");
					LKLog.d("IndexActivity ==>is not null " + content);
					// 转义为 javascript 字符串内容，避免破坏 javascript 字符串
					String escaped = toJsStringContent(content);
					webView.loadUrl("javascript:setMarquee('" + escaped + "')");

				}else{
					LKLog.d("IndexActivity ==> noticeObject is null");
					// With no notice, the page hides its marquee.
					webView.loadUrl("javascript:hideMarquee()");
				}
			} else {
				LKLog.d("IndexActivity ==>is null");
				webView.loadUrl("javascript:hideMarquee()");
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			// A failed notice fetch only closes the dialog; the marquee keeps its previous state.
			DialogUtil.dismissDialog(dialog);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		LKLog.i("index resume");
		// Each resume adds the login listener, refetches the notice and refreshes the badge, so
		// returning to this tab shows current data.
		application.addOnLoginListener(onLoginListener);
		GetNewNoticeService getNewNoticeService = new GetNewNoticeService(
				context, application.getSessionId(),
				onNoticeServiceListener);
		Thread thread = new Thread(getNewNoticeService);
		thread.start();
		getNotificationCount(context);
	}

	private void setEvent() {
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		webView.setVerticalScrollBarEnabled(false);

		right_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the message center list.
				startActivity(new Intent(context, MessageCenterListActivity.class));
			}
		});

	}

	MainApplication.OnLoginListener onLoginListener = new MainApplication.OnLoginListener() {

		@Override
		public void onSuccess(String account, String password, String sessionId) {
			LKLog.d("IndexActivity ==>登录成功");
			LKLog.i("onresume onSuccess");
			bisLoginSuccess = true;
			// A bundle left on the parent means an order is waiting to be shown. It opens
			// OrderDetailsActivity with request 4444, and onActivityResult clears the bundle so it
			// is not reopened.
			Bundle bundlea = ((MainActivity)getParent()).bundle;
			if(bundlea != null){
				LKLog.i("bundle is not null");
				Intent inten = new Intent(context,OrderDetailsActivity.class);
				inten.putExtra("bundle", bundlea);
				inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((Activity)context).startActivityForResult(inten, 4444);
			}else{
				LKLog.i("bundle is null");
			}
		}

		@Override
		public void onError(String description, int errorCode) {
			LKLog.d("IndexActivity ==>description is " + description
					+ " errorCode is " + errorCode);
			// 101 closes this activity and 100 switches the parent to tab 0. Any other code asks
			// the user to log in through the parent.
			if (100 == errorCode || 101 == errorCode) {
				if (101 == errorCode) {
					finish();
				} else {

					MainActivity mainActivity = (MainActivity) getParent();
					mainActivity.setCurrentIndex(0);
				}

			} else {
				bisLoginSuccess = false;
				CustomToast.showToast(context, "请登录");
				MainActivity mainActivity = (MainActivity) ((IndexActivity) context)
						.getParent();
				LoginActivity.show(mainActivity, errorCode);

			}
		}
	};

	View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen. Every key returns false, so none is reported as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击返回按钮退出
			this.finish();
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		LKLog.i("onactivityresult");
		switch(requestCode){
		case 4444:
			((MainActivity)getParent()).bundle = null;
			break;
		}
	}

	private static String toJsStringContent(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == ' ') {
				sb.append(c);
			} else {
				sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
			}
		}
		return sb.toString();
	}

	private void showWebView() {
		webView.setVisibility(View.VISIBLE);
	}

	private void hideWebView() {
		webView.setVisibility(View.GONE);
	}

	/**
	 * Must run before setEvent and initWebView, which use both views.
	 */
	private void findById() {
		webView = (WebView) findViewById(R.id.web_view);
		right_button = (Button) findViewById(R.id.right_button);
	}

}
