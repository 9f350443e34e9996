/*
 * Walks through the camera's settings screens against the shadowed camera. openSettings saves one
 * camera, waits for it to come online, opens settings from its row and waits until the firmware
 * version is shown, which marks the settings as loaded. Each test opens a sub screen, changes a
 * value and reads it back after a refresh or after the settings or main screen resumes. A pass
 * therefore means the value reached the camera and not just the form. Toasts are matched by their
 * text, so an earlier toast with the same text can satisfy a wait.
 */
package com.aldavio.aldavio_ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.activity.DeviceRenameActivity;
import com.aldavio.aldavio_ipc.activity.DeviceSettingActivity;
import com.aldavio.aldavio_ipc.activity.DeviceStorageActivity;
import com.aldavio.aldavio_ipc.activity.DeviceTimeSettingActivity;
import com.aldavio.aldavio_ipc.activity.DeviceTimeZoneSelectActivity;
import com.aldavio.aldavio_ipc.activity.DeviceWifiSettingActivity;
import com.aldavio.aldavio_ipc.activity.DevicemodifyPwdActivity;
import com.aldavio.aldavio_ipc.activity.HomePageActivity;
import com.aldavio.aldavio_ipc.activity.MainActivity;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 9 to 14: the camera's settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Kept so the rename test can pause and resume the main screen and read its list again.
	 */
	private ActivityController<MainActivity> mainController;
	private MainActivity main;

	@Before
	public void reset() {
		App.reset();
	}

	/**
	 * Returns the controller so callers can drive the settings lifecycle. As a side effect it sets
	 * the main and mainController fields, which toast and the rename test rely on.
	 */
	private ActivityController<DeviceSettingActivity> openSettings() {
		App.saveDevice("KEHAN-000001-ABCDE", "admin123");
		mainController = App.startToMainController();
		main = mainController.get();
		App.waitUntil(() -> HomePageActivity.deviceBeans.get(0).getDevice_state() == 0);
		App.row(main, 0).findViewById(R.id.setting_layout).performClick();
		ActivityController<DeviceSettingActivity> settings = App.open(main, DeviceSettingActivity.class);
		// A non-empty version label marks the end of the settings load. Without this wait the
		// reads below could see empty labels.
		App.waitUntil(() -> text(settings.get(), R.id.device_version_value).length() > 0);
		return settings;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the latest toast has the text of the given string id. It reads main's resources,
	 * so openSettings must have run first.
	 */
	private void toast(int id) {
		App.waitUntil(() -> main.getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void settingsShowTheCameraAndToggleUpdateAndRestartIt() {
		DeviceSettingActivity settings = openSettings().get();
		assertEquals("Living room", text(settings, R.id.device_name_value));
		assertEquals("V1.0.2", text(settings, R.id.device_version_value));
		// The marker is visible next to V1.0.2, meaning a newer version than the one running is
		// known.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.hasNewVersion).getVisibility());
		ImageView mirror = settings.findViewById(R.id.mirror_check);
		assertEquals(R.drawable.unchecked, App.image(mirror));
		// Each toggle starts unchecked, and the wait covers the round trip to the camera before
		// the icon changes.
		mirror.performClick();
		App.waitUntil(() -> App.image(mirror) == R.drawable.checked);
		ImageView alarm = settings.findViewById(R.id.alarm_check);
		alarm.performClick();
		App.waitUntil(() -> App.image(alarm) == R.drawable.checked);
		ImageView timing = settings.findViewById(R.id.timing_record_check);
		timing.performClick();
		App.waitUntil(() -> App.image(timing) == R.drawable.checked);
		// The refresh reloads from the camera, so all three icons still being checked shows the
		// toggles were stored there.
		settings.findViewById(R.id.refresh_img).performClick();
		App.pass(300);
		assertEquals(R.drawable.checked, App.image(alarm));
		assertEquals(R.drawable.checked, App.image(timing));
		assertEquals(R.drawable.checked, App.image(mirror));

		// The firmware update sends the bundled file; the camera then runs its version. The
		// toggles above showed the same toast, so it is cleared first.
		ShadowToast.reset();
		settings.findViewById(R.id.device_version_layout).performClick();
		// After this confirmation and a refresh the camera reports V1.0.3, and the marker hides
		// because the versions are now equal.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		toast(R.string.setting_success);
		settings.findViewById(R.id.refresh_img).performClick();
		App.waitUntil(() -> text(settings, R.id.device_version_value).equals("V1.0.3"));
		assertEquals(View.GONE, settings.findViewById(R.id.hasNewVersion).getVisibility());

		settings.findViewById(R.id.device_restart_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// Restart finishes the settings screen within a second of confirmation, measured on the
		// main looper's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void versionCompareTakesEachNumberInTurn() {
		DeviceSettingActivity settings = openSettings().get();
		// Versions are compared number by number. 3 beats 2. Equal versions are not new. 3 against
		// 10 is false because numbers, not characters, are compared. 2 against 1 decides before 0
		// and 9 are looked at.
		assertTrue(settings.checkNewVersion("V1.0.3", "V1.0.2"));
		assertFalse(settings.checkNewVersion("V1.0.2", "V1.0.2"));
		assertFalse(settings.checkNewVersion("V1.2.3", "V1.2.10"));
		assertTrue(settings.checkNewVersion("V2.0.0", "V1.9.9"));
	}

	@Test
	public void renameStoresTheNameOnTheCamera() {
		ActivityController<DeviceSettingActivity> settings = openSettings();
		settings.get().findViewById(R.id.device_name_setting_layout).performClick();
		DeviceRenameActivity rename = App.follow(settings.get(), DeviceRenameActivity.class);
		assertEquals("Living room", ((EditText) rename.findViewById(R.id.edit_name)).getText().toString());
		((EditText) rename.findViewById(R.id.edit_name)).setText("Porch");
		rename.findViewById(R.id.commit).performClick();
		App.waitUntil(rename::isFinishing);
		// Pausing and resuming settings makes it read the name again, and the wait covers the
		// round trip to the camera.
		settings.pause().resume();
		App.waitUntil(() -> text(settings.get(), R.id.device_name_value).equals("Porch"));
		// Settings is torn down and main resumed, so the device row is rebuilt with the stored
		// name.
		settings.pause().stop().destroy();
		mainController.pause().resume();
		ListView list = main.findViewById(R.id.device_list_layout);
		// The row is inflated through the adapter, so this reads the data behind the list rather
		// than a stale child view.
		assertEquals("Porch", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device_name)).getText().toString());
	}

	@Test
	public void passwordIsCheckedSentAsMd5AndTheDeviceReconnects() {
		DeviceSettingActivity settings = openSettings().get();
		settings.findViewById(R.id.device_pwd_setting_layout).performClick();
		DevicemodifyPwdActivity pwd = App.follow(settings, DevicemodifyPwdActivity.class);
		EditText first = pwd.findViewById(R.id.edit_pwd), again = pwd.findViewById(R.id.edit_pwd_again);
		// A value with a space is refused first, then two values that differ, each with its own
		// toast, before anything is sent.
		first.setText("new pass");
		again.setText("new pass");
		pwd.findViewById(R.id.commit).performClick();
		assertEquals(pwd.getString(R.string.pwd_invalid), ShadowToast.getTextOfLatestToast());
		first.setText("newpass_1");
		again.setText("newpass_2");
		pwd.findViewById(R.id.commit).performClick();
		assertEquals(pwd.getString(R.string.twice_edit_different), ShadowToast.getTextOfLatestToast());
		again.setText("newpass_1");
		DeviceInfoBean device = HomePageActivity.deviceBeans.get(0);
		// The connection handle before commit. A different handle later shows the old connection
		// was replaced by a new one.
		int oldHandle = device.getDevice_hSock();
		pwd.findViewById(R.id.commit).performClick();
		App.waitUntil(pwd::isFinishing);
		// Both the live bean and the saved beans hold the new password, so it is kept for the next
		// start of the app.
		assertEquals("newpass_1", device.pwd);
		assertEquals("newpass_1", MinovexIpcUtil.unSerializableBeans().get(0).pwd);
		App.waitUntil(() -> device.getDevice_hSock() != oldHandle);
		// The camera takes the new password: the next start's connection with it comes online.
		device.setDevice_state(6);
		// From the state 6 set above, a fresh ConnectThread with the stored password must bring
		// the camera back to state 0.
		new com.aldavio.aldavio_ipc.utils.ConnectThread(main, device, new android.os.Handler()).start();
		App.waitUntil(() -> device.getDevice_state() == 0);
	}

	@Test
	public void storageShowsTheCardAndFormatEmptiesIt() {
		DeviceSettingActivity settings = openSettings().get();
		settings.findViewById(R.id.device_storange_setting_layout).performClick();
		DeviceStorageActivity storage = App.follow(settings, DeviceStorageActivity.class);
		// Waits for the card state to read sdcard_state_free. Sizes are shown with two decimals
		// and a unit: 8.00GB total and 3.75MB used.
		App.waitUntil(() -> text(storage, R.id.sdcard_state_value).equals(storage.getString(R.string.sdcard_state_free)));
		assertEquals("8.00GB", text(storage, R.id.total_size_value));
		assertEquals("3.75MB", text(storage, R.id.use_size_value));
		assertEquals(View.VISIBLE, storage.findViewById(R.id.storage_layout).getVisibility());
		storage.findViewById(R.id.sdcard_format).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// After formatting, the used size reads 0.00KB, so an empty card is shown with a KB unit
		// rather than as a bare 0.
		App.waitUntil(() -> text(storage, R.id.use_size_value).equals("0.00KB"));
		assertEquals(storage.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timeCalibrationSyncAndZone() {
		DeviceSettingActivity settings = openSettings().get();
		settings.findViewById(R.id.device_time_setting_layout).performClick();
		ActivityController<DeviceTimeSettingActivity> timeController = App.open(settings, DeviceTimeSettingActivity.class);
		DeviceTimeSettingActivity time = timeController.get();
		// A label starting with (UTC marks the zone as loaded. Sync is visible while calibration
		// is off.
		App.waitUntil(() -> text(time, R.id.timeZone_value).startsWith("(UTC"));
		assertEquals(View.VISIBLE, time.findViewById(R.id.sync_layout).getVisibility());
		time.findViewById(R.id.sync_layout).performClick();
		App.waitUntil(() -> time.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
		// Turning calibration on swaps the sync row for the zone chooser.
		time.findViewById(R.id.calibration_check).performClick();
		App.waitUntil(() -> time.findViewById(R.id.select_timezone_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, time.findViewById(R.id.sync_layout).getVisibility());

		time.findViewById(R.id.select_timezone_layout).performClick();
		DeviceTimeZoneSelectActivity zones = App.follow(time, DeviceTimeZoneSelectActivity.class);
		ListView list = zones.findViewById(R.id.listView);
		// Finds New Delhi's index by its label rather than a fixed position. If no row matches,
		// the index stays -1.
		int delhi = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			if (((TextView) item.findViewById(R.id.name)).getText().toString().contains("New Delhi"))
				delhi = i;
		}
		list.performItemClick(null, delhi, delhi);
		App.waitUntil(zones::isFinishing);
		// Resuming the time screen makes it read the zone again, and New Delhi shows as (UTC
		// 05:30).
		timeController.pause().resume();
		App.waitUntil(() -> text(time, R.id.timeZone_value).equals("(UTC 05:30)"));
	}

	@Test
	public void wifiShowsTheNetworksAndSetsTheCamerasWifi() {
		DeviceSettingActivity settings = openSettings().get();
		settings.findViewById(R.id.device_net_setting_layout).performClick();
		DeviceWifiSettingActivity wifi = App.follow(settings, DeviceWifiSettingActivity.class);
		EditText ssid = wifi.findViewById(R.id.ed_ssid);
		// The camera's current network, HomeNet, fills the field first, and the three scanned
		// networks follow.
		App.waitUntil(() -> ssid.getText().toString().equals("HomeNet"));
		ListView list = wifi.findViewById(R.id.listView);
		App.waitUntil(() -> list.getAdapter().getCount() == 3);
		// One expected signal icon per row, in list order.
		int[] icons = { R.drawable.wifi_p4, R.drawable.wifi_p2, R.drawable.wifi1 };
		for (int i = 0; i < 3; i++)
			assertEquals(icons[i], App.image(list.getAdapter().getView(i, null, list).findViewById(R.id.signal)));
		// Clicking row 1 copies its name, Office, into the field.
		list.performItemClick(null, 1, 1);
		assertEquals("Office", ssid.getText().toString());
		// A password longer than the camera's 32-byte field is refused, not cut into the next field.
		((EditText) wifi.findViewById(R.id.ed_pwd)).setText("office-pass-office-pass-office-pass");
		// The password is 35 characters, over the 32-byte field, so the commit fails and the
		// screen stays open.
		wifi.findViewById(R.id.commit).performClick();
		App.waitUntil(() -> wifi.getString(R.string.setting_faild).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wifi.isFinishing());
		((EditText) wifi.findViewById(R.id.ed_pwd)).setText("office-pass");
		// An 11-character password is accepted and the screen finishes.
		wifi.findViewById(R.id.commit).performClick();
		App.waitUntil(wifi::isFinishing);
		assertEquals(wifi.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
		// Reopening the screen reads from the camera, which now reports Office.
		settings.findViewById(R.id.device_net_setting_layout).performClick();
		DeviceWifiSettingActivity again = App.follow(settings, DeviceWifiSettingActivity.class);
		EditText ssid2 = again.findViewById(R.id.ed_ssid);
		App.waitUntil(() -> ssid2.getText().toString().equals("Office"));
	}
}
