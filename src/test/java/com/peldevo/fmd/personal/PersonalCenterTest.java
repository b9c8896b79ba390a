/*
 * Drives the personal-centre tab through the whole app against the test shop server: what the tab
 * shows for the logged-in account, which screen each button starts, the pages its web screens
 * load, the update check with its download and install, and logging out. Each test starts the app
 * itself; some change the server's state first, and the app reads it again on the next start or on
 * returning to the tab.
 */
package com.peldevo.fmd.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.PersonalCenterActivity;
import com.peldevo.fmd.activities.login_register.LoginActivity;
import com.peldevo.fmd.activities.personalCenter.*;
import com.peldevo.fmd.tools.SharedPreferenceUtil;

import java.io.File;

import org.junit.Test;

import shopserver.State;

/** Tab 3: the account, the wait-pay marks, its buttons and pages, the update check, logging out. */
public class PersonalCenterTest extends PersonalBase {

	@Test
	public void showsAccountWaitPayAndOpensEachScreen() {
		MainActivity main = startAppLoggedIn();
		PersonalCenterActivity pc = openPersonalCenter(main);
		assertEquals("test", text(pc, R.id.name_text_view));
		assertEquals("当前版本:1.0", text(pc, R.id.version_text_view));
		// orders 3 (WAIT_PAY) and 4 (RECEIVED) are owed
		visible(pc, R.id.get_wait_pay_orders_textview);
		// The count mark belongs to the main frame, not to the tab's activity, so it is looked up
		// on main.
		visible(main, R.id.order_count_text_view);
		gone(pc, R.id.tap_latlng_textview);

		int[] buttons = { R.id.my_order_button, R.id.my_coupon_button, R.id.Modify_password_laylout,
				R.id.Feedback_center, R.id.personal_portrait_image_view }; // the pages' buttons: below
		Class<?>[] screens = { MyOrderActivity.class, MyCouponActivity.class, ModifyPasswordActivity.class,
				MoreFeedbackActivity.class, ModifyPersonInfo.class };
		// The arrays pair by index; each click is checked at once with started(), which takes the
		// intent off the queue, so a button is never credited with an earlier button's start.
		for (int i = 0; i < buttons.length; i++) {
			click(pc, buttons[i]);
			started(pc, screens[i]);
		}

		// both paid meanwhile: back on the tab, the label and the mark go
		for (State.Order o : server().ordersOf(server().userByName("test").id)) {
			// Setting payTotal to receiveTotal is how this test makes an order no longer owed.
			o.payTotal = o.receiveTotal();
		}
		// The earlier pc is checked after leaving and re-entering the tab, so the tab's activity
		// is expected to be kept and refreshed, not rebuilt.
		tap(main.findViewById(R.id.tab_0));
		openPersonalCenter(main);
		gone(pc, R.id.get_wait_pay_orders_textview);
		gone(main, R.id.order_count_text_view);
	}

	@Test
	public void withNothingToPayTheMarkFollowsTheLocation() {
		MainActivity main = startAppLoggedIn("canteen2", "654321");
		PersonalCenterActivity pc = openPersonalCenter(main);
		gone(pc, R.id.get_wait_pay_orders_textview);
		gone(main, R.id.order_count_text_view);
		// This account owes nothing and has a location on the server, so neither the label, the
		// mark nor the prompt shows.
		gone(pc, R.id.tap_latlng_textview);

		// a shop without a location on the server: the prompt and the mark show
		State.User u = server().userByName("canteen2");
		// Zero for both coordinates is what the app takes as no location; the app is started again
		// so that login reads the changed user.
		u.lat = "0";
		u.lng = "0";
		main = startAppLoggedIn("canteen2", "654321");
		pc = openPersonalCenter(main);
		visible(pc, R.id.tap_latlng_textview);
		// With nothing owed, the main frame's mark now shows for the missing location alone, while
		// the wait-pay label stays gone.
		visible(main, R.id.order_count_text_view);
		gone(pc, R.id.get_wait_pay_orders_textview);
	}

	@Test
	public void helpAboutAndAccountPagesComeFromTheServerAndAboutsTelLinkDials() {
		PersonalCenterActivity pc = openPersonalCenter(startAppLoggedIn());
		int[] buttons = { R.id.help_layout, R.id.about_center, R.id.payment_center };
		Class<?>[] screens = { HelpActivity.class, MoreAboutActivity.class, PaymentActivity.class };
		String[] pages = { "www.shop.example/index.php/common/app/help", "www.app-site.example/index.php/common/app/about",
				"www.shop.example/index.php/common/app/account" };
		for (int i = 0; i < buttons.length; i++) {
			click(pc, buttons[i]);
			// The screen the click started is taken with next(), and its WebView's last loaded URL
			// is compared.
			Activity screen = next(pc, screens[i].asSubclass(Activity.class));
			WebView web = (WebView) screen.findViewById(R.id.web_view);
			assertEquals("http://" + pages[i], shadowOf(web).getLastLoadedUrl());
			if (i == 1) { // the service number the about page links to, tapped
				// The page's WebViewClient must claim the tel: link by returning true and start a
				// dial rather than load it.
				assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:000-00000000"));
				dials(screen, "tel:000-00000000");
			}
		}
	}

	@Test
	public void updateButtonDownloadsTheNewerPackageAndOpensTheInstaller() {
		PersonalCenterActivity pc = openPersonalCenter(startAppLoggedIn());
		click(pc, R.id.update_version_button);
		Dialog update = dialog();
		String text = shown(update);
		// The dialog's text comes from the server's first version entry: the new version's name
		// and what it adds.
		assertTrue(text, text.contains("软件更新") && text.contains("食材在线1.1") && text.contains("新增满赠活动"));
		press(R.id.leftButton); // 马上更新
		assertFalse(update.isShowing());
		// The download completes within the press's settle, so the progress dialog is already
		// dismissed when it is read.
		Dialog progress = dialog();
		assertTrue(shown(progress).contains("正在下载安装包"));
		assertFalse(progress.isShowing());
		// The installer gets the downloaded file as its data with the package-archive type; the
		// file must end in .apk and not be empty.
		Intent install = started(pc);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getName().endsWith(".apk") && apk.length() > 0);

		// a package that cannot be fetched
		server().versions.get(0).url = "http://www.shop.example:1/download/fmd.apk";
		click(pc, R.id.update_version_button);
		press(R.id.leftButton);
		assertEquals("更新失败", lastToast());
		assertFalse(dialog().isShowing());
	}

	@Test
	public void sameVersionToastsAndAForcedUpdateLeftForLaterExits() {
		// The server's version now equals the app's 1.0, so neither the start's own check nor the
		// button finds an update.
		server().versions.get(0).version = "1.0";
		MainActivity main = startAppLoggedIn();
		later(600); // the start's own check finds nothing newer
		click(openPersonalCenter(main), R.id.update_version_button);
		assertEquals("当前版本已经是最新版本", lastToast());

		State.Version v = server().versions.get(0);
		// A forced, newer version makes the start's own check show the update dialog without any
		// tap.
		v.version = "2.0";
		v.forcibly = true;
		main = startAppLoggedIn();
		later(600); // MainActivity's check at start
		assertTrue(shown(dialog()), shown(dialog()).contains("食材在线2.0"));
		// Declining a forced update must end the home tab's activity, not just close the dialog.
		press(R.id.rightButton); // 下次再说
		// the home tab finishes; on a device a hosted activity's finish() is its host's
		// (finishFromChild), which Robolectric's activity shadow leaves out
		assertTrue(main.getLocalActivityManager().getActivity("LightningPayActivity").isFinishing());
	}

	@Test
	public void logOutClearsTheSessionAndAsksToLogIn() {
		MainActivity main = startAppLoggedIn();
		assertTrue(application.isLogin());
		click(openPersonalCenter(main), R.id.exit_login_button);
		assertEquals("", application.getLoginResult().getSessionId());
		assertEquals("", application.getSessionId());
		assertFalse(application.isLogin());
		assertEquals("", SharedPreferenceUtil.getInstance(application).getString("PHPSESSID"));
		// getIntExtra defaults to 0 here, so a missing errorCode fails instead of passing.
		assertEquals(4, started(main, LoginActivity.class).getIntExtra("errorCode", 0));
	}

	@Test
	public void logOutWithNoLoginKeptStillClearsTheSession() {
		MainActivity main = startApp(); // nothing saved: the application holds no login result
		click(openPersonalCenter(main), R.id.exit_login_button);
		// With no login result held, logging out must still complete and clear both the
		// application's and the saved session id.
		assertEquals("", application.getSessionId());
		assertEquals("", SharedPreferenceUtil.getInstance(application).getString("PHPSESSID"));
	}
}
