/*
 * Tests for the "my orders" list and an order's details: tab filtering, paging by twenty, the pay
 * total of checked orders, paying, confirming receipt, cancelling with or without gifts and
 * ordering again. Orders are seeded in the server state for user 1; openOrders reaches the list
 * through the personal centre and openDetails taps an order's row in the current tab, and both are
 * also used by FeedbackTest. Screens are linked by recorded intents, with results delivered back
 * through receiveResult or giveResult, after which the list is expected to reload from the server.
 */
package com.peldevo.fmd.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.PersonalCenterActivity;
import com.peldevo.fmd.activities.ShoppingCartActivity;
import com.peldevo.fmd.activities.personalCenter.MoreFeedbackActivity;
import com.peldevo.fmd.activities.personalCenter.MyOrderActivity;
import com.peldevo.fmd.activities.personalCenter.OrderDetailsActivity;
import com.peldevo.fmd.activities.shoppingCart.GiftDialog;
import com.peldevo.fmd.alipay.PayActivity;
import com.peldevo.fmd.entities.Order;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

import shopserver.State;

/** My orders (tab 3) and an order's details. */
public class OrdersTest extends PersonalBase {

	@Test
	public void tabsListTheOrdersAndPayOpensThePayScreen() {
		MyOrderActivity orders = openOrders(startAppLoggedIn());
		// The first tab lists every order, in server order; tabs 2, 4 and 6 filter it, and tab 6
		// holds the two orders awaiting payment.
		assertEquals("[3, 7, 2, 4, 1, 5]", ids(orders).toString());
		tab(orders, 2);
		assertEquals("[2]", ids(orders).toString());
		tab(orders, 4);
		assertEquals("[7]", ids(orders).toString());
		tab(orders, 6);
		assertEquals("[3, 4]", ids(orders).toString());
		// the received order starts checked; unchecked nothing is paid
		assertEquals("￥120.00", text(orders, R.id.total_prices_text_view));
		click(row(orders, 1).findViewById(R.id.checkBox));
		assertEquals("￥0.00", text(orders, R.id.total_prices_text_view));
		click(orders, R.id.pay_button);
		assertEquals("请选择支付商品", lastToast());
		click(row(orders, 1).findViewById(R.id.checkBox));
		click(row(orders, 0).findViewById(R.id.checkBox));
		assertEquals("￥337.00", text(orders, R.id.total_prices_text_view));
		click(orders, R.id.pay_button);
		Intent pay = started(orders, PayActivity.class);
		// serieID joins the checked orders' ids with commas in row order.
		assertEquals("3,4", pay.getStringExtra("serieID"));
		assertEquals(337.0, pay.getDoubleExtra("totalPrices", 0), 0.001);

		// A row's own pay button pays only that order, passing its id, its order number as sOrder
		// and its amount.
		click(row(orders, 0).findViewById(R.id.pay_button1));
		pay = started(orders, PayActivity.class);
		assertEquals("3", pay.getStringExtra("id"));
		assertEquals(server().order(3).no, pay.getStringExtra("sOrder"));
		assertEquals(217.0, pay.getDoubleExtra("totalPrices", 0), 0.001);

		click(row(orders, 1).findViewById(R.id.item_layout));
		// The details receive a bundle with the order id, the status name and the order's product
		// list.
		Bundle b = next(orders, OrderDetailsActivity.class).getIntent().getBundleExtra("bundle");
		assertEquals("4", b.getString("order_id"));
		assertEquals("RECEIVED", b.getString("status"));
		assertNotNull(b.getSerializable("orderProductsService"));
	}

	@Test
	public void loadMorePagesByTwentyAndAnotherTabStartsFromItsFirstPage() {
		// 22 older orders make 28 in all; the 19 SENT ones plus the seeded sent order 2 give the
		// sent tab exactly 20.
		for (int i = 0; i < 22; i++) { // older orders, 28 in all, 20 of them sent
			State.Order o = new State.Order();
			o.id = server().nextId("order");
			o.userId = 1;
			o.no = "SO2026" + o.id;
			o.status = i < 19 ? State.SENT : State.TRADE_SUCCESS;
			o.created = State.now() - 86400L * (40 + i);
			server().orders.add(o);
		}
		MyOrderActivity orders = openOrders(startAppLoggedIn());
		assertEquals(20, list(orders).getAdapter().getCount());
		View more = row(orders, 19).findViewById(R.id.item_layout_2);
		assertEquals(View.VISIBLE, more.getVisibility());
		click(more);
		assertEquals(28, list(orders).getAdapter().getCount());
		// Loading past the last row fetches an empty page: the count stays 28 and the footer is
		// hidden.
		click(row(orders, 27).findViewById(R.id.item_layout_2));
		assertEquals(28, list(orders).getAdapter().getCount());
		assertEquals(View.GONE, row(orders, 27).findViewById(R.id.item_layout_2).getVisibility());

		// Switching tab restarts from that tab's first page.
		tab(orders, 6);
		assertEquals("[3, 4]", ids(orders).toString());
		// the sent tab's empty next page hides its footer, and no other tab's
		tab(orders, 2);
		// The sent tab's first page is full, so its footer shows until an empty next page hides
		// it; the first tab's footer must stay visible afterwards.
		click(row(orders, 19).findViewById(R.id.item_layout_2));
		assertEquals(View.GONE, row(orders, 19).findViewById(R.id.item_layout_2).getVisibility());
		tab(orders, 0);
		assertEquals(View.VISIBLE, row(orders, 19).findViewById(R.id.item_layout_2).getVisibility());
	}

	@Test
	public void payingOneOrderLeavesTheOtherCheckedOrdersUnpaid() {
		MyOrderActivity orders = openOrders(startAppLoggedIn());
		tab(orders, 6);
		click(row(orders, 0).findViewById(R.id.pay_button1)); // order 3; the received order 4 stays checked
		Intent pay = started(orders, PayActivity.class);
		// Result code 101 with the pay intent's own extras stands for a finished payment; the list
		// reloads and only order 4 is left, still checkable.
		shadowOf(orders).receiveResult(pay, 101, new Intent().putExtras(pay));
		settle();
		assertEquals("[4]", ids(orders).toString());
		assertEquals(View.VISIBLE, row(orders, 0).findViewById(R.id.checkBox).getVisibility());

		// paid in its details, where the list's reply had no paid amount
		((Order) items(orders).get(0)).setPay_total("");
		OrderDetailsActivity det = openDetails(orders, 4);
		click(det, R.id.pay_button);
		pay = started(det, PayActivity.class);
		shadowOf(det).receiveResult(pay, 101, new Intent().putExtras(pay));
		click(det, R.id.left_button);
		// Going back from the details hands their result to the list, which then has no unpaid
		// orders left.
		giveResult(orders, det);
		assertEquals("[]", ids(orders).toString());
	}

	@Test
	public void waitPayReminderOpensMyOrdersOnTheWaitPayTab() {
		MainActivity main = startMainLoggedIn();
		// Logging in shows a reminder with the sum of the orders awaiting payment, 217 + 120 =
		// 337.
		assertTrue(shown(dialog()).contains("您当前已收货待付款订单金额为￥337.00,请支付货款。"));
		press(R.id.leftButton); // 去付款
		// The reminder's pay button opens the orders screen on the wait-pay tab, with its pay bar
		// shown.
		MyOrderActivity orders = next(main, MyOrderActivity.class);
		assertEquals("[3, 4]", ids(orders).toString());
		visible(orders, R.id.bottom_layout);
	}

	@Test
	public void detailsShowTheOrderAndOpenPayFeedbackAndTheCall() {
		MyOrderActivity orders = openOrders(startAppLoggedIn());
		OrderDetailsActivity det = openDetails(orders, 3);
		String shown = visibleTexts(det.getWindow().getDecorView());
		// Each of these strings must appear somewhere among the visible texts of order 3's
		// details.
		for (String s : new String[] { "待付款", "放门卫室", "张师傅", "东北大米", "花生油", "赠品", "生抽酱油", "217.00" }) {
			assertTrue(s, shown.contains(s));
		}
		click(det, R.id.pay_button);
		Intent pay = started(det, PayActivity.class);
		assertEquals("3", pay.getStringExtra("id"));
		assertEquals(217.0, pay.getDoubleExtra("totalPrices", 0), 0.001);
		// Feedback is started with isFeedBack plus the order's id and number.
		click(det, R.id.feedback_button);
		Intent fb = started(det, MoreFeedbackActivity.class);
		assertTrue(fb.getBooleanExtra("isFeedBack", false));
		assertEquals("3", fb.getStringExtra("order_id"));
		assertEquals(server().order(3).no, fb.getStringExtra("order_no"));
		click(det, R.id.contact_fdn);
		// The contact button dials a tel: URI; for the sent order 2 it is the driver's number
		// instead.
		dials(det, "tel:000-00000000");
	}

	@Test
	public void detailsOpenWhereTheDecimalSeparatorIsAComma() {
		MyOrderActivity orders = openOrders(startAppLoggedIn());
		Locale locale = Locale.getDefault();
		// Under a German locale the amount is formatted with a comma and the pay button must still
		// show; the old locale is restored in finally so other tests keep it.
		Locale.setDefault(Locale.GERMANY);
		try {
			OrderDetailsActivity det = openDetails(orders, 3);
			assertEquals("￥217,00", text(det, R.id.total));
			visible(det, R.id.pay_button);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void detailsOpenedWithPlainExtrasConfirmReceiptOfTheirOrder() {
		MyOrderActivity orders = openOrders(startAppLoggedIn());
		Bundle b = openDetails(orders, 2).getIntent().getBundleExtra("bundle");
		// Builds the details from flat order_number and orderProductsService extras instead of the
		// bundle the list sends.
		Intent plain = new Intent(orders, OrderDetailsActivity.class).putExtra("order_number", b.getString("order_number"))
				.putExtra("orderProductsService", b.getSerializable("orderProductsService"));
		OrderDetailsActivity det = Robolectric.buildActivity(OrderDetailsActivity.class, plain).setup().get();
		click(det, R.id.receive_button);
		press(R.id.leftButton); // 确定
		assertEquals(State.TRADE_SUCCESS, server().order(2).status);
	}

	@Test
	public void confirmReceiptOfTheSentOrder() {
		MyOrderActivity orders = openOrders(startAppLoggedIn());
		OrderDetailsActivity det = openDetails(orders, 2);
		click(det, R.id.contact_fdn);
		dials(det, "tel:13800000009"); // the driver
		visible(det, R.id.receive_button);
		click(det, R.id.receive_button);
		press(R.id.leftButton); // 确定
		assertEquals(State.TRADE_SUCCESS, server().order(2).status);
		assertTrue(det.isFinishing());
		giveResult(orders, det);
		// Order 2 is the third row of the first tab and, once reloaded, shows as received.
		assertTrue(visibleTexts(row(orders, 2)).contains("已收货"));
	}

	@Test
	public void cancelShowsTheServersPromptThenCancels() {
		// Only an order in WAIT_CHECK can be cancelled here; the prompt text, including the refund
		// amount, comes from the server.
		server().order(7).status = State.WAIT_CHECK;
		MyOrderActivity orders = openOrders(startAppLoggedIn());
		OrderDetailsActivity det = openDetails(orders, 7);
		click(det, R.id.right_button);
		String prompt = shown(dialog());
		assertTrue(prompt, prompt.contains("确定要取消该订单吗？已支付的25.50元将原路退回。"));
		// The right button keeps the order open; the left one closes it.
		press(R.id.rightButton); // 我再想想
		assertEquals(State.WAIT_CHECK, server().order(7).status);
		click(det, R.id.right_button);
		press(R.id.leftButton); // 确定
		assertEquals(State.CLOSED, server().order(7).status);
		assertEquals("取消订单成功", lastToast());
		giveResult(orders, det);
		// Order 7 is the second row of the first tab and, once reloaded, shows as cancelled.
		assertTrue(visibleTexts(row(orders, 1)).contains("已取消"));
	}

	@Test
	public void cancelWithGiftsPicksTheRuleInGiftDialogFirst() {
		server().order(3).status = State.WAIT_CHECK;
		MyOrderActivity orders = openOrders(startAppLoggedIn());
		OrderDetailsActivity det = openDetails(orders, 3);
		click(det, R.id.right_button);
		assertTrue(shown(dialog()).contains("赠品将一并退回"));
		// For an order with gifts, confirming does not cancel yet but opens GiftDialog to choose
		// which gifts go back.
		press(R.id.leftButton); // 确定
		assertEquals(State.WAIT_CHECK, server().order(3).status);
		GiftDialog gifts = next(det, GiftDialog.class);
		// Focus is given by hand and 500 ms are run so the dialog can preselect the gift the order
		// received.
		gifts.onWindowFocusChanged(true);
		later(500); // the gift the order got shows chosen
		click(gifts, R.id.ok_button);
		giveResult(det, gifts);
		assertEquals(State.CLOSED, server().order(3).status);
		// The cancel runs only after the dialog's result reaches the details, and it records one
		// of goods 304 returned.
		assertEquals("304:1", server().order(3).returnedGifts);
		assertTrue(det.isFinishing());
	}

	@Test
	public void orderAgainLoadsTheCartFromTheOrderAndShowsTheCartTab() {
		MainActivity main = startAppLoggedIn();
		MyOrderActivity orders = openOrders(main);
		OrderDetailsActivity det = openDetails(orders, 2);
		click(det, R.id.continue_button);
		press(R.id.leftButton); // 确定
		assertEquals("添加到购物车成功", lastToast());
		// Ordering again fills the cart with order 2's goods, each with quantity 0, switches the
		// main screen to the cart tab and finishes the details.
		assertEquals("[103:0, 203:0, 304:0]",
				server().cartOf(1).stream().map(c -> c.goodsId + ":" + c.qty).collect(Collectors.toList()).toString());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ShoppingCartActivity);
		assertTrue(det.isFinishing());
	}

	static MyOrderActivity openOrders(MainActivity main) {
		PersonalCenterActivity pc = openPersonalCenter(main);
		click(pc, R.id.my_order_button);
		return next(pc, MyOrderActivity.class);
	}

	static OrderDetailsActivity openDetails(MyOrderActivity orders, int orderId) {
		// Finds the order's row by its position in the current tab's ids, so the order must be
		// listed in that tab.
		click(row(orders, ids(orders).indexOf(orderId)).findViewById(R.id.item_layout));
		return next(orders, OrderDetailsActivity.class);
	}

	static List<Integer> ids(MyOrderActivity orders) {
		// Order ids are strings in the entities and are parsed to Integer so they compare with the
		// seeded numeric ids.
		return items(orders).stream().map(o -> Integer.valueOf(((Order) o).getId())).collect(Collectors.toList());
	}
}
