/*
 * Shows a list of ExpenseAalendar objects in a CustomListView, built from ten default-constructed
 * entries. The adapter follows the same pattern as the order product screen. Each row is tagged
 * with its position, and a recycled view is reused only for that same position, otherwise a new
 * row is inflated. The back button closes the activity.
 */
package com.peldevo.fmd.activities.shoppingCart;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.entities.ExpenseAalendar;
import com.peldevo.fmd.tools.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class ExpenseAalendarResultActivity extends Activity {
	
	private static final String TAG = "ExpenseAalendarResultActivity";
	/**
	 * MainApplication
	 */
	private MainApplication application;
	
	private Context context;
	
	private List<ExpenseAalendar> expenseAalendarObjects;
	
	private Button backButton;
	
	private LayoutInflater inflater;
	private CustomListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.expense_aalendar_result_layout);
		
		this.context = this;
		/** MainApplication */
		this.application = (MainApplication)getApplication();
		
		this.inflater = LayoutInflater.from(context);
		
		this.backButton = (Button)this.findViewById(R.id.left_button);
		this.backButton.setOnClickListener(backOnClickListener);
		
		// Must be found before initListView runs, since that method sets the adapter on it.
		this.listView = (CustomListView)this.findViewById(R.id.list_view);
		
		backButton = (Button) this.findViewById(R.id.left_button); 
		backButton.setOnClickListener(this.backOnClickListener); 
		
		initListView();//初始化ListView
		
	}
	
	/**
	 * 初始化ListView
	 * */
	private void initListView(){

		// Each call replaces the list with a fresh one of ten default-constructed entries rather
		// than adding to the old list.
		this.expenseAalendarObjects = new ArrayList<ExpenseAalendar>();
		for(int i = 0;i<10;i++){
			ExpenseAalendar obj = new ExpenseAalendar();
			this.expenseAalendarObjects .add(obj);
		}
		// Set after the list is filled, so the first getCount call already returns 10.
		this.listView.setAdapter(adapter);
	}
	
	BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public int getCount() {
			int count = 0;
			// A null list yields zero rows instead of a NullPointerException.
			if(expenseAalendarObjects!=null)
				count = expenseAalendarObjects.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			return expenseAalendarObjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only when its tag equals this position; anything else
			// leads to a fresh inflate.
			if (convertView != null
					&& Integer.parseInt(convertView.getTag().toString()) == position) {
				this.updateListViewItem(convertView, position);
			} else {
				convertView = this.createListViewItem(position);
				convertView.setTag(position);

			}
			return convertView;
		}

		private void updateListViewItem(View view, int position) {

			this.initViewData(view, position);
		}

		private View createListViewItem(int position) {

			// Inflated with no parent, so the row root's layout params are not resolved against
			// the list.
			View view = inflater.inflate(R.layout.list_view_expense_aalendar_result_item,
					null);
			this.initViewData(view, position);
			return view;
		}

		// Binds no data, so every row shows the item layout as inflated.
		private void initViewData(View view, int position){
			
			
		}
	}; 
	
	
	/**返回*/
	View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finishing returns the user to the previous activity on the back stack.
			ExpenseAalendarResultActivity.this.finish();
		}
	 }; 

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
