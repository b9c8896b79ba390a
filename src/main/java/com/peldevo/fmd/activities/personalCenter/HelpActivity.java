/*
 * Shows the help page in a WebView with JavaScript enabled. webViewClient keeps every link inside
 * the same WebView and stores each started page's address in url, which restartOnClick reloads.
 * The back key and the back views close the activity instead of going back through web history.
 * Progress, resource loads and errors are only logged.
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

public class HelpActivity extends Activity {
    private static final String TAG = "HelpActivity";
    private static final int WEB_CLIENT_LOAD_URL_SUCCESS = 100;
    private Button backButton;
    private LinearLayout left_layout;
    private Context context;
    private LinearLayout right_layout;
    private LayoutInflater inflater;
    private WebView webView;
    /**
     * The starting help page. onPageStarted overwrites it with each page that begins loading.
     */
    private String url = "http://www.shop.example/index.php/common/app/help";
    private int resultCode;
    private boolean isLoadIndexHtml = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);
        context = this;
        inflater = LayoutInflater.from(context);

        findById();
        setEvent();
        // Runs after setEvent so both clients are attached before the first load.
        initWebView();
    }  
    
    private void initWebView() {
    	webView.getSettings().setJavaScriptEnabled(true);
    	LKLog.d(TAG + " ==>url => "+url);
    	webView.loadUrl(url);
    }

    private void findById() {
        backButton = (Button)findViewById(R.id.left_button);
        webView = (WebView)findViewById( R.id.web_view);
        left_layout = (LinearLayout)findViewById(R.id.left_layout);
    }

    private void setEvent() {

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen, even when the WebView has pages to go back to.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                break;
        }

        return false;
    }

    View.OnClickListener backOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stores the code, but nothing else in this class reads it.
        this.resultCode = resultCode;
        LKLog.d(TAG + " ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
    }
    
    WebChromeClient webChromeClient = new WebChromeClient() {
    	@Override
    	public void onProgressChanged(WebView view, int newProgress) {
    		LKLog.d(TAG+" ==>WebChromeClient newProgress ==> "+newProgress+" || "+webView.getTitle());
    		super.onProgressChanged(view, newProgress);
    	}
    };
    
    WebViewClient webViewClient = new WebViewClient() {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		LKLog.d(TAG+" ==>shouldOverrideUrlLoading => "+url);  
    	
			// Loads the link in this WebView, and returning true marks the navigation as handled,
			// so no external browser opens.
			webView.loadUrl(url);
			return true;
    		
    	}
    	
    	@Override
    	public void onLoadResource(WebView view, String url) {
    		LKLog.d(TAG+" ==>onLoadResource");  
    		
    		super.onLoadResource(view, url);
    	}
    	
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		LKLog.d(TAG+" ==>onPageStarted");  
    		super.onPageStarted(view, url, favicon);
    		// Tracks the page that is currently loading, so a reload returns to where the user
    		// was, not to the first help page.
    		HelpActivity.this.url = url;

    	}
    	
    	@Override
    	public void onPageFinished(WebView view, String url) {
    	
    		LKLog.d(TAG+" ==>onPageFinished");  
    		super.onPageFinished(view, url);
    	}
    	
    	View.OnClickListener restartOnClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
    		// Reloads the last page that started, as recorded by onPageStarted.
    		webView.loadUrl(url);
			}
		}; 
		
    	@Override
    	public void onReceivedError(WebView view, int errorCode,
    			String description, String failingUrl) {
    		LKLog.d(TAG+" ==>onReceivedError");  
    		super.onReceivedError(view, errorCode, description, failingUrl);
    	}
    };
    
    private void showWebView() {
		webView.setVisibility(View.VISIBLE);
	}
    
    private void hideWebView() {
		webView.setVisibility(View.GONE);
	}
}
