/*
 * Lets a logged-in user change their password: the user ID is read from shared preferences at
 * startup, and the right-hand control checks the three password fields. If the fields pass, it
 * opens a progress dialog and runs ModifyPasswordService on a new thread, sending the session ID
 * from MainApplication. The service reports back through onServiceListener, which stores the new
 * password on success, shows a toast and closes the dialog either way. The left-hand controls
 * simply close the screen.
 */
package com.peldevo.fmd.activities.personalCenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.net.ModifyPasswordService;
import com.peldevo.fmd.net.netInterface.InterfaceBase;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.CustomToast;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.SharedPreferenceUtil;

/**
 * 修改密码
 * 
 */
public class ModifyPasswordActivity extends Activity
{
	private static final String TAG = "ModifyPasswordActivity";

	private LinearLayout left_layout;
	private LinearLayout right_layout;
	private Button leftBtn;
	private TextView rightTV;
	private EditText oldpsw_text;
	private EditText newpsw_text;
	private EditText comfirdpsw_text;

	private MainApplication application;
	private Context context;
	/**
	 * Set just before each request starts and dismissed by both service callbacks, so a callback
	 * assumes a request has already been started.
	 */
	private CustomDialog dialog;

	/**
	 * Read once in onCreate from the LOGIN_USERID preference and sent with every request.
	 */
	String userid;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypassword);
		this.context = this;
		this.application = (MainApplication) getApplication();
		this.userid = SharedPreferenceUtil.getInstance(context).getString("LOGIN_USERID");
		LKLog.e(TAG, userid);
		this.oldpsw_text = (EditText) this.findViewById(R.id.oldpsw_text);
		this.newpsw_text = (EditText) this.findViewById(R.id.newpsw_text);
		this.comfirdpsw_text = (EditText) this.findViewById(R.id.comfirdpsw_text);
		this.leftBtn = (Button) this.findViewById(R.id.left_button);
		this.rightTV = (TextView) this.findViewById(R.id.right_button);
		this.left_layout = (LinearLayout) this.findViewById(R.id.left_layout);
		this.right_layout = (LinearLayout) this.findViewById(R.id.right_layout);
		// Must run after the findViewById calls above, because it attaches listeners to those
		// views.
		setEvent();
	}

	/**
	 * Each button and its surrounding layout share one listener, so tapping either area does the
	 * same thing.
	 */
	private void setEvent()
	{
		this.leftBtn.setOnClickListener(backOnClickListener);
		this.rightTV.setClickable(true);
		this.rightTV.setOnClickListener(rightTVOnClickListener);
		this.left_layout.setOnClickListener(backOnClickListener);
		this.right_layout.setOnClickListener(rightTVOnClickListener);
	}

	View.OnClickListener backOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			ModifyPasswordActivity.this.finish();
		}
	};

	View.OnClickListener rightTVOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			LKLog.e(TAG, "rightTV onclick");
			String oldpsw = oldpsw_text.getText().toString();
			String newpsw = newpsw_text.getText().toString();
			String comfirdpsw = comfirdpsw_text.getText().toString();
			SharedPreferenceUtil.getInstance(context).getString("PASSWORD");
			// Empty fields become "" rather than null, so any blank field leads to the else branch
			// and its empty-password toast.
			if (oldpsw != null && newpsw != null && comfirdpsw != null && !"".equals(oldpsw) && !"".equals(newpsw) && !"".equals(comfirdpsw))
			{
				// For example, a new password "abc1" with a confirmation of "abc2" only shows the
				// mismatch toast, and no request is sent.
				if (!newpsw.equals(comfirdpsw))
				{
					CustomToast.showToast(context, "二次输入密码不一致");
				}
				else if (oldpsw != null && newpsw.equals(comfirdpsw))
				{
					dialog = DialogUtil.showProgressDialog(context, "修改中,请稍候..");
					LKLog.e(TAG, "modify password request");
					ModifyPasswordService modifypasswordService = new ModifyPasswordService(context, application.getSessionId(), userid,
							oldpsw, newpsw, onServiceListener);
					// The service runs off the main thread, and its result comes back only through
					// onServiceListener.
					new Thread(modifypasswordService).start();
				}
			}
			else
			{
				CustomToast.showToast(context, "密码不能为空");
			}
		}
	};

	InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener()
	{
		public void onSuccess(InterfaceBase service, String result)
		{
			SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
			// The new password is read from the field again at callback time, not taken from the
			// value that was sent.
			String newpsw = newpsw_text.getText().toString();
			sharedPreferenceUtil.save("PASSWORD", newpsw);
			CustomToast.showToast(context, "修改成功");
			dialog.dismiss();
		}

		public void onError(int errorCode, String message)
		{
			// Shows the message passed in by the service, so the wording of the error comes from
			// the caller.
			CustomToast.showToast(context, message);
			dialog.dismiss();
		}
	};
}
