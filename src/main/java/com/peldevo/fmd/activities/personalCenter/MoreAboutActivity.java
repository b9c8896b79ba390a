/*
 * Shows an about page in a WebView with JavaScript enabled; the back button, its surrounding
 * layout and the device back key each close the activity. onCreate sets the layout, looks up the
 * views, wires listeners and clients, then loads the page, in that order because the later steps
 * use the views found first. The WebViewClient keeps link navigation inside the WebView, sends
 * tel: links to the dialer, and records each started page's address in the shared url field.
 */
package com.peldevo.fmd.activities.personalCenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.peldevo.fmd.R;
import com.peldevo.fmd.tools.LKLog;

/**
 * 关于界面，使用WebView加载页面
 */

public class MoreAboutActivity extends Activity {

	private Context context;

	private LayoutInflater inflater;

	private LinearLayout left_layout;// 返回按钮部分

	private WebView webView;

	/**
	 * Starting page; onPageStarted overwrites it with every page that begins loading, so later
	 * reads see the latest address.
	 */
	private String url = "http://www.app-site.example/index.php/common/app/about";

	private boolean isLoadIndexHtml = false;

	private int resultCode;

	private static final String TAG = "MoreAboutActivity";

	private Button backButton; // 返回按钮

	private static final int WEB_CLIENT_LOAD_URL_SUCCESS = 100;

	private LinearLayout right_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_layout);

		this.context = this;

		inflater = LayoutInflater.from(context);

		// Must run before setEvent and initWebView, which call methods on the views assigned here.
		findById();

		setEvent();

		initWebView();
	}

	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		LKLog.d(TAG + " ==>url => " + url);
		webView.loadUrl(url);
	}

	private void findById() {
		backButton = (Button) findViewById(R.id.left_button);
		webView = (WebView) findViewById(R.id.web_view);

		left_layout = (LinearLayout) findViewById(R.id.left_layout);
	}

	private void setEvent() {
		backButton.setOnClickListener(backOnClickListener);// 设置返回按钮监听事件

		// The whole left area and the button share one listener, so a tap anywhere in it closes
		// the screen.
		left_layout.setOnClickListener(backOnClickListener);

		webView.setWebViewClient(webViewClient);

		webView.setWebChromeClient(webChromeClient);

		// 设置滑动的时候ScrollBar隐藏
		webView.setVerticalScrollBarEnabled(false);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回按钮按下
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false marks every key, Back included, as unhandled, so keys other than
			// Back get default handling.
			finish();
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.resultCode = resultCode;
		LKLog.d(TAG + " ==>onActivityResult ||" + " requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
	}

	/**
	 * 显示WebView
	 */
	private void showWebView() {
		webView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏WebView
	 */
	private void hideWebView() {
		webView.setVisibility(View.GONE);
	}

	WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			LKLog.d(TAG + " ==>WebChromeClient newProgress ==> " + newProgress + " || " + webView.getTitle());
			super.onProgressChanged(view, newProgress);
		}

	};

	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LKLog.d(TAG + " ==>shouldOverrideUrlLoading" + " => " + url);
			LKLog.i("url is " + url + " url size is " + url.length());
			// 跳转如果是打电话的URL
			if (url != null && url.startsWith("tel:")) {
				LKLog.i("url is true ");
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				try {
					startActivity(it);
				} catch (ActivityNotFoundException e) {
					// No dialer on this device: the link does nothing.
				}
			} else {
				// webView加载URL
				webView.loadUrl(url);
			}

			// True tells the WebView this code handled the URL, so it does not load it a second
			// time itself.
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			LKLog.d(TAG + " ==>onLoadResource");
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LKLog.d(TAG + " ==>onPageStarted");
			super.onPageStarted(view, url, favicon);
			// For example, after a link to a second page is followed, url holds that page's
			// address, so restartOnClick reloads it rather than the starting page.
			MoreAboutActivity.this.url = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LKLog.d(TAG + " ==>onPageFinished");
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			LKLog.d(TAG + " ==>onReceivedError");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		View.OnClickListener restartOnClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This url is the activity's field, so it reloads the most recently started page.
				webView.loadUrl(url);
			}
		};
	};

	/**
	 * 返回按钮 点击事件
	 */
	View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Closes this screen and returns to the one that started it.
			finish();

		}

	};
}
