/*
 * Shows a paged list of special-offer products in which each row lets the user change a quantity
 * and add that product to the shopping cart. onCreate wires the header buttons, attaches adapter_3
 * and starts a GetSpecialOfferGoodsService on a new thread. Its listener, onServiceListener_3,
 * appends each page to list_3, recomputes the page count and refreshes the adapter. The adapter
 * builds rows from list_3, loads images through loaderImageHelper and, on the last row, shows a
 * load-more footer that requests the next page through the same listener. The data, the paging
 * counters and the single progress-dialog field are shared by all of these callbacks.
 */
package com.peldevo.fmd.activities.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.ShoppingCartActivity;
import com.peldevo.fmd.activities.classify.ProductDetailActivty;
import com.peldevo.fmd.entities.Product;
import com.peldevo.fmd.net.AddProductService;
import com.peldevo.fmd.net.GetProductsService;
import com.peldevo.fmd.net.GetSpecialOfferGoodsService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.LoaderImageHelper;

import java.util.ArrayList;

public class SpecialProductActivity extends Activity {
    /**
     * Used for log output and to name the image loader's cache, so each screen's loader gets its
     * own "_adapter" key.
     */
    private static final String TAG = "SpecialProductActivity";
    private LayoutInflater inflater;
    private MainApplication application;
    private ListView list_view_2;
    /**
     * Row data for adapter_3. It stays null until the first non-empty page arrives, and each later
     * page is appended to it and never replaced.
     */
    private ArrayList<Product> list_3;

    private Context context;
    private LinearLayout left_layout;
    private Button left_button;
    private Button right_button;
    /**
     * Holds whichever progress dialog was shown last. A new request overwrites it, and that
     * request's callback dismisses it.
     */
    private CustomDialog dialog;
    /**
     * Number of successful page responses so far. Together with currentPageCount it decides
     * whether the last row shows the load-more footer.
     */
    private int currentPage = 0;
    private int currentPageCount = 0;
    /**
     * The loader caches drawables by path and reports async loads with the row position, which the
     * image listener uses to find the row again.
     */
    private LoaderImageHelper loaderImageHelper = new LoaderImageHelper(TAG + "_adapter");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_product_layout);

        context = this;
        application = (MainApplication) getApplication();
        inflater = LayoutInflater.from(context);
        left_layout = (LinearLayout) findViewById(R.id.left_layout);
        left_button = (Button) findViewById(R.id.left_button);
        right_button = (Button) findViewById(R.id.right_button);

        // Both the layout and the button inside it act as the back control, so a tap anywhere on
        // the left header area leaves the screen.
        left_layout.setOnClickListener(onbackClickListener);
        left_button.setOnClickListener(onbackClickListener);
        right_button.setOnClickListener(onshopClickListener);

        list_view_2 = (ListView) findViewById(R.id.listview);
        // The adapter is attached before any data exists; getCount returns 0 while list_3 is null,
        // so the list starts empty.
        list_view_2.setAdapter(adapter_3);

        // The dialog is kept in the field so onServiceListener_3 can dismiss it when the first
        // page arrives or fails.
        dialog = DialogUtil.showProgressDialog(context, "获取信息中.");
        // The first request passes currentPage, which is still 0 here, as the offset. Load-more
        // requests pass currentPage * 20 instead.
        GetSpecialOfferGoodsService getSpecialOfferGoodsService = new GetSpecialOfferGoodsService(context, application.getSessionId(), currentPage, "", "", onServiceListener_3);
        new Thread(getSpecialOfferGoodsService).start();
    }

    /**
     * 返回
     */
    View.OnClickListener onbackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * 我的购物车
     */
    View.OnClickListener onshopClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ShoppingCartActivity.class);
            // The cart screen is opened with a "query" flag set to true.
            intent.putExtra("query", true);
            startActivity(intent);
        }
    };

    /**
     * 获取数据回调
     */
    InterfaceBase.OnServiceListener onServiceListener_3 = new InterfaceBase.OnServiceListener() {

        @Override
        public void onSuccess(InterfaceBase service, String responseMessage) {
            GetSpecialOfferGoodsService specialService = (GetSpecialOfferGoodsService) service;

            // The dialog is dismissed before the null check, so it closes even when the cast
            // service is null.
            DialogUtil.dismissDialog(dialog);
            if (specialService != null) {
                ArrayList<Product> products = specialService.getProducts();
                // Rounds the total item count up to whole pages of 20, e.g. a count of 45 gives 45
                // / 20 = 2 plus 1 for the remainder of 5, so 3 pages.
                currentPageCount = specialService.getCount() / 20 + (specialService.getCount() % 20 != 0 ? 1 : 0);
                // The counter advances on every successful response, even one with no products.
                currentPage++;
                LKLog.e("currentPageCount ==>" + currentPageCount + " || currentPage ==>" + currentPage);
                // An empty page leaves list_3 and the list view untouched.
                if (products.size() > 0) {
                    loadProductsArrayList(products);
                    adapter_3.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            DialogUtil.dismissDialog(dialog);
            // Only error code 4 is passed on, as a login error with code 102.
            switch (errorCode) {
                case 4:
                    MainApplication.notifyLoginErrorBroadcast(context, 102, errorMessage);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 方法描述：加载更多数据
     */
    private void loadProductsArrayList(ArrayList<Product> products) {
        // Lazily created on the first page so getCount can treat null as "no data yet".
        if (list_3 == null) {
            list_3 = new ArrayList<Product>();
        }
        list_3.addAll(products);
    }

    BaseAdapter adapter_3 = new BaseAdapter() {

        @Override
        public int getCount() {
            // Returns 0 until a page with products has created list_3.
            int size = 0;
            if (list_3 != null) {
                size = list_3.size();
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return list_3.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if its tag, after stripping the "list_view_3" prefix,
            // names this same position. For example, tag "list_view_35" gives 5, so it is reused
            // only for row 5. Any other recycled view is dropped and a fresh row is inflated,
            // which keeps each tag unique per position for the image callback.
            if (convertView != null && Integer.parseInt(convertView.getTag().toString().replace("list_view_3", "")) == position) {
                //更新已存在项
                updateListViewItem(convertView, position);
            } else {
                //创建新项
                convertView = createListViewItem(position);
                convertView.setTag("list_view_3" + position);
            }
            return convertView;
        }


        /**
         * 方法描述：更新项
         */
        private void updateListViewItem(View convertView, int position) {
            initViewData(convertView, position);
        }

        /**
         * 方法描述：创建项，并加载数据
         */
        private View createListViewItem(int position) {
            // Inflated without a parent; the ListView attaches it when getView returns.
            View view = inflater.inflate(R.layout.list_view_trans_item, null);
            initViewData(view, position);
            return view;
        }


        /**
         * 方法描述：初始化数据
         */
        private void initViewData(final View view, final int position) {
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.item_layout);
            LinearLayout itemLayout2 = (LinearLayout) view.findViewById(R.id.item_layout_2);
            // Every widget in the row is looked up again on each bind, because there is no holder
            // object.
            final Product product = list_3.get(position);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
            TextView nametextView = (TextView) view.findViewById(R.id.text_view);
            TextView descriptTextView = (TextView) view.findViewById(R.id.unit_price_text_view);
            TextView jiage_text_view = (TextView) view.findViewById(R.id.jiage_text_view);
            TextView yuanjiage_text_view = (TextView) view.findViewById(R.id.yuanjiage_text_view);
            TextView sellcondition = (TextView) view.findViewById(R.id.sellcondition);
            // The stock line is always shown on this screen, even though the item layout is
            // shared.
            sellcondition.setVisibility(View.VISIBLE);
            final Button substractBtn = (Button) view.findViewById(R.id.number_subtract_button);
            final Button addBtn = (Button) view.findViewById(R.id.number_add_button);
            final Button shopBtn = (Button) view.findViewById(R.id.shop_button);
            final EditText numET = (EditText) view.findViewById(R.id.numberEditText);
            TextView view1 = (TextView) view.findViewById(R.id.sum_textview);
            // Final alias used by the click listeners below, which change this same list object.
            final Product obj = product;
            if (obj != null) {
                view.setVisibility(View.VISIBLE);
                numET.setText(product.getNumber() + "");
                // A positive special_count shows how many units are left; zero or less shows the
                // sold-out text.
                if (obj.getSpecial_count() > 0) {
                    sellcondition.setText("仅剩" + obj.getSpecial_count() + obj.getUnit_name());
                } else {
                    sellcondition.setText("已售罄");
                }
                nametextView.setText(obj.getGoods_name().trim());
                descriptTextView.setText(obj.getDescribe());
                jiage_text_view.setText("￥" + obj.getSpecial_offer_price() + "/" + obj.getUnit_name());
                yuanjiage_text_view.setText("￥" + obj.getPrice() + "/" + obj.getUnit_name());
                // The original price is drawn struck through next to the special price.
                yuanjiage_text_view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                //加载图片
                String bitmapPath = obj.getSmall_image_path();
                // A cached drawable is applied at once. Otherwise an async load is started, and
                // onImageLoadListener later sets it on the row tagged with this position.
                Drawable drawable = loaderImageHelper.getImageCacheDrawable(bitmapPath);
                if (drawable != null) {
                    LKLog.i("drawable is not null");
                    imageView.setBackgroundDrawable(drawable);
                } else {
                    LKLog.i("drawable is null");
                    LKLog.i("bitmapPath is " + bitmapPath);
                    loaderImageHelper.loadImage(position, bitmapPath, onImageLoadListener);
                }


                //图片点击选中(跳到产品详情)
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProductDetailActivty.class);
                        // The detail screen receives the whole product object under the "product"
                        // key.
                        intent.putExtra("product", obj);
                        context.startActivity(intent);
                    }
                });

                //递减数量
                substractBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String stringNumber = numET.getText().toString();
                        // An empty quantity field makes the button do nothing.
                        if (stringNumber == null || "".equals(stringNumber))
                            return;
                        int number = Integer.parseInt(stringNumber);
                        number = number - 1;
                        // Stops at 0, so pressing minus on 0 leaves the field and the product
                        // unchanged.
                        if (number >= 0) {
                            obj.setNumber(number);
                            numET.setText(number + "");
                            // Writes the same object back into its slot so the quantity survives
                            // when the row is rebound.
                            list_3.set(position, obj);
                            // Moves the cursor to the end of the new text.
                            numET.setSelection(numET.getText().toString().length());
                            Double.parseDouble(obj.getPrice());
                        }
                    }
                });

                //递增数量
                addBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String stringNumber = numET.getText().toString();
                        if (stringNumber == null || "".equals(stringNumber))
                            return;
                        int number = Integer.parseInt(stringNumber);
                        number = number + 1;
                        // Applies each increment to the product object so a rebind shows the same
                        // number.
                        if (number > 0) {
                            obj.setNumber(number);
                            numET.setText(number + "");
                            list_3.set(position, obj);
                            numET.setSelection(numET.getText().toString().length());
                            Double.parseDouble(obj.getPrice());
                        }
                    }
                });

                shopBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String stringNumber = numET.getText().toString();
                        if (stringNumber == null || "".equals(stringNumber))
                            return;
                        int productId = obj.getId();
                        final int number = Integer.parseInt(stringNumber);

                        // The flag is set while an add request is in flight, so further taps are
                        // ignored until the request succeeds or fails.
                        if (!obj.isClickAddButton()) {
                            if (number > 0) {
                                // The checks run in this order: sold out, then the per-user limit,
                                // then the remaining stock. For example, with limit 2, stock 10
                                // and quantity 3, the limit message is shown.
                                if (obj.getSpecial_count() == 0) {
                                    showTips("该特价商品<已售罄>，请选择其它商品。");
                                } else if (number > obj.getSpecial_limit() && obj.getSpecial_limit() > 0) {
                                    String tips = "该商品为特价商品，每个用户的限购数量为<" + obj.getSpecial_limit() + obj.getUnit_name() + ">，请重新选择购买数量。";
                                    showTips(tips);
                                } else if (number > obj.getSpecial_count()) {
                                    String tips = "该特价商品仅剩<" + obj.getSpecial_count() + obj.getUnit_name() + ">，请重新选择购买数量。";
                                    showTips(tips);
                                } else {
                                    dialog = DialogUtil.showProgressDialog(context, "正在加入购物车...");
                                    // Set before the request thread starts, and cleared in both
                                    // onSuccess and onError.
                                    obj.setClickAddButton(true);
                                    AddProductService addProductService = new AddProductService(context, application.getSessionId(), productId, number, new InterfaceBase.OnServiceListener() {

                                        @Override
                                        public void onSuccess(InterfaceBase service, String responseMessage) {
                                            AddProductService addProductService = (AddProductService) service;
                                            // Cleared before the null check, so another tap is
                                            // allowed even if the cast service is null.
                                            obj.setClickAddButton(false);
                                            if (addProductService != null) {
                                                dialog.dismiss();
                                                // Two broadcasts, "SetShoppingNumber" and
                                                // "UpdateShoppingCart", let other screens refresh
                                                // their cart count and contents.
                                                Intent intent1 = new Intent("SetShoppingNumber");
                                                context.sendBroadcast(intent1);
                                                Intent intent2 = new Intent("UpdateShoppingCart");
                                                context.sendBroadcast(intent2);
                                                // After a successful add, the row's quantity resets
                                                // to 0 in both the model and the field.
                                                obj.setNumber(0);
                                                numET.setText("0");
                                                list_3.set(position, obj);
                                                CustomToast.showToast(context, "已加入到购物车");
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            dialog.dismiss();
                                            obj.setClickAddButton(false);
                                            // Error code 4 becomes the login error broadcast with
                                            // code 102. Any other code is shown to the user in an
                                            // alert with a single confirm button.
                                            switch (errorCode) {
                                                case 4:
                                                    MainApplication.notifyLoginErrorBroadcast(context, 102, errorMessage);
                                                    break;
                                                default:
                                                    DialogUtil.showCustomAlertDialog(context, "温馨提示", errorMessage, "确定", null, new DialogUtil.OnLeftButtonListener() {

                                                        @Override
                                                        public void onClick(Dialog dialog) {
                                                            DialogUtil.dismissDialog(dialog);
                                                        }
                                                    }, null);
                                                    break;
                                            }
                                        }
                                    });
                                    new Thread(addProductService).start();
                                }
                            } else {
                                CustomToast.showToast(context, "请输入数量");
                            }
                        }
                    }
                });

            } else {
                // A null product hides its row but still takes up a position.
                view.setVisibility(View.GONE);
            }
            // Only the last row shows the load-more footer, and only while fewer pages have been
            // loaded than the total. For example, with 3 pages total and 2 loaded, it is shown.
            if (position == list_3.size() - 1 && currentPageCount > currentPage) {
                itemLayout2.setVisibility(View.VISIBLE);
                itemLayout2.setOnClickListener(onItemClickListener_3);
            } else {
                itemLayout2.setVisibility(View.GONE);
            }
        }

        //异步加载图片 回调监听
        LoaderImageHelper.OnImageLoadListener onImageLoadListener = new LoaderImageHelper.OnImageLoadListener() {

            @Override
            public void onImageLoad(Drawable drawable, String url, int position) {
                LKLog.i("url is " + url);
                // Late image results are dropped when the position is past the end of the list. A
                // result is also dropped unless its url contains ".bin" or equals that row's
                // small_image_path.
                if (list_3.size() > 0 && position < list_3.size() && (url.contains(".bin") || url.equals(list_3.get(position).getSmall_image_path()))) {
                    LKLog.i("list_3 is not nulll");
                    try {
                        // findViewWithTag returns null when that row is not currently attached, so
                        // an image for a row that has scrolled away is not set here.
                        View view = list_view_2.findViewWithTag("list_view_3" + position);
                        if (view != null) {
                            LKLog.i("view is not null");
                            ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
                            imageView.setBackgroundDrawable(drawable);
                        }
                    } catch (Exception e) {
                        LKLog.e("e is " + e.getMessage() + " " + e.getCause());
                    }
                }
            }

            @Override
            public void onError(String url, int position) {

            }
        };

        //加载更多监听
        View.OnClickListener onItemClickListener_3 = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress dialog replaces the one held in the field, and onServiceListener_3
                // dismisses it.
                dialog = DialogUtil.showProgressDialog(context, "获取信息中.");
                // The offset is the number of items already requested in pages of 20, e.g. after
                // one page currentPage is 1, so the offset is 20. The result goes to
                // onServiceListener_3, which appends it to list_3.
                GetSpecialOfferGoodsService getSpecialOfferGoodsService = new GetSpecialOfferGoodsService(context, application.getSessionId(), currentPage * 20, "", "", onServiceListener_3);
                new Thread(getSpecialOfferGoodsService).start();
            }
        };

        //加载更多回调
        InterfaceBase.OnServiceListener onItemClickListenerOnServiceListener_3 = new InterfaceBase.OnServiceListener() {

            @Override
            public void onSuccess(InterfaceBase service, String responseMessage) {
                // Casts to GetProductsService, and otherwise follows the same paging arithmetic as
                // onServiceListener_3. It does not dismiss the dialog.
                GetProductsService getProductsService = (GetProductsService) service;
                if (getProductsService != null) {
                    ArrayList<Product> list_2 = getProductsService.getProducts();
                    currentPageCount = getProductsService.getCount() / 20 + (getProductsService.getCount() % 20 != 0 ? 1 : 0);
                    currentPage++;
                    LKLog.e("currentPageCount ==>" + currentPageCount + " || currentPage ==>" + currentPage);
                    if (list_2.size() > 0) {
                        loadProductsArrayList(list_2);
                        adapter_3.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // As in the other listeners, only error code 4 is forwarded, as login error 102.
                switch (errorCode) {
                    case 4:
                        MainApplication.notifyLoginErrorBroadcast(context, 102, errorMessage);
                        break;
                    default:
                        break;
                }

            }
        };


        /**
         * 方法描述：显示提示
         */
        public void showTips(String content) {
            // Shows an alert with a title and a single confirm button that only dismisses the
            // alert; it is used for the stock and limit messages.
            DialogUtil.showCustomAlertDialog(context, "温馨提示", content, "确定", null, new DialogUtil.OnLeftButtonListener() {

                @Override
                public void onClick(Dialog dialog) {
                    DialogUtil.dismissDialog(dialog);
                }
            }, null);
        }
    };

}
