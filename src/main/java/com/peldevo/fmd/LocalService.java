/*
 * Reminder service that, once started, checks the wall clock about every 50 seconds on its handler
 * and posts a notification when the local time reads 20:00 or 22:30. onStartCommand sends message
 * 1000 to start the loop; each handled message queues the next one, and onDestroy removes the
 * pending one to end it. START_STICKY asks the system to recreate the service after it is killed.
 * Every notification opens MainActivity and uses id 0, so a newer reminder replaces an older one.
 */
package com.peldevo.fmd;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.peldevo.fmd.tools.LKLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 定时发送下单提醒通知的本地服务
 */
public class LocalService extends Service {

	private static final String TAG = "手机 LocalService";
	/**
	 * Compared with the current time formatted as zero-padded 24-hour "HH:mm", so the format must
	 * stay the same.
	 */
	private  final static String Date_1 = "20:00";
	private  final static String Date_2 = "22:30";
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** keeps a reference to the service for the activity **/
	private IBinder binder = new LocalBinder();

	/*** Class used to expose the service to the activity */
	public class LocalBinder extends Binder {
		/**
		 * Lets a bound caller in this package get the running service instance directly.
		 */
		LocalService getService() {
			return LocalService.this;
		}
	}

	@Override
	public void onCreate() {
		LKLog.i(TAG, "LocalService ==> onCreate");
		super.onCreate();
		context = getApplicationContext();
		application = (MainApplication) getApplication();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LKLog.i(TAG, "LocalService ==> onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LKLog.i(TAG, "LocalService ==> onStartCommand");

		// A repeated start collapses into one loop, because each handling first removes any queued
		// 1000 before it reschedules.
		handler.sendEmptyMessage(1000);

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		LKLog.i(TAG, "LocalService ==> onDestroy");
		// 停止定时检查, 下次启动时 onStartCommand 重新开始
		handler.removeMessages(1000);
		super.onDestroy();
	}

	public void onResult(byte type, String msg) {
		LKLog.e(TAG, msg);

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");// 设置日期格式
			String time = df.format(new Date());
			
			if(Date_1.equals(time)){
				showNotificationMessage("食材在线温馨提示：亲！您该准备明天的食材了");
			}else if(Date_2.equals(time)){
				showNotificationMessage("食材在线温馨提示：亲！您的下单时间还剩30分钟，请下单");
			}
			handler.removeMessages(1000);
			// 50000 ms is under a minute, so every HH:mm minute is checked at least once. It can
			// be checked twice, for example at 20:00:05 and 20:00:55, and the second notification
			// then replaces the first under id 0.
			handler.sendEmptyMessageDelayed(1000, 50000);
		};

	};

	private void showNotificationMessage(String text) {
		Bitmap btm = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		Notification.Builder mBuilder = new Notification.Builder(
				context).setSmallIcon(R.drawable.icon)
				.setContentTitle(text)
				// 设置通知栏标题
				.setContentText(text);

		// 状态栏提示长文本
		mBuilder.setTicker(text);

		// 设置未读数
		mBuilder.setNumber(12);
		// 设置显示图标(优先级比setSmallIcon要高,可能导致状态栏无图标显示)
		mBuilder.setLargeIcon(btm);
		// 自动关闭通知
		mBuilder.setAutoCancel(true);
		// 使用默认声音
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		Intent resultIntent = new Intent(context, MainActivity.class);

		// 把noti放入一个代表新建或已存在Activity的栈的intent包成的PendingIntent中
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(0, mBuilder.build());
	}

	private MainApplication application;

	private Context context;

	/**
	 * Plays the default notification sound in a loop only when the notification stream volume is
	 * non-zero; the player is returned either way, and the caller must stop and release it.
	 */
	private MediaPlayer ring() throws Exception, IOException {
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setDataSource(this, alert);
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}
		return mMediaPlayer;
	}
}
