/*
 * Shows the order products handed over in the launching intent as a list, one row per
 * OrderProduct. Each row shows the name, the unit price, the ordered and received quantities and
 * totals, an optional remark, a cancelled marker and an image. The adapter reads the list field
 * that onCreate fills and tags each row with its position. The image loader's callback uses that
 * tag to find the row once a download finishes. A cached image is drawn at once; otherwise a
 * download is started, keyed by the row's position.
 */
package com.peldevo.fmd.activities.personalCenter;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.fmd.R;
import com.peldevo.fmd.entities.OrderProduct;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.LoaderImageHelper;

import java.util.ArrayList;

/**
 * 订单产品列表
 */
public class OrderProductActivity extends Activity {
	
	private Context context;
	
	/**
	 * Stays null when the intent carries no "list" extra; getCount then reports zero rows, so the
	 * screen simply shows an empty list.
	 */
	private ArrayList<OrderProduct>list;
	private LayoutInflater inflater;
	private Button backButton;
	private ListView list_view;
	
	// 本地图片加载效果
	private LoaderImageHelper loaderImageHelper = new LoaderImageHelper(
				"OrderProductActivity");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_product_layout);
		
		context = this;
		
		Intent intent = getIntent();
		if (intent != null) {
			// Unchecked cast: the caller must put a serializable ArrayList of OrderProduct under
			// the key "list", or this line throws ClassCastException.
			list = (ArrayList<OrderProduct>) intent.getSerializableExtra("list");
			
		}
		
		// Must be set before the ListView asks the adapter for rows, which is why it comes before
		// setAdapter below.
		inflater = LayoutInflater.from(context);
		
		list_view = (ListView)findViewById(R.id.list_view);
		// The adapter field is initialised when the activity object is constructed, so it already
		// exists here even though it is declared further down.
		list_view.setAdapter(adapter);
		
		// 返回按钮
		backButton = (Button) findViewById(R.id.left_button);
		backButton.setOnClickListener(backOnClickListener);
	}

	View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			int count = 0;
			if (list != null)
				count = list.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Assumes list is non-null; the ListView only calls this for positions below getCount,
			// which is zero when list is null.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 判断是否使用历史
			if (convertView != null
					&& Integer.parseInt(convertView.getTag().toString()) == position) {
				// A recycled view is reused only when its tag matches this same position. A view
				// last used for another position is dropped and a fresh row is inflated, so
				// leftover styling from another row never carries over.
				this.updateListViewItem(convertView, position);
			} else {
				convertView = this.createListViewItem(position);
				// The tag is the boxed Integer position; getView reads it back through toString,
				// and onImageLoad finds the row with findViewWithTag(position).
				convertView.setTag(position);
			}

			return convertView;
		}

		/** 重用历史 */
		private void updateListViewItem(View view, int position) {
			this.initViewData(view, position);
		}

		/** 创建 */
		private View createListViewItem(int position) {
			// Inflated with no parent, so the row root's XML layout params are not resolved
			// against the ListView.
			View view = inflater.inflate(R.layout.list_view_order_product_item, null);
			this.initViewData(view, position);
			return view;
		}
		/**
		 * 初始化数据
		 * */
		private void initViewData(View view,int position){
			RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
			final ImageView iconImageView = (ImageView) view.findViewById(R.id.image_view);
			TextView name_text_view = (TextView) view.findViewById(R.id.name_text_view);
			TextView unit_price_text_view = (TextView) view.findViewById(R.id.unit_price_text_view);
			TextView price_text_view = (TextView) view.findViewById(R.id.price_text_view);
			TextView numberEditText = (TextView) view.findViewById(R.id.numberEditText);
			TextView price_Receive = (TextView) view.findViewById(R.id.price_Receive);
			TextView numberReceive = (TextView) view.findViewById(R.id.numberReceive);
			TextView memo_text_view = (TextView) view.findViewById(R.id.memo_text_view);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.item_layout_2);
			
			OrderProduct product = list.get(position);
			
			name_text_view.setText(product.getGoods_name());
			LKLog.e("====> "+product.getPrice());
			// For example, price 12.5 with unit name 斤 produces "单价:￥12.5/斤".
			unit_price_text_view.setText("单价:￥"+product.getPrice()+"/"+product.getUnit_name());
			price_text_view.setText("金额:"+product.getOrder_total());
			numberEditText.setText("数量:"+product.getOrder_qty()+product.getUnit_name());
			price_Receive.setText("金额:"+product.getReceive_total());
			numberReceive.setText("数量:"+product.getReceive_qty()+product.getUnit_name());
			
			String remark = product.getRemark();
			// With no remark, the remark block is hidden and content_layout is re-laid out to fill
			// the row, centred vertically. Nothing undoes this in the else branch; that holds only
			// because a row is reused solely for its own position.
			if(remark == null || "".equals(remark)) {
				LinearLayout linearLayout=(LinearLayout)view.findViewById(R.id.product_layout);
				linearLayout.setVisibility(View.GONE);
				LinearLayout content_layout = (LinearLayout)view.findViewById(R.id.content_layout);
				RelativeLayout.LayoutParams btmrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				btmrlp.addRule(RelativeLayout.CENTER_VERTICAL);
				content_layout.setLayoutParams(btmrlp);
			}else {
				memo_text_view.setText(remark);
				
			}
			// 是否取消
			if ("1".equals(product.getIs_cancel())) {
				itemLayout.setBackgroundColor(getResources().getColor(R.color.linecolor2));
				final ImageView iv = (ImageView) view.findViewById(R.id.canceled_view);
				iv.setVisibility(View.VISIBLE);
				iv.setBackgroundResource(R.drawable.canceled);
			}
			
			// 异步下载图片
			String bitmapPath = product.getImage_path();

			// Looks the image up in the helper's memory cache by its path; a null result sends the
			// row down the download branch.
			Drawable drawable = loaderImageHelper
					.getImageCacheDrawable(bitmapPath);

			LKLog.i("bitmapPath is " + bitmapPath);
			if (drawable != null) {
				// 内存有
				LKLog.i(position + " drawable is not null");
				iconImageView.setBackgroundDrawable(drawable);
			} else {
				// 缓存没有此图，则改为下载
				LKLog.i(position + "drawable is null");
				// The position is passed along so the listener can find the matching row when the
				// download completes.
				loaderImageHelper.startSynchronizedService(bitmapPath, 800,
						position, onImageLoadListener);
			}
		}
		
		LoaderImageHelper.OnImageLoadListener onImageLoadListener = new LoaderImageHelper.OnImageLoadListener() {

			@Override
			public void onImageLoad(Drawable drawable, String imagePath,
					int position) {
				// Finds whichever row currently carries this position tag; if none does, only the
				// data below is updated.
				View view = list_view.findViewWithTag(position);
				if (view != null) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.image_view);
					imageView.setBackgroundDrawable(drawable);
				}
				// Stores the path reported by the loader on the product, so a later initViewData
				// for this row looks up the cache under that path.
				list.get(position).setImage_path(imagePath);
			}

			@Override
			public void onError(String imagePath, int position) {
			}
		};
		
		View.OnClickListener onItemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index=(Integer) ((View) v.getParent()).getTag();
			}
		};
	};
}
