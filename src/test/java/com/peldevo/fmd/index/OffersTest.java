/*
 * Tests for the special-offers list and the often-bought (我常买) list, both opened from the home
 * page through a bridge click and both backed by the in-memory ShopServer state. moreGoods seeds
 * extra goods, or a past order of them, before the app starts so that the paging counts are known.
 * The helpers type a quantity, tap the add button, read the last dialog's tip and read user 1's
 * cart straight from the server. Together the tests cover price formatting, the struck-through
 * original price, stock text, the quantity stepper, adding to the cart, navigation and paging.
 * They also cover the order in which the special-offer checks refuse a quantity: sold out, then
 * the per-user limit, then stock.
 */
package com.peldevo.fmd.index;

import static com.peldevo.fmd.index.HomeTest.bridge;
import static com.peldevo.fmd.index.HomeTest.index;
import static com.peldevo.fmd.index.HomeTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.fmd.AppTest;
import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.IndexActivity;
import com.peldevo.fmd.activities.ShoppingCartActivity;
import com.peldevo.fmd.activities.classify.ProductDetailActivty;
import com.peldevo.fmd.activities.index.SpecialProductActivity;
import com.peldevo.fmd.activities.index.UsuallyProductActivity;
import com.peldevo.fmd.entities.Product;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;
import shopserver.State;

/** Special offers and the often-bought goods, both reached from the home page. */
public class OffersTest extends AppTest {

	/** Adds goods 501.. to the server: on special offer, or ordered once before by the seed's user. */
	private static void moreGoods(int n, boolean special) {
		// Goods get ids 501 to 500+n, type 11, price 5 against a special price of 4, a special
		// window from a day ago to a day ahead and 10 in special stock. Each one also gets a
		// one-unit line on order 90, placed by user 1 a day ago and marked TRADE_SUCCESS.
		State s = ShopServer.state();
		State.Order o = new State.Order();
		o.id = 90;
		o.userId = 1;
		o.status = State.TRADE_SUCCESS;
		o.created = State.now() - 86400;
		o.no = "SO90";
		for (int i = 0; i < n; i++) {
			State.Goods g = new State.Goods();
			g.id = 501 + i;
			g.typeId = 11;
			g.name = "新品" + g.id;
			g.unit = "斤";
			g.describe = "";
			g.price = 5;
			g.marketPrice = 6;
			g.special = special;
			g.specialPrice = 4;
			g.specialStart = State.now() - 86400;
			g.specialEnd = State.now() + 86400;
			g.specialStock = 10;
			s.goods.add(g);
			State.OrderLine l = new State.OrderLine();
			l.goodsId = g.id;
			l.qty = 1;
			l.price = 5;
			o.lines.add(l);
		}
		// The order is stored only for non-special goods, so those appear only under 我常买, while
		// special goods without an order appear only among the offers.
		if (!special) {
			s.orders.add(o);
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Finds a row by the goods name of its Product item rather than by its place, so the lookup
	 * does not depend on the server's ordering. Only the rows loaded so far are searched, and a
	 * missing name fails with an AssertionError.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((Product) list.getItemAtPosition(i)).getGoods_name())) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Types the quantity into the row and taps 加入购物车. */
	private static void add(ListView list, int position, String qty) {
		((EditText) row(list, position).findViewById(R.id.numberEditText)).setText(qty);
		// settle lets the request to the server and the resulting dialog or toast finish before
		// the caller asserts.
		row(list, position).findViewById(R.id.shop_button).performClick();
		settle();
	}

	private static String tip() {
		// Special-offer refusals are shown in a dialog, so the tip is the content text of the
		// latest dialog, while successes are toasted.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
	}

	/**
	 * Reads user 1's cart line on the server; a missing line counts as 0, so a refused add can be
	 * checked as 0.
	 */
	private static int cartQty(int goodsId) {
		State.CartLine line = ShopServer.state().cartLine(1, goodsId);
		return line == null ? 0 : line.qty;
	}

	/**
	 * Clicks the home entry with that label through the page's bridge, then returns the activity
	 * this started.
	 */
	private static <T extends Activity> T open(IndexActivity index, String label, Class<T> type) {
		bridge(index, "click", label);
		return next(index, type);
	}

	@Test
	public void specialOffersListAddToCartAndLoadMore() {
		// The 18 new goods on offer are added to those the seed already has on offer: 20 fill the
		// first page and the footer loads 2 more (新品517 and 新品518), so there are 22 in all.
		moreGoods(18, true);
		MainActivity main = startAppLoggedIn();
		SpecialProductActivity offers = open(index(main), "特价商品", SpecialProductActivity.class);
		ListView list = (ListView) offers.findViewById(R.id.listview);
		assertEquals(20, list.getCount());
		View spinach = row(list, 0);
		assertEquals("菠菜", text(spinach, R.id.text_view));
		// Prices show two decimals and the unit: the special price first, then the market price.
		assertEquals("￥2.50/斤", text(spinach, R.id.jiage_text_view));
		assertEquals("￥3.20/斤", text(spinach, R.id.yuanjiage_text_view));
		TextView was = (TextView) spinach.findViewById(R.id.yuanjiage_text_view);
		// The original price is struck through with the paint flag rather than styled text.
		assertTrue((was.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("仅剩70斤", text(spinach, R.id.sellcondition));
		assertEquals("已售罄", text(row(list, position(list, "花生油")), R.id.sellcondition));

		// Three adds and one subtract leave the field at 0 + 3 - 1 = 2.
		for (int id : new int[] { R.id.number_add_button, R.id.number_add_button, R.id.number_add_button,
				R.id.number_subtract_button }) {
			row(list, 0).findViewById(id).performClick();
		}
		assertEquals("2", text(row(list, 0), R.id.numberEditText));
		row(list, 0).findViewById(R.id.shop_button).performClick();
		settle();
		// 菠菜 is goods 102, so its cart line now holds the 2 units typed.
		assertEquals(2, cartQty(102));
		assertEquals("已加入到购物车", lastToast());
		// After a successful add the quantity field resets to 0.
		assertEquals("0", text(row(list, 0), R.id.numberEditText));
		assertEquals("3", ((TextView) main.findViewById(R.id.shopping_number_text_view)).getText().toString());
		boolean cartRefresh = false;
		// Every broadcast sent so far is scanned; at least one must ask the cart to refresh.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			cartRefresh |= "UpdateShoppingCart".equals(i.getAction());
		}
		assertTrue(cartRefresh);

		row(list, 0).findViewById(R.id.image_view).performClick();
		// The detail screen receives the whole Product as the serializable extra "product", here
		// goods 102.
		Intent detail = shadowOf(offers).getNextStartedActivity();
		assertEquals(ProductDetailActivty.class.getName(), detail.getComponent().getClassName());
		assertEquals(102, ((Product) detail.getSerializableExtra("product")).getId());
		offers.findViewById(R.id.right_button).performClick();
		Intent cart = shadowOf(offers).getNextStartedActivity();
		assertEquals(ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
		// The cart is opened with query=true.
		assertTrue(cart.getBooleanExtra("query", false));

		// the footer asks for what follows the 20 goods already shown
		assertEquals(View.VISIBLE, row(list, 19).findViewById(R.id.item_layout_2).getVisibility());
		// Tapping the footer of the last loaded row asks for the page that follows the 20 rows
		// already shown.
		row(list, 19).findViewById(R.id.item_layout_2).performClick();
		settle();
		assertEquals(22, list.getCount());
		assertEquals("新品517", text(row(list, 20), R.id.text_view));
		assertEquals("新品518", text(row(list, 21), R.id.text_view));
		assertEquals(View.GONE, row(list, 21).findViewById(R.id.item_layout_2).getVisibility());
	}

	@Test
	public void specialOfferChecksSoldOutThenLimitThenStock() {
		State.Goods pork = ShopServer.state().goods(201);
		// Pork (goods 201) gets a per-user limit of 5 and exactly 3 left in special stock. So 6
		// breaks the limit, 4 is within the limit but over stock, and 3 passes.
		pork.specialLimit = 5;
		pork.specialStock = pork.specialSold + 3;
		SpecialProductActivity offers = open(index(startAppLoggedIn()), "特价商品", SpecialProductActivity.class);
		ListView list = (ListView) offers.findViewById(R.id.listview);
		int porkRow = position(list, "五花肉");

		// 花生油 is already sold out in the seed, so the sold-out check answers first whatever
		// quantity is typed.
		add(list, position(list, "花生油"), "3");
		assertEquals("该特价商品<已售罄>，请选择其它商品。", tip());
		add(list, porkRow, "6");
		assertEquals("该商品为特价商品，每个用户的限购数量为<5斤>，请重新选择购买数量。", tip());
		add(list, porkRow, "4");
		assertEquals("该特价商品仅剩<3斤>，请重新选择购买数量。", tip());
		// A quantity of 0 is refused on the client with a toast and no dialog.
		add(list, porkRow, "0");
		assertEquals("请输入数量", lastToast());
		// 303 is 花生油; neither pork nor oil may have reached the cart after the refusals.
		assertEquals(0, cartQty(201) + cartQty(303));

		// the server counts what the cart already holds against the limit
		add(list, porkRow, "3");
		// Exactly 3 fits both the stock left and the limit, so it reaches the cart.
		assertEquals(3, cartQty(201));
		// A second 3 would make 6 against the limit of 5, so the cart stays at 3 and the limit tip
		// is shown again.
		add(list, porkRow, "3");
		assertEquals(3, cartQty(201));
		assertEquals("该商品为特价商品，每个用户的限购数量为<5斤>，请重新选择购买数量。", tip());
	}

	@Test
	public void oftenBoughtListsOrderedGoodsAddsToCartAndLoadsMore() {
		// Ten non-special goods ordered by user 1 join those the seed's orders already make
		// often-bought. With 20 on the first page and 23 after loading more, the seed contributes
		// 13 and the last page holds 新品508 to 新品510.
		moreGoods(10, false);
		UsuallyProductActivity often = open(index(startAppLoggedIn()), "我常买", UsuallyProductActivity.class);
		assertEquals("我常买", ((TextView) often.findViewById(R.id.main_title_lable)).getText().toString());
		ListView list = (ListView) often.findViewById(R.id.listview);
		assertEquals(20, list.getCount());
		View potato = row(list, 0);
		assertEquals("土豆", text(potato, R.id.text_view));
		assertEquals("￥1.80/斤", text(potato, R.id.jiage_text_view));
		// The special badge (speclImageView) is hidden for ordinary goods like 土豆 and shown for
		// goods on offer like 菠菜, which also show the special and original prices.
		assertEquals(View.GONE, potato.findViewById(R.id.speclImageView).getVisibility());
		View spinach = row(list, position(list, "菠菜"));
		assertEquals(View.VISIBLE, spinach.findViewById(R.id.speclImageView).getVisibility());
		assertEquals("￥2.50/斤", text(spinach, R.id.jiage_text_view));
		assertEquals("￥3.20/斤", text(spinach, R.id.yuanjiage_text_view));

		// One tap on add sets the quantity to 1; 土豆 is goods 103.
		row(list, 0).findViewById(R.id.number_add_button).performClick();
		row(list, 0).findViewById(R.id.shop_button).performClick();
		settle();
		assertEquals(1, cartQty(103));
		assertEquals("已加入到购物车", lastToast());
		assertEquals("0", text(row(list, 0), R.id.numberEditText));

		// no check on the client: the server's refusal is toasted and the cart stays
		ShadowToast.reset();
		// This list adds without the client-side special checks, so the server's refusal for
		// sold-out 花生油 arrives as a toast and the cart stays empty.
		add(list, position(list, "花生油"), "1");
		assertEquals("该特价商品<花生油>已售罄，请选择其它商品。", lastToast());
		assertEquals(0, cartQty(303));

		row(list, 19).findViewById(R.id.item_layout_2).performClick();
		settle();
		assertEquals(23, list.getCount());
		// The footer loads three more rows, 新品508 to 新品510, and on the final row the footer is
		// hidden.
		assertEquals("新品508", text(row(list, 20), R.id.text_view));
		assertEquals("新品510", text(row(list, 22), R.id.text_view));
		assertEquals(View.GONE, row(list, 22).findViewById(R.id.item_layout_2).getVisibility());
	}
}
