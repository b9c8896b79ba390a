/*
 * Gathers the user actions the classify tests share: starting the logged-in app, switching to the
 * classify tab, and opening a subcategory's products or the search. It also picks popup rows and
 * reads rows, names, the cart badge and the server's cart. The navigation helpers tap, then settle
 * and call later(100) before returning the activity that is current or newly started, so callers
 * read lists that have already loaded.
 */
package com.peldevo.fmd.classify;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldevo.fmd.AppTest;
import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.ClassifyActivity;
import com.peldevo.fmd.activities.classify.ProductListActivity;
import com.peldevo.fmd.activities.classify.SearchProductActivity;
import com.peldevo.fmd.entities.CategoryObject;
import com.peldevo.fmd.entities.Product;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;
import shopserver.State;

/** What the classify tab's tests do as a user: tabs, taps on list rows and tiles, popups. */
public abstract class ClassifyTestBase extends AppTest {

	/**
	 * Set by openClassify or by a test itself; classifyTab and badge read it, so one of those must
	 * run first.
	 */
	protected MainActivity main;

	/** The app started with the seed's user "test" (id 1), showing the classify tab. */
	protected ClassifyActivity openClassify() {
		main = startAppLoggedIn();
		return classifyTab();
	}

	protected ClassifyActivity classifyTab() {
		tap(main.findViewById(R.id.tab_1));
		settle();
		later(100);
		// The classify screen runs inside MainActivity's local activity manager, so it is read as
		// that manager's current activity.
		return (ClassifyActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the top-level category at index top, then the subcategory tile at index tile. */
	protected ProductListActivity openProducts(ClassifyActivity classify, int top, int tile) {
		// The first top category is already selected on opening, so index 0 needs no tap.
		if (top != 0) {
			row((ListView) classify.findViewById(R.id.list_view_1), top).findViewById(R.id.item_layout).performClick();
			settle();
			later(100);
		}
		row((AdapterView<?>) classify.findViewById(R.id.gridview), tile).findViewById(R.id.item_layout).performClick();
		// A tile opens the product list as a separate activity, which is taken up with next before
		// its delayed work runs.
		ProductListActivity list = next(classify, ProductListActivity.class);
		later(100);
		return list;
	}

	/** Taps the classify screen's search field. */
	protected SearchProductActivity openSearch(ClassifyActivity classify) {
		classify.findViewById(R.id.city_main_keyword_edit_text).performClick();
		SearchProductActivity search = next(classify, SearchProductActivity.class);
		later(100);
		return search;
	}

	/** Types the term and taps the search button. */
	protected static void search(SearchProductActivity search, String term) {
		((EditText) search.findViewById(R.id.main_search_lable)).setText(term);
		search.findViewById(R.id.right_textview).performClick();
		settle();
		later(100);
	}

	/** Picks the row at index from the popup window shown last. */
	protected void choosePopupRow(int index) {
		PopupWindow popup = shadowOf(application).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.listview)).performItemClick(null, index, index);
		settle();
		later(100);
	}

	/** The laid-out view of the adapter item at position. */
	protected static View row(AdapterView<?> list, int position) {
		// Child views come after the header rows and are counted from the first visible position:
		// with one header and a first visible position of 0, position 2 is child 3.
		int header = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		View view = list.getChildAt(position + header - list.getFirstVisiblePosition());
		if (view == null) {
			throw new AssertionError("row " + position + " is not shown");
		}
		return view;
	}

	/** The goods names the list holds, in order. */
	protected static List<String> goodsNames(ListView list) {
		List<String> names = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		// Skips header and footer items: with no header, one footer and 21 items, positions 0 to
		// 19 are read.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((Product) adapter.getItem(i)).getGoods_name());
		}
		return names;
	}

	/** The category names an adapter view holds, in order. */
	protected static List<String> categoryNames(AdapterView<?> list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((CategoryObject) list.getAdapter().getItem(i)).getCategoryName());
		}
		return names;
	}

	/** Sets a row's quantity with its +/- buttons: each sign taps one button once. */
	protected static void press(View row, String signs) {
		for (char c : signs.toCharArray()) {
			// Any sign other than '+' taps the subtract button, so "+++-" taps add three times and
			// then subtract once.
			row.findViewById(c == '+' ? R.id.number_add_button : R.id.number_subtract_button).performClick();
		}
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected String badge() {
		TextView badge = (TextView) main.findViewById(R.id.shopping_number_text_view);
		// A hidden badge reads as "", whatever text it still holds.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	protected static boolean progressShowing() {
		// Only the most recent dialog is checked, and having no dialog at all counts as not
		// showing.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	protected static State server() {
		// The server's live state, so tests can seed it or change it before or between taps.
		return ShopServer.state();
	}

	/** Quantity of the goods in the cart of the user "test" (0 = no line). */
	protected static int cartQty(int goodsId) {
		State.CartLine line = server().cartLine(1, goodsId);
		return line == null ? 0 : line.qty;
	}
}
