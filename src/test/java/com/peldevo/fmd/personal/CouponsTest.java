/*
 * Tests for the "my coupons" screen opened from the personal centre, its three tabs and the detail
 * screen of one coupon, using the coupons seeded for user 1 in the server state. openCoupons
 * reaches the list through the personal centre, openDetail taps a row of the current tab, and
 * names reads the coupon names from the list's adapter. Results are checked against tab labels,
 * row texts and the extras of intents the screens start.
 */
package com.peldevo.fmd.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.ClassifyActivity;
import com.peldevo.fmd.activities.PersonalCenterActivity;
import com.peldevo.fmd.activities.index.SpecialEventDetailDialog;
import com.peldevo.fmd.activities.personalCenter.CouponDetailActivity;
import com.peldevo.fmd.activities.personalCenter.MyCouponActivity;
import com.peldevo.fmd.entities.Coupon;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import shopserver.State;

/** My coupons (tab 3) and a coupon's details. */
public class CouponsTest extends PersonalBase {

	@Test
	public void tabsShowTheirCountsAndCoupons() {
		MyCouponActivity coupons = openCoupons();
		assertEquals("未使用(3)", text(coupons, R.id.notuse_tv));
		assertEquals("已过期(1)", text(coupons, R.id.expire_tv));
		assertEquals("已使用(1)", text(coupons, R.id.used_tv));
		assertEquals("[满100减10, 蔬菜满50减5, 满300减30]", names(coupons).toString());
		String row = visibleTexts(row(coupons, 0));
		assertTrue(row, row.contains("满100可用") && row.contains("全品类商品"));
		tab(coupons, 2);
		assertEquals("[蔬菜满50减5]", names(coupons).toString());
		tab(coupons, 4);
		assertEquals("[满100减10]", names(coupons).toString());

		// The right button opens SpecialEventDetailDialog with the title and isGather extras.
		click(coupons, R.id.right_button);
		Intent usage = started(coupons, SpecialEventDetailDialog.class);
		assertEquals("使用说明", usage.getStringExtra("title"));
		assertTrue(usage.getBooleanExtra("isGather", false));
	}

	@Test
	public void loadMoreAddsTheNextTwenty() {
		State s = server();
		// Adds 22 coupons valid from a day ago until 50+i days ahead, so the unused count becomes
		// 3 + 22 = 25.
		for (int i = 0; i < 22; i++) {
			State.UserCoupon c = new State.UserCoupon();
			c.id = s.nextId("coupon");
			c.userId = 1;
			c.couponId = 1;
			c.validStart = State.now() - 86400;
			c.validStop = State.now() + 86400L * (50 + i);
			s.coupons.add(c);
		}
		MyCouponActivity coupons = openCoupons();
		assertEquals("未使用(25)", text(coupons, R.id.notuse_tv));
		// The first page holds 20 rows, and only its last row, index 19, shows the load-more
		// footer.
		assertEquals(20, list(coupons).getAdapter().getCount());
		View more = row(coupons, 19).findViewById(R.id.item_layout_2);
		assertEquals(View.VISIBLE, more.getVisibility());
		click(more);
		// Tapping the footer appends the remaining 5, for 25 rows.
		assertEquals(25, list(coupons).getAdapter().getCount());
	}

	@Test
	public void detailsShowTheRulesAndUseOpensTheGoodsOnTheirOwn() {
		MyCouponActivity coupons = openCoupons();
		CouponDetailActivity detail = openDetail(coupons, 2);
		assertEquals("满300减30", text(detail, R.id.coupon_name));
		// Third unused coupon: the price has two decimals and each goods-range rule becomes its
		// own line starting with "·".
		assertEquals("￥30.00", text(detail, R.id.coupon_price));
		assertEquals("满300可用", text(detail, R.id.coupon_condition));
		assertEquals("·排除水产。\n·特价促销商品除外。\n·参加满赠活动的订单不可使用该优惠券。",
				text(detail, R.id.goods_range_txt));
		assertTrue(text(detail, R.id.valid_range).contains(" ~ "));
		// A usable coupon shows the bottom bar; its submit button opens ClassifyActivity with
		// isGather set.
		visible(detail, R.id.bottom_lyt);
		click(detail, R.id.submit_button); // 立即使用
		ClassifyActivity goods = next(detail, ClassifyActivity.class);
		assertTrue(goods.getIntent().getBooleanExtra("isGather", false));

		tab(coupons, 2);
		detail = openDetail(coupons, 0);
		assertEquals("·包含蔬菜。\n·参加满赠活动的订单不可使用该优惠券。", text(detail, R.id.goods_range_txt));
		// The coupon in tab 2 shows no bottom bar, so it cannot be used from its details.
		gone(detail, R.id.bottom_lyt);
	}

	@Test
	public void useForAnAccountWithoutLocationOnlyWarns() {
		State.User u = server().userByName("test");
		// Empty coordinates still let the goods screen open; it only toasts a warning and does not
		// finish.
		u.lat = "";
		u.lng = "";
		CouponDetailActivity detail = openDetail(openCoupons(), 2);
		click(detail, R.id.submit_button); // 立即使用
		ClassifyActivity goods = next(detail, ClassifyActivity.class);
		assertEquals("当前帐号未定位，请在修改信息中修改", lastToast());
		assertFalse(goods.isFinishing());
	}

	private MyCouponActivity openCoupons() {
		PersonalCenterActivity pc = openPersonalCenter(startAppLoggedIn());
		click(pc, R.id.my_coupon_button);
		return next(pc, MyCouponActivity.class);
	}

	private static CouponDetailActivity openDetail(MyCouponActivity coupons, int position) {
		// position indexes the rows of whichever tab is currently shown.
		click(row(coupons, position).findViewById(R.id.content_layout));
		return next(coupons, CouponDetailActivity.class);
	}

	private static List<String> names(MyCouponActivity coupons) {
		// Each adapter item is cast to Coupon, so this only works while the list holds coupons.
		return items(coupons).stream().map(c -> ((Coupon) c).getCoupon_name()).collect(Collectors.toList());
	}
}
