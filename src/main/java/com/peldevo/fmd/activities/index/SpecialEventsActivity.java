/*
 * Shows a paged list of special events. onCreate opens a progress dialog and runs
 * GetSpecialEventService on a new thread for page 0 with the session id. On success the listener
 * appends the returned events to list, advances currentPage and refreshes the adapter. The last
 * row shows a layout whose click asks for the next page through the same listener. Row images come
 * from LoaderImageHelper's cache or from asynchronous loads, which find their row again through
 * "list_view_<position>" view tags. Tapping an image opens the detail activity with that event's
 * link.
 */
package com.peldevo.fmd.activities.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.entities.SpecialEvent;
import com.peldevo.fmd.net.GetSpecialEventService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.LoaderImageHelper;

import java.util.ArrayList;

public class SpecialEventsActivity extends Activity{


	private Context context;
	private MainApplication application;
	private LayoutInflater inflater; 
	private ListView list_view;
	private Button left_button;
	private LinearLayout left_layout; 
	private CustomDialog dialog;
	/**
	 * Next page to request. It starts at 0 and rises only when a page returns at least one event,
	 * so after an empty page the same page number is requested again.
	 */
	private int currentPage=0;
	private int currentPageCount=0;
	private ArrayList<SpecialEvent> specialEvents;
	/**
	 * Events from all loaded pages in arrival order; every adapter method reads this list.
	 */
	private ArrayList<SpecialEvent> list = new ArrayList<SpecialEvent>();
	private LoaderImageHelper loaderImageHelper = new LoaderImageHelper("SpecialEventsActivity_adpater");
	
	/**
	 * 创建界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_event_layout);
		context = this;
		application = (MainApplication) getApplication();
		inflater = LayoutInflater.from(context);
		list_view = (ListView) findViewById(R.id.list_view);
		left_layout = (LinearLayout) findViewById(R.id.left_layout);
		left_button = (Button) findViewById(R.id.left_button);
		left_layout.setOnClickListener(onbackClickListener);
		left_button.setOnClickListener(onbackClickListener);
		// The progress dialog is dismissed in both onSuccess and onError.
		dialog = DialogUtil.showProgressDialog(context, "获取信息中.");
		GetSpecialEventService getSpecialEventService = new GetSpecialEventService(context,application.getSessionId(),currentPage,onServiceListener);
		new Thread(getSpecialEventService).start();
	}
	View.OnClickListener onbackClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			onBackPressed();
		}
	};
	InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() {
		@Override
		public void onSuccess(InterfaceBase service, String json) {
			GetSpecialEventService getSpecialEventService = (GetSpecialEventService) service;
			if (getSpecialEventService != null) {
				DialogUtil.dismissDialog(dialog);
				specialEvents = getSpecialEventService.specialEvents;
				// An empty page leaves list, currentPage and the adapter unchanged.
				if(specialEvents.size()>0){
					currentPage++;
					LKLog.i("specialEvents is "+specialEvents);					
					if(list==null){
						list = new ArrayList<SpecialEvent>();
					}
					list.addAll(specialEvents);
					list_view.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			} else {
				CustomToast.showToast(context, "无数据");
			}
			
		}
		@Override
		public void onError(int errorCode, String message) {
			DialogUtil.dismissDialog(dialog);
			switch(errorCode){
				// Error code 4 also sends the login-error broadcast; every error then shows its
				// message as a toast.
				case 4:
					MainApplication.notifyLoginErrorBroadcast(context, errorCode, message);
					break;
			}
			CustomToast.showToast(context, message);
		}
	};
	BaseAdapter adapter = new BaseAdapter() {

		
		@Override
		public int getCount() {
			return list!=null?list.size():0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LKLog.i("getview");
			// A recycled view is reused only if its tag matches the position. For example, a view
			// tagged "list_view_3" is refilled for position 3, but for position 5 a new view is
			// inflated and tagged "list_view_5". One tag per position lets the image callback look
			// a row up with findViewWithTag.
			if (convertView != null && Integer.parseInt(convertView.getTag().toString().replace("list_view_", ""))==position) {
				updateListViewItem(convertView, position);
			}else{
				convertView = createListViewItem(position);
				convertView.setTag("list_view_" + position);
			}
				return convertView;
		}
		
		
		View.OnClickListener onItemClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reads currentPage at click time. For example, after two non-empty pages it is 2,
				// so page 2 is requested, and its results are appended by onServiceListener.
				final int p = currentPage;
				
				dialog = DialogUtil.showProgressDialog(context, "获取信息中.");
				GetSpecialEventService getSpecialEventService = new GetSpecialEventService(context,application.getSessionId(),p,onServiceListener);
				new Thread(getSpecialEventService).start();
		}};

		private void updateListViewItem(View view, int position) {

			initViewData(view, position);

		}
		private View createListViewItem(int position) {

			View view = inflater.inflate(R.layout.list_view_special_event_item,
					null);

			// 初始化界面数据
			initViewData(view, position);
			return view;

		}

		LoaderImageHelper.OnImageLoadListener onImageLoadListener = new LoaderImageHelper.OnImageLoadListener() {
			@Override
			public void onImageLoad(Drawable drawable, String url, int position) {
				LKLog.i("url is " + url);
				// The bounds check skips callbacks whose position is no longer in the list.
				if (list.size() > 0&&position<list.size()) {
					// The drawable is applied when the address contains ".bin" or equals the row's
					// link_src. The row is found by its tag and is skipped when no view carries
					// that tag.
					if(url.contains(".bin")||url.equals(list.get(position).getLink_src())){
						try {
							View view = list_view.findViewWithTag("list_view_"	+ position);
							if (view != null) {
								final ImageView imageView = (ImageView)view.findViewById(R.id.image_view);
								imageView.setBackgroundDrawable(drawable);
							}
						} catch (Exception e) {
							LKLog.e("e is " + e.getMessage() + " " + e.getCause());
						}
					}
				}
			}


			@Override
			public void onError(String url, int position) {
			}
		};
		private void initViewData(View view, int position) {
			final  SpecialEvent obj = list.get(position);
			LinearLayout itemLayout2 = (LinearLayout)view.findViewById(R.id.item_layout_2);
			ImageView imageView = (ImageView)view.findViewById(R.id.image_view);
			TextView title = (TextView)view.findViewById(R.id.title);
			TextView status = (TextView)view.findViewById(R.id.status);
			ImageView ic_status = (ImageView)view.findViewById(R.id.ic_status);

			title.setText(obj.getName());
			String sStatus = obj.getStatus();
			// Status codes: "1" is shown as in progress, in yellow, with ic_process; "2" as ended;
			// "0" as upcoming with ic_begin. Any other value is shown as it is.
			if("1".equals(sStatus)){
				sStatus = "正在进行";
				status.setTextColor(getResources().getColor(R.color.yellow));
				ic_status.setBackgroundResource(R.drawable.ic_process);
			}else if("2".equals(sStatus)){
				sStatus = "已结束";
			}else if("0".equals(sStatus)){
				sStatus = "即将开始";
				ic_status.setBackgroundResource(R.drawable.ic_begin);
			}
			status.setText(sStatus);
			String bitmapPath = obj.getLink_src();
			// A cached drawable is used at once; otherwise an asynchronous load starts, keyed by
			// position so onImageLoadListener can find the row.
			Drawable drawable = loaderImageHelper.getImageCacheDrawable(bitmapPath);
			if(drawable!=null){
				 LKLog.i("drawable is not null");
				 imageView.setBackgroundDrawable(drawable);
			}else{
				LKLog.i("drawable is null");
				LKLog.i("bitmapPath is "+bitmapPath);
				loaderImageHelper.loadImage(position, bitmapPath, onImageLoadListener);
			}
			
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,SpecialEventDetailActivity.class);
					intent.putExtra("link",obj.getLink());
					context.startActivity(intent);
				}
			});
			// Only the last row shows item_layout_2, whose click requests the next page.
			if(position == list.size()-1){
				itemLayout2.setVisibility(View.VISIBLE);
				itemLayout2.setOnClickListener(onItemClickListener);
			}else{
				itemLayout2.setVisibility(View.GONE);
			}
		}
	};
}
