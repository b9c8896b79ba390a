/*
 * Both tests log in through the saved login and read the main frame that AppTest.startApp builds.
 * The first taps each of the other tabs in turn and checks the frame's current local activity and
 * its body. The second compares the cart badge with the server's count for the seeded user.
 */
package com.peldevo.fmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevo.fmd.activities.ClassifyActivity;
import com.peldevo.fmd.activities.IndexActivity;
import com.peldevo.fmd.activities.PersonalCenterActivity;
import com.peldevo.fmd.activities.ShoppingCartActivity;

import org.junit.Test;

import shopserver.ShopServer;

/**
 * The start: LoaderActivity, then MainActivity with its four tabs. Run alone (README) it prints
 * what each screen shows.
 */
public class StartTest extends AppTest {

	@Test
	public void startShowsMainFrameAndItsFourTabs() {
		MainActivity main = startAppLoggedIn();
		print("首页", main);
		// IndexActivity is the tab shown before any tap.
		assertEquals(IndexActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());

		// tabs and ids are paired by index, so tab_1 must open ClassifyActivity, and so on.
		Class<?>[] tabs = { ClassifyActivity.class, ShoppingCartActivity.class, PersonalCenterActivity.class };
		int[] ids = { R.id.tab_1, R.id.tab_2, R.id.tab_3 };
		for (int i = 0; i < tabs.length; i++) {
			tap(main.findViewById(ids[i]));
			settle();
			assertEquals(tabs[i], main.getLocalActivityManager().getCurrentActivity().getClass());
			// A single child in main_body shows that the new tab replaced the previous tab's view
			// rather than being added beside it.
			assertEquals(1, ((LinearLayout) main.findViewById(R.id.main_body)).getChildCount());
			print(tabs[i].getSimpleName(), main);
		}
	}

	@Test
	public void cartBadgeShowsTheServersCartCount() {
		MainActivity main = startAppLoggedIn();
		TextView badge = (TextView) main.findViewById(R.id.shopping_number_text_view);
		int count = ShopServer.state().cartCount(ShopServer.state().userByName("test"));
		// Guards the seed: with an empty cart the badge would be hidden and the comparison below
		// would prove nothing.
		assertTrue(count > 0);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(String.valueOf(count), badge.getText().toString());
	}

	private static void print(String screen, MainActivity main) {
		System.out.println("=== " + screen + " ===");
		System.out.println(visibleTexts(main.getWindow().getDecorView()));
	}
}
