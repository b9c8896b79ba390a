/*
 * Shows the image file whose path arrives in the "photo" intent extra, drawn as the background of
 * an image view, with the description block hidden. Tapping the back button, the left layout or
 * the content area finishes the activity through one shared listener, while the activity's own
 * onClick does nothing. The window attributes are read and then written back unchanged.
 */
package com.peldevo.fmd.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;

public class ShowImage extends Activity implements OnClickListener{
	private static final String TAG = "ProductDetailActivty";
	private MainApplication application;

	private Button backButton;		//返回
	private LinearLayout descript;
	private ImageView icon_image_view;
	private LinearLayout left_layout;
	private LinearLayout right_layout;
	private RelativeLayout content_laytout;
	private LinearLayout body;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// 去掉Android中的title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_detail_layout);
		  
         WindowManager m = getWindowManager();     
         m.getDefaultDisplay();
         WindowManager.LayoutParams p = getWindow().getAttributes();  //获取窗口当前的参数值     
         
         getWindow().setAttributes(p);  //设置生效   

		context = this;
		application = (MainApplication) this.getApplication();
		// If the extra is missing, path is null and createFromPath returns null, so the image view
		// is left with no background.
		String path  =getIntent().getStringExtra("photo");

		backButton = (Button)findViewById(R.id.left_button);
		// The same listener goes on the back button, the left layout and the content area, so a
		// tap on any of them closes the screen.
		backButton.setOnClickListener(backOnClickListener);
		left_layout = (LinearLayout)findViewById( R.id.left_layout);
		left_layout.setOnClickListener(backOnClickListener);
		
		content_laytout = (RelativeLayout)findViewById(R.id.content);
		content_laytout.setOnClickListener(backOnClickListener);
		body = (LinearLayout)findViewById(R.id.layout);
		descript = (LinearLayout)findViewById(R.id.descript);
		// The description section is hidden because this screen reuses the product detail layout
		// only to show the picture.
		descript.setVisibility(View.GONE);
		icon_image_view = (ImageView)findViewById(R.id.icon_image_view);
		Drawable drawable = Drawable.createFromPath(path);
		// The drawable is set as the background, not the image source, so it stretches to the
		// view's bounds.
		icon_image_view.setBackgroundDrawable(drawable);
	}
	
	@Override
	public void onClick(View view) {
	}
	
    /**
     * This field is built when the activity object is constructed, so it already exists when
     * onCreate attaches it to the views.
     */
    View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LKLog.i("OnClickListener");
            finish();
        }
    };	


}
