/*
 * Shows a two-row menu that opens MessageCenterActivity or SpecialEventsActivity, and also holds a
 * paged list of SpecialEvent items. onCreate fills list_view with a SimpleAdapter built from tags.
 * The event path runs through the BaseAdapter field: a click on the footer of the last row starts
 * GetSpecialEventService on a new thread for currentPage. onSuccess then appends the returned
 * events to list, advances currentPage and sets list_view's adapter to the BaseAdapter. Each event
 * row is tagged "list_view_<position>" so the image loader callback can find the row a finished
 * image belongs to.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCenterListActivity extends Activity{
	private Context context;
	private LayoutInflater inflater;
	private Button left_button;
	private LinearLayout left_layout;
	private MainApplication application;
	private CustomDialog dialog;
	/**
	 * Holds only the most recently received page, while list accumulates every non-empty page in
	 * arrival order.
	 */
	private ArrayList<SpecialEvent> specialEvents;
	/**
	 * Page number sent with the next request; it starts at 0 and grows by one only when a
	 * non-empty page arrives, so an empty reply leaves the same page to be requested again.
	 */
	private int currentPage = 0;
	private int currentPageCount = 0;
	private ArrayList<SpecialEvent> list = new ArrayList<SpecialEvent>();
	private ListView list_view;
	/**
	 * Row order matters: onItemClick maps position 0 and 1 to the two target activities.
	 */
	private String[] tags = {"推送消息","活动消息"};
	
	private LoaderImageHelper loaderImageHelper = new LoaderImageHelper("MessageCenterListActivity");
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.message_center_list_layout);
		context = this;
		application = (MainApplication)this.getApplication();
		
		inflater = LayoutInflater.from(context);
		list_view = (ListView) findViewById(R.id.list_view);
		left_layout = (LinearLayout) findViewById(R.id.left_layout);
		left_button = (Button) findViewById(R.id.left_button);
		left_layout.setOnClickListener(onbackClickListener);
		left_button.setOnClickListener(onbackClickListener);
		// Each map's "text" value is bound to R.id.item in message_list_item, giving one row per
		// tag.
		SimpleAdapter adapter = new SimpleAdapter(context, getData(),R.layout.message_list_item,new String[]{"text"},new int[]{R.id.item});
		
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// Position indexes tags: 0 opens MessageCenterActivity and 1 opens
				// SpecialEventsActivity; any other position does nothing.
				switch (position) {
				case 0:
					startActivity(new Intent(context, MessageCenterActivity.class));
					break;
				case 1:
					startActivity(new Intent(context, SpecialEventsActivity.class));
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Builds one map per tag under the key "text", so the two tags give two maps in tag order; the
	 * local list hides the field of the same name.
	 */
	private List<Map<String, String>> getData() {  
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();  
        Map<String, String> map;  
        
        for(int i=0;i<tags.length;i++){  
            map = new HashMap<String, String>();  
            map.put("text", tags[i]);  
            list.add(map);  
        }  
        return list;  
    }  
	View.OnClickListener onbackClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MessageCenterListActivity.this.onBackPressed();
		}
	};
	
	
	/**
	 * Receives the service result; a null result only shows a toast, and a non-null one dismisses
	 * the progress dialog stored by the footer click.
	 */
	InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() {
		
		@Override
		public void onSuccess( InterfaceBase result, String string) {
			GetSpecialEventService getSpecialEventService = (GetSpecialEventService) result;
			if(getSpecialEventService!=null){
				DialogUtil.dismissDialog(dialog);
				specialEvents = getSpecialEventService.specialEvents;
				// An empty page changes nothing on screen and leaves currentPage as it is.
				if(specialEvents.size()>0){
					currentPage ++;
					LKLog.i("specialEvents is "+specialEvents);
					if(list == null){
						list = new ArrayList<SpecialEvent>();
					}
					list.addAll(specialEvents);

					// Setting the adapter here replaces the SimpleAdapter menu with the event rows
					// before the change notification.
					list_view.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}else {
				CustomToast.showToast(context, "无数据");
			}

		}
		
		@Override
		public void onError( int status,String msg) {
			// Status 4 additionally broadcasts a login error through MainApplication; every error
			// then shows msg as a toast.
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
	
	
	 
    
	
	BaseAdapter adapter = new BaseAdapter()   
	{  
	    @Override  
	    public int getCount()   
	    {  
	    	// Reports zero rows when list is null, so the view shows nothing instead of failing.
	    	int count = 0;
	    	if(list!=null){
	    		count = list.size();
	    	}
	        return count;  
	    }  
	  
	    @Override  
	    public Object getItem(int position)   
	    {  
	        return  list .get(position);  
	    }  
	  
	    @Override  
	    public long getItemId(int position)   
	    {  
	        return position;  
	    }  
	  
	    // Loads the next page of events when the footer of the last item is clicked
	    View.OnClickListener onItemClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	// Copies the page number at click time; the result returns on onServiceListener,
		    	// and dialog is kept in the field so onSuccess can dismiss it.
		    	int page = currentPage;
		    	dialog = DialogUtil.showProgressDialog(context, "获取信息中.");
				GetSpecialEventService getSpecialEventService = new GetSpecialEventService(context, application.getSessionId(),page, onServiceListener);
				new Thread(getSpecialEventService).start();
			}
		};
	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent)   
	    {  
		     LKLog.i("getview");
		     // A recycled view is reused only when its tag number equals position; for example, a
		     // view tagged list_view_3 offered for position 5 is dropped and a new row is inflated
		     // and tagged list_view_5.
		     if(convertView !=null && Integer.parseInt(convertView.getTag().toString().replace("list_view_", ""))==(position) ){
		    	 updateListViewItem(convertView,position);
		     }else {
		    	 convertView = createListViewItem(position);
		    	 convertView.setTag("list_view_"+position);
		   }
	        return convertView;  
	    }  
	    
	    private void updateListViewItem(View view,int position){
	    	initViewData(view,position);
	    }
	    private View createListViewItem(int position){
	         View view = inflater.inflate(R.layout.list_view_special_event_item, null);  
	   	     initViewData(view,position);
	   	     return view;
	    }
	    
	    // Binds one event to a row view: name, status text and icon, image and click handlers, and
	    // shows the load-more footer on the last row only.
	    private void initViewData(View view,int position){

	        final SpecialEvent obj = list.get(position);
			LinearLayout itemLayout2 = (LinearLayout) view.findViewById(R.id.item_layout_2);
			ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
	        TextView title = (TextView) view.findViewById(R.id.title);
			TextView status = (TextView) view.findViewById(R.id.status);

	        ImageView ic_status = (ImageView)view.findViewById(R.id.ic_status);
	        
	        title.setText(obj.getName());
	        
	        String sStatus = obj.getStatus();
	        // Status code "1" becomes an in-progress label in yellow with ic_process, "2" an ended
	        // label, "0" an upcoming label with ic_begin; any other code is shown as it is.
	        if("1".equals(sStatus)){
	        	sStatus = "正在进行";
	        	status.setTextColor(getResources().getColor(R.color.yellow));
	        	ic_status.setBackgroundResource(R.drawable.ic_process);
	        }else if("2".equals(sStatus)){
	        	sStatus = "已结束";
	        } else if("0".equals(sStatus)){
	        	sStatus = "即将开始";
	        	ic_status.setBackgroundResource(R.drawable.ic_begin);
	        }
	        status.setText(sStatus);
	        
	        
	        String bitmapPath = obj.getLink_src();
			// A cache hit sets the image at once; a miss starts an async load keyed by position,
			// whose result reaches onImageLoadListener.
			final Drawable drawable = loaderImageHelper.getImageCacheDrawable(bitmapPath);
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
					Intent intent = new Intent(context, SpecialEventDetailActivity.class);
					intent.putExtra("link",obj.getLink());
					context.startActivity(intent);
				}
			});
	         // Only the last row shows item_layout_2; with ten events, only position 9 gets the
	         // footer and its load-more click.
	         if(position == list.size()-1){
	        	itemLayout2.setVisibility(View.VISIBLE);
	        	itemLayout2.setOnClickListener(onItemClickListener);
	         }else{
	        	 itemLayout2.setVisibility(View.GONE);
	         }
	    }

		// Drops a loaded image if list is empty or position is past its end, and keeps it only
		// when the URL contains ".bin" or still equals that position's link_src; it then finds the
		// row by its tag and sets the image, logging any exception.
		LoaderImageHelper.OnImageLoadListener onImageLoadListener = new LoaderImageHelper.OnImageLoadListener() {
			@Override
			public void onImageLoad(Drawable drawable, String url, int position) {
				
				LKLog.i("url is "+url);
				if(list.size()>0){
					if(position>=list.size()){
						return;
					}
					if(url.contains(".bin")||url.equals(list.get(position).getLink_src())){
					}else{
						return;
					}
					try {
						View cell = list_view.findViewWithTag("list_view_"+position);
						if(cell!=null){
							ImageView imageView = (ImageView) cell.findViewById(R.id.image_view);
							imageView.setBackgroundDrawable(drawable);
						}
					} catch (Exception e) {
						LKLog.e("e is "+e.getMessage()+" "+e.getCause());
					}
				}
			}
			
			@Override
			public void onError(String url,int p) {
			}
		};
	};
	
}
