/*
 * Robolectric tests for the personal centre's profile editor, its map picker and the password
 * screen, all run as the seeded user "test" against the in-process ShopServer state. Each test
 * reaches its screen through the helpers: personalCentre opens tab 3 of the main screen, profile
 * taps the portrait from there, and openMap starts the map from the profile in edit mode. Started
 * activities are only recorded, so each test builds the next activity from the captured intent and
 * hands results back with receiveResult. Assertions check the screen, the server's user record and
 * the copies kept in SharedPreferenceUtil.
 */
package com.peldevo.fmd.login;

import static com.peldevo.fmd.login.LoginRegisterTest.click;
import static com.peldevo.fmd.login.LoginRegisterTest.pick;
import static com.peldevo.fmd.login.LoginRegisterTest.text;
import static com.peldevo.fmd.login.LoginRegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.peldevo.fmd.MainActivity;
import com.peldevo.fmd.AppTest;
import com.peldevo.fmd.R;
import com.peldevo.fmd.activities.BaiduMapActivity;
import com.peldevo.fmd.activities.PersonalCenterActivity;
import com.peldevo.fmd.activities.personalCenter.ModifyPasswordActivity;
import com.peldevo.fmd.activities.personalCenter.ModifyPersonInfo;
import com.peldevo.fmd.tools.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import shopserver.ShopServer;
import shopserver.State;

/** Picking a place on the map, the profile and the password of the personal centre. */
public class ProfileTest extends AppTest {

	/**
	 * The tabs host child activities in a LocalActivityManager, so the personal centre is read
	 * back as the current child activity after touching tab_3 rather than taken from a started
	 * intent.
	 */
	private PersonalCenterActivity personalCentre() {
		MainActivity main = startAppLoggedIn();
		View tab = main.findViewById(R.id.tab_3);
		LoginRegisterTest.touch(tab);
		return (PersonalCenterActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private ModifyPersonInfo profile() {
		PersonalCenterActivity pc = personalCentre();
		pc.findViewById(R.id.personal_portrait_image_view).performClick();
		// next returns the ModifyPersonInfo that the personal centre started when the portrait was
		// clicked.
		return next(pc, ModifyPersonInfo.class);
	}

	/** Opens the map from the profile's edit mode. */
	private static BaiduMapActivity openMap(ModifyPersonInfo info, ShadowActivity.IntentForResult[] started) {
		click(info, R.id.locbtn);
		// The captured intent is stored in started[0] so the caller can later deliver the map's
		// result against that same request.
		started[0] = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(104, started[0].requestCode);
		// The map activity is built by hand from the captured intent, and settle runs whatever the
		// map posted during setup before the test touches it.
		BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, started[0].intent).setup().get();
		settle();
		return map;
	}

	@Test
	public void mapMovesMarkerAndReturnsPlace() {
		// Only edit mode shows the location button, so the right button is clicked before the map
		// is opened.
		ModifyPersonInfo info = profile();
		click(info, R.id.right_button);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		BaiduMapActivity map = openMap(info, started);
		BaiduMap baidu = mapOf(map);
		Marker marker = (Marker) baidu.getOverlays().get(0);
		// Dragging the marker toasts its new coordinates, but the later map click decides the
		// returned place: the result carries 23.13 and 113.33, not the dragged 23.2 and 113.4.
		assertTrue(baidu.dragMarker(marker, new LatLng(23.2, 113.4)));
		assertTrue(lastToast().contains("23.2, 113.4"));
		baidu.performMapClick(new LatLng(23.13, 113.33));

		click(map, R.id.right_button);
		assertTrue(map.isFinishing());
		// The map answers with 104, the same code the profile used to start it, and puts longitude
		// under the key "lnt".
		assertEquals(104, shadowOf(map).getResultCode());
		Intent result = shadowOf(map).getResultIntent();
		assertEquals(23.13, result.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(113.33, result.getDoubleExtra("lnt", 0), 1e-9);

		// Feeding the result back to the profile must copy the address extra into address_text.
		shadowOf(info).receiveResult(started[0].intent, 104, result);
		assertEquals(result.getStringExtra("address"), text(info, R.id.address_text));

		// Back leaves the map with no place.
		map = openMap(info, started);
		click(map, R.id.left_button);
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());

		// Once closed, the map lets its view go.
		ActivityController<BaiduMapActivity> closed = Robolectric.buildActivity(BaiduMapActivity.class,
				started[0].intent).setup();
		// A third map instance is taken through the whole lifecycle; after destroy its overlays
		// list must be empty.
		click(closed.get(), R.id.left_button);
		closed.pause().stop().destroy();
		assertTrue(mapOf(closed.get()).getOverlays().isEmpty());
	}

	@Test
	public void profileLocatingStopsWhenTheScreenCloses() {
		State.User u = ShopServer.state().userByName("test");
		// With lat and lng at "0", opening the profile must start the application's location
		// client.
		u.lat = "0"; // no place kept: the profile locates the shop
		u.lng = "0";
		startAppLoggedIn();
		// The profile is built directly with no intent, because only its own lifecycle matters
		// here.
		ActivityController<ModifyPersonInfo> info = Robolectric.buildActivity(ModifyPersonInfo.class).setup();
		settle();
		assertTrue(application.mLocationClient.isStarted());
		info.pause().stop().destroy(); // turned, say: neither back nor the map button
		// Destroying the screen through pause, stop and destroy alone must stop the location
		// client.
		assertFalse(application.mLocationClient.isStarted());
	}

	@Test
	public void profileShowsRefreshedUserAndSavesEdits() {
		State.User u = ShopServer.state().userByName("test");
		// The name is changed on the server before the profile opens, so the screen and the
		// LOGIN_CUSTNAME preference must both show the refreshed value rather than the one cached
		// at login.
		u.custName = "阳光中学食堂";
		ModifyPersonInfo info = profile();
		SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(application);
		assertEquals("test", text(info, R.id.account_text));
		assertEquals("阳光中学食堂", text(info, R.id.cust_name_text));
		assertEquals("阳光中学食堂", sp.getString("LOGIN_CUSTNAME"));
		assertEquals("天河区", text(info, R.id.area_text));
		// In view mode the fields are not focusable and the location button is GONE.
		assertFalse(info.findViewById(R.id.cust_name_text).isFocusable());
		assertEquals(View.GONE, info.findViewById(R.id.locbtn).getVisibility());

		// The right button toggles edit mode: its label becomes 完成, fields become focusable and
		// the location button shows.
		click(info, R.id.right_button);
		assertEquals("完成", ((TextView) info.findViewById(R.id.right_button)).getText().toString());
		assertTrue(info.findViewById(R.id.cust_name_text).isFocusable());
		assertEquals(View.VISIBLE, info.findViewById(R.id.locbtn).getVisibility());
		click(info, R.id.area_text);
		pick("南山区");
		type(info, R.id.contact_text, "周师傅");

		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		BaiduMapActivity map = openMap(info, started);
		mapOf(map).performMapClick(new LatLng(22.53, 113.93));
		click(map, R.id.right_button);
		String address = shadowOf(map).getResultIntent().getStringExtra("address");
		// The address the map returned is kept so it can be compared with what the save writes.
		shadowOf(info).receiveResult(started[0].intent, 104, shadowOf(map).getResultIntent());

		// Saving returns to view mode (label 編辑 again) and writes contact, district, address and
		// position to both the server user and the LOGIN_* preferences; the coordinates are stored
		// as strings and parsed back with a 1e-9 tolerance.
		click(info, R.id.right_button);
		assertEquals("修改成功", lastToast());
		assertEquals("编辑", ((TextView) info.findViewById(R.id.right_button)).getText().toString());
		assertFalse(info.findViewById(R.id.contact_text).isFocusable());
		assertEquals("周师傅", u.contactName);
		assertEquals("南山区", u.district);
		assertEquals(address, u.address);
		assertEquals(22.53, Double.parseDouble(u.lat), 1e-9);
		assertEquals(113.93, Double.parseDouble(u.lng), 1e-9);
		assertEquals("周师傅", sp.getString("LOGIN_CONTACTNAME"));
		assertEquals(address, sp.getString("LOGIN_ADDRESS"));
		assertEquals(22.53, Double.parseDouble(sp.getString("LOGIN_LAT")), 1e-9);
		assertEquals(113.93, Double.parseDouble(sp.getString("LOGIN_LNT")), 1e-9);
	}

	@Test
	public void profileTellsMissingFieldsAndTakesEitherNumber() {
		ModifyPersonInfo info = profile();
		State.User u = ShopServer.state().userByName("test");
		// Validation runs in a fixed order: an empty contact gives the "incomplete" toast before
		// the phone numbers are checked.
		click(info, R.id.right_button);
		type(info, R.id.contact_text, "");
		click(info, R.id.right_button);
		assertEquals("信息未填写完整,请将注册信息填写完整", lastToast());

		type(info, R.id.contact_text, "张师傅");
		type(info, R.id.mobile_text, "");
		type(info, R.id.contact_phone_text, "");
		click(info, R.id.right_button);
		assertEquals("手机、电话号码至少一个不为空", lastToast());

		// A seven-digit mobile is rejected as malformed and the screen stays in edit mode.
		type(info, R.id.mobile_text, "1380013");
		click(info, R.id.right_button);
		assertEquals("请输入正确的手机号码", lastToast());
		assertEquals("完成", ((TextView) info.findViewById(R.id.right_button)).getText().toString());

		// A mobile alone is enough.
		type(info, R.id.mobile_text, "13800138999");
		click(info, R.id.right_button);
		assertEquals("修改成功", lastToast());
		assertEquals("13800138999", u.mobile);
		assertEquals("", u.contactPhone);

		// So is a landline with its district.
		click(info, R.id.right_button);
		type(info, R.id.mobile_text, "");
		type(info, R.id.contact_phone_text, "020-12345678");
		click(info, R.id.right_button);
		assertEquals("修改成功", lastToast());
		assertEquals("020-12345678", u.contactPhone);
		assertEquals("", u.mobile);
	}

	@Test
	public void passwordChangeSavesNewPassword() {
		PersonalCenterActivity pc = personalCentre();
		// next returns the ModifyPasswordActivity started from the password row.
		pc.findViewById(R.id.Modify_password_laylout).performClick();
		ModifyPasswordActivity pw = next(pc, ModifyPasswordActivity.class);
		// 123456 is the seeded password, and a successful change must update both the server
		// record and the PASSWORD preference.
		type(pw, R.id.oldpsw_text, "123456");
		type(pw, R.id.newpsw_text, "654321x");
		type(pw, R.id.comfirdpsw_text, "654321x");
		click(pw, R.id.right_button);
		assertEquals("修改成功", lastToast());
		assertEquals("654321x", ShopServer.state().userByName("test").password);
		assertEquals("654321x", SharedPreferenceUtil.getInstance(application).getString("PASSWORD"));
	}

	@Test
	public void passwordRefusedBeforeOrByServer() {
		PersonalCenterActivity pc = personalCentre();
		pc.findViewById(R.id.Modify_password_laylout).performClick();
		ModifyPasswordActivity pw = next(pc, ModifyPasswordActivity.class);
		SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(application);
		type(pw, R.id.oldpsw_text, "123456");
		// Only the old password is filled in, so an empty new password is reported first.
		click(pw, R.id.right_button);
		assertEquals("密码不能为空", lastToast());

		type(pw, R.id.newpsw_text, "abc");
		type(pw, R.id.comfirdpsw_text, "abd");
		click(pw, R.id.right_button);
		assertEquals("二次输入密码不一致", lastToast());

		// The new field still holds "abc" from before, so after matching the confirmation the only
		// fault left is the wrong old password, which the server refuses without changing either
		// stored copy.
		type(pw, R.id.oldpsw_text, "wrong");
		type(pw, R.id.comfirdpsw_text, "abc");
		click(pw, R.id.right_button);
		assertEquals("原密码错误", lastToast());
		assertEquals("123456", ShopServer.state().userByName("test").password);
		assertEquals("123456", sp.getString("PASSWORD"));
	}

	// ---- helpers ----

	static BaiduMap mapOf(BaiduMapActivity map) {
		// Reaches the BaiduMap through the MapView with id bmapView, so tests can read overlays
		// and fire drags and clicks.
		return ((MapView) map.findViewById(R.id.bmapView)).getMap();
	}

	/**
	 * Depth-first search that checks the root itself first, then recurses into each child in
	 * order, returning the first match or null.
	 */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
