/*
 * Every test reaches ConfirmOrderActivity from the cart's confirm button and drives it by clicking
 * its rows, filling in dialogs and feeding back the results of the activities it starts.
 * GiftDialog, MyCouponActivity and PayActivity are built from the recorded intent, used, and then
 * handed back through returnResult, which delivers their result to the confirm screen's
 * onActivityResult. Tests that need a bigger cart change the server's state before openConfirm,
 * and each made order is read back through lastOrder.
 */
package com.peldevo.fmd.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.peldevo.fmd.AppTest;
import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.ClassifyActivity;
import com.peldevo.fmd.activities.ShoppingCartActivity;
import com.peldevo.fmd.activities.index.SpecialEventDetailDialog;
import com.peldevo.fmd.activities.personalCenter.MyCouponActivity;
import com.peldevo.fmd.activities.shoppingCart.ConfirmOrderActivity;
import com.peldevo.fmd.activities.shoppingCart.GiftDialog;
import com.peldevo.fmd.alipay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import shopserver.ShopServer;
import shopserver.State;

/** From the cart's button: confirming the order (time, memo, remarks, gifts, coupons) and paying it. */
public class OrderTest extends AppTest {

	/**
	 * Set by startAppLoggedIn, directly or through openConfirm, so the pay test can check which
	 * tab the host shows at the end.
	 */
	private MainActivity main;

	@Test
	public void confirmNeedsALineWithAQuantity() {
		// The quantities are zeroed before the app starts, so the cart's first load already holds
		// two lines of 0.
		ShopServer.state().cartLine(CartTest.USER, 101).qty = 0;
		ShopServer.state().cartLine(CartTest.USER, 204).qty = 0;
		main = startAppLoggedIn();
		ShoppingCartActivity cart = CartTest.openCart(main);
		cart.findViewById(R.id.add_shopping_cart_button).performClick();
		assertEquals("当前购物车商品单个数量全部为0", lastToast());
		assertNull(shadowOf(cart).getNextStartedActivity());

		// only the lines with a quantity are ordered
		ShopServer.state().cartLine(CartTest.USER, 204).qty = 3;
		// After the reload only 204 has a quantity: 3 × 4.50 gives 13.5, printed here without the
		// trailing zero the cart shows.
		cart.sendBroadcast(new Intent("UpdateShoppingCart"));
		settle();
		cart.findViewById(R.id.add_shopping_cart_button).performClick();
		ConfirmOrderActivity confirm = next(cart, ConfirmOrderActivity.class);
		assertEquals("1", CartTest.text(confirm, R.id.item_number_text_view));
		assertEquals("13.5", CartTest.text(confirm, R.id.total_prices_text_view));
		// The confirm screen lists one child of this LinearLayout per ordered line.
		LinearLayout lines = (LinearLayout) confirm.findViewById(R.id.list_view);
		assertEquals(1, lines.getChildCount());
		assertTrue(visibleTexts(lines).startsWith("鸡蛋\n"));
	}

	@Test
	public void confirmingSendsTimeMemoAndRemarksAndTheServerMakesTheOrder() {
		ConfirmOrderActivity confirm = openConfirm();
		String shown = visibleTexts(confirm.getWindow().getDecorView());
		assertTrue(shown, shown.contains("张师傅\n13800138000\n"));
		// Line texts follow layout order: name, unit price, quantity, then the subtotal 5 × 2.50 =
		// 12.50.
		assertTrue(shown, shown.contains("小白菜\n单价：￥\n2.50\n/斤\n数量：\n5\n斤\n小计：￥\n12.50\n"));
		assertTrue(shown, shown.contains("鸡蛋\n单价：￥\n4.50\n"));
		assertEquals("2", CartTest.text(confirm, R.id.item_number_text_view));
		// 12.50 + 45.00 = 57.5 over 2 lines.
		assertEquals("57.5", CartTest.text(confirm, R.id.total_prices_text_view));
		// no gift rule is reached: the gift row shows the activity instead
		assertTrue(shown, shown.contains("满赠活动\n未达到满赠条件"));
		// With no rule reached, the gift row opens SpecialEventDetailDialog with the first gift
		// activity's link.
		confirm.findViewById(R.id.gift_lyt).performClick();
		Intent event = shadowOf(confirm).getNextStartedActivity();
		assertEquals(SpecialEventDetailDialog.class.getName(), event.getComponent().getClassName());
		assertEquals(ShopServer.state().giftActivities.get(0).link, event.getStringExtra("link"));

		// Confirming without a time is refused with a toast and starts nothing.
		confirm.findViewById(R.id.ok_button).performClick();
		settle();
		assertEquals("请点击选择送货时间", lastToast());
		assertNull(shadowOf(confirm).getNextStartedActivity());

		// Position 1 is the second slot in the list; the order made below records
		// distributionTimeId 2 for it.
		pickTime(confirm, 1);
		assertEquals("明天 08:00-10:00", CartTest.text(confirm, R.id.distribution_time_text_view));
		// The memo is typed with a newline and a trailing space, and is stored as the joined text
		// without them.
		confirm.findViewById(R.id.memo_button).performClick();
		typeAndConfirm("请走后门\n卸货 ");
		LinearLayout lines = (LinearLayout) confirm.findViewById(R.id.list_view);
		lines.getChildAt(1).findViewById(R.id.memo_text_view).performClick();
		typeAndConfirm("要大个的");

		// what the server refuses is told, and nothing is ordered
		int orders = ShopServer.state().orders.size();
		// With 101 off sale the server refuses: the order count stays the same and nothing starts,
		// then the flag is restored for the real confirm.
		ShopServer.state().goods(101).onSales = false;
		confirm.findViewById(R.id.ok_button).performClick();
		settle();
		assertEquals("商品<小白菜>已下架，请从购物车中删除", lastToast());
		assertEquals(orders, ShopServer.state().orders.size());
		assertNull(shadowOf(confirm).getNextStartedActivity());
		ShopServer.state().goods(101).onSales = true;

		// Accepted: one WAIT_PAY order whose lines follow the cart's order, with the server's cart
		// and the cart's list both emptied.
		confirm.findViewById(R.id.ok_button).performClick();
		settle();
		State.Order order = lastOrder();
		assertEquals(State.WAIT_PAY, order.status);
		assertEquals(2, order.distributionTimeId);
		assertEquals("请走后门卸货", order.buyerMemo);
		assertEquals(2, order.lines.size());
		assertEquals(101, order.lines.get(0).goodsId);
		assertEquals(5, order.lines.get(0).qty);
		assertEquals(204, order.lines.get(1).goodsId);
		assertEquals(10, order.lines.get(1).qty);
		assertEquals("要大个的", order.lines.get(1).remark);
		assertEquals(57.5, order.orderTotal(), 0.001);
		assertTrue(ShopServer.state().cartOf(CartTest.USER).isEmpty());
		assertTrue(ShoppingCartActivity.list.isEmpty());

		// PayActivity is started for a result with the order's id as a string and its order
		// number.
		Intent pay = shadowOf(confirm).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("" + order.id, pay.getStringExtra("id"));
		assertEquals(order.no, pay.getStringExtra("sOrder"));
	}

	@Test
	public void giftDialogFollowsItsRulesAndTheChosenGiftsAreOrdered() {
		State st = ShopServer.state();
		// 101 at 25 gives 62.50; adding 45.00 and four of 301 at 128.00 brings the cart to 619.50,
		// past the 100 of rule 3 and short of the 5000 of rule 4.
		st.cartLine(CartTest.USER, 101).qty = 25;
		CartTest.addLine(st, 301, 4);
		// a whole-group rule and one the cart does not reach
		addRule(st, 3, "满100元送一组", 100, "undefined", 103, 2, 104, 1);
		// Rules 3 and 4 are appended after the seeded two, so gift() reaches them as rules 2 and
		// 3.
		addRule(st, 4, "满5000元赠", 5000, "radio", 402, 1, 0, 0);
		// the group's first gift is wider than a row, so the group starts on a row of its own
		st.goods(103).name = "土豆".repeat(200);
		// Goods 103's long name forces the row wrap that gift() has to count across.
		ConfirmOrderActivity confirm = openConfirm();
		// Gifts are on offer but none is chosen yet, so the confirm screen asks for them.
		assertEquals("您有赠品未选择", CartTest.text(confirm, R.id.detail_text_view));

		GiftDialog gifts = openGifts(confirm);
		// the server's preselected gift is restored once the buttons are laid out
		assertEquals("ischeked", gift(gifts, 0, 0).getHint());
		// radio: one gift only
		gift(gifts, 0, 1).performClick();
		// A hint of ischeked marks a chosen gift and an empty hint an unchosen one; picking 0/1
		// cleared 0/0.
		assertEquals("", gift(gifts, 0, 0).getHint());
		assertEquals("ischeked", gift(gifts, 0, 1).getHint());
		// whole group: one tap takes every gift of the rule and drops the others
		gift(gifts, 2, 1).performClick();
		// Both gifts of the whole-group rule carry enable, and rule 0's choice is dropped.
		assertEquals("enable", gift(gifts, 2, 0).getHint());
		assertEquals("enable", gift(gifts, 2, 1).getHint());
		assertEquals("", gift(gifts, 0, 1).getHint());
		// a rule the cart does not reach refuses
		gift(gifts, 3, 0).performClick();
		// Once any not is stripped the refused button's hint is empty, so it was not chosen.
		assertEquals("不符合活动", lastToast());
		assertEquals("", gift(gifts, 3, 0).getHint().toString().replace("not", ""));
		// checkbox: several gifts of one rule, the other rules dropped
		gift(gifts, 1, 0).performClick();
		// Both of rule 1's gifts end up chosen, and rule 2's group is marked disable.
		gift(gifts, 1, 1).performClick();
		assertEquals("ischeked", gift(gifts, 1, 0).getHint());
		assertEquals("ischeked", gift(gifts, 1, 1).getHint());
		assertEquals("disable", gift(gifts, 2, 0).getHint());
		gifts.findViewById(R.id.ok_button).performClick();
		// ok finishes the dialog with the choice, and returnResult passes it to the confirm
		// screen.
		returnResult(confirm, gifts);
		assertEquals("赠品已选择", CartTest.text(confirm, R.id.detail_text_view));
		String chosen = visibleTexts(confirm.findViewById(R.id.gift_list_view));
		// The chosen list shows rule 1's gifts with their quantities.
		assertTrue(chosen, chosen.startsWith("花生油\n数量：\n1\n桶(5L)\n生抽酱油\n数量：\n2\n"));

		pickTime(confirm, 0);
		confirm.findViewById(R.id.ok_button).performClick();
		settle();
		State.Order order = lastOrder();
		// activityId and ruleId arrive as strings; the dialog's rule 1 is the rule with id 2.
		assertEquals("1", order.activityId);
		assertEquals("2", order.ruleId);
		// Three cart lines come first, then the two gift lines, flagged gift, with 304 at 2.
		assertEquals(5, order.lines.size());
		assertTrue(order.lines.get(3).gift);
		assertEquals(303, order.lines.get(3).goodsId);
		assertEquals(304, order.lines.get(4).goodsId);
		assertEquals(2, order.lines.get(4).qty);
	}

	@Test
	public void aCouponExcludingGiftsGreysThemAndDeselectingSendsNoCoupon() {
		State st = ShopServer.state();
		st.cartLine(CartTest.USER, 101).qty = 25;
		CartTest.addLine(st, 301, 1);
		ConfirmOrderActivity confirm = openConfirm();
		// With the cart at 62.50 + 45.00 + 128.00 = 235.50, the server offers two coupons.
		assertEquals("2张可用", CartTest.text(confirm, R.id.coupon_condition_text_view));

		// 蔬菜满50减5 does not go with gifts
		MyCouponActivity coupons = openCoupons(confirm);
		// tapCoupon(1) picks the second visible row, and submit finishes the picker with it.
		tapCoupon(coupons, 1);
		coupons.findViewById(R.id.submit_button).performClick();
		returnResult(confirm, coupons);
		// With this coupon the gift prompt is hidden and the gift row loses its click listener.
		assertEquals("已选择", CartTest.text(confirm, R.id.coupon_detail_text_view));
		assertEquals(View.GONE, confirm.findViewById(R.id.detail_text_view).getVisibility());
		assertFalse(confirm.findViewById(R.id.gift_lyt).hasOnClickListeners());

		// taking it off again frees the gifts and leaves no coupon to send
		coupons = openCoupons(confirm);
		// Tapping the same row again deselects it.
		tapCoupon(coupons, 1);
		coupons.findViewById(R.id.submit_button).performClick();
		returnResult(confirm, coupons);
		// The condition text and the gift prompt come back, and the gift row responds to clicks
		// again.
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.coupon_condition_text_view).getVisibility());
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.detail_text_view).getVisibility());
		assertTrue(confirm.findViewById(R.id.gift_lyt).hasOnClickListeners());

		pickTime(confirm, 0);
		confirm.findViewById(R.id.ok_button).performClick();
		settle();
		State.Order order = lastOrder();
		// No coupon is sent: id 0, no discount, and user coupon 2 keeps status 0.
		assertEquals(0, order.userCouponId);
		assertEquals(0, order.discount, 0.001);
		assertEquals(0, ShopServer.state().userCoupon(2).status);
	}

	@Test
	public void giftsPickedWithoutACouponListLeaveNoCouponToChoose() {
		State st = ShopServer.state();
		st.cartLine(CartTest.USER, 101).qty = 25;
		CartTest.addLine(st, 301, 1);
		// the usable coupon list fails on the server
		st.couponDefs.clear();
		// With couponDefs emptied, the usable-coupon request fails on the server.
		ConfirmOrderActivity confirm = openConfirm();
		GiftDialog gifts = openGifts(confirm);
		gifts.findViewById(R.id.ok_button).performClick();
		// The preselected gift is accepted unchanged.
		returnResult(confirm, gifts);
		assertEquals("赠品已选择", CartTest.text(confirm, R.id.detail_text_view));
		assertEquals("无可用券", CartTest.text(confirm, R.id.coupon_detail_text_view));
		// The coupon row then shows none and has no click listener.
		assertFalse(confirm.findViewById(R.id.coupons_lyt).hasOnClickListeners());

		// the gift taken off again: the coupon row opens an empty picker
		gifts = openGifts(confirm);
		// Tapping 0/0 unselects the preselected gift.
		gift(gifts, 0, 0).performClick();
		gifts.findViewById(R.id.ok_button).performClick();
		returnResult(confirm, gifts);
		assertEquals("您有赠品未选择", CartTest.text(confirm, R.id.detail_text_view));
		assertEquals("0张可用", CartTest.text(confirm, R.id.coupon_condition_text_view));
		// The picker that the coupon row now opens hides its submit button.
		assertEquals(View.GONE, openCoupons(confirm).findViewById(R.id.submit_button).getVisibility());
	}

	@Test
	public void payingAnswersUnpaidUntilTheProviderIsMadeToPay() {
		State st = ShopServer.state();
		st.cartLine(CartTest.USER, 101).qty = 25;
		CartTest.addLine(st, 301, 1);
		ConfirmOrderActivity confirm = openConfirm();
		MyCouponActivity coupons = openCoupons(confirm);
		// Row 0 is the coupon the order then records as userCouponId 1.
		tapCoupon(coupons, 0);
		coupons.findViewById(R.id.submit_button).performClick();
		returnResult(confirm, coupons);
		pickTime(confirm, 0);
		confirm.findViewById(R.id.ok_button).performClick();
		settle();
		State.Order order = lastOrder();
		assertEquals(1, order.userCouponId);

		PayActivity pay = next(confirm, PayActivity.class);
		String shown = visibleTexts(pay.getWindow().getDecorView());
		// 235.50 less the coupon's 10.00 leaves 225.50 to pay.
		assertTrue(shown, shown.contains(order.no + "\n订单金额：\n￥235.50\n优惠：\n￥10.00\n应付金额：\n￥225.50\n"));
		assertTrue(shown, shown.contains("支付宝支付") && shown.contains("微信支付") && shown.contains("货到付款"));

		// While PayTask is unpaid, the provider reports the payment as unfinished: a toast, the
		// activity stays, the order still waits and nothing is paid.
		pay.findViewById(R.id.alipayTitle).performClick();
		settle();
		assertEquals("支付未完成", lastToast());
		assertFalse(pay.isFinishing());
		assertEquals(State.WAIT_PAY, order.status);
		assertEquals(0, order.payTotal, 0.001);

		PayTask.setPaid(true);
		// Once PayTask pays, the same tap records 225.5 on the order and finishes with result code
		// 101.
		pay.findViewById(R.id.alipayTitle).performClick();
		settle();
		assertEquals("支付成功", lastToast());
		assertFalse(State.WAIT_PAY.equals(order.status));
		assertEquals(225.5, order.payTotal, 0.001);
		assertTrue(pay.isFinishing());
		assertEquals(101, shadowOf(pay).getResultCode());

		// Returning 101 to the confirm screen finishes it, and the host then shows the classify
		// tab.
		returnResult(confirm, pay);
		assertTrue(confirm.isFinishing());
		assertEquals(ClassifyActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
	}

	// ---- helpers ----

	private ConfirmOrderActivity openConfirm() {
		// Keeps the host in main for later checks.
		main = startAppLoggedIn();
		ShoppingCartActivity cart = CartTest.openCart(main);
		cart.findViewById(R.id.add_shopping_cart_button).performClick();
		return next(cart, ConfirmOrderActivity.class);
	}

	private static void pickTime(ConfirmOrderActivity confirm, int position) {
		// The first ListView in the dialog's tree holds the time slots; clicking one closes the
		// dialog.
		confirm.findViewById(R.id.distribution_time_text_view).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView times = find(dialog.getWindow().getDecorView(), ListView.class);
		shadowOf(times).performItemClick(position);
		assertFalse(dialog.isShowing());
	}

	private static void typeAndConfirm(String text) {
		// Fills in the first EditText of the latest dialog and confirms with leftButton.
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		dialog.findViewById(R.id.leftButton).performClick();
	}

	private static GiftDialog openGifts(ConfirmOrderActivity confirm) {
		confirm.findViewById(R.id.gift_lyt).performClick();
		Intent intent = shadowOf(confirm).getNextStartedActivity();
		assertEquals(GiftDialog.class.getName(), intent.getComponent().getClassName());
		// the buttons are laid out once the window has the focus
		GiftDialog dialog = Robolectric.buildActivity(GiftDialog.class, intent).setup().windowFocusChanged(true).get();
		// later(500) runs what the focus change posted, which builds the gift buttons and restores
		// the preselected choice.
		later(500);
		return dialog;
	}

	/** The button of the given gift of the given rule. */
	private static Button gift(GiftDialog dialog, int rule, int index) {
		// Child rule of body keeps its gift buttons in its child 2, split over rows, and index
		// counts across those rows. With rows of 1 and 2 buttons, index 2 passes row 0, becomes 1,
		// and returns row 1's child 1.
		ViewGroup group = (ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.body)).getChildAt(rule)).getChildAt(2);
		for (int i = 0; i < group.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) group.getChildAt(i);
			if (index < row.getChildCount()) {
				return (Button) row.getChildAt(index);
			}
			index -= row.getChildCount();
		}
		// An index past the rule's last button fails the test, showing what is left of the index.
		throw new AssertionError("no gift " + rule + "/" + index);
	}

	private static MyCouponActivity openCoupons(ConfirmOrderActivity confirm) {
		confirm.findViewById(R.id.coupons_lyt).performClick();
		// The coupon row starts MyCouponActivity, which next builds from the recorded start.
		return next(confirm, MyCouponActivity.class);
	}

	private static void tapCoupon(MyCouponActivity coupons, int position) {
		ListView list = (ListView) coupons.findViewById(R.id.list_view);
		// getChildAt counts only the rows in view, so position is counted from the first visible
		// row.
		list.getChildAt(position).findViewById(R.id.content_layout).performClick();
		settle();
	}

	/** Hands what the finished child set back to the activity that started it for a result. */
	private static void returnResult(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// receiveResult looks up the child's starting intent among the parent's starts for a
		// result and calls onActivityResult with the request code recorded there.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	/**
	 * A goods id of 0 leaves that slot empty, so a one-gift rule passes 0, 0; every rule joins the
	 * first gift activity as activity 1.
	 */
	private static void addRule(State st, int id, String name, double need, String type, int goods1, int qty1, int goods2, int qty2) {
		State.Rule rule = new State.Rule();
		rule.id = id;
		rule.activityId = 1;
		rule.name = name;
		rule.needPrice = need;
		rule.selectType = type;
		for (int[] g : new int[][] { { goods1, qty1 }, { goods2, qty2 } }) {
			if (g[0] > 0) {
				State.GiftGoods gg = new State.GiftGoods();
				gg.goodsId = g[0];
				gg.qty = g[1];
				rule.gifts.add(gg);
			}
		}
		st.giftActivities.get(0).rules.add(rule);
	}

	/**
	 * The most recently appended order; throws when there is none.
	 */
	private static State.Order lastOrder() {
		List<State.Order> orders = ShopServer.state().orders;
		return orders.get(orders.size() - 1);
	}

	/**
	 * Depth-first search that returns the first match in child order, or null when the tree holds
	 * none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
