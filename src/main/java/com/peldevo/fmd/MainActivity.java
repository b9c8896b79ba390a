/*
 * Hosts a four-tab bottom bar and embeds the selected tab's child activity inside a body layout
 * through the activity group's local activity manager. Tab touches and broadcasts from elsewhere
 * in the app all end in setCurrentIndex, which resets every tab's styling, highlights one tab and
 * swaps the body's content. Each resume sends two broadcasts that this activity receives itself,
 * starting background services that refresh the cart badge and the pending-payment badge and may
 * show a payment reminder dialog. A Handler runs push alias and tag registration with timed
 * retries, plus a version check posted from onCreate. The six receivers registered in onCreate are
 * the six unregistered in onDestroy, so the two lists must change together.
 */
package com.peldevo.fmd;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.peldevo.fmd.activities.ClassifyActivity;
import com.peldevo.fmd.activities.IndexActivity;
import com.peldevo.fmd.activities.PersonalCenterActivity;
import com.peldevo.fmd.activities.ShoppingCartActivity;
import com.peldevo.fmd.activities.login_register.LoginActivity;
import com.peldevo.fmd.activities.personalCenter.MyOrderActivity;
import com.peldevo.fmd.entities.OrderDetailsObject;
import com.peldevo.fmd.jpush.ExampleUtil;
import com.peldevo.fmd.net.GetShoppingCountService;
import com.peldevo.fmd.net.GetVersionService;
import com.peldevo.fmd.net.GetWaitPayService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.DisplayUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.SharedPreferenceUtil;
import com.peldevo.fmd.tools.Tools;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * As an ActivityGroup it keeps the tab screens as child activities owned by
 * getLocalActivityManager() and shows only their window views inside bodyView.
 */
public class MainActivity extends ActivityGroup {

    /**
     * Used by the platform Log calls in the push callbacks, while the rest of the class logs
     * through LKLog.
     */
    private final static String TAG = "手机MainActivity";
    private Context context;

    /**
     * Container whose content is cleared and replaced on every tab switch, so after
     * startTabActivity it holds only the selected tab's view.
     */
    private LinearLayout bodyView;

    private LinearLayout tab_0;
    private LinearLayout tab_1;
    private LinearLayout tab_2;
    private LinearLayout tab_3;

    private TextView shopping_number_text_view;
    /**
     * Position 0 to 3 of the highlighted tab; the touch handler compares it with the touched tab's
     * tag to ignore touches on the tab already shown.
     */
    private int currentIndex;

    /**
     * Read from the launch intent's "bundle" extra; getBundleExtra gives null when the intent
     * carries no such extra.
     */
    public Bundle bundle;
    public String order_number;

    /**
     * While this is 0, error code 4 from either badge service sends a broadcast that returns the
     * user to the first tab.
     */
    public int Code = 0;

    /**
     * Static, so it is shared by all instances and readable without a reference; true between
     * onResume and onPause.
     */
    public static boolean isForeground = false;

    public static final String MESSAGE_RECEIVED_ACTION = "com.peldevo.fmd.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Kept in a field so onDestroy can unregister the same instance that registerMessageReceiver
     * created.
     */
    private MessageReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        context = this;
        // Assigned before the receivers are registered, because the badge receivers call
        // application.getSessionId() when they fire.
        application = (MainApplication) getApplication();

        bodyView = (LinearLayout) findViewById(R.id.main_body);
        tab_0 = (LinearLayout) findViewById(R.id.tab_0);
        tab_1 = (LinearLayout) findViewById(R.id.tab_1);

        tab_2 = (LinearLayout) findViewById(R.id.tab_2);
        tab_3 = (LinearLayout) findViewById(R.id.tab_3);

        shopping_number_text_view = (TextView) findViewById(R.id.shopping_number_text_view);
        // Looked up here, so setMineVisible and setMineGone must not run before onCreate has
        // reached this line.
        order_count_text_view = (TextView) findViewById(R.id.order_count_text_view);

        // The tags are the integer positions that the touch handler reads back; they must match
        // the array order used in setCurrentIndex and resetTabAllBackground.
        tab_0.setTag(0);
        tab_1.setTag(1);
        tab_2.setTag(2);
        tab_3.setTag(3);

        tab_0.setOnTouchListener(viewPagerTabOnClick);
        tab_1.setOnTouchListener(viewPagerTabOnClick);
        tab_2.setOnTouchListener(viewPagerTabOnClick);
        tab_3.setOnTouchListener(viewPagerTabOnClick);

        // 默认显示第一个
        setCurrentIndex(0);

        DisplayUtil.pxToDip(this, 58.0F);

        // Each action string must match the one senders use; onResume sends "SetShoppingNumber"
        // and "GetWaitPay", and the badge error paths send "Jump_Index_Activity".
        registerReceiver(onJumpShoppingCartReceiver, new IntentFilter("JUMP_SHOPPING_CART"));
        registerReceiver(onSetShoppingNumberReceiver, new IntentFilter("SetShoppingNumber"));
        registerReceiver(onGetWaitPayReceiver, new IntentFilter("GetWaitPay"));

        registerReceiver(onJump_Classify_ActivityReceiver, new IntentFilter("Jump_Classify_Activity"));
        registerReceiver(onJump_Index_ActivityReceiver, new IntentFilter("Jump_Index_Activity"));

        registerMessageReceiver();
        startService(new Intent(this, LocalService.class));

        bundle = getIntent().getBundleExtra("bundle");

        LKLog.i("order_number is " + order_number);

        // The what value 1000 matches neither MSG_SET_ALIAS (1001) nor MSG_SET_TAGS (1002), so
        // handleMessage takes its last branch and starts the version check 500 ms after creation.
        handler.sendEmptyMessageDelayed(1000, 500);

        // 调用 Handler 来异步设置别名userID
        String userID = SharedPreferenceUtil.getInstance(context).getString("LOGIN_USERID");
        // The push alias is registered only when a stored user id exists and is not empty; the id
        // travels as the message's obj.
        if (userID != null && !"".equals(userID)) {
            LKLog.i("userID is " + userID);
            handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, userID));
        }
    }

    public int getMainTabHeight() {
        LinearLayout main_tab_bar = (LinearLayout) findViewById(R.id.main_tab_bar);
        // Returns the height from the layout parameters, which is a pixel count only when the
        // layout gives a fixed height; MATCH_PARENT and WRAP_CONTENT come back as -1 and -2.
        int tabheigth = main_tab_bar.getLayoutParams().height;
        return tabheigth;
    }

    private MainApplication application;

    /**
     * 显示我的角标
     */
    public void setMineVisible() {
        // Called from the wait-pay callback when no payment is pending and the stored location is
        // not valid.
        order_count_text_view.setVisibility(View.VISIBLE);

    }

    /**
     * 隐藏我的角标
     */
    public void setMineGone() {
        order_count_text_view.setVisibility(View.GONE);
    }

    // 保证点击两次之后退出
    private static boolean mBackKeyPressed = false;

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only orders delivery for ordered broadcasts; for normal broadcasts every
        // matching receiver gets the intent regardless of priority.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The message and extras are assembled into text but only logged, and only when
            // ExampleUtil.isEmpty reports the extras non-empty; otherwise the receiver has no
            // visible effect.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                LKLog.i("extras is " + extras);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    LKLog.i("MessageReceiver is " + showMsg.toString());
                }
            }
        }
    }

    // 设置别名、标签，并检测版本更新
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SET_ALIAS) {
                JPushInterface.setAlias(getApplicationContext(), (String) msg.obj, mAliasCallback);
            } else if (msg.what == MSG_SET_TAGS) {
                LKLog.i("MSG_SET_TAGS");
                // Unchecked cast: obj must be the Set<String> posted by the tags callback retry.
                Set<String> tagName = (Set<String>) msg.obj;
                JPushInterface.setTags(getApplicationContext(), tagName, mTagsCallback);
            } else {
                // Any other what value, including 1000, starts a version check on a new thread; on
                // success with a non-null version object the application shows an update dialog,
                // and errors are ignored.
                GetVersionService getVersionService = new GetVersionService(context, new InterfaceBase.OnServiceListener() {

                    @Override
                    public void onSuccess(InterfaceBase interfaceBase, String description) {
                        GetVersionService getVersionService = (GetVersionService) interfaceBase;
                        if (getVersionService != null && getVersionService.getVersionObject() != null) {
                            MainApplication.notifyUpdateSoftwareDialog(context, getVersionService.getVersionObject());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String description) {
                    }
                });
                new Thread(getVersionService).start();
            }

        }
    };

    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    /**
     * Code 0 only logs; 6002, which the log text reports as a timeout, re-posts the same alias
     * 60,000 ms later, so each further timeout schedules another retry a minute on; any other code
     * is logged as an error and not retried.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            LKLog.i("code is " + code);

            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                Log.i(TAG, logs);

                break;

            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                Log.i(TAG, logs);

                handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                break;

            default:
                logs = "Failed with errorCode = " + code;
                Log.e(TAG, logs);
            }

        }

    };

    /**
     * Same rules as the alias callback, but a 6002 result re-posts MSG_SET_TAGS carrying the
     * returned tag set.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            LKLog.i("code is " + code);

            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                Log.i(TAG, logs);

                break;

            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                Log.i(TAG, logs);

                handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                break;

            default:
                logs = "Failed with errorCode = " + code;
                Log.e(TAG, logs);
            }

        }

    };

    /**
     * 设置当前的index
     */
    public void setCurrentIndex(int tag) {
        // Resetting first removes the previous tab's highlight before the new one is drawn, so
        // only one tab looks selected.
        resetTabAllBackground();

        // 获取当前的图标和字体
        LinearLayout[] tabLayout = new LinearLayout[] { tab_0, tab_1, tab_2, tab_3 };
        // The tag must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException here
        // before the switch's default case is reached.
        ImageView imageView = (ImageView) tabLayout[tag].findViewById(R.id.tab_imageview);
        TextView textView = (TextView) tabLayout[tag].findViewById(R.id.tab_textview);

        // 将图标和字体添加选中样式
        textView.setTextColor(getResources().getColor(R.color.green));
        switch (tag) {
        case 0:
            imageView.setBackgroundResource(R.drawable.tab_0_select);
            break;
        case 1:
            imageView.setBackgroundResource(R.drawable.tab_1_select);
            break;
        case 2:
            imageView.setBackgroundResource(R.drawable.tab_2_select);
            break;
        case 3:
            imageView.setBackgroundResource(R.drawable.tab_3_select);
            break;
        default:
            break;
        }
        // Updated before the child starts, so a touch arriving during the switch already compares
        // against the new tab.
        currentIndex = tag;

        startTabActivity(currentIndex);
    }

    public LinearLayout getBodyView() {
        return bodyView;
    }

    /**
     * 移除全部view
     */
    public void removeView() {
        bodyView.removeAllViews();

    }

    // 开启相对应的TabActivity
    private void startTabActivity(int tabOption) {
        // Clearing first keeps only the new tab's view; otherwise each switch would add another
        // full-size view below the old ones in the LinearLayout.
        bodyView.removeAllViews();

        switch (tabOption) {
        // 首页
        case 0:
            // When a child with the same id is still running and the intent is equal, the local
            // activity manager brings that child back instead of creating a new one, so a tab
            // keeps its state between switches.
            Intent intentLightningPay = new Intent(context, IndexActivity.class);
            // Tab 0 starts under the id "LightningPayActivity", tab 1 under "WeeklyCoverActivity",
            // tab 2 under "ServiceConvenienceActivity" and tab 3 under "PersonalCenterActivity".
            // These ids are the keys used within getLocalActivityManager().
            Window lightningPayActivity = getLocalActivityManager().startActivity("LightningPayActivity",
                    intentLightningPay);
            View lightningPayView = lightningPayActivity.getDecorView();
            bodyView.addView(lightningPayView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            break;
        // 分类
        case 1:
            Intent intentWeeklyCover = new Intent(context, ClassifyActivity.class);
            Window weeklyCoverActivity = getLocalActivityManager().startActivity("WeeklyCoverActivity",
                    intentWeeklyCover);
            View weeklyCoverView = weeklyCoverActivity.getDecorView();
            bodyView.addView(weeklyCoverView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            break;
        // 购物车
        case 2:
            Intent intentHome = new Intent(context, ShoppingCartActivity.class);
            Window homeActivity = getLocalActivityManager().startActivity("ServiceConvenienceActivity", intentHome);
            View homeView = homeActivity.getDecorView();
            bodyView.addView(homeView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            break;
        // 个人中心
        case 3:
            Intent intentNearby = new Intent(context, PersonalCenterActivity.class);
            Window nearbyActivity = getLocalActivityManager().startActivity("PersonalCenterActivity", intentNearby);
            View nearbyView = nearbyActivity.getDecorView();
            bodyView.addView(nearbyView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        default:
            break;
        }

    }

    private View.OnClickListener leftButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    private View.OnClickListener rightButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the login screen through LoginActivity's static show helper.
            LoginActivity.show(context);
        }
    };

    // 底部tab点击事件切换背景
    private View.OnTouchListener viewPagerTabOnClick = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LinearLayout linearLayout = (LinearLayout) v;
            // The tag must be the Integer set in onCreate; the cast unboxes it to the tab
            // position.
            int position = (Integer) linearLayout.getTag();

            // Returning true for every event consumes the whole gesture; the switch happens only
            // on ACTION_UP over a different tab, so pressing tab 2 while on tab 0 switches on
            // release, and touching tab 0 again does nothing.
            if (currentIndex == position) {
                return true;
            }
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                setCurrentIndex(position);
                break;
            default:
                break;
            }
            return true;
        }
    };

    /**
     * 重置tab的全部背景
     */
    public void resetTabAllBackground() {
        LinearLayout[] tabLayout = new LinearLayout[] { tab_0, tab_1, tab_2, tab_3 };

        for (int i = 0; i < tabLayout.length; i++) {
            ImageView imageView = (ImageView) tabLayout[i].findViewById(R.id.tab_imageview);
            TextView textView = (TextView) tabLayout[i].findViewById(R.id.tab_textview);
            // Every tab gets black text, a transparent background and its default icon; the switch
            // maps each index i to that tab's own default drawable.
            textView.setTextColor(Color.parseColor("#000000"));
            // 重置背景色
            tabLayout[i].setBackgroundColor(Color.TRANSPARENT);
            switch (i) {
            case 0:
                imageView.setBackgroundResource(R.drawable.tab_0_default);
                break;
            case 1:
                imageView.setBackgroundResource(R.drawable.tab_1_default);
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.tab_2_default);
                break;
            case 3:
                imageView.setBackgroundResource(R.drawable.tab_3_default);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 显示跳转到购物车页面
     */
    private BroadcastReceiver onJumpShoppingCartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Lets other screens open the cart tab by sending a "JUMP_SHOPPING_CART" broadcast.
            setCurrentIndex(2);
        }
    };

    /**
     * 设置购物车数量
     */
    private BroadcastReceiver onSetShoppingNumberReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Each broadcast builds a new service with the current session id and runs it on its
            // own thread; the listener updates the cart badge.
            GetShoppingCountService getShoppingCountService = new GetShoppingCountService(context,
                    application.getSessionId(), new InterfaceBase.OnServiceListener() {
                        @Override
                        public void onSuccess(InterfaceBase interfaceBase, String description) {
                            GetShoppingCountService getShoppingCountService = (GetShoppingCountService) interfaceBase;
                            LKLog.i("mainActivity GetShoppingCountService onSuccess ");
                            if (getShoppingCountService != null) {
                                int count = getShoppingCountService.getCount();
                                // A count of 3 shows the badge with text "3"; a count of 0 or
                                // below hides it and clears its text.
                                if (count > 0) {
                                    shopping_number_text_view.setVisibility(View.VISIBLE);
                                    shopping_number_text_view.setText("" + count);
                                } else {
                                    shopping_number_text_view.setVisibility(View.GONE);
                                    shopping_number_text_view.setText("");
                                }
                            }

                        }

                        @Override
                        public void onError(int errorCode, String description) {
                            LKLog.i("mainActivity GetShoppingCountService errorCode is " + errorCode + " description "
                                    + description);

                            // Error code 4 while Code is 0 sends "Jump_Index_Activity", which
                            // onJump_Index_ActivityReceiver turns into setCurrentIndex(0).
                            if (4 == errorCode && MainActivity.this.Code == 0) {
                                Intent intent = new Intent("Jump_Index_Activity");
                                sendBroadcast(intent);
                            }
                        }
                    });
            new Thread(getShoppingCountService).start();
        }
    };

    private TextView order_count_text_view;

    public OrderDetailsObject orderProducts;
    /**
     * Template with one %s placeholder that the wait-pay callback fills with the pending amount.
     */
    public String dunning = "您当前已收货待付款订单金额为|￥%s|,请支付货款。";

    /** 是弹窗提示催缴 */
    public boolean isdunned = false;

    private BroadcastReceiver onGetWaitPayReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Started by the "GetWaitPay" broadcast on each resume; the listener decides between
            // the order badge, the reminder dialog and the location-based badge rule.
            GetWaitPayService getWaitPayService = new GetWaitPayService(context, application.getSessionId(),
                    new InterfaceBase.OnServiceListener() {
                        @Override
                        public void onSuccess(InterfaceBase interfaceBase, String description) {
                            GetWaitPayService getWaitPayService = (GetWaitPayService) interfaceBase;
                            LKLog.i("mainActivity GetWaitPayService onSuccess ");
                            if (getWaitPayService != null) {
                                int count = getWaitPayService.getCount();

                                // Any pending payment shows the order badge; the reminder dialog
                                // appears only while isdunned is still false.
                                if (count > 0) {
                                    order_count_text_view.setVisibility(View.VISIBLE);
                                    if (!isdunned) {
                                        // The amount is formatted with two decimals before
                                        // substitution, so an order_money of 12.5 appears as
                                        // 12.50; the dialog's button opens MyOrderActivity with a
                                        // "pos" extra of 6.
                                        DialogUtil.showCustomAlertRedDialog(
                                                context,
                                                "温馨提示",
                                                String.format(
                                                        dunning,
                                                        String.format("%.2f", getWaitPayService.order_money)), "去付款",
                                                null, new DialogUtil.OnLeftButtonListener() {

                                                    @Override
                                                    public void onClick(Dialog deleteDialog) {
                                                        isdunned = true;
                                                        DialogUtil.dismissDialog(deleteDialog);
                                                        Intent intent = new Intent(context, MyOrderActivity.class);
                                                        intent.putExtra("pos", 6);
                                                        context.startActivity(intent);
                                                    }
                                                }, null);
                                        // Set right after showing, not only when the button is
                                        // tapped, so a later "GetWaitPay" broadcast, such as on
                                        // the next resume, skips the dialog even if the button was
                                        // never pressed.
                                        isdunned = true;

                                    }

                                } else {

                                    // With nothing pending, the order badge shows when
                                    // Tools.isValidLatLng rejects the stored coordinates and hides
                                    // when it accepts them.
                                    SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
                                    String lat = sharedPreferenceUtil.getString("LOGIN_LAT");
                                    String lnt = sharedPreferenceUtil.getString("LOGIN_LNT");
                                    LKLog.i("lat is " + lat + " lnt is " + lnt);
                                    if (!Tools.isValidLatLng(lat, lnt)) {
                                        setMineVisible();
                                    } else {
                                        setMineGone();
                                    }

                                }

                            }

                        }

                        @Override
                        public void onError(int errorCode, String description) {
                            LKLog.i("mainActivity GetShoppingCountService errorCode is " + errorCode + " description "
                                    + description);

                            // Same redirect rule as the cart count service: error code 4 with Code
                            // at 0 returns to the first tab.
                            if (4 == errorCode && MainActivity.this.Code == 0) {
                                Intent intent = new Intent("Jump_Index_Activity");
                                sendBroadcast(intent);
                            }
                        }
                    });
            new Thread(getWaitPayService).start();
        }
    };

    /**
     * 跳转到分类界面
     */
    private BroadcastReceiver onJump_Classify_ActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Lets other screens open the classify tab by sending "Jump_Classify_Activity".
            setCurrentIndex(1);
        }
    };
    
    /**
     * 跳转到首页界面
     */
    private BroadcastReceiver onJump_Index_ActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Also the target of the badge services' error code 4 redirect.
            setCurrentIndex(0);
        }
    };

    /**
     * activity的生命周期
     */
    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        LKLog.d("main onresume");
        // 设置购物车的数量
        Intent intent1 = new Intent("SetShoppingNumber");
        context.sendBroadcast(intent1);
        Intent intent2 = new Intent("GetWaitPay");
        context.sendBroadcast(intent2);
    }

    /**
     *@see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Cleared before super.onPause so code reading isForeground sees false as soon as pausing
        // begins.
        isForeground = false;
        super.onPause();
    }

    /**
     *@see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     *@see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        // Must mirror the registrations in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(onJumpShoppingCartReceiver);
        unregisterReceiver(onSetShoppingNumberReceiver);
        unregisterReceiver(onGetWaitPayReceiver);
        unregisterReceiver(onJump_Classify_ActivityReceiver);
        unregisterReceiver(onJump_Index_ActivityReceiver);
        unregisterReceiver(mMessageReceiver);

        super.onDestroy();
    }

    /**
     * 点击两次退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean suporRt = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The first back press shows a toast and arms the flag for 2000 ms; a second press at
            // 1.5 s exits, while a press at 2.5 s finds the flag cleared and shows the toast
            // again.
            if (!mBackKeyPressed) {
                CustomToast.showToast(context, "再按一次退出程序");
                mBackKeyPressed = true;
                // 开启一个定时器,2秒重置为当前的状态
                new Timer().schedule(new TimerTask() {
                    public void run() {
                        mBackKeyPressed = false;
                    }
                }, 2000);

            } else {
                // Hands the second press to the default back handling, which finishes this
                // activity group.
                super.onBackPressed();
            }

        } else {
            // Keys other than back keep their default handling, and its result is returned.
            suporRt = super.onKeyDown(keyCode, event);
        }
        return suporRt;
    }

    /**
     * 将结果转交给当前的购物车页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LKLog.i("main onActivityResult");
        LKLog.i("requestCode is " + requestCode + " resultCode is " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair where both requestCode and resultCode are 103 is forwarded to a child;
        // other results go only to the default handling above.
        if (requestCode == 103 && resultCode == 103) {
            // The cast needs the current child to be ShoppingCartActivity, that is, the cart tab
            // must be showing when this result arrives.
            ShoppingCartActivity shoppingCartActivity = (ShoppingCartActivity) getLocalActivityManager()
                    .getCurrentActivity();
            shoppingCartActivity.onChildActivityResult(requestCode, resultCode, data);
        }
    }

}
