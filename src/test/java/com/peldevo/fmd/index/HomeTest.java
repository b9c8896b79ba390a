/*
 * Tests the home tab, where IndexActivity shows a web page and answers its JavaScript through an
 * object bridged as "android". The shadowed WebView records every loaded URL, so jsArg can read
 * what the app pushed to the page with javascript: calls, while bridge invokes the app's bridge
 * methods as the page would. pageLoaded fires the page-finished callback, which makes the app
 * request adverts and the notice and push them to the page. serverDown swaps the shop server's
 * handler for 503 answers, to check that failures close progress dialogs, and then restarts the
 * server.
 */
package com.peldevo.fmd.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.fmd.AppTest;
import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.ClassifyActivity;
import com.peldevo.fmd.activities.IndexActivity;
import com.peldevo.fmd.activities.classify.SearchProductActivity;
import com.peldevo.fmd.activities.index.SearchActivity;
import com.peldevo.fmd.activities.index.SpecialEventDetailActivity;
import com.peldevo.fmd.activities.index.SpecialEventsActivity;
import com.peldevo.fmd.activities.index.SpecialProductActivity;
import com.peldevo.fmd.activities.index.UsuallyProductActivity;
import com.peldevo.fmd.activities.personalCenter.MyOrderActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import shopserver.ShopServer;
import shopserver.State;

/** Tab 0: the home page (a web page bridged to IndexActivity as "android"). */
@Config(shadows = HomeTest.RecordingWebView.class)
public class HomeTest extends AppTest {

	/** Keeps every URL the WebView was given, the page's javascript: calls among them. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Grows in call order during a test; a test clears it to see only the calls that come
		 * after.
		 */
		public final List<String> urls = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// Recorded before the shadow's own handling, so every URL is kept, javascript: ones
			// included.
			urls.add(url);
			super.loadUrl(url);
		}
	}

	static IndexActivity index(MainActivity main) {
		return (IndexActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private static RecordingWebView web(IndexActivity index) {
		// shadowOf hands back a ShadowWebView, so the cast to this subclass goes through Object.
		return (RecordingWebView) (Object) shadowOf((WebView) index.findViewById(R.id.web_view));
	}

	/** The WebView's part: the page finished loading. */
	private static RecordingWebView pageLoaded(IndexActivity index) {
		RecordingWebView web = web(index);
		// The test fires the page-finished callback itself with the last loaded URL; that is when
		// the app asks for the page's data and pushes it in.
		web.getWebViewClient().onPageFinished((WebView) index.findViewById(R.id.web_view), web.getLastLoadedUrl());
		settle();
		return web;
	}

	/** The page's JavaScript calling window.android.<name>(arg). */
	static void bridge(IndexActivity index, String name, Object arg) {
		Object android = shadowOf((WebView) index.findViewById(R.id.web_view)).getJavascriptInterface("android");
		try {
			// Calls every public method of that name with the one argument; a match taking other
			// parameters fails the test through the AssertionError below.
			for (Method m : android.getClass().getMethods()) {
				if (m.getName().equals(name)) {
					m.setAccessible(true);
					m.invoke(android, arg);
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		settle();
	}

	/** The argument of the last javascript:fn('...') call, its \\u escapes undone; null when none. */
	private static String jsArg(RecordingWebView web, String fn) {
		String last = null;
		for (String u : web.urls) {
			if (u.startsWith("javascript:" + fn + "(")) {
				last = u;
			}
		}
		if (last == null) {
			return null;
		}
		// Drops the prefix up to the opening quote and the closing "')":
		// "javascript:setMarquee('ab')" gives "ab".
		String s = last.substring(("javascript:" + fn + "('").length(), last.length() - 2);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			if (s.startsWith("\\u", i)) {
				sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 5;
			} else {
				sb.append(s.charAt(i));
			}
		}
		return sb.toString();
	}

	static String startedClass() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Takes the next started intent off the queue, so each call sees a different start, and
		// gives null when none is left.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** The shown row of a list at the position (the list laid out tall enough to show them all). */
	static View row(ListView list, int position) {
		// Laid out 1080 by 50000 pixels so every row has a child view; unlike
		// ClassifyTestBase.row, header rows are not counted.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 50000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Runs `r` while the shop server is out of service (every request answers 503). */
	private static void serverDown(Runnable r) {
		HttpServer server = (HttpServer) System.getProperties().get("shopserver.ShopServer.server");
		// The root context is replaced by one that answers 503 with no body (length -1).
		server.removeContext("/");
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		try {
			r.run();
		} finally {
			// The static server is cleared and started anew, so later tests get a working server
			// even when r fails.
			ReflectionHelpers.setStaticField(ShopServer.class, "server", null);
			ShopServer.start();
		}
	}

	private static void assertProgressClosed() {
		// A dialog must exist; if there is none, this throws instead of passing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static TextView badge(IndexActivity index) {
		return (TextView) index.findViewById(R.id.message_count_text_view);
	}

	@Test
	public void homePageShowsAdvertsNoticeAndUnreadCount() throws Exception {
		MainActivity main = startAppLoggedIn();
		IndexActivity index = index(main);
		RecordingWebView web = pageLoaded(index);

		JSONArray ads = new JSONArray(jsArg(web, "setAD"));
		List<State.Advert> seed = ShopServer.state().adverts;
		assertEquals(seed.size(), ads.length());
		// Advert ids reach the page as strings.
		assertEquals("" + seed.get(0).id, ads.getJSONObject(0).getString("id"));
		assertEquals(seed.get(0).title, ads.getJSONObject(0).getString("title"));
		assertEquals(seed.get(0).link, ads.getJSONObject(0).getString("link"));
		String notice = ShopServer.state().notices.get(0).content;
		// The notice is sent with its line breaks turned into spaces.
		assertEquals(notice.replace("\n", " "), jsArg(web, "setMarquee"));
		// No messages have arrived yet, so the badge is hidden.
		assertEquals(View.GONE, badge(index).getVisibility());

		// pushed messages land in the message table; "Message_Count" brings the badge along
		JPushInterface.deliverMessage(context(), "今日特价已更新", null);
		JPushInterface.deliverMessage(context(), "订单已发货", "{\"id\":\"2\"}");
		// Each pushed message adds one unread message: two messages give a badge of 2.
		settle();
		assertEquals(View.VISIBLE, badge(index).getVisibility());
		assertEquals("2", badge(index).getText().toString());

		// the server has no current notice: the marquee is hidden
		ShopServer.state().notices.clear();
		// Cleared so the jsArg check sees only the calls from this reload.
		web.urls.clear();
		pageLoaded(index);
		assertNull(jsArg(web, "setMarquee"));
		assertTrue(web.urls.contains("javascript:hideMarquee()"));

		// a copy of the home page launched as brought to the front closes instead of crashing
		main.getLocalActivityManager().startActivity("front",
				new Intent(main, IndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
		settle();
		assertTrue(main.getLocalActivityManager().getActivity("front").isFinishing());
	}

	@Test
	public void failedRequestsCloseTheirProgressDialogs() {
		final IndexActivity index = index(startAppLoggedIn());
		serverDown(() -> {
			// Each step's request gets a 503, and its progress dialog must be closed afterwards.
			pageLoaded(index);
			assertProgressClosed();
			bridge(index, "click", "特价商品");
			next(index, SpecialProductActivity.class);
			assertProgressClosed();
			bridge(index, "click", "最新活动");
			next(index, SpecialEventsActivity.class);
			assertProgressClosed();
			// SearchActivity is built on its own, outside the main activity.
			Robolectric.buildActivity(SearchActivity.class).setup();
			settle();
			assertProgressClosed();
		});
	}

	@Test
	public void homePageEntriesOpenTheirScreens() {
		MainActivity main = startAppLoggedIn();
		IndexActivity index = index(main);
		pageLoaded(index);
		// Cleared so startedClass sees only the starts caused by the bridge calls.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		String[] labels = { "我的订单", "特价商品", "搜索", "我常买", "最新活动" };
		Class<?>[] screens = { MyOrderActivity.class, SpecialProductActivity.class, SearchProductActivity.class,
				UsuallyProductActivity.class, SpecialEventsActivity.class };
		for (int i = 0; i < labels.length; i++) {
			bridge(index, "click", labels[i]);
			// The label is the failure message, naming the entry that went wrong.
			assertEquals(labels[i], screens[i].getName(), startedClass());
		}

		bridge(index, "click", "通知");
		// The notice entry shows a dialog holding the first notice's content instead of starting a
		// screen.
		TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
		assertEquals(ShopServer.state().notices.get(0).content, content.getText().toString());

		// an advert whose action is "activity" opens its link; another action opens nothing
		bridge(index, "detail", 2);
		assertNull(startedClass());
		bridge(index, "detail", 1);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SpecialEventDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ShopServer.state().adverts.get(0).link, detail.getStringExtra("link"));

		bridge(index, "click", "分类");
		// The classify entry switches main's tab instead of starting a separate activity.
		assertEquals(ClassifyActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
	}
}
