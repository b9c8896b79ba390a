/*
 * Shows the user's orders in a tabbed, paged list and lets them pay for orders one at a time or
 * several together. A tab click sets nvPos, resets paging and calls initData, which maps the tab
 * to a status filter and fetches a page on a background thread. onServiceListener then replaces
 * list, pre-checks RECEIVED orders and recomputes the bottom total. The adapter draws each Order
 * from that shared list and wires the row's pay, details and load-more actions. The screens those
 * actions open report back through onActivityResult, which edits list in place and refreshes the
 * unpaid badge and the total.
 */
package com.peldevo.fmd.activities.personalCenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.alipay.PayActivity;
import com.peldevo.fmd.entities.Order;
import com.peldevo.fmd.net.GetOrderProductsService;
import com.peldevo.fmd.net.GetOrderService;
import com.peldevo.fmd.net.GetWaitPayService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.Tools;

import java.util.ArrayList;

public class MyOrderActivity extends Activity{
	private static final String TAG = "MyOrderActivity";
	/**
	 * Public flags other screens can set; onResume finishes this screen when isBack is true and
	 * clears it first.
	 */
	public static boolean isBack = false;
	public static boolean isCancel = false;
	public static boolean isPay = false;
	public static int returnPos = 0;
	public static String returnStauts ="";
	private Context context;

	private Button backButton;
	private LinearLayout left_layout;


	private ArrayList<Order> list;
	private LayoutInflater inflater;
	private MainApplication application;
	private ListView list_view;
	private CustomDialog dialog;
	private LinearLayout right_layout;
	public TextView paycount_text_view;
	/**
	 * Page index of the newest page in list; a tab click resets it to 0 and each non-empty
	 * load-more reply advances it by one.
	 */
	private int pageNum = 0;
	// Last row of a list whose next page came back empty; it shows no load-more footer.
	private int totalposition = 0;


	/**
	 * Number of 20-order pages the server reports for the current filter, rounded up.
	 */
	private int currentPageCount = 0;
	/**
	 * Row whose own pay button was last tapped.
	 */
	public int clickPos = 0;
	public LinearLayout lnv;
	public LinearLayout bottom_layout;
	/**
	 * Child index of the selected tab in the nav bar; initData and onActivityResult divide it by 2
	 * to tell which tab is active.
	 */
	public int nvPos = 0;
	/**
	 * Status filter sent with every order query; empty means all orders.
	 */
	public String stauts = "";
	/**
	 * Set by initData so that only the next first-page reply clears the old list.
	 */
	public boolean bInit = false;
	/**
	 * Owed total of the checked orders and their comma-terminated id list, both written by
	 * setTotalPay and read by the bottom pay button.
	 */
	double dWaitPay = 0;
	String fserieID = "";


	/**
	 * Handles the first-page fetch started by initData.
	 */
	InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener(){

		@Override
		public void onSuccess(InterfaceBase base, String info) {
			DialogUtil.dismissDialog(dialog);

			GetOrderService service = (GetOrderService)base;
			if(service!=null){
				if(bInit && list!=null){
					list.clear();
					bInit = false;
				}
				// The list reference is replaced by the service's orders, so earlier load-more
				// pages are dropped.
				list = service.getOrders();
				// Checks must be set before setTotalPay, which sums only checked orders.
				setAllChecked();
				setTotalPay();
				
				int productsCount = service.getCount();
				// Ceiling of count/20, e.g. 45 orders give 2 + 1 = 3 pages and 40 give 2.
				currentPageCount = productsCount/20 + (productsCount%20== 0?0:1);
				adapter.notifyDataSetChanged();
				// An empty wait_pay tab has nothing to pay, so the bottom pay bar is hidden.
				if("wait_pay".equals(stauts)&& list.size() == 0){
					bottom_layout.setVisibility(View.GONE);

				}
			}
		}

		@Override
		public void onError(int errorCode, String message) {
			DialogUtil.dismissDialog(dialog);

			switch (errorCode) {

			// Code 4 is also broadcast through MainApplication before the toast shows.
			case 4:
				MainApplication.notifyLoginErrorBroadcast(context, errorCode, message);
				break;
			}

			CustomToast.showToast(context, message);
		}
	};


	/**
	 * Renders list rows; getCount is 0 while list is still null, so the ListView stays empty until
	 * the first reply.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		public void setState(int mposition) {

		}


		@Override
		public int getCount() {
			int count = 0;
			if(list != null){
				count = list.size();
			}
			return count;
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
			// A recycled view is reused only when its tag holds this same position; any other row
			// gets a freshly inflated view.
			if (convertView != null && Integer.parseInt(convertView.getTag().toString()) == position) {
				updateListViewItem(convertView, position);

			} else {
				convertView = createListViewItem(position);
				convertView.setTag(position);
			}

			return convertView;
		}




		//更新listItem
		private void updateListViewItem(View convertView, int position){
			initViewData(convertView, position);

		}

		//创建listItem
		private View createListViewItem(int position){
			View convertView = inflater.inflate(R.layout.list_view_my_order_item, null);
			initViewData(convertView,position);
			return convertView;
		}

		//赋值
		private void initViewData(View convertView,final int position){

			LKLog.i("initViewData");
			LinearLayout item_layout = (LinearLayout)convertView.findViewById(R.id.item_layout);
			TextView created =(TextView)convertView.findViewById(R.id.created);
			TextView title_text_view =(TextView)convertView.findViewById(R.id.title_text_view);
			TextView arrive_time =(TextView)convertView.findViewById(R.id.arrive_time);
			TextView expected_arrive_time =(TextView)convertView.findViewById(R.id.expected_arrive_time);
			TextView num_text_view =(TextView)convertView.findViewById(R.id.num_text_view);
			LinearLayout gift_lyt = (LinearLayout)convertView.findViewById(R.id.gift_lyt);
			LinearLayout item_layout_2 = (LinearLayout)convertView.findViewById(R.id.item_layout_2);
			Button pay_button = (Button)convertView.findViewById(R.id.pay_button1);
			final TextView state_text_view = (TextView)convertView.findViewById(R.id.state_text_view);

			final Order order = list.get(position);
			LKLog.i(order.getCust_name()+" "+order.getStatus()+" "+order.getPay_total());

			CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
			// Only unpaid orders on the wait_pay tab can be ticked for a combined payment.
			if(("wait_pay".equals(stauts) )&& !order.isPayed()){
				checkBox.setVisibility(View.VISIBLE);

				checkBox.setChecked(order.isChecked());
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Writes the tick back into the shared list and recomputes the bottom
						// total straight away.
						Order order = list.get(position);
						order.setChecked(isChecked);
						list.set(position, order);
						setTotalPay();

					}

				});
			}else{
				checkBox.setVisibility(View.GONE);
			}

			
			// created must parse as a long or this row throws NumberFormatException.
			created.setText(Tools.getDateStr(Long.parseLong(order.getCreated())));
			LKLog.i("order.getArrive_time() is "+order.getArrive_time());
			arrive_time.setText(order.getArrive_time());

			String total = order.getOrder_total();
			String dtotal = order.getReceive_total();
			String paytotal = order.getPay_total();
			String discount = order.getDiscount();
			if(total!=null && "".equals(total)){
			}
			// Empty amounts become "0.00" so the parseDouble calls below succeed.
			if(dtotal==null || "".equals(dtotal)){
				dtotal = "0.00";
			}
			if(paytotal==null || "".equals(paytotal)){
				paytotal = "0.00";
			}
			if(discount==null || "".equals(discount)){
				discount = "0.00";
			}

			expected_arrive_time.setText(order.getPlan_arrive_time());
			num_text_view.setText(order.getGoods_count());

			// Pipes mark the text to colour; the spans are computed on the marked string and
			// shifted left by the markers removed before them.
			String string = "共|%s|件商品,配送金额合计:|%s|";  
			if( "".equals(order.getGift_goods_count())||"0".equals(order.getGift_goods_count())){

				string = String.format(string, order.getOrder_goods_count(),dtotal);			
				SpannableStringBuilder style = new SpannableStringBuilder(string.replace("|", ""));
				// E.g. counts "3" and total "12.50" give "共|3|件商品,配送金额合计:|12.50|"; the first pipe
				// is at 1 and the second at 3, so the span [1,2) colours "3" in the stripped text.
				int start = string.indexOf("|");
				int end = string.indexOf("|", string.indexOf("|")+1)-1;
				LKLog.i("start is "+start+"  end is "+end);
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), start, end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				// In the example the third pipe is at 15 and the fourth at 21; shifting by 2 and 3
				// removed pipes gives [13,18), which is "12.50".
				start = string.indexOf("|", end+2);
				end = string.indexOf("|",start+1)-3;
				LKLog.i("start is "+start+"  end is "+end);
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), start-2, end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				num_text_view.setText(style);
			}else{
				// Braces mark the gift count, so this string carries a third coloured value.
				string = "共|%s|件商品,共{%s}件赠品,配送金额合计:|%s|";  
				string = String.format(string, order.getOrder_goods_count(),order.getGift_goods_count(),dtotal);			
				SpannableStringBuilder style = new SpannableStringBuilder(string.replace("{", "").replace("}", "").replace("|", ""));
				
				// E.g. counts 3 and 1: "{" at 9 and "}" at 11 give [7,8) once the two earlier
				// pipes are removed, which colours the "1".
				int start = string.indexOf("{");
				int end = string.indexOf("}",string.indexOf("{")+1)-1;
				LKLog.i("start is "+start+"  end is "+end);
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), start-2, end-2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				start = string.indexOf("|");
				end = string.indexOf("|",string.indexOf("|")+1)-1;
				LKLog.i("start is "+start+"  end is "+end);
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), start, end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				// The total's pipes sit after four removed markers at the start and five at the
				// end; in the example 23 and 29 become [19,24), which is "12.50".
				start = string.indexOf("|", end+2);
				end = string.indexOf("|",start+1)-5;
				LKLog.i("start is "+start+"  end is "+end);
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), start-4, end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				num_text_view.setText(style);
			}

			double ddtotal = Double.parseDouble(dtotal);
			double dpaytotal = Double.parseDouble(paytotal);
			double ddiscount = Double.parseDouble(discount);
			// Owed amount, e.g. received 30, paid 10 and discount 5 leave 15 to pay.
			final double dWaitPay = ddtotal-dpaytotal-ddiscount;

			LKLog.i("dtotal is "+ddtotal);
			LKLog.i("dpaytotal is "+dpaytotal+" ddiscount is "+ddiscount);

			state_text_view.setVisibility(View.VISIBLE);

			// The row's pay button replaces the state text only while something is still owed; a
			// zero or negative balance shows the state text.
			if(ddtotal > dpaytotal+ddiscount){
				pay_button.setVisibility(View.VISIBLE);
				state_text_view.setVisibility(View.GONE);
				pay_button.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						LKLog.i("pay_button");
						clickPos = position;
						Intent intent = new Intent();
						intent.setClass(context, PayActivity.class);
						Bundle bundle = new Bundle();  
						// PayActivity returns under request code 101 with "pos" as a string, which
						// onActivityResult parses back into the row index.
						bundle.putDouble("totalPrices", dWaitPay);
						bundle.putString("pos", position+"");
						bundle.putString("sOrder", order.getSales_order_no());
						bundle.putString("id", order.getId()+"");
						bundle.putString("status", order.getStatus());
						bundle.putString("OrderDetails", "OrderDetails");
						intent.putExtras(bundle);
						MyOrderActivity.this.startActivityForResult(intent, 101);
					}

				});
			}else{
				pay_button.setVisibility(View.GONE);
				state_text_view.setVisibility(View.VISIBLE);
			}
			LKLog.e("状态===>"+order.getStatus());
			// Statuses not matched below keep this same label as RECEIVED.
			title_text_view.setText("已收货");
			LKLog.i("getview order.getStatus() is "+order.getStatus());
			if("SENT".equals(order.getStatus())){
				title_text_view.setText("已发货");
			}else if("CLOSED".equals(order.getStatus())){
				// A closed order shows neither a pay button nor state text, whatever it owes.
				title_text_view.setText("已取消");
				pay_button.setVisibility(View.GONE);
				state_text_view.setVisibility(View.GONE);
			}else if("WAIT_PAY".equals(order.getStatus())){
				title_text_view.setText("待付款");
			}else if("WAIT_CHECK".equals(order.getStatus())){
				title_text_view.setText("待审核");
			}else if("WAIT_SEND".equals(order.getStatus())){
				title_text_view.setText("待发货");
			}else if("RECEIVED".equals(order.getStatus())){
				title_text_view.setText("已收货");
			}else if("TRADE_SUCCESS".equals(order.getStatus())){
				title_text_view.setText("交易成功");
				pay_button.setVisibility(View.GONE);
				state_text_view.setVisibility(View.VISIBLE);
			}

			// Only the last row can carry the load-more footer, and not once a fetch for the next
			// page has come back empty.
			if(position ==list.size()-1 && totalposition != position){

				// The footer is made visible only when the list holds at least 20 orders.
				if(list.size()/20>0){
					item_layout_2.setVisibility(View.VISIBLE);

				}
				item_layout_2.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Requests the page after pageNum; pageNum moves only when that page
						// arrives non-empty.
						final int p = pageNum+1;
						GetOrderService service = new GetOrderService(MyOrderActivity.this.context, application.getSessionId(), stauts, p,new InterfaceBase.OnServiceListener(){

							@Override
							public void onSuccess(InterfaceBase arg0, String arg1) {
								LKLog.i("onSuccess");

								GetOrderService service = (GetOrderService)arg0;
								// A second tap's reply for a page already added is dropped.
								if(service!=null && p == pageNum+1){
									ArrayList<Order> listTemp = service.getOrders();
									// An empty page stores the last row in totalposition, so the
									// redraw hides the footer for good on this tab.
									if(listTemp.size()>0){
										pageNum = p;
										list.addAll(listTemp);
										adapter.notifyDataSetChanged();
									}else{
										totalposition = list.size()-1;
										
										adapter.notifyDataSetChanged();
									}
								}

							}

							@Override
							public void onError(int arg0, String arg1) {
								LKLog.i("onError");
								switch (arg0) {

								case 4:
									MainApplication.notifyLoginErrorBroadcast(context, arg0, arg1);
									break;
								}
								CustomToast.showToast(context, arg1);
							}

						});
						new Thread(service).start();
					}

				});
			}else{
				item_layout_2.setVisibility(View.GONE);
			}

			// A row tap first fetches the order's products, then opens the details screen under
			// request code 102 with those products and the row position.
			item_layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {

					dialog = DialogUtil.showProgressDialog(context, "获取信息中,请稍候..");
					GetOrderProductsService service = new GetOrderProductsService(context, application.getSessionId(), order.getSales_order_no(),new InterfaceBase.OnServiceListener(){
						@Override
						public void onSuccess(InterfaceBase base, String info) {

							GetOrderProductsService service = (GetOrderProductsService)base;
							if(service!=null){
								Intent intent = new Intent(context, OrderDetailsActivity.class);
								// SINGLE_TOP stops a second details screen being stacked on an
								// existing one.
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

								Bundle bundle = new Bundle();   
								bundle.putString("order_id", order.getId()+"");
								String total = order.getOrder_total();
								if(total==null || "".equals(total)){
									total = "0.00";
								}
								bundle.putString("order_number", order.getSales_order_no());
								bundle.putString("totalPrices", total);
								bundle.putString("productsCount", order.getGoods_count());
								bundle.putString("status", order.getStatus());
								bundle.putInt("pos", position);
								bundle.putSerializable("orderProductsService", service.orderDetailsObject);
								intent.putExtra("bundle", bundle);
								LKLog.i("Const.RequestCode.VIEW_ORDER_DETAIL is 102");
								((MyOrderActivity) context).startActivityForResult(intent, 102);

							}

						}

						@Override
						public void onError(int errorCode, String message) {
							// Only errors close the progress dialog here; after a success it is
							// left for onStop to close.
							DialogUtil.dismissDialog(dialog);

						} 

					});
					new Thread(service).start();
				}
			});
		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_layout);

		context = this;
		application = (MainApplication) getApplication();

		backButton = (Button)findViewById(R.id.left_button);
		backButton.setOnClickListener(backOnClickListener);
		left_layout = (LinearLayout)findViewById(R.id.left_layout);
		left_layout.setOnClickListener(backOnClickListener);
		inflater = LayoutInflater.from(context);
		paycount_text_view = ((TextView)findViewById(R.id.paycount_text_view));
		list_view = (ListView)findViewById(R.id.list_view);
		list_view.setAdapter(adapter);
		lnv = (LinearLayout)findViewById(R.id.nv);
		bottom_layout = (LinearLayout)findViewById(R.id.bottom_layout);
		
		// Only RelativeLayout children act as tabs; each remembers its own child index.
		for(int i=0;i<lnv.getChildCount();i++){
			if(lnv.getChildAt(i) instanceof RelativeLayout){
				final RelativeLayout layout = (RelativeLayout) lnv.getChildAt(i);
				final int pos = i;
				layout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Moves the highlight from the previous tab's second child to the clicked
						// tab's second child, then reloads from page 0.
						RelativeLayout l = (RelativeLayout) lnv.getChildAt(nvPos);
						l.getChildAt(1).setBackgroundResource(R.color.white);
						layout.getChildAt(1).setBackgroundResource(R.color.yellow);
						nvPos = pos;
						pageNum = 0;
						totalposition = 0;
						initData();
					}

				});
			}
		}

		// The starting intent's "pos" extra chooses the opening tab, 0 by default.
		Intent intent = getIntent();
		if(intent!=null){
			nvPos = intent.getIntExtra("pos", 0);
			setNavigateBarWaitPay(nvPos);
			bottom_layout.setVisibility(View.VISIBLE);
		}else{
			bottom_layout.setVisibility(View.GONE);
		}

		initData();
	}

	/**
	 * Clears the highlight on tab 0 and highlights tab pos; tab 0 is the default highlight, so
	 * other tabs are not touched.
	 */
	private void setNavigateBarWaitPay(int pos) {
		RelativeLayout l = (RelativeLayout) lnv.getChildAt(0);
		l.getChildAt(1).setBackgroundResource(R.color.white);

		RelativeLayout layout = (RelativeLayout) lnv.getChildAt(pos);
		layout.getChildAt(1).setBackgroundResource(R.color.yellow);

	}

	/**
	 * Maps the selected tab to a status filter, shows the bottom pay bar only for wait_pay, and
	 * fetches page pageNum in the background.
	 */
	public void initData(){

		bInit = true;
		// nvPos 0-1 means all orders, 2-3 wait_recv, 4-5 wait_send, and 6 or more wait_pay.
		switch(nvPos/2){
		case 0:
			stauts = "";
			bottom_layout.setVisibility(View.GONE);
			break;
		case 1:
			stauts = "wait_recv";
			bottom_layout.setVisibility(View.GONE);
			break;
		case 2:
			stauts = "wait_send";
			bottom_layout.setVisibility(View.GONE);
			break;
		default:
			stauts = "wait_pay";
			bottom_layout.setVisibility(View.VISIBLE);
			break;
		}
		
		LKLog.i("stauts is "+stauts+" nvPos is "+nvPos);
		dialog = DialogUtil.showProgressDialog(context, "获取信息中,请稍候..");
		GetOrderService service = new GetOrderService(context, application.getSessionId(), stauts, pageNum,onServiceListener);
		new Thread(service).start();
	}

	/**
	 * Sums the owed amount of every checked, unpaid order, stores it with the comma-joined ids,
	 * and rewires the bottom pay button to use them.
	 */
	public void setTotalPay() {
		LKLog.i("setTotalPay");
		String serieID = "";
		double dTotalWaitPay = 0;
		LKLog.i("list.size() is "+list.size());
		for(int i=0;i<list.size();i++){
			Order order = list.get(i);
			LKLog.i(order.getStatus()+"  "+order.getReceive_total().toString());
			if(order.isChecked() && !order.isPayed()){//未支付且选中
				LKLog.i(order.getCust_name());
				String receive_total = order.getReceive_total();
				String pay_total = order.getPay_total();
				String discount = order.getDiscount();
				// Empty amounts count as 0 so parseDouble succeeds.
				if("".equals(receive_total)){
					receive_total = "0";
				}
				if("".equals(pay_total)){
					pay_total = "0";
				}
				if("".equals(discount)){
					discount = "0";
				}
				
				double dTotal = Double.parseDouble(receive_total);
				double dPayTotal = Double.parseDouble(pay_total);
				double dDiscount = Double.parseDouble(discount);
				double dWaitPay = dTotal-dPayTotal-dDiscount;
				
				dTotalWaitPay +=dWaitPay;
				// Ids 7 and 9 build "7,9,"; the button strips the trailing comma before sending
				// it.
				serieID +=order.getId()+",";
			}
		}

		TextView total_prices_text_view = (TextView)findViewById(R.id.total_prices_text_view);
		dWaitPay = dTotalWaitPay;
		fserieID = serieID;

		LKLog.i(dWaitPay+""); 
		total_prices_text_view.setText("￥"+String.format("%.2f", dWaitPay));
		Button pay_button = (Button)findViewById(R.id.pay_button);
		// The listener reads the fields when clicked, so a later call to this method changes what
		// the button pays.
		pay_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// An empty id list means nothing is ticked, so the user is prompted instead.
				if(!"".equals(fserieID)){
					Intent intent = new Intent();
					intent.setClass(context, PayActivity.class);
					Bundle bundle = new Bundle();  
					bundle.putDouble("totalPrices", dWaitPay);
					bundle.putString("serieID", fserieID.substring(0, fserieID.length()-1));
					bundle.putString("OrderDetails", "OrderDetails");
					intent.putExtras(bundle);
					MyOrderActivity.this.startActivityForResult(intent, 105);		

				}else{
					CustomToast.showToast(context, "请选择支付商品");
				}
			}

		});
		
	}



	/**
	 * Pre-ticks every RECEIVED order; other orders keep their current tick.
	 */
	public void setAllChecked(){
		for(int i=0;i<list.size();i++){
			Order order = list.get(i);
			if("RECEIVED".equals(order.getStatus())){
				order.setChecked(true);
			}
			list.set(i, order);
		} 
	}



	/**
	 * Request 102 comes from the details screen and 101/105 from PayActivity; each branch updates
	 * the cached row rather than reloading the page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LKLog.i("resultCode is "+resultCode+" requestCode is "+requestCode);

		// The details screen reports the order paid, so its row is updated in place.
		if(requestCode == 102 && resultCode == 101){//已支付刷新
			getWaitPay();
			int pos = data.getIntExtra("pos", 0);
			Order order = list.get(pos);
			// Setting the received total to paid plus discount makes the owed amount 0, so the
			// row's pay button hides. Empty amounts count as 0, as in setTotalPay.
			String pay_total = order.getPay_total();
			String discount = order.getDiscount();
			order.setReceive_total(""+(Double.parseDouble("".equals(pay_total)?"0":pay_total)+Double.parseDouble("".equals(discount)?"0":discount)));

			list.set(pos, order);
			// On the wait_pay tab a paid order leaves the list and the total is recomputed.
			if(nvPos/2 ==3){
				LKLog.i("3");
				list.remove(pos);
				setTotalPay();
			}
			// The order object still carries its status after removal, so it can still lower the
			// badge.
			setPayNum(order);		
			adapter.notifyDataSetChanged();
		}else if(requestCode == 102 && resultCode == 105){
			LKLog.i("(int)nvPos/2==0 is "+nvPos/2);
			getWaitPay();
			int pos = data.getIntExtra("pos", 0);

			Order order = list.get(pos);
			if(nvPos/2 ==0){//全部
				LKLog.i("0");
				order.setStatus("CLOSED");
				list.set(pos, order);
			}else if(nvPos/2 ==3){
				LKLog.i("3");
				list.remove(pos);
				setTotalPay();
			}else{
				list.remove(pos);
			}
			adapter.notifyDataSetChanged();

		}else if(requestCode == 102 && resultCode == 106){
			getWaitPay();
			int pos = data.getIntExtra("pos", 0);
			Order order = list.get(pos);
			order.setStatus("RECEIVED");
			list.set(pos, order);
			adapter.notifyDataSetChanged();
		}else if(requestCode == 101 && resultCode == 101){//单个支付刷新
			getWaitPay();
			String pos = data.getStringExtra("pos");
			// Here "pos" comes back as a string, unlike the int extra the details screen returns.
			Order order = list.get(Integer.parseInt(pos));
			order.setPay_total(""+Double.parseDouble(order.getReceive_total()));
			list.set(Integer.parseInt(pos), order);
			
			if(nvPos/2 ==3){
				LKLog.i("3");
				list.remove(Integer.parseInt(pos));
				setTotalPay();
			}
			setPayNum(order);
			adapter.notifyDataSetChanged();
		}else if(requestCode == 105 && resultCode == 101){
			
			TextView total_prices_text_view = (TextView)findViewById(R.id.total_prices_text_view);
			fserieID = "";
			total_prices_text_view.setText("0.00");
			setPayNum(null);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The paid order, or after a combined payment (paid null) every checked order, is marked paid
	 * when RECEIVED, and the badge count drops by that many, clamped at 0. For example, a badge
	 * of 5 with 2 paid shows 3, and a badge of 1 with 2 paid shows 0.
	 */
	public void setPayNum(Order paid) {
		int payNum = 0;
		for(int i=0;i<list.size();i++){
			Order order = list.get(i);
			if(paid == null && order.isChecked()&& "RECEIVED".equals(order.getStatus())){  
				payNum++;
				order.setPayed(true);
				list.set(i, order);
			}
		} 
		if(paid != null && "RECEIVED".equals(paid.getStatus())){
			payNum++;
			paid.setPayed(true);
		}
		// An empty badge text counts as 0 before it is lowered.
		String sPaycount = paycount_text_view.getText().toString();
		if(sPaycount==null||"".equals(sPaycount)){
			sPaycount = "0";
		}
		int count = Integer.parseInt(sPaycount);
		if(count-payNum<0){
			count = 0;
		}else{
			count = count-payNum;
		}
		paycount_text_view.setText(count+"");
	}

	/**
	 * Shared by the back button and its surrounding layout.
	 */
	View.OnClickListener backOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
		}

	};

	/**
	 * Asks the server for the unpaid-order count in the background and shows it in the badge,
	 * hiding the badge when the count is 0.
	 */
	public void getWaitPay(){
		GetWaitPayService service = new GetWaitPayService(context, application.getSessionId(),new InterfaceBase.OnServiceListener(){

			@Override
			public void onSuccess(InterfaceBase arg0, String arg1) {
				GetWaitPayService service = (GetWaitPayService)arg0;
				if(service!=null){
					int count = service.getCount();
					if(count > 0){
						paycount_text_view.setText(""+count);
						paycount_text_view.setVisibility(View.VISIBLE);
					}else{
						paycount_text_view.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onError(int arg0, String arg1) {
			}

		});
		new Thread(service).start();
	}

	@Override
	protected void onResume() {
		// The badge is refetched on every resume, so it catches payments made on other screens.
		getWaitPay();
		super.onResume(); 


		// isBack is cleared before finishing so a later instance does not close itself too.
		if(isBack){
			isBack = false;
			finish();
		}else{

			if(isCancel){

			}else{
				if(isPay){

				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Closes any progress dialog still showing, including the one left open after the details
		// screen opens.
		DialogUtil.dismissDialog(dialog);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy(); 
	}
	
}
