/*
 * Loads history data as soon as the screen opens: onCreate shows a progress dialog and starts
 * GetHistoryService for page 0 with the session id on a new thread. Both callbacks dismiss the
 * dialog. onSuccess only casts the result and shows nothing from it. onError broadcasts a login
 * error for status 4 and then always shows msg as a toast; the back row and button call
 * onBackPressed.
 */
package com.peldevo.fmd.activities.index;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.net.GetHistoryService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;

public class SearchActivity extends Activity{
	private Context context;
	private LayoutInflater inflater;
	private Button left_button;
	private LinearLayout left_layout;
	private MainApplication application;
	private CustomDialog dialog;
	private int currentPage = 0;
	private int currentPageCount = 0;
	
	private ListView list_view;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_layout);
		context = this;
		application = (MainApplication)this.getApplication();
		inflater = LayoutInflater.from(context);
		list_view = (ListView) findViewById(R.id.list_view);
		left_layout = (LinearLayout) findViewById(R.id.left_layout);
		left_button = (Button) findViewById(R.id.left_button);
		left_layout.setOnClickListener(onbackClickListener);
		left_button.setOnClickListener(onbackClickListener);
		// The dialog is stored before the thread starts so either callback can dismiss it.
		dialog = DialogUtil.showProgressDialog(context, "获取信息中.");
		
		GetHistoryService getHistoryService = new GetHistoryService(context, application.getSessionId(),currentPage, onServiceListener);
		new Thread(getHistoryService).start();
			}
	
	View.OnClickListener onbackClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SearchActivity.this.onBackPressed();
		}
	};
	
	InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() {
		
		@Override
		public void onSuccess( InterfaceBase result, String string) {
			DialogUtil.dismissDialog(dialog);
			GetHistoryService getHistoryService = (GetHistoryService) result;

					
		}
		
		@Override
		public void onError( int status,String msg) {
			DialogUtil.dismissDialog(dialog);
			switch (status) {
			case 4:
				MainApplication.notifyLoginErrorBroadcast(context, status, msg);
				break;
			default:
				break;
			}
			CustomToast.showToast(context, msg);
		}
	};

	
	
}
