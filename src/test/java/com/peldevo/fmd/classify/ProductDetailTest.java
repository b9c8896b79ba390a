/*
 * Opens a goods detail page from the product list of the second top category's first tile. It
 * checks the price, the total, the browse count and the add to cart. The list is opened once per
 * test and kept, so a second detail page opens from the same list while main stays set.
 */
package com.peldevo.fmd.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.ShoppingCartActivity;
import com.peldevo.fmd.activities.classify.ProductDetailActivty;
import com.peldevo.fmd.activities.classify.ProductListActivity;

import org.junit.Test;

/** The product detail page, opened from a goods row's image. */
public class ProductDetailTest extends ClassifyTestBase {

	/**
	 * Null until the first openDetail call; later calls reuse it.
	 */
	private ProductListActivity list;

	/** The detail of the goods at position in the products of 肉禽蛋 / 猪肉 (五花肉 on offer, 猪里脊). */
	private ProductDetailActivty openDetail(int position) {
		if (list == null) {
			list = openProducts(openClassify(), 1, 0);
		}
		// The row's image, not the row itself, opens the detail page.
		row((ListView) list.findViewById(R.id.list_view), position).findViewById(R.id.image_view).performClick();
		return next(list, ProductDetailActivty.class);
	}

	@Test
	public void detailShowsTheGoodsCountsABrowseAndAddsTheChosenQuantity() {
		ProductDetailActivty detail = openDetail(0);
		View page = detail.getWindow().getDecorView();
		assertEquals("五花肉", text(page, R.id.name_text_view));
		assertEquals("特价：", text(page, R.id.price_title));
		assertEquals("14.80", text(page, R.id.price_text_view));
		assertEquals("/斤", text(page, R.id.unit_text_view));
		assertEquals("冷鲜五花肉，肥瘦相间", text(page, R.id.brief_introduction_text_view));
		// Opening the page counted one browse of goods 201 on the server.
		assertEquals(1, server().goods(201).browse);
		// The total is price times quantity, starting at 1: 14.8. One add makes 2 × 14.8 = 29.6,
		// and typing 3 gives 3 × 14.8 = 44.4.
		assertEquals("总价:￥14.8", text(page, R.id.total_prices_text_view));

		detail.findViewById(R.id.number_add_button).performClick();
		assertEquals("总价:￥29.6", text(page, R.id.total_prices_text_view));
		((EditText) detail.findViewById(R.id.numberEditText)).setText("3");
		assertEquals("总价:￥44.4", text(page, R.id.total_prices_text_view));
		detail.findViewById(R.id.add_shopping_cart_button).performClick();
		settle();
		assertEquals("已加入到购物车", lastToast());
		assertEquals(3, cartQty(201));
		// A successful add closes the page and its progress dialog.
		assertTrue(detail.isFinishing());
		assertFalse(progressShowing());

		detail = openDetail(1);
		assertEquals("价格：", text(detail.getWindow().getDecorView(), R.id.price_title));
		assertEquals("￥19.50", text(detail.getWindow().getDecorView(), R.id.price_text_view));
		// The right button opens the cart: the detail page finishes and main's current tab becomes
		// the cart.
		detail.findViewById(R.id.right_button).performClick();
		settle();
		assertTrue(detail.isFinishing());
		assertEquals(ShoppingCartActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
	}

	@Test
	public void quantityStaysAtLeastOneByButtonsAndAnEmptyOrRefusedAddKeepsThePage() {
		ProductDetailActivty detail = openDetail(1);
		View page = detail.getWindow().getDecorView();
		EditText number = (EditText) detail.findViewById(R.id.numberEditText);
		detail.findViewById(R.id.number_subtract_button).performClick();
		// Subtract at 1 keeps the quantity at 1.
		assertEquals("1", number.getText().toString());
		assertEquals("总价:￥19.5", text(page, R.id.total_prices_text_view));

		number.setText("");
		// An empty quantity shows a total of 0; adding is then refused with a toast and nothing
		// goes into the cart.
		assertEquals("总价:￥0", text(page, R.id.total_prices_text_view));
		detail.findViewById(R.id.add_shopping_cart_button).performClick();
		settle();
		assertEquals("请输入数量", lastToast());
		assertEquals(0, cartQty(202));

		// Taking goods 202 off sale makes the server refuse the add; the page stays open and its
		// progress dialog is closed.
		server().goods(202).onSales = false;
		number.setText("2");
		detail.findViewById(R.id.add_shopping_cart_button).performClick();
		settle();
		assertEquals("该商品已下架", lastToast());
		assertFalse(progressShowing());
		assertFalse(detail.isFinishing());
		assertEquals(0, cartQty(202));
	}
}
