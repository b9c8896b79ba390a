/*
 * Shows a phone-number screen with back and register buttons. Register opens RegisterActivity for
 * a result with request code 0, but onActivityResult here only logs, so anything returned is
 * dropped. The phone number field is looked up and never read. The hardware back key is handled in
 * onKeyDown and finishes the activity directly.
 */
package com.peldevo.fmd.activities.login_register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.tools.LKLog;

public class RegisterVerifyActivity extends Activity {

	private Button backButton;
	private Button registerButton;
	private EditText phoneNumberText;
	private Context context;
	private MainApplication application;

	private static final String TAG = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_verify_layout);
		LKLog.d(TAG + " ==>onCreate");
		context = this;
		application = (MainApplication) getApplication();

		// findById must run before setEvent, which attaches listeners to the buttons it finds.
		findById();
		setEvent();
	}

	private void findById() {
		backButton = (Button) findViewById(R.id.left_button);
		phoneNumberText = (EditText) findViewById(R.id.phone_number_edit_text);
		registerButton = (Button) findViewById(R.id.register_button);
	}

	private void setEvent() {
		backButton.setOnClickListener(backOnClickListener);
		registerButton.setOnClickListener(registerButtonOnClickListener);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LKLog.d(TAG + " ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
	}

	View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener registerButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the registration form directly; the phone number typed here is not passed
			// along.
			startActivityForResult(new Intent(context, RegisterActivity.class), 0);
		}
	};
	
	  /**
	   * Back finishes the screen. Every key, back included, returns false, so the event is not
	   * reported as handled.
	   */
	  @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        switch(keyCode){  
	            case KeyEvent.KEYCODE_BACK:  
	                this.finish();  
	                break;  
	        }  
	          
	        return false;         
	    }  
}
