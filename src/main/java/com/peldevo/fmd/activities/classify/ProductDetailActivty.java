/*
 * Shows one product passed in the launching intent and lets the user choose a quantity and add it
 * to the shopping cart. The quantity lives both in numberEditText and in productNumber; the text
 * watcher and the plus and minus buttons keep the two in step, and each change recomputes the
 * total through setTotalPricesTextView. Adding starts AddProductService on a new thread, and
 * onServiceListener clears the progress dialog and the repeat-click guard, then on success closes
 * the screen and broadcasts a cart update. Opening the screen also reports a view of the product
 * on a background thread, loads its image from cache or asynchronously, and hides the keyboard
 * half a second later.
 */
package com.peldevo.fmd.activities.classify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.entities.Product;
import com.peldevo.fmd.net.AddProductService;
import com.peldevo.fmd.net.UpdateGoodsBrowseService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.LoaderImageHelper;
import com.peldevo.fmd.tools.ViewUtil;

/**
 * 产品详情页
 */

public class ProductDetailActivty extends Activity implements View.OnClickListener {

    private final static String TAG = "ProductDetailActivty";

    private Context context;
    private Product product;
    /**
     * Image loader keyed by this screen's tag; it serves cached drawables and starts loads that
     * report back through onImageLoadListener.
     */
    private LoaderImageHelper loaderImageHelper = new LoaderImageHelper(TAG);
    private MainApplication application;
    private CustomDialog dialog;

    private ScrollView personal_scroll_view;
    private Button backButton;
    private ImageView icon_image_view;
    private TextView name_text_view;
    private TextView unit_text_view;
    private TextView price_title;
    private TextView price_text_view;
    private TextView brief_introduction_text_view;
    private TextView total_prices_text_view;
    private EditText numberEditText;
    private Button number_add_button;
    private Button number_subtract_button;
    private Button add_shopping_cart_button;
    private Button shopping_cart_button;
    private RelativeLayout content_laytout;
    private LinearLayout body;
    private LinearLayout left_layout;
    private LinearLayout right_layout;

    /**
     * Mirrors the number typed in numberEditText; 0 means the field is empty, which makes the add
     * button show a prompt instead of sending a request.
     */
    private int productNumber = 1;
    /**
     * Last computed total after rounding by ViewUtil.doubleDot2, kept in step with the text shown
     * in total_prices_text_view.
     */
    private double total_prices;//产品总价
    /**
     * Set just before the add-to-cart request starts and cleared in both callbacks, so repeated
     * taps while a request is running are ignored.
     */
    private boolean isClickAddButton = false;

    /**
     * Only afterTextChanged does work; it runs on every edit, including the setText calls made by
     * the plus and minus buttons.
     */
    private TextWatcher numberEditTextOnChange = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field shows a zero total and sets the quantity to 0; the parse below then
            // throws on the empty string, the exception is caught, and the quantity stays 0.
            if("".equals(numberEditText.getText().toString())){
                total_prices_text_view.setText("总价:￥0");
                productNumber = 0;
            }
            // For text such as "4", the quantity becomes 4 and the total is recomputed; text that
            // does not parse leaves productNumber and the shown total as they were.
            try{
                productNumber = Integer.parseInt(numberEditText.getText().toString());
                setTotalPricesTextView();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call must stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.product_detail_layout);
        /** 获取窗口管理器 */
        WindowManager windowManager = getWindowManager();
        /** 获取屏幕的默认分辨率 */
        windowManager.getDefaultDisplay();
        // Reads the window attributes and writes them back unchanged.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setAttributes(params);
        context = this;
        application = (MainApplication) getApplication();
        backButton = (Button) findViewById(R.id.left_button);
        // The back button, the left header area, the content container and the body all close the
        // screen when tapped.
        backButton.setOnClickListener(backOnClickListener);
        left_layout = (LinearLayout)findViewById(R.id.left_layout);
        left_layout.setOnClickListener(backOnClickListener);

        content_laytout = (RelativeLayout)findViewById(R.id.content);
        content_laytout.setOnClickListener(backOnClickListener);

        body = (LinearLayout)findViewById(R.id.layout);
        body.setOnClickListener(backOnClickListener);

        icon_image_view = (ImageView) findViewById(R.id.icon_image_view);
        numberEditText = (EditText)findViewById(R.id.numberEditText);
        // Puts the cursor after the first character of the quantity from the layout; setSelection
        // throws if that text is empty.
        numberEditText.setSelection(1);
        numberEditText.addTextChangedListener(numberEditTextOnChange);
        number_add_button = (Button)findViewById(R.id.number_add_button);
        number_subtract_button = (Button)findViewById(R.id.number_subtract_button);
        name_text_view = (TextView)findViewById(R.id.name_text_view);
        unit_text_view = (TextView)findViewById(R.id.unit_text_view);
        price_text_view = (TextView)findViewById(R.id.price_text_view);
        price_title = (TextView)findViewById(R.id.price_title);
        add_shopping_cart_button = (Button)findViewById(R.id.add_shopping_cart_button);
        total_prices_text_view = (TextView)findViewById(R.id.total_prices_text_view);
        brief_introduction_text_view = (TextView)findViewById(R.id.brief_introduction_text_view);
        shopping_cart_button = (Button)findViewById(R.id.right_button);

        // The product arrives as a serializable extra named "product"; when it is missing, the
        // views keep their layout values and no browse report is sent.
        product = (Product)getIntent().getSerializableExtra("product");

        number_add_button.setOnClickListener(number_add_buttonOnClickListener);
        number_subtract_button.setOnClickListener(number_subtract_buttonOnClickListener);
        add_shopping_cart_button.setOnClickListener(add_shopping_cart_buttonOnClickListener);
        shopping_cart_button.setOnClickListener(shopping_cart_buttonOnClickListener);

        // Runs after every view and listener is set up, because it writes into those views and its
        // image callback uses icon_image_view.
        initData();



        if(product != null){
            // Reports that this product was viewed, on its own thread and with no result listener,
            // so the screen neither waits for the outcome nor shows it.
            UpdateGoodsBrowseService updateGoodsBrowseService = new UpdateGoodsBrowseService(context,application.getSessionId(),""+product.getId(),null);
            new Thread(updateGoodsBrowseService).start();
        }
    }

    //初始化数据
    private void initData(){
        if(product != null){
            name_text_view.setText(product.getGoods_name());
            price_text_view.setText("￥"+product.getPrice());
            unit_text_view.setText("/"+product.getUnit_name());
            brief_introduction_text_view.setText(product.getDescribe());

            // A flag of "1" marks a special offer: the price label and the shown price switch to
            // the offer price, and setTotalPricesTextView bills that price as well.
            if("1".equals(product.getIs_special_offer())){ //特价
                price_title.setText("特价：");
                price_text_view.setText(product.getSpecial_offer_price());
            }

            String bitmapPath = product.getImage_path();
            LKLog.i("bitmapPath is "+bitmapPath);
            // Uses a cached drawable at once when there is one; otherwise it starts a load whose
            // result arrives in onImageLoadListener.
            Drawable drawable = loaderImageHelper.getImageCacheDrawable(bitmapPath);
            if(drawable != null){
                icon_image_view.setBackgroundDrawable(drawable);
            }else{
                loaderImageHelper.startSynchronizedService(bitmapPath, 800, 0, onImageLoadListener);
            }

            // Shows the total for the starting quantity of 1 as soon as the product is shown.
            setTotalPricesTextView();
        }

        // Posted whether or not a product exists; after 500 ms the handler clears the quantity
        // field's focus and hides the soft keyboard.
        handler.sendEmptyMessageDelayed(1,500);
    }

    /**
     * Needs a non-null product whose price (the special-offer price while on offer) parses as a
     * double. For example, a price of "12.5" and 3 items gives 37.5 before ViewUtil.doubleDot2.
     */
    private void setTotalPricesTextView(){
        double price = Double.parseDouble("1".equals(product.getIs_special_offer()) ? product.getSpecial_offer_price() : product.getPrice());
        price = price*productNumber;
        total_prices = ViewUtil.doubleDot2(price);
        total_prices_text_view.setText("总价:￥"+total_prices);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * The listeners that handle this screen's taps are separate objects assigned in onCreate; this
     * method only logs.
     */
    @Override
    public void onClick(View v) {
        LKLog.i("onClick");
    }

    /**
     * add_shopping_cart_button监听器
     */
    View.OnClickListener add_shopping_cart_buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            // Stops a second request while one is still running, and does nothing when no product
            // was passed in.
            if(isClickAddButton){
                return;
            }
            if(product == null){
                return;
            }
            // A quantity of 0 comes from an empty field, so the user is asked to enter a number.
            if(productNumber == 0){
                CustomToast.showToast(context,"请输入数量");
                return;
            }

            // The dialog is kept in a field so that either callback of onServiceListener can
            // dismiss it.
            dialog = DialogUtil.showProgressDialog(context,"正在加入购物车...");

            isClickAddButton = true;
            // The request carries the session, the product id and the current quantity, and runs
            // on a new thread; its result comes back through onServiceListener.
            AddProductService addProductService = new AddProductService(context,application.getSessionId(),product.getId(),productNumber,onServiceListener);
            new Thread(addProductService).start();
        }
    };

    /**
     * 加入购物车的结果回调
     */
    InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener(){

        @Override
        public void onSuccess(InterfaceBase service, String result) {
            // Casts the reporting service back to AddProductService; the screen closes only when
            // that result is non-null.
            AddProductService addProductService = (AddProductService)service;
            DialogUtil.dismissDialog(dialog);
            isClickAddButton = false;
            if(addProductService != null){
                // Closes the screen, then broadcasts "UpdateShoppingCart" so listeners for that
                // action can refresh the cart, then confirms with a toast.
                finish();
                Intent intent = new Intent("UpdateShoppingCart");
                context.sendBroadcast(intent);
                CustomToast.showToast(context,"已加入到购物车");
            }
        }

        @Override
        public void onError(int errorCode,String errorMessage) {
            // Error path: the dialog and the guard are cleared the same way as on success, so the
            // user can try again.
            DialogUtil.dismissDialog(dialog);
            isClickAddButton = false;
            // Code 4 also goes to the application's login-error broadcast; every error code, 4
            // included, then shows its message as a toast.
            switch (errorCode) {
                case 4: // 登录失效
                    MainApplication.notifyLoginErrorBroadcast(context,errorCode,errorMessage);
                    break;
                default:
                    break;
            }
            CustomToast.showToast(context,errorMessage);

        }
    };

    /**
     * shopping_cart_button监听器
     */
    View.OnClickListener shopping_cart_buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            // Broadcasts "JUMP_SHOPPING_CART" so that a listener for it can show the cart, and
            // closes this screen.
            Intent intent = new Intent("JUMP_SHOPPING_CART");
            context.sendBroadcast(intent);
            finish();

        }
    };

    /**
     * number_add_button监听器
     */
    View.OnClickListener number_add_buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            String n = numberEditText.getText().toString();
            // Empty text leaves the quantity unchanged; for "3", the field becomes "4", the cursor
            // moves to its end and the total is recomputed.
            if(n != null && !"".equals(n)){
                int number;
                try{
                    number = Integer.parseInt(n);
                }catch(NumberFormatException e){
                    return; // a typed quantity past the int range stays as it is
                }
                productNumber = number+1;
                numberEditText.setText(productNumber+"");
                numberEditText.setSelection(numberEditText.getText().toString().length());
                setTotalPricesTextView();
            }
        }
    };

    /**
     * number_subtract_button监听器
     */
    View.OnClickListener number_subtract_buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            String n = numberEditText.getText().toString();
            if(n != null && !"".equals(n)){
                int number;
                try{
                    number = Integer.parseInt(n);
                }catch(NumberFormatException e){
                    return; // a typed quantity past the int range stays as it is
                }
                // The minus button never goes below 1, so "1" stays "1"; typing in the field is
                // the only way to reach 0.
                if(number>1){
                    productNumber = number-1;
                    numberEditText.setText(productNumber+"");
                    numberEditText.setSelection(numberEditText.getText().toString().length());
                    setTotalPricesTextView();
                }
            }
        }
    };

    /**
     * Handles the delayed message posted by initData; the message code is not checked, so any
     * message clears focus and hides the keyboard.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            numberEditText.clearFocus(); //一开始获取焦点，需要清楚一下
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(numberEditText.getWindowToken(), 0);
        }
    };


    /**
     * 图片加载监听器
     */
    LoaderImageHelper.OnImageLoadListener onImageLoadListener = new LoaderImageHelper.OnImageLoadListener(){

        // Shows the loaded image and stores the loaded path back on the product; the position
        // argument is not used here.
        public void onImageLoad(Drawable drawable,String path,int position){
            icon_image_view.setBackgroundDrawable(drawable);
            product.setImage_path(path);
        }

        public void onError(String path,int position){
        }
    };

    /**
     * 后退监听事件
     */
    View.OnClickListener backOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            LKLog.i("OnClickListener");
            finish();
        }
    };

}
