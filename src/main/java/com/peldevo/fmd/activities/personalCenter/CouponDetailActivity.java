/*
 * Shows one coupon that the caller passes as the Serializable extra "coupon", along with the
 * "stauts" and "condition" strings. onCreate builds the goods-range text in stages: the base range
 * text, then an include or exclude list of type names, then optional lines taken from the coupon's
 * exclude string. The bottom bar stays visible only when stauts is "0", and its submit button
 * opens ClassifyActivity with isGather set. Most of the other fields are declared but not used in
 * this code.
 */
package com.peldevo.fmd.activities.personalCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.ClassifyActivity;
import com.peldevo.fmd.entities.Coupon;
import com.peldevo.fmd.entities.FeedbackItem;
import com.peldevo.fmd.entities.FeedbackObject;
import com.peldevo.fmd.entities.GoodType;
import com.peldevo.fmd.entities.Image;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.LoaderImageHelper;
import com.peldevo.fmd.tools.Tools;

import java.util.ArrayList;

/**
 * 优惠券详情
 */
public class CouponDetailActivity extends Activity {
    private Button backButton;
    private TextView main_title_lable;
    private LinearLayout left_layout;
    private EditText titleEditText;
    private EditText textEditText;

    private EditText text_edit_text2;
    private Button addpicbtn;
    private Button submitButton;
    private Context context;
    public AlertDialog alertDialog;
    private LinearLayout linearlayout;
    private MainApplication application;
    private CustomDialog dialog;
    private LayoutInflater inflater;

    private FeedbackObject feedbackObject;
    private ImageView closeimg1, closeimg2, closeimg3;
    private int resultCode;
    private RelativeLayout layout;
    private LinearLayout new_layout, old_layout;

    private boolean isFeedBack = false;
    private String feedback_id = ""; // 跟单id
    /**
     * Only the exact value "0" keeps the bottom bar; null or any other value hides it.
     */
    private String stauts ; // 状态，为0时显示底部栏
    
    private ArrayList<FeedbackItem> items; // 跟单对象
    private ArrayList<Image> images;// 图片集合

    private LoaderImageHelper loaderImageHelper = new LoaderImageHelper(
            "CouponDetailActivity");
    private static final String TAG = "CouponDetailActivity";

    private Coupon coupon = null; // 优惠券对象
    private TextView coupon_name, coupon_price, coupon_condition, goods_range_txt,
            valid_range;

    private String delPhotoID = "";// 删除图片id

    /**
     * Shown as-is in coupon_condition; the caller supplies the wording.
     */
    private String condition = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_detail_layout);

        context = this;
        application = (MainApplication) getApplication();

        inflater = LayoutInflater.from(context);
        Intent intent = getIntent();
        if (intent != null) {
            coupon = (Coupon) intent.getSerializableExtra("coupon");
            stauts = intent.getStringExtra("stauts");
            condition = intent.getStringExtra("condition");
        }

        // findById reads stauts, so the intent extras must be read before this call.
        findById();
        setEvent();

        // Assumes the intent carried a coupon; without one this line throws.
        coupon_name.setText(coupon.getCoupon_name());

        coupon_price.setText("￥" + coupon.getCoupon_price() + "");

        coupon_condition.setText(condition);

        String rang = coupon.getGoods_range_txt();
        String goods_range = coupon.getGoods_range();
        
        ArrayList<GoodType> goodTypes = coupon.getGoodTypes();
        // The all-goods label gets a bullet and a suffix, but a later include or exclude branch
        // replaces it completely.
        if ("全部商品".equals(rang)) {
        	rang= "·"+rang+"类别";
        } 
        // With type names "X" and "Y", rang becomes the prefix plus "X，Y，", and the trim below
        // leaves prefix plus "X，Y".
        if("include".equals(goods_range)){
        	rang = "·包含";
        	for (int i = 0; i < goodTypes.size(); i++) {
        		GoodType goodType = goodTypes.get(i);
        		rang+=goodType.getType_name()+"，";
			}
        	// The trim runs only when at least one name was added; with an empty type list the
        	// bare prefix is left. substring removes the trailing full-width comma.
        	if(rang.indexOf("，")>-1){
        		rang = rang.substring(0, rang.length()-1);
        	}
        }else if("exclude".equals(goods_range)){
        	rang = "·排除";
        	for (int i = 0; i < goodTypes.size(); i++) {
        		GoodType goodType = goodTypes.get(i);
        		rang+=goodType.getType_name()+"，";
			}
        	if(rang.indexOf("，")>-1){
        		rang = rang.substring(0, rang.length()-1);
        	}
        }
        // A full stop closes the range line in every branch.
        rang+="。";
        
        String temp_rang = "";
        // Each later match overwrites the one before it. The exact text "special_offer,activity"
        // gives the combined line, "activity" alone gives the activity line, and "special_offer"
        // alone gives the first line.
        if(coupon.getExclude().indexOf("special_offer")>-1){
        	temp_rang = "·特价促销商品除外。";
        }
        if(coupon.getExclude().indexOf("activity")>-1){
        	temp_rang = "·活动促销商品除外。";
        }
        if(coupon.getExclude().indexOf("special_offer,activity")>-1){
        	temp_rang = "·特价促销、活动促销商品除外。";
        }
        if(!"".equals(temp_rang)){
        	rang+="\n"+temp_rang;
        }
        
        // Reset so this second note line is chosen on its own. Here both words are tested
        // separately, so their order in the string does not matter.
        temp_rang = "";
        if(coupon.getExclude().indexOf("full_gift")>-1){
        	temp_rang = "·参加满赠活动的订单不可使用该优惠券。";
        }
        if(coupon.getExclude().indexOf("full_less")>-1){
        	temp_rang = "·参加满减活动的订单不可使用该优惠券。";
        }
        if(coupon.getExclude().indexOf("full_gift")>-1 && coupon.getExclude().indexOf("full_less")>-1){
        	temp_rang = "·参加满赠活动、满减活动的订单不可使用该优惠券。";
        }
        if(!"".equals(temp_rang)){
        	rang+="\n"+temp_rang;
        }
        
        goods_range_txt.setText(rang);

        // Both ends are formatted with Tools.getYDMStr and joined with a tilde.
        valid_range.setText(Tools.getYDMStr(coupon.getValid_start()) + " ~ "
                + Tools.getYDMStr(coupon.getValid_stop()));

    }

    private void findById() {
        layout = (RelativeLayout) findViewById(R.id.layout);
        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
        backButton = (Button) findViewById(R.id.left_button);
        submitButton = (Button) findViewById(R.id.submit_button);

        left_layout = (LinearLayout) findViewById(R.id.left_layout);
        main_title_lable = (TextView) findViewById(R.id.main_title_lable);

        coupon_name = (TextView) findViewById(R.id.coupon_name);
        coupon_price = (TextView) findViewById(R.id.coupon_price);
        coupon_condition = (TextView) findViewById(R.id.coupon_condition);
        goods_range_txt = (TextView) findViewById(R.id.goods_range_txt);
        valid_range = (TextView) findViewById(R.id.valid_range);

        LinearLayout bottom_lyt = (LinearLayout) findViewById(R.id.bottom_lyt);
        if(!"0".equals(stauts)){
        	bottom_lyt.setVisibility(View.GONE);
        }
        
    }

    private void setEvent() {
        backButton.setOnClickListener(backOnClickListener);
        left_layout.setOnClickListener(backOnClickListener);

        submitButton.setOnClickListener(submitButtonOnClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    View.OnClickListener backOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            finish();
        }
    };
    
    View.OnClickListener submitButtonOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	Intent intent = new Intent(context,ClassifyActivity.class);
         	// isGather tells ClassifyActivity it was opened from a coupon rather than from normal
         	// browsing.
         	intent.putExtra("isGather", true);
         	startActivity(intent);
        }
    };

}
