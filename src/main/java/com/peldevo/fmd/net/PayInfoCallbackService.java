/*
 * Posts an order id and type to the pay-info callback endpoint and keeps the amounts it returns
 * under "data" for later reads. The constructor fixes the URL, the POST method, the session id and
 * the listener. run only hands control to the inherited Perform, while the two overrides fill the
 * request map and read the reply. Parsed values live in fields that start at zero or empty, so
 * reading them before a reply, or after a reply without a given key, gives those defaults.
 */
package com.peldevo.fmd.net;

import android.content.Context;

import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.LKLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfoCallbackService extends InterfaceBase {

    private static final String TAG = "PayCallbackService";
    /**
     * Stays null until a reply carries "err_code"; unlike err_msg it has no empty default.
     */
    public String err_code;
    public String err_msg = "";
	private String id = "";
	private String type = "";
    /**
     * Each amount below is overwritten only when the reply's data object has a non-null key of the
     * same name; otherwise it keeps its current value, which is 0 on a fresh instance.
     */
    private double price = 0;
    private double receive_total = 0;
    private double discount = 0;
    private double coupon_price = 0;
    private String order_no = "";
    private String notify_url = "";

    public PayInfoCallbackService(Context c, String rsessionId, String id, String type, OnServiceListener listener){
        super(c);
        serviceTag = TAG;
        onServiceListener = listener;
        hostUrl_ = "http://www.canteen-supply.example/index.php/rest/cantin/order/pay_info_callback";
        isPostMethod_ = true;
        requestSessionId = rsessionId;
		this.id = id;
		this.type = type;
    }

    @Override
    public void run() {
        Perform();
    }

    @Override
    protected void BuildParams() {
        requestParams_ = new HashMap<String, String>();
        // Prefixing "" turns a null id or type into the text "null" instead of a null map value.
        requestParams_.put("id", "" + id);
        requestParams_.put("type", "" + type);
        // An empty raw body leaves the form pairs in requestParams_ as the only payload built
        // here.
        rawReq_ = "";
    }
    @Override
    protected void ParseResult(String rawRsp, JSONObject json) {
        try {
            LKLog.i("rawRsp is " + rawRsp + " jsonObject is " + json);
            // A null json leaves every field unchanged. Data is read before err_code and err_msg,
            // so a JSONException from a wrongly typed value, such as "data" holding a string, is
            // printed and skips the two error fields as well.
            if (json != null) {
                if (!json.isNull("data")) {
                    JSONObject data = json.getJSONObject("data");

                    // org.json's getDouble also accepts numeric strings, so "12.50" is stored as
                    // 12.5, while non-numeric text throws JSONException.
                    if (data != null && !data.isNull("price"))
                        price = data.getDouble("price");

                    if (data != null && !data.isNull("order_no"))
                        order_no = data.getString("order_no");

                    if (data != null && !data.isNull("receive_total"))
                        receive_total = data.getDouble("receive_total");

                    if (data != null && !data.isNull("discount"))
                        discount = data.getDouble("discount");

                    if (data != null && !data.isNull("coupon_price"))
                        coupon_price = data.getDouble("coupon_price");
                }
                if (!json.isNull("err_code"))
                    err_code = json.getString("err_code");

                if (!json.isNull("err_msg"))
                    err_msg = json.getString("err_msg");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public double getReceive_total() {
        return receive_total;
    }

    public void setReceive_total(double receive_total) {
        this.receive_total = receive_total;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getCoupon_price() {
        return coupon_price;
    }

    public void setCoupon_price(double coupon_price) {
        this.coupon_price = coupon_price;
    }
}
