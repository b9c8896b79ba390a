/*
 * Gives the personal-centre tests their shared steps on top of AppTest: bringing up the logged-in
 * main frame, opening tab 3, tapping views and dialog buttons, and reading what was started, shown
 * or listed. Each tap helper ends in settle(), so a test can assert straight after it. Starts are
 * read from Robolectric's started-activity queues, which hand out each intent once, so a test
 * checks starts in the order they happened.
 */
package com.peldevo.fmd.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.fmd.AppTest;
import com.peldevo.fmd.LoaderActivity;
import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.PersonalCenterActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;
import shopserver.State;

/** What the personal centre's tests share: reaching tab 3, taps, dialogs, list rows. */
public abstract class PersonalBase extends AppTest {

	/**
	 * startAppLoggedIn() with the host's part a device does: a receiver the main frame registers
	 * gets the main frame as onReceive's context (Robolectric hands over the sender's base context).
	 */
	protected MainActivity startMainLoggedIn() {
		// Saved before the loader is built, so the loader finds the account when it starts.
		saveLogin("test", "123456");
		// The loader gets the launcher intent, as a tap on the app icon would give it.
		Activity loader = Robolectric.buildActivity(LoaderActivity.class,
				application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())).setup().get();
		settle();
		// The clock is moved past the loader's delay so that its start of the main frame has
		// happened; that intent is then taken off the loader below.
		later(2000);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				shadowOf(loader).getNextStartedActivity()).create();
		final MainActivity main = c.get();
		// Only receivers registered during create() are in this list, so the swap must sit between
		// create() and start(); any registered later keep the base context.
		for (ShadowApplication.Wrapper w : shadowOf(application).getRegisteredReceivers()) {
			if (w.context == main.getBaseContext()) {
				final BroadcastReceiver receiver = w.broadcastReceiver;
				w.broadcastReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// The original receiver runs with main in place of the base context, so
						// whatever it does with its context reaches MainActivity.
						receiver.onReceive(main, intent);
					}
				};
			}
		}
		// postCreate(null) passes no saved state, as on a first launch.
		c.start().postCreate(null).resume().visible();
		settle();
		return main;
	}

	static PersonalCenterActivity openPersonalCenter(MainActivity main) {
		tap(main.findViewById(R.id.tab_3));
		settle();
		// The tab's content is a hosted activity, read from the main frame's LocalActivityManager
		// once the tap has settled.
		return (PersonalCenterActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	static void click(View v) {
		v.performClick();
		settle();
	}

	/** The intent the activity (or its host) started last, or null. */
	static Intent started(Activity from) {
		// getNextStartedActivity removes the intent it returns, so a second call to started gives
		// the following start, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			// Falls back to the application's queue, where starts made outside this activity's own
			// context land.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return intent;
	}

	static Intent started(Activity from, Class<?> screen) {
		Intent intent = started(from);
		// Comparing against null, not dereferencing, makes an absent start fail with the expected
		// screen's name rather than a NullPointerException.
		assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	static State server() {
		return ShopServer.state();
	}

	static void visible(Activity a, int id) {
		assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
	}

	static void gone(Activity a, int id) {
		assertEquals(View.GONE, a.findViewById(id).getVisibility());
	}

	/** The activity's last start is a call to the number. */
	static void dials(Activity from, String tel) {
		Intent call = started(from);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals(tel, call.getDataString());
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a button (R.id.leftButton / rightButton) of the last dialog shown. */
	static void press(int id) {
		click(dialog().findViewById(id));
	}

	static String shown(Dialog d) {
		return visibleTexts(d.getWindow().getDecorView());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list_view);
	}

	static List<Object> items(Activity a) {
		List<Object> items = new ArrayList<Object>();
		// The adapter is looked up afresh each turn; an empty adapter gives an empty list.
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			items.add(list(a).getAdapter().getItem(i));
		}
		return items;
	}

	/** The row for the position of the screen's list, laid out as the adapter builds it. */
	static View row(Activity a, int position) {
		// With no view to reuse, the adapter builds a new row, which is not attached to the list.
		return list(a).getAdapter().getView(position, null, list(a));
	}

	/** Taps a tab of the screen's tab bar (R.id.nv) by its child index. */
	static void tab(Activity a, int child) {
		click(((ViewGroup) a.findViewById(R.id.nv)).getChildAt(child));
	}

	/** Hands the finished child's result back to the activity that started it. */
	static void giveResult(Activity to, Activity child) {
		// Robolectric finds the request code by matching the child's intent against this
		// activity's starts for a result, so the child must have been built from the intent this
		// activity started.
		shadowOf(to).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	/**
	 * Unlike startMainLoggedIn, this leaves the main frame's receivers unwrapped.
	 */
	protected MainActivity startAppLoggedIn(String account, String password) {
		saveLogin(account, password);
		return startApp();
	}
}
