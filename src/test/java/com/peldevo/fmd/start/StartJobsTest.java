/*
 * Exercises the app from launch onward against the test shop server: the loader's automatic login
 * with a saved account (success, wrong password, a server that hangs), back during the splash, the
 * main frame's tab broadcasts, push alias and back-to-exit, push messages and opened
 * notifications, the reminders LocalService posts, and two small rules in SystemUitl and
 * SharedPreferenceUtil. Push events come from JPushInterface's deliver methods, which send the
 * broadcasts a push would. The reminder test moves the default time zone to set the clock and
 * always restores it.
 */
package com.peldevo.fmd.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.sun.net.httpserver.HttpServer;

import com.peldevo.fmd.AppTest;
import com.peldevo.fmd.LoaderActivity;
import com.peldevo.fmd.LocalService;
import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.ClassifyActivity;
import com.peldevo.fmd.activities.IndexActivity;
import com.peldevo.fmd.activities.ShoppingCartActivity;
import com.peldevo.fmd.tools.SharedPreferenceUtil;
import com.peldevo.fmd.tools.SqlLiteHelper;
import com.peldevo.fmd.tools.SystemUitl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import shopserver.ShopServer;
import shopserver.State;

/**
 * The start of the app as a user meets it: auto-login, the main frame's broadcasts and keys, a push
 * and the order reminders.
 */
public class StartJobsTest extends AppTest {

	@Test
	public void autoLoginSavesTheServersUser() {
		startAppLoggedIn();
		assertTrue(ShadowToast.showedToast("登录成功"));
		SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(application);
		State.User user = ShopServer.state().userByName("test");
		String session = sp.getString("PHPSESSID");
		// The saved PHPSESSID must be a session the server maps to this user's id, not merely a
		// non-empty value.
		assertEquals(Integer.valueOf(user.id), ShopServer.state().sessions.get(session));
		assertEquals(session, application.getSessionId());
		// Key names such as LOGIN_LNT and LOGIN_MOBLIE are read exactly as written; the test must
		// use them as they stand.
		assertEquals(String.valueOf(user.id), sp.getString("LOGIN_USERID"));
		assertEquals(user.address, sp.getString("LOGIN_ADDRESS"));
		assertEquals(user.lat, sp.getString("LOGIN_LAT"));
		assertEquals(user.lng, sp.getString("LOGIN_LNT"));
		assertEquals(user.mobile, sp.getString("LOGIN_MOBLIE"));
		assertEquals("test", sp.getString("ACCOUNT"));
	}

	@Test
	public void wrongSavedPasswordToastsTheServersMessageAndForgetsTheSession() {
		saveLogin("test", "wrong");
		startApp();
		// The toast carries the server's own error text, and the success toast must not appear.
		assertTrue(ShadowToast.showedToast("用户名或密码错误"));
		assertFalse(ShadowToast.showedToast("登录成功"));
		SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(application);
		assertEquals("", sp.getString("PHPSESSID"));
		assertFalse(application.isLogin());
	}

	/** The server takes the login request and never answers: the request times out and is reported. */
	@Test
	public void autoLoginGivesUpOnAServerThatStopsAnswering() {
		// The running HttpServer is reached through a system property so that this test can add a
		// context to it.
		HttpServer server = (HttpServer) System.getProperties().get("shopserver.ShopServer.server");
		String login = "/index.php/rest/cantin/user/login";
		CountDownLatch answer = new CountDownLatch(1);
		// HttpServer routes a request to the longest matching context path, so this context takes
		// the login requests; its handler waits on the latch and only then closes the exchange
		// without any response.
		server.createContext(login, ex -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ex.close();
		});
		try {
			saveLogin("test", "123456");
			Robolectric.buildActivity(LoaderActivity.class).setup();
			// Polls for up to 20 seconds of wall-clock time, settling each turn, because the
			// request's timeout passes in real time, not on Robolectric's clock.
			for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
					&& !ShadowToast.showedToast("无法连接到服务器");) {
				settle();
			}
			assertTrue(ShadowToast.showedToast("无法连接到服务器"));
			assertEquals("", SharedPreferenceUtil.getInstance(application).getString("PHPSESSID"));
		} finally {
			// Removing the context gives the login path back to the server's own handling for
			// later tests; counting down frees the handler thread still waiting on the latch.
			server.removeContext(login);
			answer.countDown();
		}
	}

	@Test
	public void backDuringTheSplashOpensNoMainFrame() {
		ActivityController<LoaderActivity> loader = Robolectric.buildActivity(LoaderActivity.class).setup();
		settle();
		// The back key is sent while the splash is showing, before its delay has run out.
		back(loader.get());
		assertTrue(loader.get().isFinishing());
		// The loader is taken down fully and the clock moved past the splash time; no start may
		// have been queued at any point.
		loader.pause().stop().destroy();
		later(2000);
		assertNull(shadowOf(loader.get()).getNextStartedActivity());
	}

	@Test
	public void mainFrameSwitchesTabsOnBroadcastsAndSetsThePushAlias() {
		// The alias lives in a static field across tests, so it is cleared first; otherwise an
		// earlier test's alias could make the check pass.
		JPushInterface.setAlias(application, null, null);
		MainActivity main = startAppLoggedIn();
		assertEquals(String.valueOf(ShopServer.state().userByName("test").id), JPushInterface.getAlias());

		String[] actions = { "JUMP_SHOPPING_CART", "Jump_Classify_Activity", "Jump_Index_Activity" };
		Class<?>[] tabs = { ShoppingCartActivity.class, ClassifyActivity.class, IndexActivity.class };
		// The arrays pair by index; each broadcast goes through the application and must leave the
		// matching tab's activity current.
		for (int i = 0; i < actions.length; i++) {
			application.sendBroadcast(new Intent(actions[i]));
			settle();
			assertEquals(tabs[i], main.getLocalActivityManager().getCurrentActivity().getClass());
		}
	}

	@Test
	public void backTwiceLeaves() {
		MainActivity main = startAppLoggedIn();
		back(main);
		// The first back only warns with a toast; the second, sent right after, finishes the main
		// frame.
		assertEquals("再按一次退出程序", lastToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	private static void back(Activity activity) {
		// Both halves of the press are sent, so the activity sees a full key press whichever event
		// it acts on.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	@Test
	public void pushMessageIsStoredAndCountedOnTheHomeTab() {
		MainActivity main = startAppLoggedIn();
		Activity index = main.getLocalActivityManager().getCurrentActivity();
		TextView count = (TextView) index.findViewById(R.id.message_count_text_view);
		assertEquals(View.GONE, count.getVisibility());

		// The count starts hidden, shows 1 after the first message, and a second message with no
		// extras raises it to 2.
		JPushInterface.deliverMessage(application, "新品到货", "{\"type\":\"1\"}");
		settle();
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("1", count.getText().toString());
		JPushInterface.deliverMessage(application, "订单已发货", null);
		settle();
		assertEquals("2", count.getText().toString());

		SqlLiteHelper helper = new SqlLiteHelper(application);
		// Rows are read in insertion order by _id; each message is stored with its extras text and
		// isread "0".
		Cursor c = helper.query("select content, extra, isread from message order by _id", new String[] {});
		assertTrue(c.moveToFirst());
		assertEquals("新品到货", c.getString(0));
		assertEquals("{\"type\":\"1\"}", c.getString(1));
		assertEquals("0", c.getString(2));
		assertTrue(c.moveToNext());
		assertEquals("订单已发货", c.getString(0));
		c.close();
		helper.closeDb();
	}

	@Test
	public void openedNotificationStartsTheAppWithThePushsExtras() {
		JPushInterface.deliverNotificationOpened(application, "您的订单已发货", "{\"order_number\":\"SO123\"}");
		settle();
		// Opening the notification starts LoaderActivity, and the intent is read off the
		// application's queue.
		Intent started = shadowOf(application).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(LoaderActivity.class.getName(), started.getComponent().getClassName());
		// The loader is built from that very intent so that its extras can travel on to the main
		// frame.
		Activity loader = Robolectric.buildActivity(LoaderActivity.class, started).setup().get();
		settle();
		later(2000);
		MainActivity main = next(loader, MainActivity.class);
		// The main frame keeps the push's extras in its bundle field, the alert text and the JSON
		// extras under the SDK's keys.
		Bundle bundle = main.bundle;
		assertNotNull(bundle);
		assertEquals("{\"order_number\":\"SO123\"}", bundle.getString(JPushInterface.EXTRA_EXTRA));
		assertEquals("您的订单已发货", bundle.getString(JPushInterface.EXTRA_ALERT));
	}

	@Test
	public void reminderIsPostedAt2000And2230Only() {
		MainActivity main = startAppLoggedIn();
		// Starting the main frame queues a start of LocalService; Robolectric does not run it, so
		// the service is built from that intent.
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(LocalService.class.getName(), service.getComponent().getClassName());
		NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		TimeZone zone = TimeZone.getDefault();
		try {
			clockAt(20, 0);
			// startCommand(0, 1): no flags, start id 1.
			Robolectric.buildService(LocalService.class, service).create().startCommand(0, 1);
			settle();
			assertEquals("食材在线温馨提示：亲！您该准备明天的食材了", onlyTitle(nm));

			nm.cancelAll();
			clockAt(21, 0);
			// Moving the clock on lets the service's own later checks run without a new start
			// command; at 21:00 none of them may post.
			later(50000);
			assertEquals(0, shadowOf(nm).getAllNotifications().size());

			clockAt(22, 30);
			later(50000);
			assertEquals("食材在线温馨提示：亲！您的下单时间还剩30分钟，请下单", onlyTitle(nm));
		} finally {
			// The default zone is put back even when an assertion fails, so later tests read the
			// real clock.
			TimeZone.setDefault(zone);
		}
	}

	/** Makes the clock the service reads (new Date() in the default zone) show hour:minute:30 now. */
	private static void clockAt(int hour, int minute) {
		// Worked example: day is 86,400,000 ms and for 20:00 want is 72,030,000. At 01:00 UTC (now
		// % day = 3,600,000) the difference 68,430,000 is at least half a day, so offset becomes
		// -17,970,000 (UTC-4:59:30) and the local time reads 20:00:30.
		long day = 24 * 3600000L;
		// The extra 30 seconds keeps the clock mid-minute, so the seconds a test takes do not tip
		// it into a neighbouring minute.
		long want = (hour * 60 + minute) * 60000L + 30000;
		long offset = Math.floorMod(want - System.currentTimeMillis() % day, day);
		// Folding the offset into the range from minus to plus half a day keeps it within what an
		// int offset for SimpleTimeZone can hold.
		if (offset >= day / 2) {
			offset -= day;
		}
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "Reminder"));
	}

	private static String onlyTitle(NotificationManager nm) {
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Exactly one notification is required, so a duplicate or a leftover from an earlier check
		// fails.
		assertEquals(1, all.size());
		return all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	/** The rules the start rests on: the update check's version order and a stored int's default. */
	@Test
	public void versionOrderAndAbsentIntRules() {
		// Parts compare as numbers, not text, so 1.10 is newer than 1.9; a longer version is newer
		// only if its extra part is non-zero, and an empty new version never is.
		assertTrue(SystemUitl.isUpdateApp("1.9", "1.10"));
		assertFalse(SystemUitl.isUpdateApp("1.10", "1.9"));
		assertTrue(SystemUitl.isUpdateApp("1.0", "1.0.1"));
		assertFalse(SystemUitl.isUpdateApp("1.0", "1.0.0"));
		assertFalse(SystemUitl.isUpdateApp("2.0", "1.99"));
		assertFalse(SystemUitl.isUpdateApp("1.0", ""));

		SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(application);
		// An absent int reads as -1, so a stored 0 can be told apart from nothing stored.
		assertEquals(-1, sp.getInt("VERSION_CODE"));
		sp.save("VERSION_CODE", 0);
		assertEquals(0, sp.getInt("VERSION_CODE"));
	}
}
