/*
 * Handles JPush broadcasts by action. A custom message is stored unread in the local message
 * table, announced to the unread counter, and forwarded to MainActivity only while it is in the
 * foreground. An opened notification starts LoaderActivity with the whole push bundle. Any other
 * action is only logged.
 */
package com.peldevo.fmd.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.peldevo.fmd.LoaderActivity;
import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.SqlLiteHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 推送消息接收者: 自定义消息存入消息表, 点开通知时启动应用
 */
public class MyReceiver extends BroadcastReceiver {

	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		LKLog.d(TAG, "onReceive - " + intent.getAction());
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// 保存到消息表, 未读
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			SqlLiteHelper sqlHelper = new SqlLiteHelper(context);
			// The time has minute precision in the device's time zone. Values are bound as
			// parameters rather than spliced into the SQL, and the helper is closed right after
			// this single insert.
			sqlHelper.execSQL("insert into message(content,extra,time,isread) values(?,?,?,'0')",
					new Object[] { message, extras, time });
			sqlHelper.closeDb();
			// 首页的未读条数
			context.sendBroadcast(new Intent("Message_Count"));
			// The unread-count broadcast above goes out every time; the message itself is
			// forwarded only while MainActivity is in the foreground.
			if (MainActivity.isForeground) {
				Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
				msgIntent.putExtra(MainActivity.KEY_MESSAGE, message);
				// Blank extras are left out rather than sent empty, so the receiving side can test
				// for the key.
				if (!ExampleUtil.isEmpty(extras)) {
					msgIntent.putExtra(MainActivity.KEY_EXTRAS, extras);
				}
				context.sendBroadcast(msgIntent);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 打开通知: 启动应用, 推送的附加信息作为 bundle 交给主窗体
			Intent i = new Intent(context, LoaderActivity.class);
			i.putExtra("bundle", bundle);
			// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP removes
			// activities above an existing LoaderActivity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}
}
