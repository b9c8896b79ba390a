/*
 * Robolectric tests that run the message centre and the events list through real screens, backed
 * by the in-memory ShopServer state and the app's local SQLite message table. The first test
 * pushes three messages through JPushInterface and opens the centre from the home page's right
 * button. It then reads a message and deletes another through each row's swipe menu, checking the
 * table, the row colours and the home badge after each step. The second test adds eight past
 * events to the server before the app starts, then checks the status labels, paging through the
 * footer and the detail page's URL. The private helpers read back the table and the row views that
 * the assertions compare.
 */
package com.peldevo.fmd.index;

import static com.peldevo.fmd.index.HomeTest.bridge;
import static com.peldevo.fmd.index.HomeTest.index;
import static com.peldevo.fmd.index.HomeTest.row;
import static com.peldevo.fmd.index.HomeTest.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.fmd.AppTest;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.IndexActivity;
import com.peldevo.fmd.activities.index.MessageCenterActivity;
import com.peldevo.fmd.activities.index.MessageCenterListActivity;
import com.peldevo.fmd.activities.index.SpecialEventDetailActivity;
import com.peldevo.fmd.activities.index.SpecialEventsActivity;
import com.peldevo.fmd.tools.SqlLiteHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;
import shopserver.ShopServer;
import shopserver.State;

/** The message centre (pushed messages, events) and the events list. */
public class MessageEventTest extends AppTest {

	/**
	 * Reads every stored message in insertion (_id) order as content:isread pairs joined by
	 * spaces, for example "第一条:0 第二条:1"; the trailing space is trimmed so the string compares
	 * exactly. The cursor and the helper's database are closed before returning.
	 */
	private static String table() {
		SqlLiteHelper helper = new SqlLiteHelper(context());
		Cursor c = helper.query("select content, isread from message order by _id", new String[] {});
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(0)).append(':').append(c.getString(1)).append(' ');
		}
		c.close();
		helper.closeDb();
		return sb.toString().trim();
	}

	/** The content part of a message row (inside its swipe layout) and its background colour. */
	private static int background(ListView list, int position) {
		// Child 0 of a row is the content view; its background must be a ColorDrawable or the cast
		// fails, which is how read and unread colours are compared.
		View content = ((ViewGroup) row(list, position)).getChildAt(0);
		return ((ColorDrawable) content.getBackground()).getColor();
	}

	/** Taps item `index` of the swipe menu of the row. */
	private static void menuItem(ListView list, int position, int index) {
		// Child 1 of the row is the swipe menu; as the test uses it, item 0 opens the message (详情)
		// and item 1 deletes it.
		ViewGroup menu = (ViewGroup) ((ViewGroup) row(list, position)).getChildAt(1);
		menu.getChildAt(index).performClick();
		settle();
	}

	@Test
	public void messageCentreListsReadsAndDeletesPushedMessages() {
		IndexActivity index = index(startAppLoggedIn());
		// Delivered oldest to newest, so the list, which shows newest first, puts 第三条 in row 0 and
		// 第一条 in row 2.
		for (String m : new String[] { "第一条", "第二条", "第三条" }) {
			JPushInterface.deliverMessage(context(), m, null);
		}
		settle();

		index.findViewById(R.id.right_button).performClick();
		MessageCenterListActivity centre = next(index, MessageCenterListActivity.class);
		ListView menu = (ListView) centre.findViewById(R.id.list_view);
		assertEquals("推送消息\n活动消息\n", visibleTexts(menu));
		menu.performItemClick(row(menu, 0), 0, 0);
		MessageCenterActivity messages = next(centre, MessageCenterActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.list_view);
		assertEquals(3, list.getCount());
		String first = visibleTexts(row(list, 0));
		assertTrue(first, first.startsWith("第三条\n"));
		assertTrue(visibleTexts(row(list, 2)).startsWith("第一条\n"));
		// The expected colours are read from the app's resources: white marks an unread row,
		// dialogline a read one.
		int unread = messages.getResources().getColor(R.color.white);
		int read = messages.getResources().getColor(R.color.dialogline);
		assertEquals(unread, background(list, 1));

		// 详情: marked read in the table and the list, and shown
		menuItem(list, 1, 0);
		// Row 1 holds 第二条 because the list is reversed, so only that message flips to isread 1 in
		// the table while rows 0 and 2 stay unread.
		assertEquals("第一条:0 第二条:1 第三条:0", table());
		assertEquals(read, background(list, 1));
		assertEquals(unread, background(list, 0));
		TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
		assertEquals("第二条", content.getText().toString());

		// delete: gone from the table and the list
		menuItem(list, 0, 1);
		// Row 0 was 第三条; deleting it removes it from the table and leaves two rows, with 第二条 now
		// on top.
		assertEquals("第一条:0 第二条:1", table());
		assertEquals(2, list.getCount());
		assertTrue(visibleTexts(row(list, 0)).startsWith("第二条\n"));

		// the home badge counts what is still unread
		context().sendBroadcast(new Intent("Message_Count"));
		settle();
		assertEquals("1", ((TextView) index.findViewById(R.id.message_count_text_view)).getText().toString());

		// The centre's second entry (活动消息) opens the events list, checked through the class of the
		// activity started last.
		menu.performItemClick(row(menu, 1), 1, 1);
		assertEquals(SpecialEventsActivity.class.getName(), startedClass());
	}

	@Test
	public void eventsListShowsStatusLoadsMoreAndOpensDetail() {
		State s = ShopServer.state();
		// Ids 100 to 107, each starting 100+i days ago and lasting one day, so every one is
		// already over and shows 已结束.
		for (int i = 0; i < 8; i++) {
			State.Event e = new State.Event();
			e.id = 100 + i;
			e.name = "往期活动" + i;
			e.start = State.now() - 86400L * (100 + i);
			e.stop = e.start + 86400L;
			e.link = "http://www.shop.example/index.php/common/app/activity?id=" + e.id;
			e.image = "/images/event/" + e.id + ".png";
			s.events.add(e);
		}
		IndexActivity index = index(startAppLoggedIn());
		bridge(index, "click", "最新活动");
		SpecialEventsActivity events = next(index, SpecialEventsActivity.class);
		ListView list = (ListView) events.findViewById(R.id.list_view);
		// The first page holds 10 rows. After the footer loads the next page there are 12, with
		// 往期活动7 last.
		assertEquals(10, list.getCount());
		assertEquals("年货节预告\n即将开始\n", visibleTexts(row(list, 0)));
		assertEquals("特价蔬菜周\n正在进行\n", visibleTexts(row(list, 1)));
		assertEquals("中秋粮油节\n已结束\n", visibleTexts(row(list, 3)));
		// The load-more footer (item_layout_2) is hidden on inner rows and shown only on the
		// page's last row, row 9.
		assertEquals(View.GONE, row(list, 8).findViewById(R.id.item_layout_2).getVisibility());

		row(list, 9).findViewById(R.id.item_layout_2).performClick();
		settle();
		assertEquals(12, list.getCount());
		assertEquals("往期活动7\n已结束\n加载更多\n", visibleTexts(row(list, 11)));

		// Tapping row 1's picture opens the detail screen, whose WebView must have loaded the link
		// of server event 2.
		row(list, 1).findViewById(R.id.image_view).performClick();
		SpecialEventDetailActivity detail = next(events, SpecialEventDetailActivity.class);
		WebView web = (WebView) detail.findViewById(R.id.web_view);
		assertEquals(s.event(2).link, shadowOf(web).getLastLoadedUrl());
	}
}
