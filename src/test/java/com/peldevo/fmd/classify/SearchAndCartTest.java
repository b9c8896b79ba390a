/*
 * Covers the search screen, its history and paged results, and the add-to-cart controls on product
 * list rows and search rows. A search is started by the field's editor action, the search button,
 * a history row or a history tag, and each result is checked against the goods list and the
 * server's history. Cart adds are checked on the server, on the badge and in the cart tab's list.
 */
package com.peldevo.fmd.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.ClassifyActivity;
import com.peldevo.fmd.activities.classify.ProductListActivity;
import com.peldevo.fmd.activities.classify.SearchProductActivity;

import java.util.Arrays;

import org.junit.Test;

import shopserver.State;

/** Search with history, and adding to the cart from a list. */
public class SearchAndCartTest extends ClassifyTestBase {

	@Test
	public void searchListsMatchesRecordsTheTermAndHistorySearchesAndClears() {
		SearchProductActivity search = openSearch(openClassify());
		ListView history = (ListView) search.findViewById(R.id.container);
		ListView results = (ListView) search.findViewById(R.id.list_view);
		// The seed history of user 1 is shown newest first, and the empty-history note is hidden.
		assertEquals("大米\n白菜\n", visibleTexts(history));
		assertEquals(View.GONE, search.findViewById(R.id.no_history).getVisibility());

		EditText field = (EditText) search.findViewById(R.id.main_search_lable);
		field.setText("菜");
		// The keyboard's search action runs the search just as the button does, and the term is
		// recorded on the server.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		later(100);
		assertEquals(Arrays.asList("小白菜", "菠菜"), goodsNames(results));
		assertEquals(View.VISIBLE, search.findViewById(R.id.body).getVisibility());
		assertEquals("菜", latestTerm());

		// Tapping the field shows the history again, with the new term on top.
		field.performClick();
		settle();
		later(100);
		assertEquals("菜\n大米\n白菜\n", visibleTexts(history));
		// A history row puts its term into the field and searches for it.
		history.performItemClick(row(history, 1), 1, 1);
		settle();
		later(100);
		assertEquals("大米", field.getText().toString());
		assertEquals(Arrays.asList("东北大米"), goodsNames(results));
		// The handler is called with a TextView holding the term, as a history tag would pass it.
		TextView tag = new TextView(search);
		tag.setText("菜");
		search.onHistoryTextViewClick(tag);
		settle();
		later(100);
		assertEquals(Arrays.asList("小白菜", "菠菜"), goodsNames(results));

		field.performClick();
		settle();
		later(100);
		// Clearing empties the history on the server, shows the empty note and hides the history
		// layout.
		search.findViewById(R.id.clear_history).performClick();
		settle();
		assertEquals(View.VISIBLE, search.findViewById(R.id.no_history).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.search_layout).getVisibility());
		assertEquals(null, latestTerm());
	}

	@Test
	public void searchResultsLoadTheNextPageFromTheirFooter() {
		for (int i = 0; i < 25; i++) {
			State.Goods g = new State.Goods();
			g.id = 1000 + i;
			g.typeId = 41;
			g.name = "测试鱼" + i;
			g.unit = "斤";
			g.describe = "";
			g.price = 1;
			server().goods.add(g);
		}
		SearchProductActivity search = openSearch(openClassify());
		ListView results = (ListView) search.findViewById(R.id.list_view);
		// The search finds these 25 goods: 20 on the first page and 5 on the next.
		search(search, "测试鱼");
		assertEquals(20, goodsNames(results).size());
		View last = results.getAdapter().getView(19, null, results);
		assertEquals(View.VISIBLE, last.findViewById(R.id.item_layout_2).getVisibility());

		last.findViewById(R.id.item_layout_2).performClick();
		settle();
		later(100);
		assertEquals(25, goodsNames(results).size());
		assertEquals("测试鱼24", goodsNames(results).get(24));
		// The last row of the full list hides its load-more part.
		last = results.getAdapter().getView(24, null, results);
		assertEquals(View.GONE, last.findViewById(R.id.item_layout_2).getVisibility());
	}

	@Test
	public void rowQuantityIsAddedToTheCartWithItsBadgeFromBothLists() {
		main = startAppLoggedIn();
		// The cart tab is opened first so that its list exists; its final content shows both adds.
		tap(main.findViewById(R.id.tab_2));
		settle();
		ListView cart = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.list_view);
		ClassifyActivity classify = classifyTab();
		ProductListActivity list = openProducts(classify, 1, 0);
		View row = row((ListView) list.findViewById(R.id.list_view), 1);
		assertEquals("猪里脊", text(row, R.id.text_view));
		// Subtract leaves the row at 0, and a zero quantity is refused.
		press(row, "-");
		assertEquals("0", text(row, R.id.numberEditText));
		row.findViewById(R.id.shop_button).performClick();
		settle();
		assertEquals("请输入数量", lastToast());
		assertEquals(0, cartQty(202));

		// Three adds and one subtract give 2.
		press(row, "+++-");
		assertEquals("2", text(row, R.id.numberEditText));
		row.findViewById(R.id.shop_button).performClick();
		settle();
		assertEquals("已加入到购物车", lastToast());
		assertEquals(2, cartQty(202));
		// The badge counts cart lines, not units: the two seed lines plus 猪里脊 make 3, and 菠菜 later
		// makes 4.
		assertEquals("3", badge());
		// A successful add resets the row's quantity to 0.
		assertEquals("0", text(row, R.id.numberEditText));
		// The list is closed so that the search opens from the classify screen.
		list.finish();

		SearchProductActivity search = openSearch(classify);
		search(search, "菠菜");
		row = row((ListView) search.findViewById(R.id.list_view), 0);
		press(row, "+");
		row.findViewById(R.id.shop_button).performClick();
		settle();
		assertEquals("已加入到购物车", lastToast());
		assertEquals(1, cartQty(102));
		assertEquals("4", badge());
		assertEquals("0", text(row, R.id.numberEditText));
		assertEquals(Arrays.asList("小白菜", "鸡蛋", "猪里脊", "菠菜"), goodsNames(cart));
	}

	@Test
	public void aRefusedAddClosesItsProgressAndTheRowCanAddAgain() {
		SearchProductActivity search = openSearch(openClassify());
		search(search, "花生油");
		View row = row((ListView) search.findViewById(R.id.list_view), 0);
		press(row, "+");
		row.findViewById(R.id.shop_button).performClick();
		settle();
		// The seeded offer on 花生油 is sold out, so the add is refused and its progress dialog
		// closed.
		assertEquals("该特价商品<花生油>已售罄，请选择其它商品。", lastToast());
		assertFalse(progressShowing());
		assertEquals(0, cartQty(303));

		// Resetting the sold count frees the offer; the row kept its quantity of 1, so the same
		// tap now adds one.
		server().goods(303).specialSold = 0;
		row.findViewById(R.id.shop_button).performClick();
		settle();
		assertEquals("已加入到购物车", lastToast());
		assertEquals(1, cartQty(303));
	}

	private static String latestTerm() {
		State.History latest = null;
		for (State.History h : server().history) {
			// Only user 1's entries count; because of >=, a later entry with an equal time wins.
			if (h.userId == 1 && (latest == null || h.time >= latest.time)) {
				latest = h;
			}
		}
		// Null when the user has no history, as after clearing it.
		return latest == null ? null : latest.keyword;
	}
}
