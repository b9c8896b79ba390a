/*
 * Checks the tools' widgets and helpers: NavigationView and the update download through the
 * screens that use them, and CustomFlowView, CustomDialog and LoaderImageHelper built on their
 * own. Screen tests start the app logged in against the test shop server and click through to the
 * widget; the rest give fixed input and read back children, texts or callback counts.
 */
package com.peldevo.fmd.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.peldevo.fmd.AppTest;
import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.ClassifyActivity;
import com.peldevo.fmd.activities.classify.ProductListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/**
 * The tools' widgets and helpers, reached through the screens that use them; those that no screen
 * builds in the faulty way are built alone.
 */
public class WidgetsTest extends AppTest {

	@Test
	public void productListKeepsOneTabStripWhenTheCategoryChanges() {
		MainActivity main = startAppLoggedIn();
		tap(main.findViewById(R.id.tab_1));
		settle();
		// The clock is moved on before the grid is read, since its second cell is clicked by index
		// just below.
		later(100);
		ClassifyActivity classify = (ClassifyActivity) main.getLocalActivityManager().getCurrentActivity();
		((AdapterView<?>) classify.findViewById(R.id.gridview)).getChildAt(1).findViewById(R.id.item_layout).performClick();
		ProductListActivity list = next(classify, ProductListActivity.class);
		later(100);
		list.findViewById(R.id.main_title_lable).performClick();
		// In the category popup, position 2 is picked, with the same number passed as the row id.
		PopupWindow popup = shadowOf(application).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.listview)).performItemClick(null, 2, 2);
		settle();
		later(100);
		NavigationView tabs = (NavigationView) list.findViewById(R.id.nv);
		// After the category changes, the strip must still be one child holding the three names,
		// not a second strip beside the first.
		assertEquals(1, tabs.getChildCount());
		assertEquals("米面\n食用油\n调味品\n", visibleTexts(tabs));
	}

	@Test
	public void updatePackageTheServerLacksEndsTheDownloadWithAToast() {
		// A missing package rather than an unreachable host: the download reaches the server and
		// must still end in the failure toast.
		ShopServer.state().versions.get(0).url = ShopServer.BASE + "/download/fmd.zip"; // answered 404
		MainActivity main = startAppLoggedIn();
		tap(main.findViewById(R.id.tab_3));
		settle();
		Activity pc = main.getLocalActivityManager().getCurrentActivity();
		pc.findViewById(R.id.update_version_button).performClick();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.leftButton).performClick(); // 马上更新
		settle();
		assertEquals("更新失败", lastToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** No screen lays tags out with it: built alone, given tags before its first layout. */
	@Test
	public void flowViewGivenTagsBeforeLayoutShowsEachTagOnce() {
		CustomFlowView flow = new CustomFlowView(context());
		// setData comes before the first measure and layout.
		flow.setData(new String[] { "白菜", "土豆", "大米" });
		flow.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, 1080, flow.getMeasuredHeight());
		// One child holding each tag exactly once; a tag laid out twice would show up in the text.
		assertEquals(1, flow.getChildCount());
		assertEquals("白菜\n土豆\n大米\n", visibleTexts(flow));
	}

	/** The screens build it through DialogUtil; the theme constructor is used here alone. */
	@Test
	public void dialogBuiltWithAThemeHidesItsTitle() {
		CustomDialog dialog = new CustomDialog(context(), R.style.CustomDialogDimDisableStyle);
		dialog.setTitle("标题");
		dialog.setContent("内容");
		// hideTitle is called before create(), so the title must stay hidden once the dialog's
		// views are built.
		dialog.hideTitle();
		dialog.create();
		assertFalse(visibleTexts(dialog.getWindow().getDecorView()).contains("标题"));
	}

	/** No screen calls the two-position startService; a load that fails can be asked for again. */
	@Test
	public void failedHierarchyImageLoadIsTriedAgain() throws InterruptedException {
		// A one-element array, because the anonymous listener cannot assign to a local variable.
		final int[] errors = new int[1];
		LoaderImageHelper helper = new LoaderImageHelper("WidgetsTest");
		LoaderImageHelper.OnHierarchyImageLoadListener listener = new LoaderImageHelper.OnHierarchyImageLoadListener() {
			@Override
			public void onImageLoad(Drawable drawable, String url, int position1, int position2) {
			}

			@Override
			public void onError(String url, int position1, int position2) {
				errors[0]++;
			}
		};
		// Two rounds on the same URL: the second must fail again, showing that the load was
		// requested anew and the first failure did not block it.
		for (int i = 1; i <= 2; i++) {
			helper.startService("http://www.shop.example:1/goods/1.png", 800, 0, 0, listener); // nothing on port 1
			// Waits up to 150 × 20 ms = 3 s per round, idling the main looper each time so that an
			// onError posted there is delivered.
			for (int t = 0; t < 150 && errors[0] < i; t++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Exactly i errors so far: one per request, none doubled.
			assertEquals(i, errors[0]);
		}
	}
}
