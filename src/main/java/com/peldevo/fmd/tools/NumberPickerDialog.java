/*
 * Lets the user edit the quantity of one product in a narrow window over the caller, and sends the
 * change to the server before returning. onCreate reads the product list and index from the
 * launching intent and fills a number-only field. The OK listener checks the input, stores it on
 * that product and runs UpdateProductsService on a new thread. On success the list goes back to
 * the caller with result code 103. On error it shows a toast or an alert, or raises the
 * login-error broadcast for code 4.
 */
package com.peldevo.fmd.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.entities.Product;
import com.peldevo.fmd.net.UpdateProductsService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;

import java.util.ArrayList;

/**
 * @descibe 修改数量
 */
public class NumberPickerDialog extends Activity {

    private Context context;
    // 菜品列表
    private ArrayList<Product> list;
    private MainApplication application;
    private int pos;
    EditText edittext;
    private Button okButton;
    private Button cancelButton;
    Product product;
    /**
     * Holds at most one product, the edited one, because any earlier entry is removed before the
     * new one is added.
     */
    ArrayList<Product> updateProduct = new ArrayList<Product>();    // 更改的那一个菜品

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LKLog.i("oncreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.numberpicker_dialog_layout);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window width is 90% of the display width; the height stays as the layout defines it.
        lp.width = (int) (display.getWidth() * 0.9);
        getWindow().setAttributes(lp);
        context = this;
        application = (MainApplication) getApplication();
        edittext = (EditText) findViewById(R.id.edittext);
        // The caller must supply the list extra; pos falls back to 0 when it is absent.
        pos = getIntent().getIntExtra("pos", 0);
        list = (ArrayList<Product>) getIntent().getSerializableExtra("list");
        // product is the same object as the list entry, so setNumber below also changes list
        // before the server replies.
        product = list.get(pos);
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER); //只能输入零和非零的数字
        int num = product.getNumber();
        edittext.setText(num + "");
        edittext.setSelection(edittext.length());
        //textViewTips 对edittext 添加自定义约束
        TextView textViewTips = (TextView) findViewById(R.id.tips);
        textViewTips.setVisibility(View.VISIBLE);
        textViewTips.setText("提示:商品数量在0-999之间");
        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(okOnClickListener);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelOnClickListener);

    }

    View.OnClickListener okOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // 改变产品的数量
            String numberStr = edittext.getText().toString();
            int number;
            try {
                // An empty field or a value beyond int range throws, and is turned into 0 so it is
                // rejected like a typed 0.
                number = Integer.parseInt(numberStr);
            } catch (NumberFormatException e) {
                number = 0;
            }
            if (number == 0) {
                // 提示这里要为零的情况出来
                String message = "请输入大于0的数量";
                CustomToast.showToast(NumberPickerDialog.this.context, message);
                return;
            } else {
                product.setNumber(number);
                if (updateProduct.size() > 0) {
                    updateProduct.remove(0); // 移除第一条  (这里可以先清空的然后加入当前的菜品)
                }
                updateProduct.add(product);

                // The request runs on a separate thread, and this listener handles its outcome.
                UpdateProductsService updateProductsService = new UpdateProductsService(context, application.getSessionId(), updateProduct, new InterfaceBase.OnServiceListener() {
                    @Override
                    public void onSuccess(InterfaceBase service, String message) {
                        LKLog.i("onSuccess");
                        // Puts the sent product back at its original index, so the returned list
                        // carries the new quantity.
                        list.set(pos, updateProduct.get(0));   //改变加入list上菜列表
// 测试
                        for (int i = 0; i < list.size(); i++) {
                            Product product = list.get(i);
                            LKLog.i(product.getNumber() + "");
                        }
// 测试 end
                        finishActivity();

                    }

                    @Override
                    public void onError(int code, String message) {

                        switch (code) {
                            case -1:
                                CustomToast.showToast(context, "修改失败");
                            default:
                                // The alert's left button closes this activity without setting a
                                // result.
                                DialogUtil.showCustomAlertDialog(context, "温馨提示", message,
                                        "确定", null, new DialogUtil.OnLeftButtonListener() {
                                            @Override
                                            public void onClick(Dialog dlg) {
                                                ((Activity) context).finish();
                                                DialogUtil.dismissDialog(dlg);
                                            }
                                        }, null);
                                break;
                            case 4:
                                // Code 4 goes to the application-wide login-error broadcast
                                // instead of a dialog.
                                MainApplication.notifyLoginErrorBroadcast(context, code, message);
                                break;
                        }
                    }
                });
                new Thread(updateProductsService).start();

            }
        }
    };

    // 取消
    View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Finishing without setResult gives the caller RESULT_CANCELED and no data.
            NumberPickerDialog.this.finish();
        }
    };

    private void finishActivity() {
        // The launching intent is reused as the result, so the caller receives the updated list
        // and the same pos.
        Intent intent = getIntent();
        intent.putExtra("list", list);
        intent.putExtra("pos", pos);
        setResult(103, intent);
        finish();
    }

}
