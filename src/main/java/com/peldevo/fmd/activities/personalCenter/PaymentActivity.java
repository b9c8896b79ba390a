/*
 * Shows an account web page inside a WebView with JavaScript enabled and keeps every navigated
 * link in the same WebView. The url field starts at the account page and is overwritten each time
 * a page starts loading. The reload listener therefore reloads the most recently started page. The
 * back button, the left layout and the hardware back key all close the activity. onActivityResult
 * only records and logs the result code it receives.
 */
package com.peldevo.fmd.activities.personalCenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class PaymentActivity extends Activity {

	private static final String TAG = "HelpActivity";

	private static final int WEB_CLIENT_LOAD_URL_SUCCESS = 100;

	private Context context;

	private Button backButton;
	private LinearLayout left_layout;
	private LinearLayout right_layout;
	// 布局
	private LayoutInflater inflater;

	/**
	 * Holds the last result code delivered to onActivityResult.
	 */
	private int resultCode;

	private WebView webView;
	
	/**
	 * Starting page; onPageStarted replaces it with each new page's address.
	 */
	private String url = "http://www.shop.example/index.php/common/app/account";

	private boolean isLoadIndexHtml = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.payment_layout);
		context = this;

		inflater = LayoutInflater.from(context);

		// Order matters: findById must assign the views before setEvent and initWebView
		// dereference them.
		findById();
		setEvent();
		initWebView();

	}

	/**
	 * 初始化WebView
	 * */
	private void initWebView() {
		// Enabled before the first loadUrl so scripts on the initial page run.
		this.webView.getSettings().setJavaScriptEnabled(true);

		LKLog.d(TAG + " ==>" + "url => " + url);
		this.webView.loadUrl(url);
	}

	/**
	 * findById
	 * */
	private void findById() {
		this.backButton = (Button) this.findViewById(R.id.left_button);
		this.webView = (WebView) this.findViewById(R.id.web_view);
		this.left_layout = (LinearLayout) this.findViewById(R.id.left_layout);
	}

	/**
	 * 设置
	 * */
	private void setEvent() {

		// 返回
		this.backButton.setOnClickListener(this.backOnClickListener);
		this.left_layout.setOnClickListener(this.backOnClickListener);

		this.webView.setWebViewClient(this.webViewClient);
		this.webView.setWebChromeClient(this.webChromeClient);

		this.webView.setVerticalScrollBarEnabled(false);
	}

	WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Logs progress from 0 to 100 together with the current page title.
			LKLog.d(TAG + " ==>WebChromeClient newProgress ==> " + newProgress+" || "+webView.getTitle());

			super.onProgressChanged(view, newProgress);
		}

	};

	WebViewClient webViewClient = new WebViewClient() {

		/**
		 * 重新加载
		 * */
		View.OnClickListener restartOnClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads the url field, which is the last page that started loading, not
				// necessarily the starting page.
				PaymentActivity.this.webView.loadUrl(PaymentActivity.this.url);
			}
		};

		/*
		 * 当一个新的Url被载入在WebView中时使用，在当前WebView中打开该连接
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LKLog.d(TAG + " ==>shouldOverrideUrlLoading => " + url);

			// Loads the link in this same WebView and returns true, which tells WebView the host
			// has handled the navigation itself.
			PaymentActivity.this.webView.loadUrl(url);
			return true;
		}

		/**
		 * 这里是从系统WebView调用资源处回调到该函数的
		 * */
		@Override
		public void onLoadResource(WebView view, String url) {
			LKLog.d(TAG + " ==>onLoadResource");

			super.onLoadResource(view, url);
		}

		/**
		 * 开始加载WebView
		 * */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LKLog.d(TAG + " ==>onPageStarted");

			super.onPageStarted(view, url, favicon);

			// Keeping the latest address lets restartOnClick reload the page the user reached.
			PaymentActivity.this.url = url;
		}

		/**
		 * 在Webview加载好一个网页时将通过这个函数回调给我们
		 * */
		@Override
		public void onPageFinished(WebView view, String url) {
			LKLog.d(TAG + " ==>onPageFinished");

			super.onPageFinished(view, url);
		}

		/*
		 * 当在WebView加载一个页面或者资源出现错误时,会回调到此处.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			LKLog.d(TAG + " ==>onReceivedError");

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	;

	/**
	 * 返回
	 * */
	View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PaymentActivity.this.finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the activity directly instead of stepping back through the WebView's
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

	/**
	 * 设置支付状态
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 保存支付信息
		this.resultCode = resultCode;

		LKLog.d(TAG + " ==>" + "onActivityResult || " + "requestCode ==> "
				+ requestCode + " || resultCode ==>" + resultCode);

	}

	/**
	 * 显示WebView
	 * */
	private void showWebView() {
		this.webView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏WebView
	 * */
	private void hideWebView() {
		// GONE removes the WebView from layout entirely rather than just making it invisible.
		this.webView.setVisibility(View.GONE);
	}
}
