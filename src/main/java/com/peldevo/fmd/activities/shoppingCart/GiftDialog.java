/*
 * Shows a dialog-sized screen where the user picks gift products from rules passed in the
 * launching intent, then returns the choices as a result. onCreate sizes the window and wires
 * Cancel and OK. The product buttons are built only on the first window focus, when the body's
 * measured width is known, and are wrapped into rows by their measured text width. Selection state
 * lives in the views themselves: each button's hint and each row's tag encode its state, and the
 * helper methods rewrite them across rules. On OK the hints are read back by position into each
 * product's select flag, and the rules, a rule id and result code 108 are returned.
 */
package com.peldevo.fmd.activities.shoppingCart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevo.fmd.R;
import com.peldevo.fmd.entities.Product;
import com.peldevo.fmd.entities.RuleObject;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Button hints act as state: "" is a plain unselected button, "ischeked" is selected, "disable" is
 * unselected in an "undefined" rule, "enable" is selected in such a rule, and "not" belongs to a
 * disabled rule. Row tags hold the rule's select type, "-1" for an "undefined" rule, or "-100" for
 * a disabled one.
 */
public class GiftDialog extends Activity {

    private static final String TAG = "GiftDialog";
    private Button cancel_button;
    private Button ok_button;
    final int lineMargins = 20; // 线的间距
    final int itemMargins = 20; // item按钮间距
    /**
     * Rule items are added to body in this list's order, so body child m and rules index m refer
     * to the same rule. Its products' select flags are rewritten on OK and sent back.
     */
    private ArrayList<RuleObject> rules;
    private Context context;
    private LayoutInflater inflater;
    LinearLayout body;
    /**
     * Static, so it outlives this activity. It is cleared and refilled with the chosen products on
     * each OK press, and left as is on Cancel.
     */
    public static ArrayList<Product> list = new ArrayList<Product>(); // 礼品
    boolean isSelectRule = false;
    /**
     * Keeps its previous value when nothing is chosen; otherwise it ends as the id of the rule
     * owning the last selected button met in view order.
     */
    String rule_id = ""; // 确认礼品时，对应的规则的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_dialog_layout);

        context = this;
        body = (LinearLayout) findViewById(R.id.body);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        // Fixed 400dp height and 94% of the display width; for example a 1080px display gives
        // (int) 1015.2 = 1015px.
        p.height = ViewUtil.dip(context, 400);
        p.width = (int) (d.getWidth() * 0.94);
        getWindow().setAttributes(p);

        Intent intent = getIntent();
        if(intent != null) {
            // Precondition: rules must be supplied, since onWindowFocusChanged and the OK handler
            // iterate it without a null check.
            rules = (ArrayList<RuleObject>) intent.getSerializableExtra("rules");
        }

        inflater = LayoutInflater.from(context);

        cancel_button = (Button) findViewById(R.id.cancel_button);
        ok_button = (Button) findViewById(R.id.ok_button);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every product flag is reset to "0" first, so only buttons still highlighted end
                // up as "1" below.
                list.clear();
                for (int i = 0; i < rules.size(); i++) {
                    RuleObject object = rules.get(i);
                    for (int j = 0; j < object.getProducts().size(); j++) {
                        Product listObject = object.getProducts().get(j);
                        listObject.setSelect("0");
                        object.getProducts().set(j, listObject);
                    }
                    rules.set(i, object);
                }
                LinearLayout body = (LinearLayout) findViewById(R.id.body);
                for (int m = 0; m < body.getChildCount(); m++) {// 第几条规则项目
                    RuleObject object = rules.get(m);
                    // Child 2 of each rule item is its lgroup, which holds one horizontal
                    // LinearLayout per wrapped row.
                    LinearLayout lgroup = (LinearLayout) ((LinearLayout) body.getChildAt(m)).getChildAt(2);
                    for (int i = 0; i < lgroup.getChildCount(); i++) {
                        LinearLayout linearLayout = (LinearLayout) lgroup.getChildAt(i);
                        // Rules with any other select type keep all products at "0".
                        if ("radio".equals(object.getSelect_type()) || "checkbox".equals(object.getSelect_type()) || "undefined".equals(object.getSelect_type())) {
                            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                                int pos = j;
                                // Buttons are numbered per row, so the product index is the button
                                // count of all earlier rows plus j. For example, with rows of 3
                                // and 2 buttons, the second button of row 1 is product 3 + 1 = 4.
                                if (i > 0) {
                                    pos = 0;
                                    for (int n = 0; n < i; n++) {
                                        LKLog.i("" + ((LinearLayout)lgroup.getChildAt(n)).getChildCount());
                                        pos += ((LinearLayout)lgroup.getChildAt(n)).getChildCount();
                                    }
                                    pos += j;
                                }
                                Button btn = (Button) linearLayout.getChildAt(j);
                                LKLog.i("pos is " + pos + "btn is " + btn.getText().toString() + " hint is " + btn.getHint().toString());
                                // "ischeked" marks a chosen button in a normal rule and "enable"
                                // marks one in an "undefined" rule; both count as picked.
                                if ("ischeked".equals(btn.getHint()) || "enable".equals(btn.getHint())) {
                                    rule_id = object.getId();
                                    Product listObject = object.getProducts().get(pos);
                                    listObject.setSelect("1");
                                    object.getProducts().set(pos, listObject);
                                    list.add(listObject);
                                } else {
                                    Product listObject = object.getProducts().get(pos);
                                    listObject.setSelect("0");
                                    object.getProducts().set(pos, listObject);
                                }
                            }
                        }
                    }
                    rules.set(m, object);
                }

                // The result reuses the launching intent, so its other extras go back unchanged,
                // with "rules" replaced by the updated list.
                Intent intent = getIntent();
                intent.putExtra("rules", rules);
                intent.putExtra("rule_id", rule_id);
                setResult(108, intent);
                finish();
            }
        });

    }

    private boolean isFristTime = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus gain, because row wrapping needs body's measured width,
        // which is 0 before measuring.
        if (hasFocus && isFristTime) {
            for (int j = 0; j < rules.size(); j++) {
                final RuleObject rule = rules.get(j);
                String key = rule.getName();
                ArrayList<Product> object = rule.getProducts();
                // True for any non-null product list; a rule whose list is null gets no item view.
                if (object instanceof List) {
                    // 一条规则内容
                    int i;
                    LinearLayout l = (LinearLayout) inflater.inflate(R.layout.gift_dialog_item, null);
                    TextView textView = (TextView) l.findViewById(R.id.iv);
                    ImageView imageView = (ImageView) l.findViewById(R.id.line);
                    LinearLayout lgroup = (LinearLayout) l.findViewById(R.id.lgroup);
                    // body宽度
                    int lgroupWidth = body.getMeasuredWidth() - body.getPaddingRight() - body.getPaddingLeft() - ViewUtil.dip(context, 10) - ViewUtil.dip(context, 10);
                    LinearLayout layout = new LinearLayout(this);
                    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    // The first row has no top margin; rows started later use params, which adds
                    // an itemMargins top gap.
                    lgroup.addView(layout);
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, itemMargins, 0, 0);
                    int remainWidth = lgroupWidth; // 剩余宽度
                    textView.setText(key);

                    List<Product> list = object;
                    for (i = 0; i < list.size(); i++) {
                        final Product listObject = list.get(i);
                        Paint paint = new Paint();
                        // Inflated only to read the button's compound padding for the width
                        // estimate; addItemView inflates the button actually shown.
                        final Button btn = (Button) inflater.inflate(R.layout.item_button, null);
                        int itemPadding = btn.getCompoundPaddingLeft() + btn.getCompoundPaddingRight();
                        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        btnParams.setMargins(0, 0, itemMargins, 0);

                        // A disabled rule greys its title and divider line.
                        if ("1".equals(rule.getDisabled())) {
                            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_disable_corners_button));
                            imageView.setBackgroundColor(getResources().getColor(R.color.diablebtn));
                        }

                        paint.setTextSize(textView.getTextSize());
                        String text = listObject.getGoods_name() + listObject.getNumber() + listObject.getUnit_name();
                        // Estimated width is the text measured at the title's text size, plus the
                        // button's horizontal padding and 25dp of slack.
                        float itemWidth = paint.measureText(text) + itemPadding + ViewUtil.dip(context, 25);

                        LKLog.i("remainWidth is " + remainWidth);
                        LKLog.i("itemWidth is " + itemWidth);

                        // The item stays on the current row only if it fits strictly. Otherwise
                        // the current row's last button loses its right margin and a new row
                        // starts with full width.
                        if (remainWidth > itemWidth) {
                            addItemView(inflater, layout, btnParams, text, rule, i, j);
                        } else {
                            resetTextViewMarginsRight(layout);
                            layout = new LinearLayout(this);
                            layout.setLayoutParams(params);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            addItemView(inflater, layout, btnParams, text, rule, i, j);
                            lgroup.addView(layout);
                            remainWidth = lgroupWidth;
                        }
                        // Each item also consumes the right margin. For example, lgroupWidth 600
                        // and items of 180.3: 600 → (int)(420.2) − 20 = 400 → 200 → (int)(20.2) −
                        // 20 = 0, so the fourth item wraps.
                        remainWidth = (int) (remainWidth - itemWidth + 0.5f) - itemMargins;
                    }
                    // The last row of each rule also drops the trailing margin.
                    resetTextViewMarginsRight(layout);
                    body.addView(l);
                }
            }
            // Cleared after the first pass so later focus changes do not add the rule items again.
            isFristTime = false;
        }
    }

    /**
     * Adds one product button to a row, sets the row tag and the button's starting hint from the
     * rule, restores a saved selection and installs the click handler. i is the product index
     * inside the rule; j is the rule index, which equals the rule item's position in body.
     */
    private void addItemView(LayoutInflater inflater, ViewGroup viewGroup, final ViewGroup.LayoutParams params, String text, RuleObject rule, final int i, final int j) {
        final Button btnItem = (Button) inflater.inflate(R.layout.item_button, null);
        btnItem.setText(text);
        // All buttons in a row come from one rule, so setting the tag per button gives the same
        // value each time. The "undefined" and disabled cases override it below, with disabled
        // applied last.
        viewGroup.setTag(rule.getSelect_type());
        LKLog.i("text is " + text + "rule.getSelect_type() is " + rule.getSelect_type());
        if ("undefined".equals(rule.getSelect_type())) {
            btnItem.setHint("disable");
            viewGroup.setTag("-1");
        }

        if ("1".equals(rule.getDisabled())) {
            btnItem.setHint("not");
            viewGroup.setTag("-100");
            btnItem.setBackground(getResources().getDrawable(R.drawable.shape_disable_side_button));
            btnItem.setPadding(ViewUtil.dip(context, 10), ViewUtil.dip(context, 10), ViewUtil.dip(context, 10), ViewUtil.dip(context, 10));
        }

        // A product flagged "1" in the incoming rules is highlighted again after the delay. A
        // button with a non-empty hint instead re-enables every "-1" row of its rule j.
        String select = rule.getProducts().get(i).getSelect();
        if ("1".equals(select)) {
            LKLog.i("select is " + select);
            // 延迟恢复已选中状态，等待按钮完成布局
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if ("".equals(btnItem.getHint()))
                        setBtnSelect(btnItem);
                    else
                        setViewGroupSelect(j);
                }
            }, 500);
        }

        btnItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LKLog.i("btnItem is " + btnItem.getText().toString());
                LKLog.i("btnItem.getHint() is " + btnItem.getHint());
                // Plain button: a radio row clears every rule first. Other types clear only the
                // other rules, so several products of one rule can be picked, but only one rule at
                // a time.
                if ("".equals(btnItem.getHint())) {
                    Object selectTage = ((ViewGroup) btnItem.getParent()).getTag();
                    if ("radio".equals(selectTage)) {
                        setAllViewGroupNotSelect();
                        setBtnSelect(btnItem);
                    } else {
                        setViewGroupNotSelectWithOutPos(j);
                        setBtnSelect(btnItem);
                    }
                } else if ("disable".equals(btnItem.getHint())) {
                    setAllViewGroupNotSelect();
                    setViewGroupSelect(j);
                } else if ("enable".equals(btnItem.getHint())) {
                    // Clicking an enabled "undefined" rule clears everything and returns that
                    // rule's buttons to "disable".
                    setAllViewGroupNotSelect();
                    setViewGroupNotSelect(j);
                } else if ("not".equals(btnItem.getHint())) {
                    CustomToast.showToast(context, "不符合活动");
                } else {
                    // Any other hint, such as "ischeked", returns the button to the plain
                    // unselected look with its original params. In a radio row it also clears
                    // every rule.
                    ViewGroup viewGroup = (ViewGroup) btnItem.getParent();
                    btnItem.setHint("");
                    btnItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_white_side_button));
                    btnItem.setPadding(ViewUtil.dip(context, 10), ViewUtil.dip(context, 10), ViewUtil.dip(context, 10), ViewUtil.dip(context, 10));
                    btnItem.setLayoutParams(params);
                    Object selectTage = viewGroup.getTag();
                    if ("radio".equals(selectTage)) {
                        setAllViewGroupNotSelect();
                    }
                }
            }
        });
        viewGroup.addView(btnItem, params);
    }

    // 禁用的选中
    public void setViewGroupSelect(int pos) {
        LinearLayout body = (LinearLayout) findViewById(R.id.body);
        // pos is a rule index into body. Only rows tagged "-1" change; each button gets the
        // checked look at its current width and height.
        LinearLayout lgroup = (LinearLayout) ((LinearLayout) body.getChildAt(pos)).getChildAt(2);
        for (int i = 0; i < lgroup.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) lgroup.getChildAt(i);
            LKLog.i("" + linearLayout.getTag());
            if ("-1".equals(linearLayout.getTag())) {
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    Button btn = (Button) linearLayout.getChildAt(j);
                    LKLog.i("setenable");
                    btn.setHint("enable");

                    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btn.getWidth(), btn.getHeight());
                    btnParams.setMargins(0, 0, itemMargins, 0);

                    btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.gift_checked));
                    btn.setPadding(ViewUtil.dip(context, 10), ViewUtil.dip(context, 10), ViewUtil.dip(context, 10), ViewUtil.dip(context, 10));
                    btn.setLayoutParams(btnParams);
                }
            }
        }
    }

    // 恢复禁用状态
    public void setViewGroupNotSelect(int pos) {
        LinearLayout body = (LinearLayout) findViewById(R.id.body);
        // Reverses setViewGroupSelect for rule pos: its "-1" rows go back to hint "disable" and
        // the white background at their current size.
        LinearLayout lgroup = (LinearLayout) ((LinearLayout) body.getChildAt(pos)).getChildAt(2);
        for (int i = 0; i < lgroup.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) lgroup.getChildAt(i);
            if ("-1".equals(linearLayout.getTag())) {
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    Button btn = (Button) linearLayout.getChildAt(j);
                    btn.setHint("disable");

                    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btn.getWidth(), btn.getHeight());
                    btnParams.setMargins(0, 0, itemMargins, 0);

                    btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_white_side_button));
                    btn.setPadding(ViewUtil.dip(context, 10), ViewUtil.dip(context, 10), ViewUtil.dip(context, 10), ViewUtil.dip(context, 10));
                    btn.setLayoutParams(btnParams);
                }
            }
        }
    }

    // 除外当前规则 - 恢复所有普通状态，禁用状态复原
    public void setViewGroupNotSelectWithOutPos(int pos) {
        LinearLayout body = (LinearLayout) findViewById(R.id.body);
        // Resets every rule except pos. Disabled rows are left alone, plain rows go back to hint
        // "" at wrap size with a right margin, and "undefined" rows return to "disable".
        for (int m = 0; m < body.getChildCount(); m++) {// 第几条规则项目
            if (m == pos) continue;
            LinearLayout lgroup = (LinearLayout) ((LinearLayout) body.getChildAt(m)).getChildAt(2);
            for (int i = 0; i < lgroup.getChildCount(); i++) {
                LinearLayout linearLayout = (LinearLayout) lgroup.getChildAt(i);
                if (!"-100".equals(linearLayout.getTag())) {
                    if (!"-1".equals(linearLayout.getTag())) {
                        for (int j = 0; j < linearLayout.getChildCount(); j++) {
                            Button btn = (Button) linearLayout.getChildAt(j);
                            btn.setHint("");

                            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            btnParams.setMargins(0, 0, itemMargins, 0);

                            setBtnNotSelect(btn, btnParams);
                        }
                    } else {
                        for (int j = 0; j < linearLayout.getChildCount(); j++) {
                            Button btn = (Button) linearLayout.getChildAt(j);
                            btn.setHint("disable");

                            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btn.getWidth(), btn.getHeight());
                            btnParams.setMargins(0, 0, itemMargins, 0);

                            btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_white_side_button));
                            btn.setPadding(ViewUtil.dip(context, 10), ViewUtil.dip(context, 10), ViewUtil.dip(context, 10), ViewUtil.dip(context, 10));
                            btn.setLayoutParams(btnParams);
                        }
                    }
                }
            }
        }
    }

    public void setAllViewGroupNotSelect() {
        // Same reset as setViewGroupNotSelectWithOutPos but over every rule, and plain buttons get
        // wrap size without the right margin.
        LinearLayout body = (LinearLayout) findViewById(R.id.body);
        for (int m = 0; m < body.getChildCount(); m++) {// 第几条规则项目
            LinearLayout lgroup = (LinearLayout) ((LinearLayout) body.getChildAt(m)).getChildAt(2);
            for (int i = 0; i < lgroup.getChildCount(); i++) {
                LinearLayout linearLayout = (LinearLayout) lgroup.getChildAt(i);
                if (!"-100".equals(linearLayout.getTag())) {
                    if (!"-1".equals(linearLayout.getTag())) {
                        for (int j = 0; j < linearLayout.getChildCount(); j++) {
                            Button btn = (Button) linearLayout.getChildAt(j);
                            LKLog.i("set null");
                            btn.setHint("");
                            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            setBtnNotSelect(btn, btnParams);
                        }
                    } else {
                        LKLog.i("setdisable");
                        for (int j = 0; j < linearLayout.getChildCount(); j++) {
                            Button btn = (Button) linearLayout.getChildAt(j);
                            btn.setHint("disable");

                            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btn.getWidth(), btn.getHeight());
                            btnParams.setMargins(0, 0, itemMargins, 0);

                            btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_white_side_button));
                            btn.setPadding(ViewUtil.dip(context, 10), ViewUtil.dip(context, 10), ViewUtil.dip(context, 10), ViewUtil.dip(context, 10));
                            btn.setLayoutParams(btnParams);
                        }
                    }
                }
            }
        }
    }

    //选中
    public void setBtnSelect(Button btn) {
        LKLog.i(btn.getWidth() + " " + btn.getWidth());
        // Width and height come from the button's current layout, so they are both 0 before its
        // first layout pass.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btn.getWidth(), btn.getHeight());
        btnParams.setMargins(0, 0, itemMargins, 0);

        btn.setHint("ischeked");
        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.gift_checked));
        btn.setPadding(ViewUtil.dip(context, 10), ViewUtil.dip(context, 10), ViewUtil.dip(context, 10), ViewUtil.dip(context, 10));
        btn.setLayoutParams(btnParams);
    }

    //选中
    public void setBtnSelectWrap(Button btn) {
        Paint paint = new Paint();
        int itemPadding = btn.getCompoundPaddingLeft() + btn.getCompoundPaddingRight();
        float itemWidth = paint.measureText(btn.getText().toString()) + itemPadding;
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams((int) itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        LKLog.i("itemWidth is " + itemWidth);
        btn.setHint("ischeked");
        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.gift_checked));
        btn.setLayoutParams(btnParams);
    }

    //不选
    public void setBtnNotSelect(Button btn, ViewGroup.LayoutParams params) {
        btn.setHint("");
        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_white_side_button));
        btn.setPadding(ViewUtil.dip(context, 10), ViewUtil.dip(context, 10), ViewUtil.dip(context, 10), ViewUtil.dip(context, 10));
        // The caller's params decide the final size and margins.
        btn.setLayoutParams(params);
    }

    // 最后一个去除右间隔
    private void resetTextViewMarginsRight(ViewGroup viewGroup) {
        // ViewGroup.getChildAt returns null for index −1, so an empty row is skipped. Otherwise
        // the last button gets wrap params with no margins, dropping its itemMargins right gap.
        Button tempBtn = (Button) viewGroup.getChildAt(viewGroup.getChildCount() - 1);
        if (tempBtn != null) {
            tempBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

}
