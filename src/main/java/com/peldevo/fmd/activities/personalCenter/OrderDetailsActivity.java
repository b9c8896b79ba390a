/*
 * Shows the details of one order that another screen passes in as a serialized OrderDetailsObject,
 * and offers follow-up actions on that order. onCreate reads the Intent, binds the views, then
 * calls initData. initData splits the products into a regular list and a gift list, each shown
 * through its own BaseAdapter, and computes the amounts. It also picks the status text, the
 * contact number and which action buttons are visible. The click handlers run CancelOrderService,
 * ConfirmRecvOrderService or ToShoppingService on new threads, or start PayActivity and GiftDialog
 * for a result. Outcomes go back to the caller through result codes 101, 105 and 106 and through
 * static fields on MyOrderActivity.
 */
package com.peldevo.fmd.activities.personalCenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.shoppingCart.GiftDialog;
import com.peldevo.fmd.alipay.PayActivity;
import com.peldevo.fmd.entities.GiftDetailsObject;
import com.peldevo.fmd.entities.OrderDetailsObject;
import com.peldevo.fmd.entities.OrderProduct;
import com.peldevo.fmd.entities.RuleObject;
import com.peldevo.fmd.net.CancelOrderService;
import com.peldevo.fmd.net.ConfirmRecvOrderService;
import com.peldevo.fmd.net.ToShoppingService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.DisplayUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.LoaderImageHelper;
import com.peldevo.fmd.tools.MyLinearLayoutForListView;
import com.peldevo.fmd.tools.Tools;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Screen state is held in fields that onCreate and initData fill once. The click listeners and
 * onActivityResult read order_id, order_number, status, pos and dWaitPay from those fields later,
 * so those fields must be set before any button can be tapped.
 */
public class OrderDetailsActivity extends Activity {
    private static final String TAG = "OrderDetailsActivity";
    private Context context;
    private LinearLayout left_layout;
    private Button continue_button, pay_button, receive_button;
    private TextView right_button;
    private LinearLayout right_layout;
    private MainApplication application;
    private TextView order_id_text_view, time_text_view, status_text_view,
            total_prices_text_view, item_number_text_view, cust_name,
            receiver_name, receiver_mobile, receiver_address, modi_time,
            contact_fdn, order_pay_text_view, trans_pay_text_view,
            discount_text_view, payed_text_view2, pay_text_view;
    private TextView payed_text_view;
    private TextView wait_pay_text_view;
    private TextView pay_total_text_view;
    private TextView receive_total_text_view;
    private ScrollView scrollView;
    private MyLinearLayoutForListView list_view;
    private MyLinearLayoutForListView gift_list_view;
    private LayoutInflater inflater;
    private TextView dilivertime_text_view;
    private TextView buyermemo_text_view;
    private Button backButton;
    /**
     * This is the details object taken from the Intent. When it is null, initData fills only the
     * order number, both product lists stay empty and every other view keeps its layout default.
     */
    private OrderDetailsObject orderProducts;
    /**
     * Holds products whose is_gift value is not "1"; any other value, including null, lands here.
     * Only initData fills it, and only by appending. onCreate calls initData once, so no product
     * is added twice.
     */
    private ArrayList<OrderProduct> list = new ArrayList<OrderProduct>();
    /**
     * Holds products whose is_gift value is exactly "1". Its rows are shown by gift_adapter inside
     * the gift section, which is made visible only when this list gets at least one entry.
     */
    private ArrayList<OrderProduct> gift_list = new ArrayList<OrderProduct>();
    private String order_id, order_number;
    /**
     * Starts empty and is replaced by the details object's status in initData. It chooses the
     * status text, the visible buttons and the contact number, and it is handed back to the caller
     * on payment or cancel.
     */
    private String status = "";
    /**
     * The value is sent back as the "pos" extra on the 101, 105 and 106 results and is also stored
     * in MyOrderActivity.returnPos by cancelOrder. getInt returns 0 when the bundle has no such
     * key.
     */
    private int pos = 0;// 记录点击的是第几项订单,如果没有改变状态不返回,如果改变状态则返回
    /**
     * A single helper is shared by both adapters, so a drawable loaded for either list is found
     * again in its cache by the same image path.
     */
    private LoaderImageHelper loaderImageHelper = new LoaderImageHelper(TAG);
    // 价格
    private String totalPrices;
    private String productsCount;
    /**
     * payTotal, discount and receiveTotal are string copies of the details amounts made in
     * initData. They are parsed back to doubles there to compute dWaitPay, and receiveTotal must
     * not be empty for the pay button to appear.
     */
    String payTotal = "0.00";
    String discount = "0.00";
    String receiveTotal = "";
    /**
     * Holds the number the contact_fdn view dials. initData sets the driver number for SENT and
     * the service number for the other listed statuses. For an unlisted status it stays empty and
     * a tap shows a toast instead of opening the dialer.
     */
    private String contactPhone = "";
    /**
     * dWaitPay is receive total minus paid minus discount, clamped at zero, and it is the amount
     * handed to PayActivity. For example, receive 120.00, paid 50.00 and discount 10.00 give
     * 60.00. If paid were 130.00 the result would be -20.00, which is clamped to 0 and keeps the
     * pay button hidden.
     */
    private double dtotal = 0.0, dpayed = 0.0, dWaitPay = 0.0, ddiscount = 0.0,
            dreceiveTotal = 0.0;
    /**
     * A progress dialog shared by every network action. Each action stores its new dialog here, so
     * only the most recent one can be dismissed through this field.
     */
    private CustomDialog customDialog;
    /**
     * The confirm alert of the cancel flow. It stays open while the final cancel request runs and
     * is dismissed only when that request succeeds, either inside the alert's own listener or in
     * onActivityResult after a gift rule is chosen.
     */
    Dialog giftDialog;
    /**
     * Saved when the user confirms the gift alert in the cancel flow. onActivityResult reads its
     * id on result 108, so it must already be set by then; the GiftDialog launch happens right
     * after the assignment.
     */
    GiftDetailsObject giftDetailsObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below. initData and setBtnBottom run
        // last because they write into the views bound here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_layout);
        context = OrderDetailsActivity.this;
        LKLog.i("onCreate");
        application = (MainApplication) getApplication();
        Intent intent = getIntent();
        // There are two ways in. The "bundle" extra carries order_id, status, pos and the totals.
        // Plain extras carry only order_number and the details object. In that second case
        // order_id is taken from the details object in initData, status stays "" and pos stays 0.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            LKLog.i("bundle is not null");
            // Both ways in read the details from the same "orderProductsService" key; only the
            // container differs, bundle extra or plain extra.
            orderProducts = (OrderDetailsObject) bundle
                    .getSerializable("orderProductsService");
            order_id = bundle.getString("order_id");
            LKLog.e("order_id===>" + order_id);
            order_number = bundle.getString("order_number");
            totalPrices = bundle.getString("totalPrices");
            productsCount = bundle.getString("productsCount");
            // The bundle's status is used right away to decide right_button's visibility, before
            // initData replaces it with the status from the details object.
            status = bundle.getString("status");
            pos = bundle.getInt("pos");
        } else {
            LKLog.i("bundle is null");
            order_number = intent.getStringExtra("order_number");
            orderProducts = (OrderDetailsObject) intent
                    .getSerializableExtra("orderProductsService");
        }
        // The back button and the left_layout area share one listener, so both return the payment
        // result the same way.
        backButton = (Button) findViewById(R.id.left_button);
        backButton.setOnClickListener(backOnClickListener);
        right_button = (TextView) findViewById(R.id.right_button);
        right_button.setOnClickListener(rightBtnOnClickListener);
        receive_button = (Button) findViewById(R.id.receive_button);
        receive_button.setOnClickListener(receiveBtnOnClickListener);
        order_id_text_view = (TextView) findViewById(R.id.order_id_text_view);
        time_text_view = (TextView) findViewById(R.id.time_text_view);
        status_text_view = (TextView) findViewById(R.id.status_text_view);
        dilivertime_text_view = (TextView) findViewById(R.id.dilivertime_text_view);
        buyermemo_text_view = (TextView) findViewById(R.id.buyermemo_text_view);
        modi_time = (TextView) findViewById(R.id.modi_time);
        inflater = LayoutInflater.from(context);
        left_layout = (LinearLayout) findViewById(R.id.left_layout);
        left_layout.setOnClickListener(backOnClickListener);
        continue_button = (Button) findViewById(R.id.continue_button);
        continue_button.setOnClickListener(continue_buttonClick);
        pay_button = (Button) findViewById(R.id.pay_button);
        pay_button.setOnClickListener(pay_buttonOnClick);
        total_prices_text_view = (TextView) findViewById(R.id.total_prices_text_view);
        item_number_text_view = (TextView) findViewById(R.id.item_number_text_view);
        cust_name = (TextView) findViewById(R.id.cust_name);
        receiver_name = (TextView) findViewById(R.id.receiver_name);
        receiver_mobile = (TextView) findViewById(R.id.receiver_mobile);
        receiver_address = (TextView) findViewById(R.id.receiver_address);
        contact_fdn = (TextView) findViewById(R.id.contact_fdn);
        order_pay_text_view = (TextView) findViewById(R.id.order_pay_text_view);
        trans_pay_text_view = (TextView) findViewById(R.id.trans_pay_text_view);
        discount_text_view = (TextView) findViewById(R.id.discount_text_view);
        pay_text_view = (TextView) findViewById(R.id.pay_text_view);
        payed_text_view2 = (TextView) findViewById(R.id.payed_text_view2);

        // contactPhone is read when the tap happens, not when the listener is attached, so it
        // holds whatever number initData chose.
        contact_fdn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (contactPhone != null && !"".equals(contactPhone)) {
                    String url = "tel:" + contactPhone;
                    Uri uri = Uri.parse(url);
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(it);
                } else {
                    CustomToast.showToast(context, "获取电话失败");
                }
            }
        });
        payed_text_view = (TextView) findViewById(R.id.payed_text_view);
        // The cancel button appears only when the status from the bundle is WAIT_CHECK. On the
        // plain-extras path the status is still empty at this point, so the button keeps its
        // layout visibility.
        if ("WAIT_CHECK".equals(status)) {
            right_button.setVisibility(View.VISIBLE);
        }
        // Clears the static flag. The reorder flow sets it to true right before this screen
        // finishes.
        MyOrderActivity.isBack = false;
        initData();
        setBtnBottom();
    }

    /**
     * Pins the bottom bar to the parent's bottom at a fixed height given in dp, and stretches the
     * body ScrollView to fill the space between the title and that bar. This keeps the scrolling
     * content from sliding under the buttons.
     */
    public void setBtnBottom() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.body);
        LinearLayout btmlyt = (LinearLayout) findViewById(R.id.btmlyt);
        RelativeLayout.LayoutParams btmrlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 60.72f));
        btmrlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.btmlyt);
        btmlyt.setLayoutParams(btmrlp);

        RelativeLayout.LayoutParams lsvrlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // ABOVE the bar and BELOW the title together make the scroll area take exactly the
        // remaining height, given MATCH_PARENT in both directions.
        lsvrlp.addRule(RelativeLayout.ABOVE, R.id.btmlyt);
        lsvrlp.addRule(RelativeLayout.BELOW, R.id.title);
        scrollView.setLayoutParams(lsvrlp);

    }

    // 不做筛选,根据接口返回的详细信息更新界面
    public void initData() {
        // The empty-string prefix turns a missing order number into the text "null" instead of
        // throwing.
        order_id_text_view.setText("" + order_number);
        OrderDetailsObject details = orderProducts;
        // Everything below depends on the details object. When it is absent, nothing else is
        // filled and no button visibility changes.
        if (orderProducts != null) {
            cust_name.setText(details.getCust_name());// 客户名称
            receiver_name.setText(details.getReceiver_name());// 收货人名称
            receiver_mobile.setText(details.getReceiver_mobile());// 收货人手机号
            receiver_address.setText(details.getReceiver_address());// 收货人地址
            // The modification time is turned into a string and parsed as a long. A null or
            // non-numeric value makes parseLong throw NumberFormatException.
            modi_time.setText(Tools.getDateStr(Long.parseLong(""
                    + details.getModi_time())));// 纠正时间
            ArrayList<OrderProduct> templist = details.getOrderProducts();
            boolean isgift = false;
            // Gift and regular products are told apart only by is_gift. Using equals on the
            // literal means a null flag counts as a regular product.
            for (int i = 0; i < templist.size(); i++) {
                OrderProduct orderProduct = templist.get(i);
                if ("1".equals(orderProduct.getIs_gift())) {
                    isgift = true;
                    gift_list.add(orderProduct);
                } else {
                    list.add(orderProduct);
                }
            }
            LKLog.e("list====> " + list.size());
            scrollView = (ScrollView) findViewById(R.id.body);
            list_view = (MyLinearLayoutForListView) findViewById(R.id.list_view);
            // The adapter reads list when it is asked for rows, so attaching it after the split is
            // enough. The notify call then asks it to refresh.
            list_view.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // The gift section and its adapter are set up only when at least one gift was found.
            // This means gift_list_view stays null for orders without gifts.
            if (isgift) {
                ((LinearLayout) findViewById(R.id.gift_lyt))
                        .setVisibility(View.VISIBLE);
                gift_list_view = (MyLinearLayoutForListView) findViewById(R.id.gift_list_view);
                gift_list_view.setAdapter(gift_adapter);
                gift_adapter.notifyDataSetChanged();
            }

            // String copies are kept so the same values can be parsed back further down when
            // computing dWaitPay.
            payTotal = "" + details.getPay_total();
            discount = "" + details.getDiscount();
            receiveTotal = "" + details.getReceive_total();

            order_pay_text_view.setText(String.format("%.2f",
                    details.getOrder_total()));
            trans_pay_text_view.setText(String.format("%.2f",
                    details.getReceive_total()));
            // The discount is shown negated: a discount of 10 is displayed as "-10.00".
            discount_text_view.setText(String.format("%.2f",
                    -details.getDiscount()));

            // Unpaid amount for display, clamped at zero. For example, 120.00 - 10.00 - 50.00
            // gives 60.00, while an overpaid order shows 0.00.
            double waitpay = details.getReceive_total() - details.getDiscount()
                    - details.getPay_total();
            if (waitpay < 0) {
                waitpay = 0;
            }
            pay_text_view.setText(String.format("%.2f", waitpay));

            payed_text_view2.setText(String.format("%.2f",
                    details.getPay_total()));

            // Locale.US keeps "." as the decimal separator, which Double.parseDouble needs further
            // down. The display-only formats above use the default locale.
            totalPrices = String.format(Locale.US, "%.2f", details.getTotalPrices());
            productsCount = "" + details.getCount();
            // The details object's status replaces any status from the bundle. order_id is
            // replaced only when the bundle did not supply one.
            status = details.getStatus();
            if (order_id == null) {
                order_id = details.getId();
            }
            order_id_text_view = (TextView) findViewById(R.id.order_id_text_view);
            TextView total = (TextView) findViewById(R.id.total);
            TextView num = (TextView) findViewById(R.id.num);
            // The count covers regular products only, because gifts were moved to gift_list.
            num.setText("" + list.size());
            Button feedback_button = (Button) findViewById(R.id.feedback_button);
            // Only SENT shows the receive button and uses the driver's number. CLOSED, WAIT_CHECK
            // and WAIT_SEND hide the feedback button, and CLOSED also hides the paid label. A
            // status not listed here leaves the status text and contactPhone unchanged.
            if ("SENT".equals(status)) {
                status_text_view.setText("已发货");// 订单状态
                contactPhone = details.getDriver_tel();
                contact_fdn.setText("联系司机");
                receive_button.setVisibility(View.VISIBLE);
            } else if ("CLOSED".equals(status)) {
                status_text_view.setText("已取消");// 订单状态
                feedback_button.setVisibility(View.GONE);
                payed_text_view.setVisibility(View.GONE);
                contactPhone = details.getService_tel();
            } else if ("WAIT_PAY".equals(status)) {
                status_text_view.setText("待付款");// 订单状态
                contactPhone = details.getService_tel();
            } else if ("WAIT_CHECK".equals(status)) {
                status_text_view.setText("待审核");// 订单状态
                feedback_button.setVisibility(View.GONE);
                contactPhone = details.getService_tel();
            } else if ("WAIT_SEND".equals(status)) {
                status_text_view.setText("待发货");// 订单状态
                feedback_button.setVisibility(View.GONE);
                contactPhone = details.getService_tel();
            } else if ("RECEIVED".equals(status)) {
                status_text_view.setText("已收货");// 订单状态
                contactPhone = details.getService_tel();
            } else if ("TRADE_SUCCESS".equals(status)) {
                status_text_view.setText("交易成功");// 订单状态
                contactPhone = details.getService_tel();
            }
            // The order number is sent as well, taken from the details object.
            feedback_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    LKLog.i("order_no is " + details.sales_order_no);
                    Intent intent = new Intent(context,
                            MoreFeedbackActivity.class);
                    intent.putExtra("isFeedBack", true);
                    intent.putExtra("order_id", order_id);
                    intent.putExtra("order_no", details.sales_order_no);
                    startActivity(intent);
                }
            });
            // Concatenation shows "null" when there is no arrive time.
            dilivertime_text_view.setText("" + details.getArrive_time());// 收货时间
            buyermemo_text_view.setText(details.getBuyer_memo());// 买家备注
            // The creation time goes through the same string-to-long parse as the modification
            // time, with the same NumberFormatException on a non-numeric value.
            time_text_view.setText(Tools.getDateStr(Long.parseLong(""
                    + details.getCreated())));
            dtotal = Double.parseDouble(totalPrices);
            dpayed = Double.parseDouble(payTotal);
            dreceiveTotal = Double.parseDouble(receiveTotal);
            ddiscount = Double.parseDouble(discount);
            // This repeats the display formula on the parsed values, so dWaitPay equals the
            // waitpay shown above. PayActivity receives this value.
            dWaitPay = dreceiveTotal - dpayed - ddiscount;
            if (dWaitPay < 0) {
                dWaitPay = 0;
            }

            // The header total shows the receive total, not the order total shown in the
            // breakdown.
            total.setText("￥"
                    + String.format("%.2f", dreceiveTotal));
            // The pay button replaces the paid label only for an order that is not closed, has a
            // receive total, has a paid string different from the total string, and still has a
            // non-zero unpaid amount. Example: WAIT_PAY with receive 120, paid 50 and discount 10
            // gives dWaitPay 60, so the button shows.
            if (!"CLOSED".equals(status) && totalPrices != null
                    && !"".equals(receiveTotal)
                    && !payTotal.equals(totalPrices) && dWaitPay != 0) {
                pay_button.setVisibility(View.VISIBLE);
                payed_text_view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the regular product list, which is an ArrayList and therefore serializable, to
     * OrderProductActivity as the "list" extra.
     */
    View.OnClickListener itemNumberOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, OrderProductActivity.class);
            intent.putExtra("list", list);
            startActivity(intent);
        }
    };
    /**
     * A result is set only after PayActivity reported success with code 101. Otherwise finish runs
     * with no result set, so the caller receives the default RESULT_CANCELED.
     */
    View.OnClickListener backOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mResultCode == 101) {
                // The launch Intent is reused as the result data, with the current status and pos
                // added to it.
                Intent intent = getIntent();
                intent.putExtra("status", status);
                intent.putExtra("pos", pos);
                setResult(mResultCode, intent);
            }
            finish();
        }
    };

    // 确认收货按钮事件
    View.OnClickListener receiveBtnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogUtil.showCustomAlertDialog(context, "提示", "是否确认收货", "确定", "取消",
                    new DialogUtil.OnLeftButtonListener() {

                        @Override
                        public void onClick(final Dialog dialog) {
                            // Progress is shown before the thread starts, so it covers the whole
                            // request.
                            customDialog = DialogUtil.showProgressDialog(
                                    context, "提交中,请稍候..");
                            ConfirmRecvOrderService confirmRecvOrderService = new ConfirmRecvOrderService(
                                    context, application.getSessionId(),
                                    order_id, new InterfaceBase.OnServiceListener() {
                                        @Override
                                        public void onSuccess(
                                                InterfaceBase service,
                                                String description) {

                                            // When the cast result is null, neither dialog is
                                            // dismissed and the screen stays open.
                                            ConfirmRecvOrderService service2 = (ConfirmRecvOrderService) service;
                                            if (service2 != null) {
                                                DialogUtil
                                                        .dismissDialog(customDialog);
                                                DialogUtil.dismissDialog(dialog);
                                                Intent intent = getIntent();
                                                intent.putExtra("pos", pos);
                                                // Code 106 tells the caller this order was confirmed
                                                // as received. Only pos is added here; the status
                                                // extra is not updated.
                                                setResult(106, intent);
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode,
                                                String description) {
                                            DialogUtil
                                                    .dismissDialog(customDialog);
                                            DialogUtil.dismissDialog(dialog);
                                            // On failure both dialogs are closed and the server's
                                            // description is shown. The screen stays open, so the
                                            // user can try again.
                                            CustomToast.showToast(context,
                                                    description);
                                        }
                                    });
                            // The service is run as a Runnable on its own thread, and its result
                            // arrives through the listener passed above.
                            new Thread(confirmRecvOrderService).start();
                        }
                    }, new DialogUtil.OnRightButtonListener() {

                        @Override
                        public void onClick(Dialog dialog) {
                            DialogUtil.dismissDialog(dialog);
                        }
                    });
        }
    };
    // 取消订单按钮事件
    View.OnClickListener rightBtnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean isGift = false;
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    OrderProduct product = list.get(i);
                    if ("1".equals(product.getIs_gift())) {
                        isGift = true;
                        break;
                    }
                }
            }

            customDialog = DialogUtil.showProgressDialog(context, "提交中,请稍候..");
            CancelOrderService cancelOrderService = new CancelOrderService(
                    context, application.getSessionId(), order_id,
                    new InterfaceBase.OnServiceListener() {
                        @Override
                        public void onSuccess(InterfaceBase service,
                                String description) {

                            // Declared final so the nested alert listeners can read its text and
                            // giftDetailsObject after this callback returns.
                            final CancelOrderService service2 = (CancelOrderService) service;
                            if (service2 != null) {

                                DialogUtil.dismissDialog(customDialog);
                                // The presence of gift details from the first call decides between
                                // a direct confirmed cancel and a rule choice in GiftDialog first.
                                if (service2.giftDetailsObject == null) {
                                    giftDialog = DialogUtil
                                            .showCustomAlertDialog(
                                                    context,
                                                    "提示",
                                                    service2.text,
                                                    "确定",
                                                    "我再想想",
                                                    new DialogUtil.OnLeftButtonListener() {
                                                        @Override
                                                        public void onClick(
                                                                Dialog dialog) {
                                                            // This overload takes an extra boolean argument
                                                            // compared with the first call; the confirmed cancel
                                                            // is sent with true. The alert stays open until this
                                                            // request finishes.
                                                            CancelOrderService cancelOrderService = new CancelOrderService(
                                                                    context,
                                                                    application
                                                                            .getSessionId(),
                                                                    order_id,
                                                                    true,
                                                                    new InterfaceBase.OnServiceListener() {
                                                                        @Override
                                                                        public void onSuccess(
                                                                                InterfaceBase service,
                                                                                String description) {
                                                                            // The alert is dismissed only after success. On
                                                                            // error only a toast appears and the alert stays
                                                                            // open for another try.
                                                                            DialogUtil
                                                                                    .dismissDialog(giftDialog);
                                                                            cancelOrder();

                                                                        }

                                                                        @Override
                                                                        public void onError(
                                                                                int errorCode,
                                                                                String description) {
                                                                            CustomToast
                                                                                    .showToast(
                                                                                            context,
                                                                                            description);

                                                                        }
                                                                    });
                                                            new Thread(
                                                                    cancelOrderService)
                                                                    .start();
                                                        }
                                                    },
                                                    new DialogUtil.OnRightButtonListener() {

                                                        @Override
                                                        public void onClick(
                                                                Dialog dialog) {
                                                            DialogUtil
                                                                    .dismissDialog(dialog);
                                                        }
                                                    });
                                } else {
                                    giftDialog = DialogUtil
                                            .showCustomAlertDialog(
                                                    context,
                                                    "提示",
                                                    service2.text,
                                                    "确定",
                                                    "我再想想",
                                                    new DialogUtil.OnLeftButtonListener() {
                                                        @Override
                                                        public void onClick(
                                                                Dialog dialog) {
                                                            // Stored in the field because onActivityResult needs
                                                            // its id when GiftDialog returns 108.
                                                            giftDetailsObject = service2.giftDetailsObject;
                                                            ArrayList<RuleObject> rules = giftDetailsObject
                                                                    .getRules();
                                                            Intent intent = new Intent(
                                                                    context,
                                                                    GiftDialog.class);
                                                            intent.putExtra(
                                                                    "rules",
                                                                    rules);
                                                            // Request code 107 matches the branch in
                                                            // onActivityResult that completes the cancel with
                                                            // the chosen rule.
                                                            startActivityForResult(
                                                                    intent, 107);
                                                            DialogUtil
                                                                    .dismissDialog(dialog);
                                                        }
                                                    },
                                                    new DialogUtil.OnRightButtonListener() {

                                                        @Override
                                                        public void onClick(
                                                                Dialog dialog) {
                                                            DialogUtil
                                                                    .dismissDialog(dialog);
                                                        }
                                                    });
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String description) {
                            // On a failed first call only the progress dialog is closed; no
                            // message is shown.
                            DialogUtil.dismissDialog(customDialog);
                        }
                    });
            new Thread(cancelOrderService).start();
        }
    };

    /**
     * Adapter for regular products. Each row view is tagged with its position. A recycled view is
     * reused only when its tag equals the requested position; otherwise a new row is inflated. The
     * image callback also uses the tag to find its row.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            int size = 0;
            if (list != null) {
                size = list.size();
            }
            return size;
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
            View view = null;
            // Because reuse requires the same position, a row never shows another product's data
            // left over from an earlier bind.
            if ((convertView != null)
                    && ((Integer.parseInt(convertView.getTag().toString())) == position)) {
                view = convertView;
                updateListViewItem(view, position);
            } else {
                view = createListViewItem(position);
                // The tag is an Integer, so getTag().toString() parses back to the same position
                // on a later bind.
                view.setTag(position);
            }
            return view;
        }

        private void updateListViewItem(View view, int position) {
            initViewData(view, position);
        }

        private View createListViewItem(int position) {
            View view = inflater.inflate(R.layout.list_view_order_product_item,
                    null);
            initViewData(view, position);
            return view;
        }

        // Called when an image load finishes. It sets the drawable on the row found by its
        // position tag and writes the returned path into the product, so the next bind looks up
        // the cache with that path.
        LoaderImageHelper.OnImageLoadListener onImageLoadListener = new LoaderImageHelper.OnImageLoadListener() {
            @Override
            public void onError(String path, int position) {

            }

            @Override
            public void onImageLoad(Drawable drawable, String bitmapPath,
                    int position) {
                // If the row for that position is not currently in the view, only the product's
                // path is updated.
                View listItemView = list_view.findViewWithTag(position);
                if (listItemView != null) {
                    ImageView iconImageView = (ImageView) listItemView
                            .findViewById(R.id.image_view);
                    iconImageView.setBackgroundDrawable(drawable);
                }
                OrderProduct pd = list.get(position);
                pd.setImage_path(bitmapPath);

            }
        };

        View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int ik = (Integer) ((View) arg0.getParent()).getTag();
            }

        };

        // Fills one row from list at the given position: name, unit price, ordered and received
        // amount and quantity, remark, cancelled marking and image.
        private void initViewData(View view, final int position) {
            RelativeLayout itemLayout = (RelativeLayout) view
                    .findViewById(R.id.item_layout);
            ImageView iconImageView = (ImageView) view
                    .findViewById(R.id.image_view);
            TextView name_text_view = (TextView) view
                    .findViewById(R.id.name_text_view);
            TextView unit_price_text_view = (TextView) view
                    .findViewById(R.id.unit_price_text_view);
            TextView price_text_view = (TextView) view
                    .findViewById(R.id.price_text_view);
            TextView numberEditText = (TextView) view
                    .findViewById(R.id.numberEditText);

            TextView price_Receive = (TextView) view
                    .findViewById(R.id.price_Receive);
            TextView numberReceive = (TextView) view
                    .findViewById(R.id.numberReceive);

            TextView memo_text_view = (TextView) view
                    .findViewById(R.id.memo_text_view);

            LinearLayout layout = (LinearLayout) view
                    .findViewById(R.id.item_layout_2);

            final OrderProduct pd = list.get(position);
            name_text_view.setText(pd.getGoods_name());
            LKLog.e("====> " + pd.getPrice());
            unit_price_text_view.setText("单价:￥" + pd.getPrice() + "/"
                    + pd.getUnit_name());

            price_text_view.setText("金额:" + pd.getOrder_total());
            numberEditText.setText("数量:" + pd.getOrder_qty() + pd.getUnit_name());

            price_Receive.setText("金额:" + pd.getReceive_total());
            numberReceive.setText("数量:" + pd.getReceive_qty() + pd.getUnit_name());
            String remark = pd.getRemark();
            // Without a remark, the remark block is removed and the content layout is replaced
            // with one centred vertically, so the row does not keep an empty gap.
            if (remark == null || "".equals(remark)) {
                LinearLayout linearLayout = (LinearLayout) view
                        .findViewById(R.id.product_layout);
                linearLayout.setVisibility(View.GONE);
                LinearLayout content_layout = (LinearLayout) view
                        .findViewById(R.id.content_layout);
                RelativeLayout.LayoutParams btmrlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                btmrlp.addRule(RelativeLayout.CENTER_VERTICAL);
                content_layout.setLayoutParams(btmrlp);
            } else {
                memo_text_view.setText(remark);
            }

            // A product flagged is_cancel "1" gets the linecolor2 background and the canceled
            // badge.
            if ("1".equals(pd.getIs_cancel())) {
                itemLayout
                        .setBackgroundColor(getResources().getColor(
                                R.color.linecolor2));
                ImageView imageView = (ImageView) view
                        .findViewById(R.id.canceled_view);
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(R.drawable.canceled);
            }

            // The image path is the cache key. On a cache miss a load starts with 800 and the
            // position, and the position comes back in onImageLoad to find the row.
            final String bitmapPath = pd.getImage_path();
            Drawable drawable = loaderImageHelper
                    .getImageCacheDrawable(bitmapPath);
            LKLog.i("bitmapPath is " + bitmapPath);
            if (drawable != null) {
                LKLog.i(position + " drawable is not null");
                iconImageView.setBackgroundDrawable(drawable);
            } else {
                LKLog.i(position + "drawable is null");
                loaderImageHelper.startSynchronizedService(bitmapPath, 800,
                        position, onImageLoadListener);
            }
        }
    };
    /**
     * Asks for confirmation, then ToShoppingService sends the order to the cart on a new thread.
     * On success a JUMP_SHOPPING_CART broadcast is sent, a toast is shown, MyOrderActivity.isBack
     * is set and the screen finishes.
     */
    View.OnClickListener continue_buttonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogUtil.showCustomAlertDialog(context, "提示",
                    "是否再次下单(温馨提示:所有商品的数量默认为0)", "确定", "取消",
                    new DialogUtil.OnLeftButtonListener() {

                        @Override
                        public void onClick(final Dialog dialog) {
                            // Unlike the receive flow, the confirm alert is closed before the
                            // request starts. Only the progress dialog remains open while it runs.
                            DialogUtil.dismissDialog(dialog);
                            customDialog = DialogUtil.showProgressDialog(
                                    context, "提交中,请稍候..");
                            ToShoppingService toShoppingService = new ToShoppingService(
                                    context, application.getSessionId(),
                                    order_id, new InterfaceBase.OnServiceListener() {
                                        @Override
                                        public void onSuccess(
                                                InterfaceBase service,
                                                String description) {

                                            ToShoppingService service2 = (ToShoppingService) service;
                                            if (service2 != null) {
                                                Intent intent = new Intent(
                                                        "JUMP_SHOPPING_CART");
                                                context.sendBroadcast(intent);

                                                DialogUtil
                                                        .dismissDialog(customDialog);
                                                CustomToast.showToast(context,
                                                        "添加到购物车成功");
                                                // The flag is set before finish, so it is already
                                                // true by the time this screen closes.
                                                MyOrderActivity.isBack = true;
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode,
                                                String description) {
                                            DialogUtil
                                                    .dismissDialog(customDialog);
                                            CustomToast.showToast(context,
                                                    description);
                                        }
                                    });
                            new Thread(toShoppingService).start();
                        }
                    }, new DialogUtil.OnRightButtonListener() {

                        @Override
                        public void onClick(Dialog dialog) {
                            DialogUtil.dismissDialog(dialog);
                        }
                    });
        }
    };
    /**
     * Opens PayActivity for request 101 with the unpaid amount, the order number, the id, the
     * status and an "OrderDetails" marker. Success comes back through onActivityResult.
     */
    View.OnClickListener pay_buttonOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            LKLog.i("pay_buttonOnClick");
            Intent intent = new Intent();
            intent.setClass(context, PayActivity.class);
            Bundle bundle = new Bundle();
            // The "totalPrices" key carries dWaitPay, the remaining unpaid amount, not the order
            // total: 60.00 in the earlier example.
            bundle.putDouble("totalPrices", dWaitPay);
            bundle.putString("sOrder", order_number);
            bundle.putString("id", order_id);
            bundle.putString("status", status);
            bundle.putString("OrderDetails", "OrderDetails");
            intent.putExtras(bundle);
            startActivityForResult(intent, 101);
        }
    };
    /**
     * Stays 0 until PayActivity returns 101. Both back paths then send 101 with status and pos to
     * the caller.
     */
    private int mResultCode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        LKLog.i("requestCode is " + requestCode + " resultCode is "
                + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful payment, the pay button is swapped for the paid label and the code is
        // remembered for the back paths.
        if (requestCode == 101 && resultCode == 101) {
            pay_button.setVisibility(View.GONE);
            payed_text_view.setVisibility(View.VISIBLE);
            mResultCode = resultCode;
        } else if (requestCode == 107 && resultCode == 108) {
            LKLog.i("VIEWGIFT");
            String activity_id = giftDetailsObject.getId();
            String rule_id = data.getStringExtra("rule_id");
            CancelOrderService cancelOrderService = new CancelOrderService(
                    context, application.getSessionId(), order_id,
                    activity_id, rule_id, GiftDialog.list,
                    new InterfaceBase.OnServiceListener() {
                        @Override
                        public void onSuccess(InterfaceBase service,
                                String description) {
                            DialogUtil.dismissDialog(giftDialog);
                            // The success path mirrors the no-gift branch: the alert is closed and
                            // then cancelOrder returns the result.
                            cancelOrder();
                        }

                        @Override
                        public void onError(int errorCode, String description) {
                            CustomToast.showToast(context, description);
                        }
                    });
            new Thread(cancelOrderService).start();
        }
    }

    /**
     * Finishes the cancel with result 105. The static isCancel, returnPos and returnStauts fields
     * on MyOrderActivity are set too. The status sent is the one loaded in initData, because
     * nothing here changes it.
     */
    private void cancelOrder() {
        CustomToast.showToast(context, "取消订单成功");
        Intent intent = new Intent(context, MyOrderActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("pos", pos);
        setResult(105, intent);
        MyOrderActivity.isCancel = true;
        MyOrderActivity.returnPos = pos;
        MyOrderActivity.returnStauts = status;
        finish();
    }

    /**
     * Mirrors the back-button listener. It sets the payment result before finishing and calls
     * finish directly instead of the superclass method.
     */
    @Override
    public void onBackPressed() {
        if (mResultCode == 101) {
            Intent intent = getIntent();
            intent.putExtra("status", status);
            intent.putExtra("pos", pos);
            setResult(mResultCode, intent);
        }
        finish();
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
     * Adapter for gift products, with the same position-tag reuse rule as the regular adapter. Its
     * rows hide the amount and quantity fields, the two image labels and the remark block, and
     * show the ordered quantity where regular rows show the unit price.
     */
    BaseAdapter gift_adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            int size = 0;
            if (list != null) {
                size = gift_list.size();
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return gift_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if ((convertView != null)
                    && ((Integer.parseInt(convertView.getTag().toString())) == position)) {
                view = convertView;
                updateListViewItem(view, position);
            } else {
                view = createListViewItem(position);
                view.setTag(position);
            }
            return view;
        }

        private void updateListViewItem(View view, int position) {
            initViewData(view, position);
        }

        private View createListViewItem(int position) {
            View view = inflater.inflate(R.layout.list_view_order_product_item,
                    null);
            initViewData(view, position);
            return view;
        }

        LoaderImageHelper.OnImageLoadListener onImageLoadListener = new LoaderImageHelper.OnImageLoadListener() {
            @Override
            public void onError(String path, int position) {

            }

            @Override
            public void onImageLoad(Drawable drawable, String bitmapPath,
                    int position) {
                // This list view is set only when gifts exist. The adapter that starts these loads
                // is attached only in that case.
                View listItemView = gift_list_view.findViewWithTag(position);
                if (listItemView != null) {
                    ImageView iconImageView = (ImageView) listItemView
                            .findViewById(R.id.image_view);
                    iconImageView.setBackgroundDrawable(drawable);
                }
                OrderProduct pd = gift_list.get(position);
                pd.setImage_path(bitmapPath);

            }
        };

        View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int ik = (Integer) ((View) arg0.getParent()).getTag();
            }

        };

        private void initViewData(View view, final int position) {
            RelativeLayout itemLayout = (RelativeLayout) view
                    .findViewById(R.id.item_layout);
            ImageView iconImageView = (ImageView) view
                    .findViewById(R.id.image_view);
            TextView name_text_view = (TextView) view
                    .findViewById(R.id.name_text_view);
            TextView unit_price_text_view = (TextView) view
                    .findViewById(R.id.unit_price_text_view);
            TextView price_text_view = (TextView) view
                    .findViewById(R.id.price_text_view);
            TextView numberEditText = (TextView) view
                    .findViewById(R.id.numberEditText);

            TextView price_Receive = (TextView) view
                    .findViewById(R.id.price_Receive);
            TextView numberReceive = (TextView) view
                    .findViewById(R.id.numberReceive);

            TextView memo_text_view = (TextView) view
                    .findViewById(R.id.memo_text_view);

            TextView order_img = (TextView) view
                    .findViewById(R.id.order_img);
            TextView trans_img = (TextView) view
                    .findViewById(R.id.trans_img);
            // Amounts, quantities and the two labels are hidden for gifts. Their texts are still
            // filled below, so making these views visible again would show real values.
            price_text_view.setVisibility(View.GONE);
            numberEditText.setVisibility(View.GONE);
            price_Receive.setVisibility(View.GONE);
            numberReceive.setVisibility(View.GONE);
            order_img.setVisibility(View.GONE);
            trans_img.setVisibility(View.GONE);
            LinearLayout layout = (LinearLayout) view
                    .findViewById(R.id.item_layout_2);

            final OrderProduct pd = gift_list.get(position);
            name_text_view.setText(pd.getGoods_name());
            LKLog.e("====> " + pd.getPrice());

            price_text_view.setText("金额:" + pd.getOrder_total());
            numberEditText.setText("数量:" + pd.getOrder_qty() + pd.getUnit_name());

            // The unit-price view shows the ordered quantity with its unit instead of a price.
            unit_price_text_view.setText("数量:" + pd.getOrder_qty() + pd.getUnit_name());

            price_Receive.setText("金额:" + pd.getReceive_total());
            numberReceive.setText("数量:" + pd.getReceive_qty() + pd.getUnit_name());
            String remark = pd.getRemark();
            LinearLayout product_layout = (LinearLayout) view
                    .findViewById(R.id.product_layout);
            // The remark block is always hidden for gifts, whether or not a remark exists.
            product_layout.setVisibility(View.GONE);

            // Cancelled gifts are marked with the same background and canceled badge as regular
            // products.
            if ("1".equals(pd.getIs_cancel())) {
                itemLayout
                        .setBackgroundColor(getResources().getColor(
                                R.color.linecolor2));
                ImageView imageView = (ImageView) view
                        .findViewById(R.id.canceled_view);
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(R.drawable.canceled);
            }

            // Image loading works as in the regular adapter, but it goes through this adapter's
            // own callback, which looks in gift_list_view and gift_list.
            final String bitmapPath = pd.getImage_path();
            Drawable drawable = loaderImageHelper
                    .getImageCacheDrawable(bitmapPath);
            LKLog.i("bitmapPath is " + bitmapPath);
            if (drawable != null) {
                LKLog.i(position + " drawable is not null");
                iconImageView.setBackgroundDrawable(drawable);
            } else {
                LKLog.i(position + "drawable is null");
                loaderImageHelper.startSynchronizedService(bitmapPath, 800,
                        position, onImageLoadListener);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
