/*
 * Robolectric tests for the login prompt shown when the app starts without a session, and for
 * registration reached from it. Login tests check saved-account prefill, the stored session and
 * preferences, and refusals. The registration tests take the starting place from the fmd.location
 * system property and a gallery photo from MediaStand, a content provider registered under
 * authority "media". They also take a camera shot from the file named in EXTRA_OUTPUT, a place
 * from the map screen and a verification code read from the server. Result code 1000 returns the
 * new account to the login screen. The static helpers type, click, pick from list dialogs and
 * settle the looper, and ProfileTest and AppTest supply shared view helpers.
 */
package com.peldevo.fmd.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.peldevo.fmd.AppTest;
import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.BaiduMapActivity;
import com.peldevo.fmd.activities.login_register.LoginActivity;
import com.peldevo.fmd.activities.login_register.RegisterActivity;
import com.peldevo.fmd.tools.SharedPreferenceUtil;
import com.peldevo.fmd.tools.ShowImage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import shopserver.ShopServer;
import shopserver.State;

/** Log in from the login prompt, and register from the login screen. */
public class LoginRegisterTest extends AppTest {

	/**
	 * The device location is a JVM-wide system property, so it is cleared after each test to keep
	 * it from reaching the next one.
	 */
	@After
	public void clearDevice() {
		System.clearProperty("fmd.location");
	}

	/** The app started with no session prompts for a login: the login screen. */
	private LoginActivity loginPrompt() {
		// The app is started with no session; the screen it starts next must be LoginActivity.
		MainActivity main = startApp();
		return next(main, LoginActivity.class);
	}

	@Test
	public void loginFillsSavedAccountAndLogsIn() {
		// A saved ACCOUNT and PASSWORD prefill the login fields.
		SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(application);
		sp.save("ACCOUNT", "canteen2");
		sp.save("PASSWORD", "654321");
		LoginActivity login = loginPrompt();
		assertEquals("canteen2", text(login, R.id.account_edit_text));
		assertEquals("654321", text(login, R.id.password_edit_text));

		click(login, R.id.login_button);
		assertEquals("登录成功", lastToast());
		assertTrue(login.isFinishing());
		assertTrue(application.isLogin());
		// After login the preferences hold the user id, the customer name and the coordinates
		// written with four decimals.
		assertEquals("2", sp.getString("LOGIN_USERID"));
		assertEquals("红星工厂食堂", sp.getString("LOGIN_CUSTNAME"));
		assertEquals("23.1000", sp.getString("LOGIN_LAT"));
		assertEquals("113.3000", sp.getString("LOGIN_LNT"));
		assertEquals("canteen2", application.getLoginResult().getAccount());
		// The server's session map must tie the app's session id to user 2, the canteen2 account.
		assertEquals(Integer.valueOf(2), ShopServer.state().sessions.get(application.getSessionId()));
	}

	@Test
	public void loginRefusedStaysWithServersMessage() {
		LoginActivity login = loginPrompt();
		// Empty fields are refused with a toast before anything else.
		click(login, R.id.login_button);
		assertEquals("用户名和密码不能为空", lastToast());

		type(login, R.id.account_edit_text, "test");
		type(login, R.id.password_edit_text, "bad");
		// A wrong password gets the server's message as a toast; the screen stays open and no
		// login is recorded.
		click(login, R.id.login_button);
		assertEquals("用户名或密码错误", lastToast());
		assertFalse(login.isFinishing());
		assertFalse(application.isLogin());
	}

	@Test
	public void registerWithGalleryPhotoAndMapPlaceReturnsAccountToLogin() throws IOException {
		// The property holds lat,lng,address. The address field shows it without the leading
		// province, for example 广东省广州市天河区体育西路1号 becomes 广州市天河区体育西路1号.
		System.setProperty("fmd.location", "23.13,113.32,广东省广州市天河区体育西路1号");
		LoginActivity login = loginPrompt();
		click(login, R.id.register_button);
		ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		// Registration is started for a result, and it is built from that same intent so that its
		// result can be handed back to login at the end.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
		settle();
		assertEquals("广州市天河区体育西路1号", text(reg, R.id.address_text));

		// The landline is left empty and only the mobile is given, which is enough for the phone
		// check.
		fill(reg, "newshop", "abc123", "abc123", "新店食堂", "刘师傅", "", "13700137000", "陈经理");
		click(reg, R.id.larea);
		pick("南山区");
		assertEquals("南山区", text(reg, R.id.area_text));

		// The gallery hands back a content Uri of a picture on the device.
		File picture = picture("gallery.jpg", 960, 960);
		// The gallery's answer is a content Uri under authority "media", which the provider
		// created below resolves to the picture's file path.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		MediaStand.path = picture.getAbsolutePath();
		// Registers a fresh MediaStand for authority "media"; the static path must be set first,
		// because queries answer with it.
		Robolectric.buildContentProvider(MediaStand.class).create("media");
		click(reg, R.id.popup);
		pick("相册");
		ShadowActivity.IntentForResult gallery = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// Delivers the gallery's pick as an OK result carrying the Uri as its data.
		shadowOf(reg).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		ImageView photo = (ImageView) reg.findViewById(R.id.cust_photo);
		assertNotNull(photo.getBackground());
		reg.findViewById(R.id.cust_photo).performClick();
		Intent show = shadowOf(reg).getNextStartedActivity();
		assertEquals(ShowImage.class.getName(), show.getComponent().getClassName());
		File saved = new File(show.getStringExtra("photo"));
		// The saved copy is scaled to a width of 480 with the aspect ratio kept: 960×960 becomes
		// 480×480.
		assertEquals(480, ImageIO.read(saved).getWidth());
		assertEquals(480, ImageIO.read(saved).getHeight());
		ShowImage shown = Robolectric.buildActivity(ShowImage.class, show).setup().get();
		assertNotNull(shown.findViewById(R.id.icon_image_view).getBackground());
		// A finger on the picture, passed down through the screen's views, closes it.
		int[] at = new int[2];
		// The picture's window position is taken so the tap lands 20 px inside it, dispatched from
		// the decor view down through the hierarchy.
		shown.findViewById(R.id.icon_image_view).getLocationInWindow(at);
		tap(shown.getWindow().getDecorView(), at[0] + 20, at[1] + 20);
		settle();
		assertTrue(shown.isFinishing());

		// The map picks the shop's place.
		click(reg, R.id.locbtn);
		// The map is started with request code 104, and its result is later fed back under the
		// same intent.
		ShadowActivity.IntentForResult toMap = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(104, toMap.requestCode);
		BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, toMap.intent).setup().get();
		// ProfileTest.mapOf reaches the map view so that a click at 22.5, 113.9 can be simulated;
		// the right button then confirms the place.
		ProfileTest.mapOf(map).performMapClick(new com.baidu.mapapi.model.LatLng(22.5, 113.9));
		click(map, R.id.right_button);
		shadowOf(reg).receiveResult(toMap.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		// After the map the address text is built from the coordinates with six decimals,
		// replacing the address from fmd.location.
		assertEquals("北纬22.500000度东经113.900000度附近", text(reg, R.id.address_text));

		click(reg, R.id.code);
		// The code button makes the server store a code for this mobile number; the test reads it
		// from there instead of from a message.
		String code = ShopServer.state().verifyCodes.get("13700137000");
		assertNotNull(code);
		type(reg, R.id.code_text, code);
		click(reg, R.id.register_button);
		assertTrue(reg.isFinishing());
		// Success finishes the screen with result code 1000 and deletes the scaled photo file.
		assertEquals(1000, shadowOf(reg).getResultCode());
		assertFalse(saved.exists());

		State.User u = ShopServer.state().userByName("newshop");
		assertEquals("abc123", u.password);
		assertEquals("南山区", u.district);
		assertEquals("北纬22.500000度东经113.900000度附近", u.address);
		assertEquals(22.5, Double.parseDouble(u.lat), 1e-9);
		assertEquals(113.9, Double.parseDouble(u.lng), 1e-9);
		// The uploaded photo left a non-empty URL on the new user.
		assertFalse(u.photoUrl.isEmpty());

		// Handing the result to login fills in the new account and password, and logging in with
		// them succeeds.
		shadowOf(login).receiveResult(toRegister.intent, 1000, shadowOf(reg).getResultIntent());
		assertEquals("newshop", text(login, R.id.account_edit_text));
		assertEquals("abc123", text(login, R.id.password_edit_text));
		click(login, R.id.login_button);
		assertEquals("登录成功", lastToast());
	}

	@Test
	public void cameraPhotoIsScaledAndSaved() throws IOException {
		RegisterActivity reg = register();
		click(reg, R.id.popup);
		pick("拍照");
		ShadowActivity.IntentForResult camera = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is told to write to the file named in EXTRA_OUTPUT; the test writes a
		// 1200×1600 JPEG there itself.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot = new File(out.getPath());
		ImageIO.write(new BufferedImage(1200, 1600, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		// The camera answers with null data, so the shot is read from the output file. Scaling
		// 1200×1600 to a width of 480 multiplies by 0.4, giving 480×640.
		shadowOf(reg).receiveResult(camera.intent, Activity.RESULT_OK, null);

		reg.findViewById(R.id.cust_photo).performClick();
		File saved = new File(shadowOf(reg).getNextStartedActivity().getStringExtra("photo"));
		BufferedImage scaled = ImageIO.read(saved);
		assertEquals(480, scaled.getWidth());
		assertEquals(640, scaled.getHeight());
		assertNotNull(((ImageView) reg.findViewById(R.id.cust_photo)).getBackground());

		// A camera answering with an empty intent (no data, no extras): the shot is read from its file.
		click(reg, R.id.popup);
		// A second shot of 600×600 must replace the first and also come out 480 wide.
		pick("拍照");
		camera = shadowOf(reg).getNextStartedActivityForResult();
		out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(reg).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		reg.findViewById(R.id.cust_photo).performClick();
		saved = new File(shadowOf(reg).getNextStartedActivity().getStringExtra("photo"));
		assertEquals(480, ImageIO.read(saved).getWidth());
	}

	@Test
	public void verifyCodeButtonStaysOffWhileCountingDown() {
		RegisterActivity reg = register();
		View code = reg.findViewById(R.id.code);
		// Without an account name the code is refused in a dialog and the button stays clickable.
		click(reg, R.id.code);
		assertTrue(dialogText().contains("请输入用户名"));
		assertTrue(code.isClickable());

		// Only the account and the mobile number are needed to request a code.
		fill(reg, "shop3", "", "", "", "", "", "13600136000", "");
		click(reg, R.id.code);
		String first = ShopServer.state().verifyCodes.get("13600136000");
		assertNotNull(first);
		assertFalse(code.isClickable());
		// While the countdown runs the button is not clickable, so a tap issues no new code and
		// the stored code stays the same.
		touch(code);
		assertEquals(first, ShopServer.state().verifyCodes.get("13600136000"));
		reg.onBackPressed();
	}

	@Test
	public void registerTellsWhatIsMissingBeforeSending() throws IOException {
		RegisterActivity reg = register();
		// Missing photo is checked before every other field.
		click(reg, R.id.register_button);
		assertEquals("请拍照", lastToast());

		// The gallery takes pictures only.
		MediaStand.path = picture("anim.gif", 10, 10).getAbsolutePath();
		// The file carries a .gif name although picture writes it as JPEG, and the provider's type
		// is always image/jpeg. The app refuses it with 请选择图片 and the photo check still fails.
		Robolectric.buildContentProvider(MediaStand.class).create("media");
		click(reg, R.id.popup);
		pick("相册");
		shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		assertEquals("请选择图片", lastToast());
		click(reg, R.id.register_button);
		assertEquals("请拍照", lastToast());

		File picture = picture("shot.jpg", 300, 400);
		click(reg, R.id.popup);
		pick("拍照");
		ShadowActivity.IntentForResult camera = shadowOf(reg).getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The prepared 300×400 JPEG is moved to the camera's output path, so an OK result with
		// null data finds a shot there.
		assertTrue(picture.renameTo(new File(out.getPath())));
		shadowOf(reg).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// Landline and mobile are both left empty, and a code of 000000 is typed for the server to
		// judge later.
		fill(reg, "shop4", "pw", "pw", "店", "人", "", "", "业务");
		type(reg, R.id.code_text, "000000");
		click(reg, R.id.larea);
		pick("福田区");
		click(reg, R.id.register_button);
		// With everything else filled, the asserted order of checks is: a phone number present,
		// the mobile's format, matching passwords, then all fields complete. Each is fixed in turn
		// before the next.
		assertEquals("手机、电话号码至少一个不为空", lastToast());

		type(reg, R.id.mobile_text, "12345");
		click(reg, R.id.register_button);
		assertEquals("请输入正确的手机号码", lastToast());

		type(reg, R.id.mobile_text, "13500135000");
		type(reg, R.id.password_edit_again_text, "pw2");
		click(reg, R.id.register_button);
		assertEquals("两次密码输入不一致", lastToast());

		type(reg, R.id.password_edit_again_text, "pw");
		type(reg, R.id.salesman_text, "");
		click(reg, R.id.register_button);
		assertEquals("信息未填写完整,请将注册信息填写完整", lastToast());
		assertNull(ShopServer.state().userByName("shop4"));

		// A wrong code is the server's to refuse; the screen stays.
		type(reg, R.id.salesman_text, "业务");
		// Every client check now passes, so the request goes out and the server's refusal of the
		// code appears in a dialog; no user is created.
		click(reg, R.id.register_button);
		assertTrue(dialogText().contains("验证码错误"));
		assertFalse(reg.isFinishing());
		assertNull(ShopServer.state().userByName("shop4"));
	}

	// ---- helpers ----

	private RegisterActivity register() {
		// Opens the login prompt, taps register and builds RegisterActivity from the intent login
		// started for a result, settling so its first work has run.
		LoginActivity login = loginPrompt();
		click(login, R.id.register_button);
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
		settle();
		return reg;
	}

	private static void fill(Activity a, String account, String password, String again, String custName,
			String contact, String phone, String mobile, String salesman) {
		// Fills the fields in form order; empty strings clear a field.
		type(a, R.id.account_edit_text, account);
		type(a, R.id.password_edit_text, password);
		type(a, R.id.password_edit_again_text, again);
		type(a, R.id.cust_name_text, custName);
		type(a, R.id.contact_name_text, contact);
		type(a, R.id.contact_phone_text, phone);
		type(a, R.id.mobile_text, mobile);
		type(a, R.id.salesman_text, salesman);
	}

	private File picture(String name, int w, int h) throws IOException {
		// Written to the app's cache directory and always encoded as JPEG, whatever the file name
		// says.
		File f = new File(application.getCacheDir(), name);
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	static void touch(View v) {
		tap(v);
		settle();
	}

	/** Taps the item of that text in the list dialog shown last. */
	static void pick(String item) {
		// ProfileTest.find locates the ListView in the latest dialog's decor view. Items are
		// matched by equals against the adapter's own items, so the labels must be those exact
		// strings. A fresh row view, made by getView with no view to reuse, is what gets clicked.
		// A missing label fails with an AssertionError.
		android.widget.ListView list = ProfileTest.find(
				org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				android.widget.ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	static String dialogText() {
		// Collects the visible text of the latest dialog so that tests can check messages with
		// contains.
		return visibleTexts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** The device's media store: answers the file path of the picture the gallery hands back. */
	public static class MediaStand extends ContentProvider {
		/**
		 * Static so the test can set it before Robolectric creates the provider; every instance
		 * answers with the same path.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Answers any Uri and selection with one row holding path under the caller's
			// projection. MatrixCursor.addRow requires the row to match the column count, so the
			// projection must have exactly one column.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri reports image/jpeg, including for files named .gif.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not served: insert returns null, and delete and update report 0 rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
