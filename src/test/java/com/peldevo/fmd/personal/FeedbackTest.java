/*
 * Tests for the feedback screen in its two uses: plain feedback started from the personal centre,
 * and feedback on one order started from that order's details. Photos are supplied without a real
 * gallery or camera: a RoboCursor answers the PICKED content URI with a real JPEG path written by
 * jpeg, and the camera result is faked by writing a file at the output URI the screen asked for.
 * Submissions are checked in the server's feedback records, and settleImages lets the image loader
 * finish before photos are checked.
 */
package com.peldevo.fmd.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.PersonalCenterActivity;
import com.peldevo.fmd.activities.personalCenter.MoreFeedbackActivity;
import com.peldevo.fmd.activities.personalCenter.MyOrderActivity;
import com.peldevo.fmd.activities.personalCenter.OrderDetailsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;

import shopserver.State;

/** The feedback screen: plain feedback from tab 3, and an order's feedback from its details. */
public class FeedbackTest extends PersonalBase {

	/**
	 * Content URI returned as the gallery's choice; the content resolver shadow answers queries on
	 * it with the cursor set up in the test.
	 */
	private static final Uri PICKED = Uri.parse("content://gallery/images/7");

	@Test
	public void plainFeedbackNeedsATypeAndTextThenSends() {
		PersonalCenterActivity pc = openPersonalCenter(startAppLoggedIn());
		click(pc, R.id.Feedback_center);
		MoreFeedbackActivity fb = next(pc, MoreFeedbackActivity.class);
		// Checks run in order: the feedback type first, then the text.
		click(fb, R.id.submit_button);
		assertEquals("请选择反馈类型", lastToast());
		click(fb, R.id.cb_1);
		// With cb_1 and then cb_2 clicked, the stored type is "2", so the last box clicked decides
		// the type.
		click(fb, R.id.cb_2);
		click(fb, R.id.submit_button);
		assertEquals("反馈内容不能为空", lastToast());
		((EditText) fb.findViewById(R.id.text_edit_text)).setText("送货时间能否提前");
		click(fb, R.id.submit_button);
		assertEquals("提交成功", lastToast());
		assertTrue(fb.isFinishing());
		State.Feedback f = server().feedbacks.get(server().feedbacks.size() - 1);
		assertEquals("2", f.type);
		assertEquals("送货时间能否提前", f.content);
	}

	@Test
	public void answeredOrderFeedbackShowsItsPhotoAndReplyReadOnly() {
		// Order 1's feedback is already answered: its text is disabled, the customer photo and the
		// reply are shown, and there is no right button for editing.
		MoreFeedbackActivity fb = openOrderFeedback(1);
		EditText text = (EditText) fb.findViewById(R.id.text_edit_text2);
		assertEquals("大米包装有破损，漏了一些", text.getText().toString());
		assertFalse(text.isEnabled());
		visible(fb, R.id.cust_photo1);
		assertEquals("食材在线：已为您补发一袋大米，感谢反馈",
				((EditText) fb.findViewById(R.id.feedback_edit_text)).getText().toString());
		gone(fb, R.id.right_button);
	}

	@Test
	public void orderFeedbackIsWrittenWithPhotosThenEdited() throws Exception {
		MoreFeedbackActivity fb = openOrderFeedback(4);
		EditText text = (EditText) fb.findViewById(R.id.text_edit_text2);
		visible(fb, R.id.textnum);
		// Fills exactly 200 characters; appending one more must be refused, leaving 200 and a
		// counter of "200/200".
		text.setText(new String(new char[200]).replace('\0', '菜'));
		text.setSelection(200);
		text.append("多"); // the 201st character is not taken
		assertEquals(200, text.length());
		assertEquals("200/200", text(fb, R.id.textnum));
		text.setText("土豆有烂的，附图");

		// one photo from the gallery, one from the camera
		RoboCursor gallery = new RoboCursor(); // the host's part: the gallery app's answer
		gallery.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		// The cursor's DATA column holds the absolute path of a real JPEG, so the screen can load
		// the picked image from disk.
		gallery.setResults(new Object[][] { { jpeg(new File(application.getCacheDir(), "picked.jpg")) } });
		shadowOf(application.getContentResolver()).setCursor(PICKED, gallery);
		pickPhoto(fb, 0);
		Intent camera = pickPhoto(fb, 1);
		// The screen names the camera's output file in EXTRA_OUTPUT; writing a JPEG there and
		// returning RESULT_OK with no data stands for the photo just taken.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(fb).receiveResult(camera, Activity.RESULT_OK, null);
		visible(fb, R.id.cust_photo2);

		click(fb, R.id.right_button); // 提交
		// Submitting asks for confirmation, and only the left button in the dialog sends it.
		press(R.id.leftButton); // 确定
		assertTrue(fb.isFinishing());
		State.Feedback f = server().feedbackOfOrder(4);
		assertEquals("土豆有烂的，附图", f.content);
		assertEquals(2, f.photos.size());

		fb = openOrderFeedback(4);
		// Reopening loads the saved photos on pool threads, so the test waits for them before
		// checking the second photo view.
		settleImages();
		assertEquals("编辑", text(fb, R.id.right_button));
		visible(fb, R.id.cust_photo2);
		click(fb, R.id.right_button); // 编辑
		text = (EditText) fb.findViewById(R.id.text_edit_text2);
		assertTrue(text.isEnabled());
		// Removes one photo before the refused submit.
		click(fb, R.id.closeimg1);
		text.setText("土豆有烂的，已换货");
		// Status "3" makes the server refuse the edit; it is set back to "1" before the next
		// submit.
		f.status = "3"; // closed meanwhile: this submit is refused
		click(fb, R.id.right_button); // 提交
		press(R.id.leftButton);
		assertEquals("该反馈已处理完毕，不能再修改", lastToast());
		f.status = "1";
		click(fb, R.id.closeimg1); // the other photo too, then again
		click(fb, R.id.right_button);
		press(R.id.leftButton);
		assertEquals("土豆有烂的，已换货", f.content);
		// Both photos are gone and the new text is saved, while the record's items hold 2 entries.
		assertEquals(0, f.photos.size());
		assertEquals(2, f.items.size());
	}

	private MoreFeedbackActivity openOrderFeedback(int orderId) {
		// Reuses OrdersTest's helpers to reach the order's details, where the feedback button
		// starts the screen.
		MyOrderActivity orders = OrdersTest.openOrders(startAppLoggedIn());
		OrderDetailsActivity det = OrdersTest.openDetails(orders, orderId);
		click(det, R.id.feedback_button);
		return next(det, MoreFeedbackActivity.class);
	}

	/** Taps the add-photo button and the dialog's row (0 gallery, 1 camera); answers the gallery. */
	private static Intent pickPhoto(MoreFeedbackActivity fb, int choice) {
		click(fb, R.id.addpicbtn);
		// The dialog's list is the first child of its android.R.id.custom frame; a row view is
		// built from the adapter because performItemClick needs one.
		ListView rows = (ListView) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
		rows.performItemClick(rows.getAdapter().getView(choice, null, rows), choice, choice);
		settle();
		// started(fb) returns the intent the screen just started; only the gallery choice is
		// answered here, the camera is left to the caller.
		Intent pick = started(fb);
		if (choice == 0) {
			shadowOf(fb).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
			settle();
		}
		return pick;
	}

	private static String jpeg(File file) throws Exception {
		// Creates the parent directories first, because the camera path may point into a folder
		// that does not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 64×48 bitmap compressed at quality 90 is enough for the image loader to
			// decode.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getAbsolutePath();
	}

	/** Waits for the image loader's pool threads to go idle, then runs what they posted. */
	private static void settleImages() {
		// Polls at most 250 times, so a thread that never leaves RUNNABLE cannot hang the test;
		// the last settle runs what the threads posted after going idle.
		for (int i = 0; i < 250 && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getName().startsWith("pool-") && t.getState() == Thread.State.RUNNABLE); i++) {
			settle();
		}
		settle();
	}
}
