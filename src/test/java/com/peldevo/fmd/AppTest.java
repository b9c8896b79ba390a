/*
 * Gives every test a freshly reset shop server, an unpaid PayTask and the running MainApplication,
 * then patches the framework so tabs hosted by LocalActivityManager can launch. Tests start the
 * app through startApp or startAppLoggedIn, which run the loader and build the main frame from the
 * intent it started, and move on through next, which builds whichever activity was started last.
 * Server replies come back on worker threads and are posted to the main looper, so settle or later
 * must run after each step that calls the server and before any assertion. tap, visibleTexts and
 * lastToast drive and read the UI as a user would.
 */
package com.peldevo.fmd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.peldevo.fmd.tools.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;

import shopserver.ShopServer;

/**
 * Base of the app's tests: the stand-in shop server runs from its seed, and the app is joined as
 * it joins itself (LoaderActivity through the manifest, the real MainApplication).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostedActivity.class)
public abstract class AppTest {

	/**
	 * Set before each test from Robolectric's application; the cast throws if that application is
	 * of another class.
	 */
	protected MainApplication application;

	@Before
	public void startServer() {
		// Every test passes through here, so each one starts with the server reset and payment
		// switched back to unpaid, and a test that calls PayTask.setPaid(true) does not carry that
		// into the next.
		ShopServer.start();
		ShopServer.reset();
		PayTask.setPaid(false);
		application = (MainApplication) RuntimeEnvironment.getApplication();
		// Runs on every test; the proxy check inside keeps a later call from wrapping the package
		// manager a second time.
		hostLocalActivities(application);
	}

	/**
	 * The host's part: MainActivity hosts its tabs through LocalActivityManager, whose launch path on
	 * SDK 35 asks the activity thread's system context (unset under Robolectric) for the SDK sandbox's
	 * package name, a call Robolectric's package manager does not answer.
	 */
	private static void hostLocalActivities(MainApplication application) {
		// The application's base context is set as the activity thread's system context, so the
		// launch path's lookup finds a context with a package manager.
		Context base = application.getBaseContext();
		ReflectionHelpers.setField(ReflectionHelpers.callStaticMethod(ActivityThread.class, "currentActivityThread"),
				"mSystemContext", base);
		// mPM holds the interface the package manager forwards its calls to; if it is already our
		// proxy, an earlier call installed it on this same object, and wrapping it again would
		// nest one handler inside another.
		final Object pm = ReflectionHelpers.getField(base.getPackageManager(), "mPM");
		if (Proxy.isProxyClass(pm.getClass()) && Proxy.getInvocationHandler(pm) instanceof SandboxName) {
			return;
		}
		// The interface is loaded by name from the test class loader; the proxy implements only
		// IPackageManager and sends every call through SandboxName.
		Class<?> type = ReflectionHelpers.loadClass(AppTest.class.getClassLoader(), "android.content.pm.IPackageManager");
		ReflectionHelpers.setField(base.getPackageManager(), "mPM",
				Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new SandboxName(pm)));
	}

	/**
	 * Answers getSdkSandboxPackageName itself and forwards every other call unchanged to the
	 * wrapped package manager.
	 */
	private static final class SandboxName implements InvocationHandler {
		private final Object pm;

		SandboxName(Object pm) {
			this.pm = pm;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if ("getSdkSandboxPackageName".equals(method.getName())) {
				return "com.android.sdksandbox";
			}
			try {
				// Reflection wraps whatever the real method throws in InvocationTargetException;
				// rethrowing the cause hands callers the original exception, where the proxy would
				// otherwise turn a checked one into UndeclaredThrowableException.
				return method.invoke(pm, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	/** Lets the services' threads finish and runs what they posted to the main looper. */
	public static void settle() {
		// quiet counts consecutive rounds in which no worker is alive, and three in a row end the
		// loop. An idle app therefore returns after about 60 ms, while the 500-round cap stops a
		// busy one after about 10 s of sleeping.
		int quiet = 0;
		for (int i = 0; i < 500 && quiet < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// A running worker resets the count, because its reply may still be posted after the
			// next idle.
			quiet = workerRunning() ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle runs anything posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean workerRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Java names threads created without a name Thread-N, so this watches plain new
			// Thread() workers and ignores daemon threads and named ones.
			if (t.isAlive() && !t.isDaemon() && t.getName().startsWith("Thread-")) {
				return true;
			}
		}
		return false;
	}

	/** Moves the main looper's clock on, settling what runs meanwhile. */
	public static void later(long millis) {
		// idleFor runs the main-looper tasks that fall due within the span, in time order; settle
		// then waits for the threads those tasks started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** The account the saved login of a returning user holds. */
	protected void saveLogin(String account, String password) {
		// Must be written before startApp, because the app reads the saved login while it starts.
		SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(application);
		sp.save("ACCOUNT", account);
		sp.save("PASSWORD", password);
		sp.save("PHPSESSID", "saved-session");
	}

	/** Starts the app from its launcher entry and returns the main frame after the loader's 2 s. */
	protected MainActivity startApp() {
		// The launch intent comes from the package manager, so the activity started is the one the
		// app declares as its launcher entry, built here as LoaderActivity.
		Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		Activity loader = Robolectric.buildActivity(LoaderActivity.class, launch).setup().get();
		settle();
		// later(2000) moves the clock past the loader's delay, by which point the loader has
		// started the main frame; getNextStartedActivity then takes that intent off the loader's
		// record.
		later(2000);
		Intent next = shadowOf(loader).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		settle();
		return main;
	}

	/** Logs in with the seed's user through the app's own auto-login, then shows the main frame. */
	protected MainActivity startAppLoggedIn() {
		saveLogin("test", "123456");
		return startApp();
	}

	/** The activity that the given one started last, created and shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each start can be taken only
		// once and a later call sees the start after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			// A start made through the application context is recorded on the application rather
			// than on the activity, so that record is checked second.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// A start of another class fails the test here with the intent in the message, rather than
		// later inside buildActivity.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** A finger's tap on the view: down, then up. */
	protected static void tap(View v) {
		// (1, 1) lies just inside the top-left corner, so any view at least 2 px wide and high
		// receives the tap.
		tap(v, 1, 1);
	}

	/** A finger's tap at (x, y) in the view's own coordinates, handed to the view to pass down. */
	protected static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Both events share the down time and the same point; with no movement between them and
		// the up 10 ms later, the pair reads as a click.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Text of the latest Toast shown during this test.
	 */
	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the visible TextViews under the view, one per line. */
	public static String visibleTexts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not VISIBLE hides its whole subtree, so its children are skipped even
		// when they are visible themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Texts are trimmed and blank ones dropped, so padding inside labels does not change
			// what the assertions compare.
			if (text != null && text.toString().trim().length() > 0) {
				sb.append(text.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are walked depth-first in index order, so the output follows layout order;
			// the tests' multi-line contains checks depend on that order.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/**
	 * Same object as application, made reachable from static helpers.
	 */
	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
