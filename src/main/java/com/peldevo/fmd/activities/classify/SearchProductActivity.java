/*
 * Runs a product search screen that switches between an entry view (body2, showing search history)
 * and a results view (body, a paged product list). It first restores the query and paging state
 * from the launching intent, then loads history on a background thread. The search button, the
 * keyboard search action, a history row and a history tag all follow the same path: clear the
 * results, reset the page to 0 and start GetProductsService, whose listener moves to the results
 * view and appends each page. The inner PicAdapter draws result rows with quantity controls and
 * add-to-cart, loads images lazily, and shows a load-more row at the end while pages remain.
 */
package com.peldevo.fmd.activities.classify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.action.EditTextWithPicAction;
import com.peldevo.fmd.activities.ShoppingCartActivity;
import com.peldevo.fmd.entities.Product;
import com.peldevo.fmd.net.AddProductService;
import com.peldevo.fmd.net.ClearSearchHistoryService;
import com.peldevo.fmd.net.GetHistoryService;
import com.peldevo.fmd.net.GetProductsService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomFlowView;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.EditTextWithSearch;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.LoaderImageHelper;
import com.peldevo.fmd.tools.MeasureListView;
import com.peldevo.fmd.tools.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements EditTextWithPicAction so the search field can call back into the activity, and
 * CustomFlowView.OnTextviewListener so a tapped history text view can start a search.
 */
public class SearchProductActivity extends Activity implements EditTextWithPicAction, CustomFlowView.OnTextviewListener {

    private static final String TAG = "ProductListActivity";
	
    private EditTextWithSearch main_search_lable;
    private ListView list_view_4;
    /**
     * Backing list for the results adapter. It stays null until the first non-empty page arrives,
     * is cleared before each new search, and is appended to page by page.
     */
    private ArrayList<Product> list_4;
    /**
     * Image cache and loader shared by every result row; it is locked while the list scrolls and
     * unlocked for the visible range when scrolling stops.
     */
    private LoaderImageHelper loaderImageHelper = new LoaderImageHelper("ProductListActivity_adapter");

    /**
     * Counts the result pages loaded so far. It is also the page index sent with the next
     * load-more request, and 0 before any search.
     */
    private int searchCurrentPage = 0;
    /**
     * Total number of result pages, derived from the server's item count at 20 items per page.
     */
    private int searchCurrentPageCount = 0;
    /**
     * Current query text. Load-more requests reuse it, so it must keep the text of the search
     * whose pages are being appended.
     */
    private String searchStr = "";
    
    private Context context;
    /**
     * Holds the latest progress dialog; the search and add-to-cart listeners dismiss it when a
     * request ends.
     */
    private CustomDialog dialog;
    private MainApplication application;
    
    private LinearLayout left_layout;
	private LinearLayout right_layout;
	private Button left_button;
	private Button right_button;
	private TextView right_textview;
    private LinearLayout body2;
    private LayoutInflater inflater;
    
    
    private GridView gridView;
    
    ListView container;
    /**
     * Rows of the history list, one map per tag with the key "text". getData rebuilds it, and the
     * clear-history listener empties it.
     */
    ArrayList<Map<String, String>> historyList;
	LinearLayout search_layout;
	TextView no_history;
    TextView main_title_lable;
    RelativeLayout layout;
    SimpleAdapter adapter;
    BaseAdapter adapter_4;
    /**
     * History strings from the last history load; a history row click uses the clicked index into
     * this array.
     */
    private String[] tags;
    InputMethodManager imm;

    ScrollView scrollview;
    
    private boolean isFristTime = true;

    final int itemMargins = 50;
    final int lineMargins = 50;

    public SearchProductActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LKLog.i("onCreate");

        setContentView(R.layout.search_product_layout);

        context = this;
        application =  (MainApplication)getApplication();
        inflater = LayoutInflater.from(context);
        
        // Restores the paging state and query passed by the launching activity. Missing extras
        // default to page 0 and a page count of 0.
        Intent intent = getIntent();
        if (intent != null) {
        	searchCurrentPage = intent.getIntExtra("searchCurrentPage", 0);
        	searchCurrentPageCount = intent.getIntExtra("searchCurrentPageCount", 0);
        	searchStr = intent.getStringExtra("searchStr");
        	// Replaces a missing query with "", because setSelection(searchStr.length()) further
        	// down needs a non-null string.
        	if (searchStr == null) {
        		searchStr = "";
        	}
        }
        
        search_layout = (LinearLayout)findViewById(R.id.search_layout);
        no_history = (TextView)findViewById(R.id.no_history);
        
        list_view_4 = (ListView)findViewById(R.id.list_view);
        // The PicAdapter constructor also installs the scroll listener that drives lazy image
        // loading on list_view_4.
        adapter_4 = new PicAdapter(context, list_view_4);
        list_view_4.setAdapter(adapter_4);
        adapter_4.notifyDataSetChanged();

    	left_button = (Button)findViewById(R.id.left_button);
    	left_button.setOnClickListener(left_buttonClickListener);
    	
    	left_layout = (LinearLayout) findViewById(R.id.left_layout);
    	right_layout = (LinearLayout) findViewById(R.id.right_layout);
    	
    	// The left layout and left button both close the screen; the right layout and right button
    	// both open the shopping cart.
    	left_layout.setOnClickListener(left_buttonClickListener);
		right_layout.setOnClickListener(right_buttonOnClickListener);
    	
    	
        body2 = (LinearLayout)findViewById(R.id.body2);

    	right_textview = (TextView)findViewById(R.id.right_textview);
    	// right_textview acts as the search button. The keyboard's search action also reaches it
    	// through performClick.
    	right_textview.setOnClickListener(right_textviewOnClickListener);
    	
    	right_button = (Button)findViewById(R.id.right_button);
    	right_button.setOnClickListener(right_buttonOnClickListener);
        
        gridView = (GridView)findViewById(R.id.gridview);
        
        scrollview = (ScrollView)findViewById(R.id.scrollview);
        container = (MeasureListView)findViewById(R.id.container);
        
        main_search_lable = (EditTextWithSearch)findViewById(R.id.main_search_lable);
        // Registers this activity as the field's EditTextWithPicAction, so the field's callback
        // runs editTextWithPicAction below.
        main_search_lable.setAction(this);
        
        imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
       
        
        main_search_lable.setText(searchStr);
        main_search_lable.setSelection(searchStr.length());
        
        // Tapping the search field reloads history from the server and switches to entry mode: the
        // history scroll view and search button are shown, and the cart button and results body
        // are hidden.
        main_search_lable.setOnClickListener( new View.OnClickListener(){ 
        	@Override 
    		public void onClick(View v) {
        		
        		GetHistoryService getHistoryService = new GetHistoryService(context, application.getSessionId(), 0, historyOnServiceListener);
        		new Thread(getHistoryService).start();
        		
	        	scrollview.setVisibility(View.VISIBLE);
	        	main_search_lable.setCursorVisible(true);
		        right_textview.setVisibility(View.VISIBLE);
		        right_button.setVisibility(View.GONE);
		        
		        LinearLayout body = (LinearLayout)findViewById(R.id.body);
		        body.setVisibility(View.GONE);
		        LinearLayout body2 = (LinearLayout)findViewById(R.id.body2);
		        body2.setVisibility(View.VISIBLE);
        	} 
        });
        
        // Sends the keyboard's search action through the same click handler as the search button,
        // so both paths run the same checks. Returning true consumes the action; any other action
        // falls through to default handling.
        main_search_lable.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					right_textview.performClick();
					return true;
				}
				return false;
			}
        }); 
        
        // Loads history once at start. The listener applies the result only if body2 is visible
        // when the response arrives.
        GetHistoryService getHistoryService = new GetHistoryService(context, application.getSessionId(), 0, historyOnServiceListener);
		new Thread(getHistoryService).start();
		
		
		TextView clear_history = (TextView) findViewById(R.id.clear_history);
		clear_history.setOnClickListener(new View.OnClickListener(){    
			@Override 
			public void onClick(View arg0) {
				// Asks the server to clear the history; the UI is emptied only in the listener's
				// onSuccess.
				ClearSearchHistoryService clearSearchHistoryService = new ClearSearchHistoryService(context, application.getSessionId(), clearSearchHistoryServiceListener);
				new Thread(clearSearchHistoryService).start();
			}});
        
    }
    
    /**
     * Hides the soft keyboard whenever the screen leaves the foreground.
     */
    @Override
	protected void onPause() {
		super.onPause();

		// 隐藏输入法
		closeInputMethod();
	}

    /**
     * Replaces the last child's layout params with plain wrap-content LinearLayout params, which
     * drops any margins it had. For an empty group, getChildAt(-1) returns null, so nothing
     * changes.
     */
    private void resetTextViewMarginsRight(ViewGroup viewGroup) {
        TextView tempTextView = (TextView) viewGroup.getChildAt(viewGroup.getChildCount() - 1);
        if (tempTextView != null) {
            tempTextView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }    

    /**
     * Inflates one history tag view and adds it to viewGroup with the given params. A click
     * searches for the tag's text, starting again at page 0.
     */
    private void addItemView(LayoutInflater inflater, ViewGroup viewGroup, android.view.ViewGroup.LayoutParams params, String text) {
        final TextView tvItem = (TextView) inflater.inflate(R.layout.item_textview, null);
        tvItem.setText(text);
        tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              // The old results are cleared first, so that the new search's first page replaces
              // them instead of being appended.
              if (null != list_4) {
              		list_4.clear();
  				}
              
  				searchStr = tvItem.getText().toString();
  				
  				if (null == searchStr || "".equals(searchStr)) {
  					return;
  				}
  				main_search_lable.setText(searchStr);

				dialog = DialogUtil.showProgressDialog(context,"获取商品中,请稍候..");

				searchCurrentPage = 0;
				
  				GetProductsService getProductsService = new GetProductsService(context, application.getSessionId(), searchCurrentPage, 0, searchStr,searchOnServiceListener);
  				new Thread(getProductsService).start();
            }
        });
        viewGroup.addView(tvItem, params);
    }

    /**
     * Wraps each tag in a map under the key "text", which matches the from-array given to the
     * SimpleAdapter. For example, tags {"a","b"} give two rows whose indexes equal the tag
     * indexes.
     */
    private List<Map<String, String>> getData() {  
    	historyList = new ArrayList<Map<String, String>>();  
    	for(int i = 0; i < tags.length ;i++) {
    		Map<String, String> map=new HashMap<String, String>();  
            map.put("text", tags[i]);
            historyList.add(map);
    	}
    	
    	return  historyList;
    }
    
    /**
     * Appends a page to list_4, creating the list on first use. For example, two 20-item pages
     * give 40 rows.
     */
    private void loadProductsArrayList_4(ArrayList<Product> list) {
        if (list_4 == null) {
        	list_4 = new ArrayList<Product>();
        }
        list_4.addAll(list);
    }
    
    /**
     * Handles the result of a clear-history request.
     */
    InterfaceBase.OnServiceListener clearSearchHistoryServiceListener = new InterfaceBase.OnServiceListener() {
 		
 		@Override
 		public void onSuccess(InterfaceBase service, String message) {

 			ClearSearchHistoryService clearSearchHistoryService =((ClearSearchHistoryService)service);
 			
 			if (clearSearchHistoryService != null) {
 				// Needs historyList and adapter from an earlier history load that returned tags.
 				// Clearing the list that the adapter wraps and notifying it empties the history
 				// view; the "no history" text then replaces the history layout.
 				historyList.clear();
 				adapter.notifyDataSetChanged();
 				
 				search_layout.setVisibility(View.GONE);
 				no_history.setVisibility(View.VISIBLE);
 			}
 		}
 		
 		@Override
 		public void onError(int errorCode, String message) {
 			
 			
 			// Error code 4 is routed to the login-error broadcast with code 102. The server
 			// message is shown as a toast for every error code.
 			switch (errorCode) {
 			case 4:
 				MainApplication.notifyLoginErrorBroadcast(context, 102, message);
 				break;
 			}
 			
 			CustomToast.showToast(context, message);
 		}
 	};

 	/**
 	 * Hides the keyboard for the search field's window only when the input method manager reports
 	 * it is active.
 	 */
 	private void closeInputMethod() {
 		boolean isOpen = imm.isActive();  
 		LKLog.i("isOpen is "+isOpen);
 		if (isOpen) {
 			imm.hideSoftInputFromWindow(main_search_lable.getWindowToken(),0);
 		}
 	}
    
    
    /**
     * Receives the history list and fills the entry view with it.
     */
    InterfaceBase.OnServiceListener historyOnServiceListener = new InterfaceBase.OnServiceListener() {
  		
  		@Override
  		public void onSuccess(InterfaceBase service, String message) {

  			GetHistoryService getHistoryService =((GetHistoryService)service);
  			
  			
  			if (getHistoryService != null) {
  			
  				// Applies the result only while the entry view is shown. If a search has already
  				// switched to the results view, this history response is dropped.
  				if(body2.getVisibility() == View.VISIBLE) {
	  				LKLog.i("getHistoryService");
	  				
	  				
	  				WindowManager wm = ((Activity)context).getWindowManager();
	  				wm.getDefaultDisplay().getWidth();
	  				
	  				
	  				tags = getHistoryService.resultSet;
	  				
	  				isFristTime = true;
	  				
	  				// With null or empty tags, search_layout and no_history keep their current
	  				// visibility and the old adapter stays in place.
	  				if(tags != null && tags.length > 0) {
		  				search_layout.setVisibility(View.VISIBLE);
		  				no_history.setVisibility(View.GONE);
		  				
		  				// A new adapter is built on each load, so the rows always match the
		  				// current tags array.
		  				adapter = new SimpleAdapter(context, getData(), R.layout.fill_item, new String[] { "text"}, new int[] { R.id.item });  
		  				container.setAdapter(adapter); 
		         
		  				container.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		  					@Override 
		  					public void onItemClick(AdapterView<?> a, View v, int i, long l) { 
		  						// Index i lines up with tags because getData built the rows in
		  						// tags order. An empty tag does nothing.
		  						searchStr = tags[i];
		  						if (null == searchStr || "".equals(searchStr)) {
				  					return;
				  				}

		  						if (null != list_4) {
		  							list_4.clear();
		  						}
		  						main_search_lable.setText(searchStr);
		  						main_search_lable.setSelection(searchStr.length());
		  						closeInputMethod();
		  		 				// 显示progress
		  		    			dialog = DialogUtil.showProgressDialog(context,"获取商品中,请稍候..");
				  				

		  		 				searchCurrentPage = 0;
		  						
				  				GetProductsService getProductsService = new GetProductsService(context, application.getSessionId(), searchCurrentPage, 0, searchStr,searchOnServiceListener);
				  				new Thread(getProductsService).start();
				  				
		  					} 
		  				});
		  				
	  				}
	  				// Forces the keyboard open once history is handled in entry mode, whether or
	  				// not any tags came back.
	  				imm.showSoftInput(main_search_lable, InputMethodManager.SHOW_FORCED);
  				}
 			}
  				
  		}
  		
  		@Override
  		public void onError(int errorCode, String message) {
  			
  			
  			switch (errorCode) {
  			case 4:
  				MainApplication.notifyLoginErrorBroadcast(context, 102, message);
  				break;
  			}
  			
  			CustomToast.showToast(context, message);
  		}
  	};
    
  	
  	
  	
  	
  	/**
  	 * Closes the screen; it serves both the left button and the left layout.
  	 */
  	View.OnClickListener left_buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Main search trigger, also reached from the keyboard's search action. list_4 is cleared
	 * before the empty check, so an empty query empties the backing list but sends no request.
	 */
	View.OnClickListener right_textviewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (null != list_4) {
				list_4.clear();
			}
			
			searchStr = main_search_lable.getText().toString();
			
			if (null == searchStr || "".equals(searchStr)) {
				return;
			}
	
			dialog = DialogUtil.showProgressDialog(context,"获取商品中,请稍候..");
			
			closeInputMethod();
			// Resets to page 0 so the request fetches the first page; the success listener then
			// raises the counter to 1.
			searchCurrentPage = 0;
	        
			GetProductsService getProductsService = new GetProductsService(context, application.getSessionId(), searchCurrentPage, 0, searchStr, searchOnServiceListener);
			new Thread(getProductsService).start();
			
		}
	};
	

	
	/**
	 * Opens the shopping cart with the extra "query" set to true.
	 */
	View.OnClickListener right_buttonOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
    		Intent intent = new Intent(context, ShoppingCartActivity.class);
    		intent.putExtra("query", true);
    		startActivity(intent);
		}
	};
	

    /**
     * Handles each page of search results, both for new searches and for load-more.
     */
    InterfaceBase.OnServiceListener searchOnServiceListener = new InterfaceBase.OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase service, String message) {
			
			GetProductsService getProductsService =((GetProductsService)service);
			
			DialogUtil.dismissDialog(dialog);
			if (getProductsService != null) {
				
				// Switches to results mode: history and the search button are hidden, the cart
				// button is shown, and the field's cursor and image are hidden.
				scrollview.setVisibility(View.GONE);
				right_textview.setVisibility(View.GONE);
				right_button.setVisibility(View.VISIBLE);
				main_search_lable.setCursorVisible(false);
				main_search_lable.setImgGone();
		        
				
				ArrayList<Product> list = getProductsService.getProducts();
					
					body2.setVisibility(View.GONE);
					
					LinearLayout body = (LinearLayout)findViewById(R.id.body);
					body.setVisibility(View.VISIBLE);
			        
					// Calls restore on the image loader before the list grows with the new page.
					loaderImageHelper.restore();
					// 每页20条
					searchCurrentPageCount = getProductsService.getCount() / 20 + ( (getProductsService.getCount() % 20 != 0) ? 1 : 0);

					// Counts this page as loaded. With 3 pages, the counter goes 1, 2, 3 across
					// the first search and two load-more requests.
					searchCurrentPage++;

					LKLog.i("size is "+list.size());
					// An empty page still notifies the adapter, so an earlier clear shows as an
					// empty list, and a no-results toast is shown.
					if (list.size() > 0) {
						loadProductsArrayList_4(list);
						adapter_4.notifyDataSetChanged();
					} else {
						adapter_4.notifyDataSetChanged();
						CustomToast.showToast(context, "没有搜索相关的商品");
					}
				
				
			}
			
		}


		@Override
		public void onError(int errorCode, String message) {

			// A failed search dismisses the progress dialog. Code 4 sends the login-error
			// broadcast, and every other code shows a generic failure toast.
			DialogUtil.dismissDialog(dialog);
			
			switch (errorCode) {
			case 4:
				MainApplication.notifyLoginErrorBroadcast(context, 102, message);
				break;
			default:
				CustomToast.showToast(context,"搜索失败");
				break;
			}
			
			
		}};
  	
  	
  	
    /**
     * Adapter over list_4 that reports 0 rows while list_4 is null and builds each row in
     * initViewData.
     */
    class PicAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mListView;

        public PicAdapter(Context context, ListView listView) {
            mInflater = LayoutInflater.from(context);
            mContext = context;

            mListView  = listView;
            mListView.setOnScrollListener(onScrollListener);

        }

        @Override
        public int getCount() {

            int count = 0;
            if (list_4 != null) {
                count = list_4.size();
            }

            return count;
            
        }

        @Override
        public Object getItem(int position) {
            // list_4 is non-null whenever getCount is positive, so positions inside the count are
            // safe here.
            return list_4.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if its tag names this same position. Otherwise a
            // fresh row is inflated, so each view's tag stays unique to one position.
            if (convertView != null && Integer.parseInt(convertView.getTag().toString().replace("list_view_4", "")) == position) {
                updateListViewItem(convertView, position);
            } else {
                convertView = createListViewItem(position);
                // The tag is the prefix plus the position, for example "list_view_47" for row 7.
                // onImageLoad later uses it to find the row when its image arrives.
                convertView.setTag("list_view_4" + position);
            }
            return convertView;
        }

        private void updateListViewItem(View view, int position) {
            initViewData(view, position);
        }

        private View createListViewItem(int position) {
            View view =  inflater.inflate(R.layout.list_view_search_product_item, null);
            initViewData(view, position);
            return view;
        }
        
        /**
         * Binds one product to a row: its texts, price, image, quantity buttons, detail link,
         * add-to-cart button and load-more footer.
         */
        private void initViewData(View view, final int position) {
        	
        	final View viewInstance = view;
        	
        	RelativeLayout layout = (RelativeLayout)viewInstance.findViewById(R.id.item_layout);
        	LinearLayout itemLayout_2 = (LinearLayout)viewInstance.findViewById(R.id.item_layout_2);
        	
        	LinearLayout yuanjiage_layout = (LinearLayout)viewInstance.findViewById(R.id.yuanjiage_layout);
        	
        	final Product p = list_4.get(position);
        	
        	ImageView speclImageView = (ImageView)viewInstance.findViewById(R.id.speclImageView);
        	ImageView imageView = (ImageView)viewInstance.findViewById(R.id.image_view);
            TextView text_view = (TextView)viewInstance.findViewById(R.id.text_view);
            TextView unit_price_text_view = (TextView)viewInstance.findViewById(R.id.unit_price_text_view);
            TextView jiage_text_view = (TextView) viewInstance.findViewById(R.id.jiage_text_view);
        	TextView yuanjiage_text_view = (TextView) viewInstance.findViewById(R.id.yuanjiage_text_view);
            
        	Button numberSubtractButton = (Button) viewInstance.findViewById(R.id.number_subtract_button);
        	Button numberAddButton = (Button) viewInstance.findViewById(R.id.number_add_button);
        	Button shopButton = (Button) viewInstance.findViewById(R.id.shop_button);
        	
        	final EditText numberEditText = (EditText)viewInstance.findViewById(R.id.numberEditText);
        	// The quantity field shows the product's stored number, so quantities typed before
        	// scrolling come back when a row is rebuilt.
        	numberEditText.setText(""+p.getNumber());
        	
        	TextView sum_textview = (TextView)viewInstance.findViewById(R.id.sum_textview);
        	
            final Product obj = p;
            if (obj != null) {

            	viewInstance.setVisibility(View.VISIBLE);
            	
                text_view.setText(obj.getGoods_name().trim());
                unit_price_text_view.setText(obj.getDescribe());
                jiage_text_view.setText("￥"+ obj.getPrice() +"/" + obj.getUnit_name());
                
                // A special-offer value of "1" shows the badge and the offer price, with the
                // regular price struck through. Any other value shows only the regular price.
                if ("1".equals(p.getIs_special_offer())) {
                	speclImageView.setVisibility(View.VISIBLE);
                	yuanjiage_layout.setVisibility(View.VISIBLE);
                	jiage_text_view.setText("￥" + obj.getSpecial_offer_price() + "/" + obj.getUnit_name());
                	yuanjiage_text_view.setText("￥"+obj.getPrice() + "/" + obj.getUnit_name());
                	yuanjiage_text_view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                } else {
                	speclImageView.setVisibility(View.GONE);
                	jiage_text_view.setText("￥"+ obj.getPrice() +"/" + obj.getUnit_name());
                	yuanjiage_layout.setVisibility(View.GONE);
                }
                
                String bitmapPath = obj.getSmall_image_path();

                // Uses the cached drawable when there is one. Otherwise an async load is queued
                // with the row position, and onImageLoad later finds the row by its tag.
                Drawable drawable = loaderImageHelper.getImageCacheDrawable(bitmapPath);

                if (drawable != null) {
                    imageView.setBackgroundDrawable(drawable);
                } else {
                	loaderImageHelper.loadImage(position, bitmapPath, onImageLoadListener);
                }
                
                imageView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						// Tapping the image opens the product detail screen with the product
						// passed as an extra.
						Intent intent = new Intent(context, ProductDetailActivty.class);
						intent.putExtra("product", obj);
						startActivity(intent);
						
					}});
                
				// Lowers the quantity by one but never below zero: 1 becomes 0, and 0 stays 0
				// because -1 fails the check. An empty field does nothing.
				numberSubtractButton.setOnClickListener(new View.OnClickListener() {
                	
                	@Override
                	public void onClick(View arg0) {
                		String numberStr = numberEditText.getText().toString();
                		if (null != numberStr && !"".equals(numberStr)) {
                			int numberInt = Integer.parseInt(numberStr);
                			int number = numberInt - 1;
                			if (number >=0) {
                				p.setNumber(number);
                				numberEditText.setText(""+number);
                				
                				// p was read from this same position, so set stores the same
                				// object back and the list keeps the changed number.
                				list_4.set(position, p);
                				numberEditText.setSelection(numberEditText.getText().toString().length());
                				Double.parseDouble(obj.getPrice());
                			}
                			
                			
                		}
                	}
				});
                
				// Raises the quantity by one. It writes the value to both the product and the
				// field, so the value survives row rebuilds.
				numberAddButton.setOnClickListener(new View.OnClickListener() {
                	
                	@Override
                	public void onClick(View arg0) {
                		String numberStr = numberEditText.getText().toString();
                		if (null != numberStr && !"".equals(numberStr)) {
                			int numberInt = Integer.parseInt(numberStr);
                			int number = numberInt + 1;
                			if (number > 0) {
                				p.setNumber(number);
                				numberEditText.setText(""+number);
                				list_4.set(position, p);
                				numberEditText.setSelection(numberEditText.getText().toString().length());
                				Double.parseDouble(obj.getPrice());
                			}
                			
                			
                		}
                	}
                });
				
                // 添加到购物车
                shopButton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View view) {
						// Adds the typed quantity to the cart. An empty field does nothing, a
						// quantity of 0 shows a prompt, and a tap while this product's request is
						// still running is ignored.
						String numberStr = numberEditText.getText().toString();
						if (null != numberStr && !"".equals(numberStr)) {
							int numberInt = Integer.parseInt(numberStr);
							if (!p.isClickAddButton()) {
    							if (numberInt > 0) {
    	        					dialog = DialogUtil.showProgressDialog(context,"正在加入购物车...");
    	        					
    	        					// Sets the flag before starting the request so a repeat tap
    	        					// cannot send a second add. Both onSuccess and onError clear
    	        					// it again.
    	        					p.setClickAddButton(true);
    	        					
    	        					AddProductService addProductService = new AddProductService(context, application.getSessionId(), p.getId(), numberInt, new InterfaceBase.OnServiceListener(){

    	        						@Override
    	        						public void onSuccess(
    	        								InterfaceBase service, String message) {
    	        							AddProductService addProductService =((AddProductService)service);
    	        							p.setClickAddButton(false);
    	        							if (addProductService != null) {
    	        								
		        								dialog.dismiss();
		        								
		        								// Sends broadcasts so that other screens update the
		        								// cart badge count and cart contents.
		        								Intent intent = new Intent("SetShoppingNumber");
		        						        context.sendBroadcast(intent);
		        								
		        						        Intent intent2 = new Intent("UpdateShoppingCart");
		        								context.sendBroadcast(intent2);
		        								
		        								// After a successful add, the row's quantity returns
		        								// to 0 in the product, the field and the list.
		        								p.setNumber(0);
		        								numberEditText.setText("0");
		        								list_4.set(position, p);
		        								
		        								CustomToast.showToast(context, "已加入到购物车");
    	        							}
    	        						}

    	        						@Override
    	        						public void onError(int errorCode, String message) {
    	        							DialogUtil.dismissDialog(dialog);
    	        							p.setClickAddButton(false);
    	        							switch(errorCode) {
        	                				case 4:
        	                					MainApplication.notifyLoginErrorBroadcast(context, 102, message);
        	                					break;
        	                				}
        	                				CustomToast.showToast(context,message);
    	        							
    	        						}});
    	        					new Thread(addProductService).start();
    	        				} else {
        							CustomToast.showToast(context, "请输入数量");
        						}
    							
							}
						}
						
					}});
                
            } else {
            	viewInstance.setVisibility(View.GONE);
            }
            
            // Only the last row shows the load-more footer, and only while pages remain. For
            // example, with 3 pages the footer shows after pages 1 and 2 and hides after page 3.
            if (position == list_4.size()-1) {
            	if (searchCurrentPageCount > searchCurrentPage) {
            		itemLayout_2.setVisibility(View.VISIBLE);
            		itemLayout_2.setOnClickListener(onItemClickListener_4);
            	} else {
            		itemLayout_2.setVisibility(View.GONE);
            	}
            } else {
            	itemLayout_2.setVisibility(View.GONE);
            }
        }

        /**
         * Puts a loaded image into the row that still has the matching position tag. If that row
         * has been recycled or scrolled away, it finds nothing and skips the row.
         */
        LoaderImageHelper.OnImageLoadListener onImageLoadListener = new LoaderImageHelper.OnImageLoadListener() {

            @Override
            public void onImageLoad(Drawable drawable, String bitmapPath, int position) {

                View view = list_view_4.findViewWithTag("list_view_4" + position);
                if (view != null) {

                	RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.item_layout);
               	 	ImageView imageView = (ImageView)layout.findViewById(R.id.image_view);
                	
                	imageView.setBackgroundDrawable(drawable);
                }

                // Writes the image path back into the product when the position still exists and
                // an SD card is present. The size check matters because a new search may have
                // cleared list_4 while the image was loading.
                if (list_4.size() > position && ViewUtil.isSdCardExist()) {
                    Product obj = list_4.get(position);
                    obj.setSmall_image_path(bitmapPath);
                    
                }

            }

            @Override
            public void onError(String bitmapPath, int position) {

            }
        };

        /**
         * Limits loading to the visible rows, capping the end at the last item. For example,
         * visible positions 0 to 9 with 5 items give a range of 0 to 4.
         */
        public void loadImage() {

            int start = list_view_4.getFirstVisiblePosition();
            int end = list_view_4.getLastVisiblePosition();

            if (end >= getCount()) {
                end = getCount() - 1;
            }
            loaderImageHelper.setLoadLimit(start, end);
            loaderImageHelper.unlock();
        }

        /**
         * Pauses image loading while the user drags or flings, and loads the visible range once
         * the list comes to rest.
         */
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                	loaderImageHelper.lock();

                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                	loaderImageHelper.lock();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    loadImage();
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };

    }
    
    // 加载下一页
    View.OnClickListener onItemClickListener_4 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Requests the next page using the stored page counter and query. list_4 is not
			// cleared, so searchOnServiceListener appends the page to the rows already shown.
			GetProductsService getProductsService = new GetProductsService(context, application.getSessionId(), searchCurrentPage, 0, searchStr,searchOnServiceListener);
			new Thread(getProductsService).start();
			
			
		}
	};

	/**
	 * Callback from the search field: it switches to entry mode and clears both the field and the
	 * stored query. History is not reloaded here.
	 */
	@Override
	public void editTextWithPicAction() {
		scrollview.setVisibility(View.VISIBLE);
    	main_search_lable.setCursorVisible(true);
        
        right_textview.setVisibility(View.VISIBLE);
        right_button.setVisibility(View.GONE);
        
        LinearLayout body = (LinearLayout)findViewById(R.id.body);
        body.setVisibility(View.GONE);
        LinearLayout body2 = (LinearLayout)findViewById(R.id.body2);
        body2.setVisibility(View.VISIBLE);
        
        main_search_lable.setText("");
        searchStr = "";
	}

	/**
	 * Starts a search from a tapped history text view, using the same steps as the other triggers:
	 * ignore empty text, clear the results, fill the field, hide the keyboard, show progress and
	 * request page 0.
	 */
	@Override
	public void onHistoryTextViewClick(TextView tv) {
		
		searchStr = tv.getText().toString();
		
	
		if (null == searchStr || "".equals(searchStr)) {
			return;
		}
	
		if (null != list_4) {
			list_4.clear();
		}
		main_search_lable.setText(searchStr);
		main_search_lable.setSelection(searchStr.length());
		closeInputMethod();
		
		dialog = DialogUtil.showProgressDialog(context,"获取商品中,请稍候..");
		searchCurrentPage = 0;
		
		GetProductsService getProductsService = new GetProductsService(context, application.getSessionId(), searchCurrentPage, 0, searchStr,searchOnServiceListener);
		new Thread(getProductsService).start();
		
	}
  	
    
}
