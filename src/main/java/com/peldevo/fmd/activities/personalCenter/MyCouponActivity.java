/*
 * Shows a paged list of coupons in one of two modes chosen by the "isView" extra. In browse mode,
 * a tab strip picks a status, initData fetches the first page on a background thread through
 * GetCouponService, onServiceListener replaces the list and updates the tab counts, and a footer
 * on the last row fetches further pages through onMoreServiceListener, which appends. In select
 * mode the list comes from the launching intent, the tabs are hidden, tapping a usable coupon
 * checks it alone, and the submit button returns the list with result code 109. The adapter reads
 * the shared fields list, stauts, isView and isSelectGift on every bind, so these must be set
 * before notifyDataSetChanged is called.
 */
package com.peldevo.fmd.activities.personalCenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.index.SpecialEventDetailDialog;
import com.peldevo.fmd.entities.Coupon;
import com.peldevo.fmd.net.GetCouponService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.BitmapUtil;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.Tools;

import java.io.Serializable;
import java.util.ArrayList;

public class MyCouponActivity extends Activity{

    private static final String TAG = "MyCouponActivity";
    private Button submit_button;
    TextView used_tv;
    TextView expire_tv;
    TextView notuse_tv;
    private TextView main_title_lable;
    /**
     * Page index sent with the next request. It is reset to 0 on a tab tap, raised after every
     * first-page success, and raised after each non-empty extra page.
     */
    private int pageNum = 0;
    /**
     * Set true when a footer request starts and false in both callbacks of onMoreServiceListener,
     * so only one extra page is requested at a time.
     */
    private boolean loadingMore = false;
    /**
     * Number of 20-item pages in the list, rounded up: 45 items gives 45/20 = 2, plus 1 for the
     * remainder, so 3.
     */
    private int currentPageCount = 0;
    /**
     * Index of the selected child of lnv. initData uses nvPos/2, so indices 0–1 give status "0",
     * 2–3 give "-1" and 4–5 give "1".
     */
    public int nvPos = 0;
    /**
     * Status code sent to the service and tested by the adapter. Select mode forces it to "0".
     */
    public String stauts = "";
    /**
     * Set true once initData has run.
     */
    public boolean bInit = false;
    /**
     * Select mode flag, read from the intent in onCreate. It changes the endpoint, the row styling
     * and what a tap on a row does.
     */
    private boolean isView = false;
    /**
     * When true, coupons whose exclude string contains "full_gift" are drawn disabled and cannot
     * be checked.
     */
    private boolean isSelectGift = false;
    private Button backButton;
    private LinearLayout left_layout;
    private TextView right_button;
    private LinearLayout right_layout;
    private LayoutInflater inflater;
    private ListView list_view;
    public LinearLayout lnv;
    private CustomDialog dialog;
    private Context context;
    private MainApplication application;
    /**
     * Shared by both listeners, the adapter and setAllNotCheck. It stays null in browse mode until
     * the first response arrives, which is why getCount tests for null.
     */
    private ArrayList<Coupon> list;
    private Coupon mCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_coupon_layout);
        this.context = this;
        this.application = (MainApplication) getApplication();

        backButton = (Button) findViewById(R.id.left_button);
        backButton.setOnClickListener(backOnClickListener);
        left_layout = (LinearLayout) findViewById(R.id.left_layout);
        left_layout.setOnClickListener(backOnClickListener);
        right_button = (TextView) findViewById(R.id.right_button);
        right_button.setOnClickListener(rightBtnOnClickListener);
        submit_button = (Button) findViewById(R.id.submit_button);
        inflater = LayoutInflater.from(context);
        list_view = (ListView) findViewById(R.id.list_view);
        // The adapter is attached before any data exists; its getCount returns 0 while list is
        // null.
        list_view.setAdapter(adapter);
        main_title_lable = (TextView) findViewById(R.id.main_title_lable);
        notuse_tv = (TextView) findViewById(R.id.notuse_tv);
        expire_tv = (TextView) findViewById(R.id.expire_tv);
        used_tv = (TextView) findViewById(R.id.used_tv);
        lnv = (LinearLayout) findViewById(R.id.nv);
       // Only RelativeLayout children become tabs. Each one's child 0 must be a TextView and its
       // child 1 the underline view that the listener recolours.
       for(int i = 0;i<lnv.getChildCount();i++)
       {
           if(lnv.getChildAt(i) instanceof RelativeLayout)
           {
               final RelativeLayout layout = (RelativeLayout)lnv.getChildAt(i);
               final int pos = i;
               layout.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // A new tab always starts again from the first page.
                       pageNum = 0;
                       // The previous tab is found through nvPos. It starts at 0, so child 0 must
                       // also be a RelativeLayout for the first tap to work.
                       RelativeLayout l = (RelativeLayout)lnv.getChildAt(nvPos);
                       TextView textView = (TextView)(l.getChildAt(0));
                       l.getChildAt(1).setBackgroundResource(R.color.white);
                       textView.setTextColor(getResources().getColor(R.color.fondcolor));
                       final View view = layout.getChildAt(1);
                       final TextView textView1 = (TextView)(layout.getChildAt(0));
                       view.setBackgroundResource(R.color.yellow);
                       textView1.setTextColor(getResources().getColor(R.color.yellow));
                       // nvPos is updated before initData because initData derives the status from
                       // it.
                       nvPos = pos;
                       initData();
                   }
               });

           }
       }
        final Intent intent = getIntent();
        isView = intent.getBooleanExtra("isView", false);
        if (isView) {
            main_title_lable.setText("使用优惠券");
            // Select mode needs this extra, because the scan below calls list.size() on it.
            list = (ArrayList<Coupon>) intent.getSerializableExtra("list");
            isSelectGift = intent.getBooleanExtra("isSelectGift",false);
            // Status "0" lets the adapter's normal-look branch apply to usable coupons.
            stauts = "0";
            adapter.notifyDataSetChanged();
            lnv.setVisibility(View.GONE);
            // isAllfalse stays true unless at least one coupon has disabled "0" and is not
            // excluded by "full_gift" while a gift is selected. For example, with isSelectGift
            // true and every enabled coupon excluding "full_gift", the submit button is hidden.
            for (int i = 0; i < list.size(); i++) {
                LKLog.i("list.get(i).getDisabled() is "+list.get(i).getDisabled()+" getExclude is "+list.get(i).getExclude()+ " isSelectGift is "+isSelectGift);
                if ("0".equals(list.get(i).getDisabled()) && !(list.get(i).getExclude().indexOf("full_gift") > -1&&isSelectGift)) {
                    isAllfalse = false;
                    break;
                }
            }
            if (isAllfalse)
                submit_button.setVisibility(View.GONE);
            else
                submit_button.setVisibility(View.VISIBLE);
            submit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns the same list, now carrying the ischeck flags set by row taps, under
                    // "list" with result code 109.
                    intent.putExtra("list", list);
                    setResult(109, intent);
                    finish();
                }
            });
            // Select mode skips initData, since its data came with the intent.
            return;
        }
        else
            initData();
    }

    public void initData() {
        bInit = true;
        // Other nvPos values leave stauts unchanged from the last load.
        switch (nvPos/2) {
            case 0:
                stauts = "0";
                break;
            case 1:
                stauts = "-1";
                break;
            case 2:
                stauts = "1";
                break;
        }
        LKLog.i("stauts is "+stauts + " nvPos is "+nvPos);
        // The dialog is dismissed in both callbacks of either listener and again in onStop.
        dialog = DialogUtil.showProgressDialog(context, "获取信息中,请稍候..");
        GetCouponService getCouponService;
        // Select mode passes a separate endpoint for usable coupons; browse mode uses the
        // service's own default.
        if(!isView)
            getCouponService = new GetCouponService(context, application.getSessionId(),stauts, pageNum, onServiceListener);
        else
            getCouponService = new GetCouponService(context, application.getSessionId(),stauts, pageNum, "http://www.shop.example/index.php/rest/cantin/coupon/get_usable_coupon_list",onServiceListener);
        // GetCouponService is used as a Runnable and runs on its own thread, so the request does
        // not run inside onCreate or the tab click.
        Thread thread = new Thread(getCouponService);
        thread.start();
    }

    /**
     * Handles footer requests. It appends the new page to list instead of replacing it, so earlier
     * pages stay on screen.
     */
    InterfaceBase.OnServiceListener onMoreServiceListener = new InterfaceBase.OnServiceListener() {

        @Override
        public void onSuccess(InterfaceBase result, String message) {
            DialogUtil.dismissDialog(dialog);
            loadingMore = false;
            GetCouponService getCouponService = (GetCouponService) result;
            if (getCouponService != null) {
                if (list != null) {
                    list.addAll(getCouponService.getCouponArrayList());
                } else {
                    list = getCouponService.getCouponArrayList();
                }
                int count = list.size();
                currentPageCount = (count / 20) + ((count % 20 != 0) ? 1 : 0);
                // pageNum only advances when the page was non-empty, so a later tap asks for the
                // same page again.
                if (getCouponService.getCouponArrayList().size()>0) pageNum++;
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(int code, String message) {
            DialogUtil.dismissDialog(dialog);
            loadingMore = false;
            // Code 4 also sends the login-error broadcast. Every error, code 4 included, ends in a
            // toast.
            switch (code) {
                case 4:
                    MainApplication.notifyLoginErrorBroadcast(context, code, message);
                    break;

                default:
                    break;
            }
            CustomToast.showToast(context, message);
        }

    };

    /**
     * Handles first-page loads from initData. It replaces list wholesale and, in browse mode,
     * writes the per-status totals from the service into the tab labels.
     */
    InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() {

        @Override
        public void onSuccess(InterfaceBase result, String message) {
            DialogUtil.dismissDialog(dialog);
            GetCouponService getCouponService = (GetCouponService) result;
            if (getCouponService != null) {
                list = getCouponService.getCouponArrayList();
                int count0 = getCouponService.count0;
                int count1 = getCouponService.count1;
                int count_1 = getCouponService.count_1;
                int count = list.size();
                currentPageCount = (count / 20) + ((count % 20 != 0) ? 1 : 0);
                // Advanced unconditionally, so the first footer tap asks for page 1 after page 0.
                pageNum++;
                adapter.notifyDataSetChanged();
                if(!isView) {
                    notuse_tv.setText("未使用(" + count0 + ")");
                    expire_tv.setText("已过期(" + count_1 + ")");
                    used_tv.setText("已使用(" + count1 + ")");
                }
            }
        }

        @Override
        public void onError(int code, String message) {
            DialogUtil.dismissDialog(dialog);
            switch (code) {
                case 4:
                    MainApplication.notifyLoginErrorBroadcast(context, code, message);
                    break;

                default:
                    break;
            }
            CustomToast.showToast(context, message);
        }

    };

    /**
     * totalposition is never changed from 0 in this code. As a result, the footer test skips a
     * one-item list, where the last position is also 0.
     */
    BaseAdapter adapter = new BaseAdapter() {
        public int totalposition = 0;

        public void setState(int pos) {
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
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
            // Recycled rows are rebound in place; a new row gets a ViewHolder stored as its tag.
            if (convertView != null) {
                updateListViewItem(convertView, position);
            } else {
                convertView = createListViewItem(position);
            }
            return convertView;
        }

        // 创建item
        private View createListViewItem(int position) {
            View view = inflater.inflate(R.layout.list_view_my_coupon_item, null);
            // ViewHolder 构造时会把自身设为 view 的 tag
            new ViewHolder(view);
            initViewData(view, position);
            return view;
        }

        // 刷新数据
        private void updateListViewItem(View view, int position) {
            initViewData(view, position);
        }

        // Rebinds every field on each call because rows are reused. Prices are parsed as doubles
        // and cut to int, so "99.50" shows as 99; a non-numeric price throws
        // NumberFormatException.
        private void initViewData(final View view, final int position) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            final Coupon coupon = list.get(position);
            String range = coupon.getGoods_range_txt();
            // Two range labels are swapped for longer display text; any other value is shown as it
            // is.
            if ("全部商品".equals(range)) {
                range = "全品类商品";
            }
            if ("指定商品".equals(range)) {
                range = "指定类别商品";
            }
            holder.created.setText(range);
            holder.expected_arrive_time.setText(Tools.getYDMStr(coupon.getValid_start()) + " ~ " + Tools.getYDMStr(coupon.getValid_stop()));
            holder.type_tv.setText(coupon.getCoupon_name());
            holder.arrive_time.setText("满" + ((int) Double.parseDouble(coupon.getMin_price())) + "可用");
            holder.coupon_price.setText("" + ((int) Double.parseDouble(coupon.getCoupon_price())));
            // 获取Window的一些尺寸
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            // 用于通过资源ID解码bitmap
            Resources res = context.getResources();

            // 初始化状态
            if(coupon.ischeck()){
                holder.ischeck.setVisibility(View.VISIBLE);
            }else{
                holder.ischeck.setVisibility(View.GONE);
            }
            Bitmap bitmap = null;
            LKLog.i("coupon.getDisabled() is "+coupon.getDisabled()+" coupon.getExclude() is "+coupon.getExclude());
            // Order matters: a gift-excluded coupon is disabled before any status test. The next
            // branch gives the normal look for status "0" in browse mode, or in select mode when
            // valid_status is "1" and disabled is "0". The third shows the disabled label. The
            // last is the greyed look without a label, as on the expired and used tabs.
            if(coupon.getExclude().indexOf("full_gift") > -1 && isSelectGift){
                holder.disable_textview.setVisibility(View.VISIBLE);
                bitmap = BitmapFactory.decodeResource(res, R.drawable.wave1);
                holder.right_lyt.setBackground(getResources().getDrawable(R.drawable.coupon_disable_bg));
            }else if ("0".equals(stauts)&&("1".equals(coupon.getValid_status())||!isView)&& ("0".equals(coupon.getDisabled())||!isView)) {
                holder.disable_textview.setVisibility(View.GONE);
                bitmap = BitmapFactory.decodeResource(res, R.drawable.wave);
                holder.right_lyt.setBackground(getResources().getDrawable(R.drawable.coupon_bg));
            } else if (("0".equals(stauts) && "0".equals(coupon.getValid_status()))||"1".equals(coupon.getDisabled())) {
                holder.disable_textview.setVisibility(View.VISIBLE);
                bitmap = BitmapFactory.decodeResource(res, R.drawable.wave1);
                holder.right_lyt.setBackground(getResources().getDrawable(R.drawable.coupon_disable_bg));
            }else{
                holder.disable_textview.setVisibility(View.GONE);
                bitmap = BitmapFactory.decodeResource(res, R.drawable.wave1);
                holder.right_lyt.setBackground(getResources().getDrawable(R.drawable.coupon_disable_bg));
            }

            // The wave bitmap is decoded, tiled to the screen width and scaled again on every
            // bind.
            Bitmap repeated = BitmapUtil.createRepeater(display.getWidth(), bitmap); // 按屏幕宽度平铺锯齿图
            Bitmap scaled = BitmapUtil.smallBitmap(context, repeated); // 缩放平铺后的图片
            holder.view_wave.setImageBitmap(scaled); // 设置底部锯齿图片

            if (position == list.size() - 1 && totalposition != position) {
                // The footer is visible only once the list holds at least 20 items. A recycled
                // row may come with it shown, so it is hidden otherwise.
                holder.item_layout_2.setVisibility(list.size() / 20 > 0 ? View.VISIBLE : View.GONE);
                // Sends the current pageNum and status with the appending listener, so the new
                // page lands at the end of the list.
                holder.item_layout_2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // One page request at a time, so a second tap cannot add the page twice.
                        if (loadingMore)
                            return;
                        loadingMore = true;
                        GetCouponService getCouponService;
                        if(!isView)
                            getCouponService = new GetCouponService(context, application.getSessionId(),stauts, pageNum, onMoreServiceListener);
                        else
                            getCouponService = new GetCouponService(context, application.getSessionId(),stauts, pageNum, "http://www.shop.example/index.php/rest/cantin/coupon/get_usable_coupon_list",onMoreServiceListener);
                        Thread thread = new Thread(getCouponService);
                        thread.start();
                    }
                });
            } else {
                holder.item_layout_2.setVisibility(View.GONE);
            }
            // Select mode has no paging, so the footer is always hidden there, whatever the test
            // above decided.
            if(isView){
                holder.item_layout_2.setVisibility(View.GONE);
            }
            holder.content_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Browse mode opens the detail screen with the coupon, the condition text
                    // already shown in this row, and the current status.
                    if(!isView){
                        final Intent intent = new Intent(context, CouponDetailActivity.class);
                        intent.putExtra("coupon", (Serializable) list.get(position));
                        intent.putExtra("condition",holder.arrive_time.getText().toString());
                        intent.putExtra("stauts",stauts);
                        startActivity(intent);
                    }else{
                        // Only coupons with disabled "0" react to taps in select mode.
                        if("0".equals(coupon.getDisabled())) {
                            // The check state is read from the row's icon, which mirrors
                            // coupon.ischeck as set during bind.
                            if (holder.ischeck.getVisibility() == View.GONE) {
                                LKLog.i("isSelectGift is "+isSelectGift+" coupon.getExclude() is "+coupon.getExclude() + " isAllfalse "+isAllfalse);
                                // Gift-excluded coupons cannot be checked, and nothing can be
                                // checked when the onCreate scan found no selectable coupon.
                                if((coupon.getExclude().indexOf("full_gift") > -1&&isSelectGift)||isAllfalse)
                                    return;
                                // Clearing every flag first keeps at most one coupon checked.
                                setAllNotCheck();
                                coupon.setIscheck(true);
                                list.set(position, coupon);
                                adapter.notifyDataSetChanged();
                            } else {
                                // Tapping the checked coupon clears all flags, leaving nothing
                                // selected.
                                setAllNotCheck();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }

        // Caches the row's child views so each rebind avoids repeated findViewById calls.
        class ViewHolder {
            RelativeLayout content_layout,right_lyt;
            TextView created, arrive_time;
            TextView expected_arrive_time, type_tv, disable_textview;
            TextView coupon_price;
            ImageView view_wave,ischeck;
            LinearLayout item_layout_2;

            public ViewHolder(View view) {
                content_layout = (RelativeLayout) view.findViewById(R.id.content_layout);
                right_lyt = (RelativeLayout) view.findViewById(R.id.right_lyt);
                created = (TextView) view.findViewById(R.id.created);//全部商品标签
                arrive_time = (TextView) view.findViewById(R.id.arrive_time);//使用条件满多少可用
                expected_arrive_time = (TextView) view.findViewById(R.id.expected_arrive_time);//开始结束时间
                type_tv = (TextView) view.findViewById(R.id.type_tv);//优惠券标题
                disable_textview = (TextView) view.findViewById(R.id.disable_textview);//是否可用题目
                coupon_price = (TextView) view.findViewById(R.id.coupon_price);//优惠券金额
                view_wave = (ImageView) view.findViewById(R.id.view_wave);//底部优惠券锯齿图片
                ischeck = (ImageView) view.findViewById(R.id.ischeck);//是否选择优惠券图片
                item_layout_2 = (LinearLayout) view.findViewById(R.id.item_layout_2);//加载更多

                view.setTag(this);
            }

        }
    };

    /**
     * Opens the usage-instructions page in SpecialEventDetailDialog, passing the title and link as
     * extras.
     */
    View.OnClickListener rightBtnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String link = "http://mp.weixin.qq.com/s?__biz=MzI1NDAxNTg4Mw==&mid=401820959&idx=1&sn=0b516917d829921f90a6505c732850c2#rd";
            final Intent intent = new Intent(context, SpecialEventDetailDialog.class);
            intent.putExtra("isGather", true);
            intent.putExtra("title", "使用说明");
            intent.putExtra("link", link);
            startActivity(intent);
        }
    };

    View.OnClickListener backOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Needs list to be non-null. It is only reached from select-mode taps, where list came from
     * the intent.
     */
    public void setAllNotCheck(){
        for(int i=0;i<list.size();i++){
            Coupon coupon = list.get(i);
            coupon.setIscheck(false);
            list.set(i,coupon);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Starts true when the activity is built and is cleared only by the select-mode scan in
     * onCreate.
     */
    boolean isAllfalse = true;

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses any progress dialog still open when the activity stops.
        DialogUtil.dismissDialog(dialog);
    }

    protected void onDestroy() {
        super.onDestroy();
    }



}
