/*
 * Each test logs in, opens the cart tab through openCart, then changes the server's state or taps
 * rows, and calls settle before reading totals because every change goes to the server on a worker
 * thread. row finds a list row by its position tag and scrolls it into view when needed; text,
 * addLine and pull are shared with OrderTest. The seeded cart holds goods 101 at 5 and 204 at 10,
 * and every figure asserted below follows from their prices of 2.50 and 4.50.
 */
package com.peldevo.fmd.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.fmd.AppTest;
import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.ClassifyActivity;
import com.peldevo.fmd.activities.ShoppingCartActivity;
import com.peldevo.fmd.tools.NumberPickerDialog;
import com.peldevo.fmd.tools.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import shopserver.ShopServer;
import shopserver.State;

/** Tab 2, the cart: its lines, quantities and deletes against the stand-in server. */
public class CartTest extends AppTest {

	/**
	 * userId of the cart lines these tests read and change; addLine writes it into every line it
	 * creates.
	 */
	static final int USER = 1;

	@Test
	public void cartShowsItsLinesTotalAndCountAndReloads() {
		MainActivity main = startAppLoggedIn();
		ShoppingCartActivity cart = openCart(main);
		// A cart opened as a tab has no back button; the standalone case in the next test shows
		// one.
		assertEquals(View.GONE, cart.findViewById(R.id.left_button).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.not_data_layout).getVisibility());
		// 5 × 2.50 = 12.50 plus 10 × 4.50 = 45.00 gives 57.50, over 2 lines.
		assertEquals("57.50", text(cart, R.id.total_prices_text_view));
		assertEquals("2", text(cart, R.id.tiao_mu_text_view));
		String row0 = visibleTexts(row(cart, 0));
		assertTrue(row0, row0.contains("小白菜\n单价:2.50元/斤\n金额:12.50元\n"));
		assertEquals("5", ((EditText) row(cart, 0).findViewById(R.id.numberEditText)).getText().toString());
		// 鸡蛋 is on offer at 4.50 instead of 5.20
		String row1 = visibleTexts(row(cart, 1));
		// 10 × 4.50 = 45.00; the offer row prints its amount in a different form from row 0 and
		// shows its image_spe marker.
		assertTrue(row1, row1.contains("鸡蛋\n单价:4.50元/斤\n45.00\n"));
		assertEquals(View.VISIBLE, row(cart, 1).findViewById(R.id.image_spe).getVisibility());

		// pull to refresh loads what the server holds now
		ShopServer.state().cartLine(USER, 101).qty = 7;
		// The drag triggers the list's refresh; with 101 now at 7, the total becomes 7 × 2.50 +
		// 45.00 = 62.50.
		pull((RefreshListView) cart.findViewById(R.id.list_view));
		settle();
		assertEquals("62.50", text(cart, R.id.total_prices_text_view));
		assertEquals("7", ((EditText) row(cart, 0).findViewById(R.id.numberEditText)).getText().toString());

		// so does the UpdateShoppingCart broadcast (sent where goods are added)
		addLine(ShopServer.state(), 301, 1);
		// Goods 301 at 1 lifts the total from 62.50 to 190.50, so it is priced at 128.00, and the
		// line count goes to 3.
		cart.sendBroadcast(new Intent("UpdateShoppingCart"));
		settle();
		assertEquals("190.50", text(cart, R.id.total_prices_text_view));
		assertEquals("3", text(cart, R.id.tiao_mu_text_view));
		assertTrue(visibleTexts(row(cart, 2)).contains("东北大米"));
	}

	@Test
	public void cartOpenedOnItsOwnShowsBackButtonAndEmptyLayout() {
		startAppLoggedIn();
		// The lines are removed after login, so the app has already started and this activity's
		// own load finds none.
		ShopServer.state().cart.removeIf(c -> c.userId == USER);
		// The query extra opens the cart as a screen of its own, which shows left_button.
		Intent intent = new Intent(application, ShoppingCartActivity.class).putExtra("query", true);
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();
		settle();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.left_button).getVisibility());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.not_data_layout).getVisibility());
		assertEquals("0", text(cart, R.id.tiao_mu_text_view));
		assertEquals("0.00", text(cart, R.id.total_prices_text_view));
		// nothing to confirm
		cart.findViewById(R.id.add_shopping_cart_button).performClick();
		// With no lines, the confirm button starts nothing.
		assertNull(shadowOf(cart).getNextStartedActivity());
		cart.findViewById(R.id.left_button).performClick();
		assertTrue(cart.isFinishing());
	}

	@Test
	public void plusAndMinusChangeTheQuantityWithin1To999() {
		MainActivity main = startAppLoggedIn();
		ShoppingCartActivity cart = openCart(main);
		// Plus takes 101 from 5 to 6 on the server: 6 × 2.50 + 45.00 = 60.00.
		row(cart, 0).findViewById(R.id.number_add_button).performClick();
		settle();
		assertEquals(6, ShopServer.state().cartLine(USER, 101).qty);
		assertEquals("60.00", text(cart, R.id.total_prices_text_view));
		assertEquals("6", ((EditText) row(cart, 0).findViewById(R.id.numberEditText)).getText().toString());
		// Minus takes 204 from 10 to 9: 15.00 + 9 × 4.50 = 55.50.
		row(cart, 1).findViewById(R.id.number_subtract_button).performClick();
		settle();
		assertEquals(9, ShopServer.state().cartLine(USER, 204).qty);
		assertEquals("55.50", text(cart, R.id.total_prices_text_view));

		// the bounds: 1 does not go down, 999 does not go up
		ShopServer.state().cartLine(USER, 101).qty = 1;
		ShopServer.state().cartLine(USER, 204).qty = 999;
		// 五花肉 on offer is limited to 10 a user
		addLine(ShopServer.state(), 201, 10);
		// The reload puts the changed quantities, and the new third line for 201, into the rows
		// before the bounds are pressed.
		cart.sendBroadcast(new Intent("UpdateShoppingCart"));
		settle();
		// Both presses hit a bound, so the server keeps 1 and 999 and row 0 still shows 1.
		row(cart, 0).findViewById(R.id.number_subtract_button).performClick();
		row(cart, 1).findViewById(R.id.number_add_button).performClick();
		settle();
		assertEquals(1, ShopServer.state().cartLine(USER, 101).qty);
		assertEquals(999, ShopServer.state().cartLine(USER, 204).qty);
		assertEquals("1", ((EditText) row(cart, 0).findViewById(R.id.numberEditText)).getText().toString());

		// a change the server refuses is told with its reason
		String total = text(cart, R.id.total_prices_text_view);
		// Row 2 is goods 201, already at its limit of 10; the server refuses 11 and its reason
		// arrives in a dialog, while the total captured above stays unchanged.
		row(cart, 2).findViewById(R.id.number_add_button).performClick();
		settle();
		String alert = visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(alert, alert.contains("温馨提示\n该商品为特价商品，每个用户的限购数量为<10斤>"));
		assertEquals(10, ShopServer.state().cartLine(USER, 201).qty);
		assertEquals(total, text(cart, R.id.total_prices_text_view));
	}

	@Test
	public void aSecondRowChangedBeforeTheFirstIsAnsweredKeepsBothRows() {
		MainActivity main = startAppLoggedIn();
		ShoppingCartActivity cart = openCart(main);
		row(cart, 0).findViewById(R.id.number_add_button).performClick();
		// the first change is on its way, not yet answered
		shadowOf(Looper.getMainLooper()).idle();
		// The idle above ran only what was already posted; the first request's worker has not
		// answered, so this press happens while that request is in flight.
		row(cart, 1).findViewById(R.id.number_add_button).performClick();
		settle();
		assertEquals(6, ShopServer.state().cartLine(USER, 101).qty);
		assertEquals(11, ShopServer.state().cartLine(USER, 204).qty);
		// Both names stay in their places in the list, so neither reply overwrote the other row.
		assertEquals("小白菜", ShoppingCartActivity.list.get(0).getGoods_name());
		assertEquals("鸡蛋", ShoppingCartActivity.list.get(1).getGoods_name());
		assertEquals("6", ((EditText) row(cart, 0).findViewById(R.id.numberEditText)).getText().toString());
	}

	@Test
	public void tappingTheQuantityOpensThePickerWhoseValueIsSentAndReturned() {
		MainActivity main = startAppLoggedIn();
		ShoppingCartActivity cart = openCart(main);
		// Tapping the quantity starts NumberPickerDialog for a result, and the picker opens with
		// the row's 10.
		row(cart, 1).findViewById(R.id.numberEditText).performClick();
		Intent request = shadowOf(cart).getNextStartedActivityForResult().intent;
		NumberPickerDialog picker = Robolectric.buildActivity(NumberPickerDialog.class, request).setup().get();
		EditText edit = (EditText) picker.findViewById(R.id.edittext);
		assertEquals("10", edit.getText().toString());

		// Zero is refused with a toast, the picker stays open and the server keeps 10.
		edit.setText("0");
		picker.findViewById(R.id.ok_button).performClick();
		settle();
		assertEquals("请输入大于0的数量", lastToast());
		assertFalse(picker.isFinishing());
		assertEquals(10, ShopServer.state().cartLine(USER, 204).qty);

		// The picker itself sends 12 to the server before the cart sees any result, then finishes
		// with result code 103.
		edit.setText("12");
		picker.findViewById(R.id.ok_button).performClick();
		settle();
		assertTrue(picker.isFinishing());
		assertEquals(12, ShopServer.state().cartLine(USER, 204).qty);
		assertEquals(103, shadowOf(picker).getResultCode());

		// the result goes to the tab that asked for it, as the activity group hands it on
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
				ClassParameter.from(String.class, (String) ReflectionHelpers.getField(cart, "mEmbeddedID")),
				ClassParameter.from(int.class, 103), ClassParameter.from(int.class, 103),
				ClassParameter.from(Intent.class, shadowOf(picker).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
		// The call above routes the result through MainActivity's hidden dispatchActivityResult
		// with the cart's mEmbeddedID and 103 as both request and result code, its parameter types
		// matching the method's exactly so ReflectionHelpers can find it. Settling lets the cart
		// reload: 12 × 4.50 + 12.50 = 66.50.
		settle();
		assertEquals("12", ((EditText) row(cart, 1).findViewById(R.id.numberEditText)).getText().toString());
		assertEquals("66.50", text(cart, R.id.total_prices_text_view));
		assertEquals(12, ShopServer.state().cartLine(USER, 204).qty);
	}

	@Test
	public void deletingLinesFollowsTotalCountAndBadgeAndAnEmptiedCartJumpsToClassify() {
		MainActivity main = startAppLoggedIn();
		ShoppingCartActivity cart = openCart(main);
		TextView badge = (TextView) main.findViewById(R.id.shopping_number_text_view);
		// The badge in MainActivity counts lines, 2 here.
		assertEquals("2", badge.getText().toString());

		// cancel keeps the line
		row(cart, 0).findViewById(R.id.delete_button).performClick();
		// In this dialog rightButton cancels and leftButton confirms; cancelling dismisses it and
		// leaves both server lines.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(visibleTexts(ask.getWindow().getDecorView()).contains("确定要删除小白菜吗?"));
		ask.findViewById(R.id.rightButton).performClick();
		settle();
		assertFalse(ask.isShowing());
		assertEquals(2, ShopServer.state().cartOf(USER).size());

		row(cart, 0).findViewById(R.id.delete_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.leftButton).performClick();
		settle();
		// Removing 101 leaves 10 × 4.50 = 45.00 over one line; the badge follows to 1 and row 0
		// now holds the other goods.
		assertNull(ShopServer.state().cartLine(USER, 101));
		assertEquals("45.00", text(cart, R.id.total_prices_text_view));
		assertEquals("1", text(cart, R.id.tiao_mu_text_view));
		assertEquals("1", badge.getText().toString());
		assertTrue(visibleTexts(row(cart, 0)).contains("鸡蛋"));

		row(cart, 0).findViewById(R.id.delete_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.leftButton).performClick();
		settle();
		// The last delete empties the cart, shows the empty layout and hides the badge, while the
		// host stays on the cart until a delay has passed.
		assertTrue(ShopServer.state().cartOf(USER).isEmpty());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.not_data_layout).getVisibility());
		assertEquals(View.GONE, badge.getVisibility());
		assertTrue(cart == main.getLocalActivityManager().getCurrentActivity());
		// After 1000 ms of main-looper time the host has switched to the classify tab.
		later(1000);
		assertEquals(ClassifyActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
	}

	/**
	 * tab_2 is the cart tab; the cast throws if another activity is current.
	 */
	static ShoppingCartActivity openCart(MainActivity main) {
		tap(main.findViewById(R.id.tab_2));
		settle();
		return (ShoppingCartActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	static View row(ShoppingCartActivity cart, int position) {
		ListView list = (ListView) cart.findViewById(R.id.list_view);
		// Rows are looked up by a tag equal to their list position; findViewWithTag compares with
		// equals, so the autoboxed int matches.
		View row = list.findViewWithTag(position);
		if (row == null) {
			// scrolled into sight as a finger would
			list.setSelection(position + list.getHeaderViewsCount());
			// setSelection adds the header count because ListView positions count header views
			// while the tags here are data positions; settling lays out the rows now in view
			// before the second lookup.
			settle();
			row = list.findViewWithTag(position);
		}
		if (row == null) {
			throw new AssertionError("no cart row " + position);
		}
		return row;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The line goes straight into the server's state with the next cart id, so the app sees it
	 * only on its next load; callers therefore send UpdateShoppingCart or open a screen
	 * afterwards.
	 */
	static void addLine(State state, int goodsId, int qty) {
		State.CartLine line = new State.CartLine();
		line.id = state.nextId("cart");
		line.userId = USER;
		line.goodsId = goodsId;
		line.qty = qty;
		state.cart.add(line);
	}

	/** A finger pulling the list down from its top. */
	static void pull(View list) {
		// Down at y = 10, ten moves of 80 px each 20 ms apart, then up at y = 810 after 250 ms: an
		// 800 px downward drag at x = 50, which the tests rely on to start a refresh.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, 10 + 80 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 50, 810, 0));
	}
}
