/*
 * Shows one web page inside a dialog-styled activity that fills 90% of the screen width and 60% of
 * its height, using the title and address passed in the starting intent. onCreate reads the
 * extras, sizes the window, binds the views, attaches the listeners and then loads the page. The
 * WebViewClient keeps navigation inside the view and hands "tel:" links to the dialer.
 * onPageStarted records each page's address in the url field, which the reload listener reuses.
 * The back key or the close icon ends the activity.
 */
package com.peldevo.fmd.activities.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.fmd.R;
import com.peldevo.fmd.tools.LKLog;

public class SpecialEventDetailDialog extends Activity{
	private static final String TAG = "SpecialEventDetailActivity";

	private LayoutInflater inflater; 
	private Context context;
	TextView main_title_lable; //标题
	ProgressBar bar;
	private LinearLayout left_layout;
	private Button backButton;		
	private WebView webView;
	/**
	 * Default address, replaced by the "link" extra whenever an intent is present; getStringExtra
	 * gives null when that extra is missing.
	 */
	private String url = "http://www.events.example/index.php/common/app/about";
	private boolean isLoadIndexHtml = false;
	private int resultCode;
	private String title;
	private LinearLayout right_layout; //右边按钮layout
	String link = "";

	public ImageView closeIV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A tap outside the shrunken window closes the activity, as a dialog would.
		setFinishOnTouchOutside(true);
		setContentView(R.layout.special_event_detail_dialog_layout);
		context = this;
		inflater = LayoutInflater.from(context);
		Intent intent = getIntent();
		if(intent != null){
			title = intent.getStringExtra("title");
			url = intent.getStringExtra("link");
		}
		LKLog.i("url is "+url);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Example: on a 1080x1920 display the height is 1920*0.6 = 1152 and the width is 1080*0.9
		// = 972; the int cast drops any fraction.
		p.height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕的0.6
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		getWindow().setAttributes(p);
		// findById must run first, because setEvent and initWebView both use the view fields it
		// fills.
		findById();
		setEvent();
		initWebView();
		// The title is set only when it is non-null and non-empty; otherwise the layout's own text
		// stays.
		if(!"".equals(title) && title != null){
			main_title_lable.setText(title);
		}
	}
	private void initWebView(){
		// JavaScript is enabled before the load, so page scripts run on the first load.
		webView.getSettings().setJavaScriptEnabled(true);
    	LKLog.d(TAG+" ==>url => "+url);
    	webView.loadUrl(url);
	}
	private void findById(){
		main_title_lable = (TextView) findViewById(R.id.main_title_lable);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		backButton = (Button) findViewById(R.id.left_button);
		webView = (WebView) findViewById(R.id.web_view);
		left_layout = (LinearLayout) findViewById(R.id.left_layout);
		closeIV = (ImageView) findViewById(R.id.closeIV);
	}
	private void setEvent(){
		closeIV.setOnClickListener(backOnClickListener);
	    webView.setWebViewClient(webViewClient); 
	    webView.setWebChromeClient(webChromeClient);
	    webView.setVerticalScrollBarEnabled(false);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
		return false;
	}
	/**
	 * Only logs load progress and the current page title.
	 */
	WebChromeClient webChromeClient = new WebChromeClient(){
		@Override
		public void onProgressChanged(WebView view, int newProgress){
			LKLog.d(TAG+" ==>WebChromeClient newProgress ==> "+newProgress+" || "+webView.getTitle());
		}
	};
 
	WebViewClient webViewClient = new WebViewClient(){
		// Reloads whatever the url field holds, which onPageStarted keeps set to the latest page.
		View.OnClickListener restartOnClick = new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				webView.loadUrl(url);
			}
        }; 
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			LKLog.d(TAG+" ==>shouldOverrideUrlLoading => "+url);
			LKLog.i("url is " + url + " url size is " + url.length());
			// A "tel:" address opens the dialer instead of navigating. All other addresses load in
			// this same WebView. Returning true in both cases keeps the WebView from handling the
			// request itself.
			if (url != null && url.startsWith("tel:")){
				LKLog.i("url is true ");
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			} else {
				webView.loadUrl(url);
			}
			return true;
		}
		@Override
		public void onLoadResource(WebView view, String url){
			LKLog.d(TAG+" ==>onLoadResource");
			super.onLoadResource(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			LKLog.d(TAG+" ==>onPageStarted");
			super.onPageStarted(view, url, favicon);
			// Keeps the activity's url field on the page now loading, redirects included, so a
			// reload returns to it.
			SpecialEventDetailDialog.this.url = url;
		}
		@Override
		public void onPageFinished(WebView view, String url){
			LKLog.d(TAG+" ==>onPageFinished");
			super.onPageFinished(view, url);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			LKLog.d(TAG+" ==>onReceivedError");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stores the returned result code and logs it; nothing else reads it here.
		this.resultCode = resultCode;
		LKLog.d(TAG+" ==>onActivityResult || requestCode ==> "+requestCode+" || resultCode ==>"+resultCode);
	}
	private void showWebView(){
		webView.setVisibility(View.VISIBLE);
	}
	private void hideWebView(){
		webView.setVisibility(View.GONE);
	}
	/**
	 * Attached to the close icon and finishes the activity.
	 */
	View.OnClickListener backOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			SpecialEventDetailDialog.this.finish();
		}
	};
	private static final int WEB_CLIENT_LOAD_URL_SUCCESS = 100;
}
