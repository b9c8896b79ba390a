/*
 * Drives the classify tab's category screen and the product list behind it through the UI, against
 * the in-process shop server, after seeding extra categories or goods into the server's state.
 * Each test opens the screen through the ClassifyTestBase helpers and taps views. It then calls
 * settle and later(100) so requests and delayed work finish before any list is read. Goods pages
 * hold 20 rows, so tests that need a second page add 25 goods.
 */
package com.peldevo.fmd.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.ClassifyActivity;
import com.peldevo.fmd.activities.classify.ProductListActivity;
import com.peldevo.fmd.tools.NavigationView;

import java.util.Arrays;

import org.junit.Test;

import shopserver.State;

/** The category overview and the goods of a subcategory. */
public class CategoryTest extends ClassifyTestBase {

	/**
	 * The toast shown on opening classify for an account without a valid location; the first test
	 * checks that the seed user does not get it.
	 */
	private static final String UNLOCATED = "当前帐号未定位，请在修改信息中修改";

	@Test
	public void categoriesShowTheFirstOnesSubcategoriesAndFollowTheTappedCategory() {
		State.Category childless = new State.Category();
		childless.id = 5;
		childless.name = "其它";
		childless.image = "/images/category/5.png";
		// Added last and given no subcategories, so it ends the top list and tapping it empties
		// the grid.
		server().categories.add(childless);
		ClassifyActivity classify = openClassify();
		ListView top = (ListView) classify.findViewById(R.id.list_view_1);
		GridView grid = (GridView) classify.findViewById(R.id.gridview);
		assertEquals(Arrays.asList("蔬菜", "肉禽蛋", "粮油调味", "水产", "其它"), categoryNames(top));
		assertEquals(Arrays.asList("叶菜类", "根茎类", "菌菇类"), categoryNames(grid));
		// Reads the grid's laid-out tile, not just the adapter, so the tile's name view is checked
		// too.
		assertEquals("根茎类", text(row(grid, 1), R.id.name_text_view));
		assertNotEquals(UNLOCATED, lastToast());

		// Tapping row 3 of the top list loads that category's subcategories into the same grid.
		row(top, 3).findViewById(R.id.item_layout).performClick();
		settle();
		later(100);
		assertEquals(Arrays.asList("鱼类", "虾蟹"), categoryNames(grid));
		assertEquals("虾蟹", text(row(grid, 1), R.id.name_text_view));

		row(top, 4).findViewById(R.id.item_layout).performClick();
		settle();
		later(100);
		// The childless category leaves the grid with no child views at all.
		assertEquals(0, grid.getChildCount());
	}

	@Test
	public void aBroughtToFrontCopyClosesInsteadOfCrashing() {
		main = startApp();
		// The activity finishes itself when it gets this flag, so the copy is already finishing
		// once it has started.
		Intent intent = new Intent(main, ClassifyActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		main.getLocalActivityManager().startActivity("copy", intent);
		assertTrue(main.getLocalActivityManager().getActivity("copy").isFinishing());
	}

	@Test
	public void cancelReloadsTheSubcategoryAndLoadMoreFetchesTheNextOfferPage() {
		for (int i = 0; i < 25; i++) {
			State.Goods g = new State.Goods();
			g.id = 1000 + i;
			g.typeId = 11;
			g.name = "特价菜" + i;
			g.unit = "斤";
			g.describe = "";
			g.price = 2;
			g.special = true;
			g.specialPrice = 1;
			g.specialEnd = State.now() + 3600;
			g.specialStock = 100;
			server().goods.add(g);
		}
		ClassifyActivity classify = openClassify();
		ListView goods = (ListView) classify.findViewById(R.id.list_view_3);
		Button right = (Button) classify.findViewById(R.id.right_button);
		// The tap takes the path chosen by this button text; the checks below show that it reloads
		// the subcategory's list with the first page of goods on offer and closes its progress
		// dialog.
		right.setText("取消");
		right.performClick();
		settle();
		assertFalse(progressShowing());
		assertEquals(20, goodsNames(goods).size());

		// The last row of a page carries its own load-more part, item_layout_2, which is visible
		// while more pages remain and gone once all 29 goods are shown.
		View footer = goods.getAdapter().getView(19, null, goods).findViewById(R.id.item_layout_2);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		settle();
		assertFalse(progressShowing());
		// 29 goods on offer (4 of the seed's and these 25): the next page holds the last 9
		assertEquals(29, goodsNames(goods).size());
		assertEquals("特价菜24", goodsNames(goods).get(28));
		footer = goods.getAdapter().getView(28, null, goods).findViewById(R.id.item_layout_2);
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void anAccountWithoutValidLocationIsPromptedAndMarkedOnMine() {
		// A latitude of "0" is what makes this seeded account count as unlocated.
		server().userByName("canteen2").lat = "0";
		saveLogin("canteen2", "654321");
		main = startApp();
		View mine = main.findViewById(R.id.order_count_text_view);
		// Hiding the marker first lets the VISIBLE check prove that the classify tab showed it.
		main.setMineGone();
		classifyTab();
		assertEquals(UNLOCATED, lastToast());
		assertEquals(View.VISIBLE, mine.getVisibility());
	}

	@Test
	public void subcategoryGoodsWithSiblingTabsSortingAndCategorySwitch() {
		ProductListActivity list = openProducts(openClassify(), 0, 1);
		ListView goods = (ListView) list.findViewById(R.id.list_view);
		NavigationView tabs = (NavigationView) list.findViewById(R.id.nv);
		assertEquals("蔬菜", text(list.getWindow().getDecorView(), R.id.main_title_lable));
		// Opening tile 1 of the first category builds tabs for its three subcategories and selects
		// tab 1.
		assertEquals("叶菜类\n根茎类\n菌菇类\n", visibleTexts(topStrip(tabs)));
		assertEquals(1, tabs.getNvPos());
		assertEquals(Arrays.asList("土豆", "胡萝卜"), goodsNames(goods));

		tabText(tabs, 0).performClick();
		settle();
		later(100);
		assertEquals(Arrays.asList("小白菜", "菠菜"), goodsNames(goods));
		// Row 1 shows its offer price, with the original price below it.
		assertTrue(visibleTexts(row(goods, 1)).contains("￥2.50/斤\n原价:\n￥3.20/斤"));

		tabText(tabs, 1).performClick();
		settle();
		later(100);
		// Sort popup rows 0 and 2 give the default order, and row 1 reverses it.
		String[] sorted = { "土豆,胡萝卜", "胡萝卜,土豆", "土豆,胡萝卜" };
		for (int i = 0; i < sorted.length; i++) {
			topStrip(tabs).findViewById(R.id.iv).performClick();
			choosePopupRow(i);
			assertEquals(sorted[i], String.join(",", goodsNames(goods)));
		}

		// Tapping the title opens a popup of top categories; row 2 switches the screen to the
		// third one and rebuilds both the tab strip and the goods.
		list.findViewById(R.id.main_title_lable).performClick();
		choosePopupRow(2);
		assertEquals("粮油调味", text(list.getWindow().getDecorView(), R.id.main_title_lable));
		assertEquals("米面\n食用油\n调味品\n", visibleTexts(topStrip(tabs)));
		assertEquals(Arrays.asList("东北大米", "高筋面粉"), goodsNames(goods));
	}

	@Test
	public void moreGoodsLoadPageByPageUntilAllAreShown() {
		// These 25 join the two seed goods of the tile opened below, 27 in all: 20 on the first
		// page and 7 on the next.
		for (int i = 0; i < 25; i++) {
			State.Goods g = new State.Goods();
			g.id = 1000 + i;
			g.typeId = 12;
			g.name = "加菜" + i;
			g.unit = "斤";
			g.describe = "";
			g.price = 1 + i;
			server().goods.add(g);
		}
		ProductListActivity list = openProducts(openClassify(), 0, 1);
		ListView goods = (ListView) list.findViewById(R.id.list_view);
		assertEquals(20, goodsNames(goods).size());
		// The footer is the adapter's last item; the same view is read again after the click, so
		// its text is updated in place.
		View footer = goods.getAdapter().getView(goods.getAdapter().getCount() - 1, null, goods);
		assertEquals("加载更多\n", visibleTexts(footer));

		footer.performClick();
		settle();
		later(100);
		assertEquals(27, goodsNames(goods).size());
		assertEquals("加菜24", goodsNames(goods).get(26));
		assertEquals("已加载全部\n", visibleTexts(footer));
	}

	/** NavigationView stacks a new strip over the old one when its tabs are rebuilt. */
	private static ViewGroup topStrip(NavigationView tabs) {
		// Only the last child is the current strip; an earlier child would give stale tabs.
		return (ViewGroup) tabs.getChildAt(tabs.getChildCount() - 1);
	}

	private static TextView tabText(NavigationView tabs, int index) {
		ViewGroup lout = (ViewGroup) topStrip(tabs).findViewById(R.id.lout);
		// Tab i is child i*2+1 of lout, so tab 0 is child 1 and tab 1 is child 3; the tab's text
		// is that child's first view.
		return (TextView) ((ViewGroup) lout.getChildAt(index * 2 + 1)).getChildAt(0);
	}
}
