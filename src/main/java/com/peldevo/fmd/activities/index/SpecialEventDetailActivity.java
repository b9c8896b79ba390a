/*
 * Shows a web page for the "link" extra in a WebView with JavaScript enabled, while a progress bar
 * follows the load. tel: links open the dialer, and every other link loads in the same WebView.
 * onPageStarted records the current address in url so restartOnClick can reload it. The back key,
 * back button and back row all finish the activity instead of stepping back through web history.
 */
package com.peldevo.fmd.activities.index;

import android.app.Activity;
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
import android.widget.ProgressBar;

import com.peldevo.fmd.R;
import com.peldevo.fmd.tools.LKLog;

public class SpecialEventDetailActivity extends Activity{
	
	private static final String TAG = "SpecialEventDetailActivity";
	
	private static final int WEB_CLIENT_LOAD_URL_SUCCESS = 100;
	
	private WebView webView;
	private Context context;
	
	private int resultCode;
	private Button backButton;
	ProgressBar bar;
	private LinearLayout right_layout;
	private LinearLayout left_layout;
	/**
	 * Default address, replaced in onCreate by the intent's "link" extra.
	 */
	private String url = "http://www.app-host.example/index.php/common/app/about";
	
	private LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.special_event_detail_layout);
		context = this;
		inflater = LayoutInflater.from(context);
		Intent intent = getIntent();
		// url starts non-null, so this branch always runs; a missing extra leaves url null.
		if(url!=null){
			url = intent.getStringExtra("link");
		}
		LKLog.i("url is "+url);
		// Views must be found before listeners are attached, and listeners before the first load
		// so its callbacks are seen.
		findById();
		setEvent();
		initWebView();
	}
	
	private boolean isLoadIndexHtml = false;
	
	private void initWebView() {
		//启用js  
		webView.getSettings().setJavaScriptEnabled(true);				
		LKLog.d(TAG + " ==>url => " + url);
		webView.loadUrl(url);
	}
	
	private void  findById(){
		bar = (ProgressBar) this.findViewById(R.id.myProgressBar);
		backButton = (Button) this.findViewById(R.id.left_button);
		webView = (WebView) this.findViewById(R.id.web_view);
		left_layout = (LinearLayout) this.findViewById(R.id.left_layout);
	}
 
	private void setEvent(){
		backButton.setOnClickListener(backOnClickListener);
		left_layout.setOnClickListener(backOnClickListener);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		webView.setVerticalScrollBarEnabled(false);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	// 监听后退键  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	// Any back press finishes the activity; false is returned for every key, so no key is
    	// reported as handled here.
    	if (keyCode == KeyEvent.KEYCODE_BACK ) {
		    	this.finish();
    	}  
        return false;  
    }



	WebChromeClient webChromeClient = new WebChromeClient(){

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			
			LKLog.d(TAG + " ==>WebChromeClient newProgress ==> " + newProgress + " || " + webView.getTitle());
			// At 100 the bar is hidden; below 100 it is shown again if hidden and set to the
			// value, for example 40 shows a bar at 40.
			if(newProgress == 100){  
				bar.setVisibility(View.INVISIBLE);  
            }else{  
                if(View.INVISIBLE == bar.getVisibility()){  
                    bar.setVisibility(View.VISIBLE);  
                }  
                  
                bar.setProgress(newProgress);  
            }
			super.onProgressChanged(view, newProgress);
		}

	};
 
	WebViewClient webViewClient = new WebViewClient(){

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LKLog.d(TAG + " ==>shouldOverrideUrlLoading => " + url);
			
			LKLog.i("url is "+url+" url size is "+url.length());
			// A tel: address opens the dialer through ACTION_DIAL with the parsed Uri; any other
			// address loads in this WebView. True is returned in both cases, so the WebView never
			// handles the link itself.
			if (url != null
					&& url.startsWith("tel:")) {
				LKLog.i("url is true ");
				Uri uri = Uri.parse(url);  
				Intent it = new Intent(Intent.ACTION_DIAL, uri);  
				startActivity(it); 
			}else{
				webView.loadUrl(url);
			}
			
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
			// Keeps the address of the page now loading, which restartOnClick reloads.
			SpecialEventDetailActivity.this.url = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LKLog.d(TAG + " ==>onPageFinished");
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LKLog.d(TAG + " ==>onReceivedError");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		View.OnClickListener restartOnClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads the address last recorded by onPageStarted, or the starting address if
				// no page has started yet.
				SpecialEventDetailActivity.this.webView.loadUrl(SpecialEventDetailActivity.this.url);
			}
		};
	};
	
	View.OnClickListener backOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SpecialEventDetailActivity.this.finish();
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		this.resultCode = resultCode;
		LKLog.d(TAG + " ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
		
	}
	
	private void showWebView(){
		// GONE, unlike INVISIBLE, also removes the WebView from layout so it takes no space.
		webView.setVisibility(View.VISIBLE);
	}
	private void hideWebView(){
		webView.setVisibility(View.GONE);
	}

}
