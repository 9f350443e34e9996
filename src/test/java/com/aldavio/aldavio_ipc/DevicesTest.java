/*
 * Robolectric tests of the device list and the add-camera flows. Each test starts from App.reset
 * and its own saved devices, clicks real views, and uses App.waitUntil to wait for results from
 * background connection work. Which ID connects, reports a wrong password, is offline or is found
 * on the LAN, and the names reported, are fixed answers of the device library as the shadow reset
 * in App.reset provides it. The tests depend on those answers.
 */
package com.aldavio.aldavio_ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.activity.ChangePwdActivity;
import com.aldavio.aldavio_ipc.activity.CodeScanActivity;
import com.aldavio.aldavio_ipc.activity.DeviceAddActivity;
import com.aldavio.aldavio_ipc.activity.DeviceShowActivity;
import com.aldavio.aldavio_ipc.activity.DeviceSmartModeActivity;
import com.aldavio.aldavio_ipc.activity.HomePageActivity;
import com.aldavio.aldavio_ipc.activity.MainActivity;
import com.aldavio.aldavio_ipc.activity.SearchDeviceActivity;
import com.aldavio.aldavio_ipc.activity.SelectDeviceTypeAcvtivity;
import com.aldavio.aldavio_ipc.activity.SelectSecretTypeActivity;
import com.aldavio.aldavio_ipc.activity.SmartGuideActivity;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Jobs 3 to 7: the device list and adding cameras. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	@Before
	public void reset() {
		App.reset();
	}

	/**
	 * Builds a fresh row through the adapter, with no view to reuse, so it reflects current data
	 * without waiting for a layout; "" means the state layout is hidden.
	 */
	private static String banner(MainActivity main, int position) {
		ListView list = main.findViewById(R.id.device_list_layout);
		View row = list.getAdapter().getView(position, null, list);
		if (row.findViewById(R.id.device_state_layout).getVisibility() != View.VISIBLE)
			return "";
		return ((TextView) row.findViewById(R.id.device_state_text)).getText().toString();
	}

	private static void waitForBanner(MainActivity main, int position, String text) {
		// Device states arrive asynchronously, so each banner is waited for rather than read once.
		App.waitUntil(() -> banner(main, position).equals(text));
	}


	@Test
	public void savedDevicesConnectAndShowTheirStates() {
		// Three devices with three outcomes: online, wrong password and offline.
		App.saveDevice("KEHAN-000001-ABCDE", "admin123");
		App.saveDevice("KEHAN-000002-FGHIJ", "wrong");
		App.saveDevice("KEHAN-000003-KLMNO", "store99");
		ActivityController<MainActivity> mainController = App.startToMainController();
		MainActivity main = mainController.get();
		// Positions follow the IDs because unSerializableBeans sorts the saved files by name.
		waitForBanner(main, 0, "");
		waitForBanner(main, 1, main.getString(R.string.pwd_error));
		waitForBanner(main, 2, main.getString(R.string.off_line));
		// Once online, the row's name changes to the one the camera reports.
		App.waitUntil(() -> ((TextView) App.row(main, 0).findViewById(R.id.device_name)).getText().toString().equals("Living room"));

		ListView list = main.findViewById(R.id.device_list_layout);
		list.performItemClick(App.row(main, 0), 0, 0);
		ActivityController<DeviceShowActivity> show = App.open(main, DeviceShowActivity.class);
		// The "id" extra carries the list position of the clicked row.
		assertEquals(0, show.get().getIntent().getIntExtra("id", -1));
		// The live view is torn down and the main screen paused and resumed, as a return to it
		// would do.
		show.pause().stop().destroy();
		mainController.pause().resume();

		// A wrong password opens ChangePwdActivity, whose commit reconnects.
		list.performItemClick(App.row(main, 1), 1, 1);
		ChangePwdActivity change = App.follow(main, ChangePwdActivity.class);
		((EditText) change.findViewById(R.id.edit_pwd)).setText("garden 7");
		// A password with a space is refused with pwd_invalid and the screen stays; the underscore
		// version below is accepted and finishes it.
		change.findViewById(R.id.commit).performClick();
		assertEquals(main.getString(R.string.pwd_invalid), ShadowToast.getTextOfLatestToast());
		((EditText) change.findViewById(R.id.edit_pwd)).setText("garden_7");
		change.findViewById(R.id.commit).performClick();
		assertTrue(change.isFinishing());
		App.waitUntil(() -> HomePageActivity.deviceBeans.get(1).getDevice_state() == 0);
		waitForBanner(main, 1, "");

		// An offline one offers smart mode.
		list.performItemClick(App.row(main, 2), 2, 2);
		// The offline row's dialog is an AlertDialog, whose txt_msg and btn_pos come from
		// view_alertdialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.smart_mode_tip), ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
		dialog.findViewById(R.id.btn_pos).performClick();
		App.follow(main, SelectDeviceTypeAcvtivity.class);
	}

	@Test
	public void theListShowsTheCamerasOwnNameOnceOnline() {
		App.saveDevice("KEHAN-000001-ABCDE", "admin123");
		MainActivity main = App.startToMain();
		App.waitUntil(() -> ((TextView) App.row(main, 0).findViewById(R.id.device_name)).getText().toString().equals("Living room"));
	}

	@Test
	public void rowMenuOpensScreensOnlineAndDeletesWithConfirm() {
		App.saveDevice("KEHAN-000001-ABCDE", "admin123");
		App.saveDevice("KEHAN-000003-KLMNO", "store99");
		MainActivity main = App.startToMain();
		waitForBanner(main, 0, "");
		waitForBanner(main, 1, main.getString(R.string.off_line));
		View row = App.row(main, 0);
		row.findViewById(R.id.device_menu).performClick();
		// The menu button opens the row's menu; choosing an entry closes it again.
		assertEquals(View.VISIBLE, row.findViewById(R.id.device_menu_layout).getVisibility());
		row.findViewById(R.id.history_record_layout).performClick();
		assertEquals(View.GONE, row.findViewById(R.id.device_menu_layout).getVisibility());
		Intent records = shadowOf(main).getNextStartedActivity();
		// History opens with mediaType 0.
		assertEquals(0, records.getIntExtra("mediaType", -1));
		App.row(main, 1).findViewById(R.id.setting_layout).performClick();
		// Settings on an offline row start nothing and only show a toast.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.connect_device_faild), ShadowToast.getTextOfLatestToast());

		App.row(main, 1).findViewById(R.id.delete_record_layout).performClick();
		// Cancel keeps both devices.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		assertEquals(2, HomePageActivity.deviceBeans.size());
		App.row(main, 1).findViewById(R.id.delete_record_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// Gives the deletion time to finish before its effects are checked.
		App.pass(100);
		assertEquals(1, HomePageActivity.deviceBeans.size());
		// Deleting also removes the device's saved file, named by its ID.
		assertFalse(new File(MinovexIpcUtil.getDeviceBeansPath() + "KEHAN-000003-KLMNO").exists());
		App.row(main, 0).findViewById(R.id.delete_record_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		App.pass(100);
		// With the last device gone, the empty-list layout shows.
		assertEquals(View.VISIBLE, main.findViewById(R.id.nothing_layout).getVisibility());
	}

	private static DeviceAddActivity openAdd(MainActivity main) {
		main.findViewById(R.id.add_btn).performClick();
		return App.follow(main, DeviceAddActivity.class);
	}

	private static void enter(DeviceAddActivity add, String id, String pwd) {
		((EditText) add.findViewById(R.id.ed_ID)).setText(id);
		((EditText) add.findViewById(R.id.ed_pwd)).setText(pwd);
		add.findViewById(R.id.commit).performClick();
	}

	@Test
	public void addByIdChecksNormalisesConnectsAndSaves() {
		ActivityController<MainActivity> mainController = App.startToMainController();
		MainActivity main = mainController.get();
		DeviceAddActivity add = openAdd(main);
		enter(add, "KEHAN-1234567-ABCDE", "admin123");
		// A seven-digit middle group is refused as an invalid ID.
		assertEquals(main.getString(R.string.device_id_invalid), ShadowToast.getTextOfLatestToast());
		enter(add, "kehan1abcde", "admin 123");
		// This ID is valid once normalised, so the failure here comes from the space in the
		// password.
		assertEquals(main.getString(R.string.pwd_invalid), ShadowToast.getTextOfLatestToast());

		enter(add, "kehan-9-zzzzz", "whatever");
		// IDs are upper-cased and the number is zero-padded to six digits: 9 becomes 000009.
		assertEquals("KEHAN-000009-ZZZZZ", ((EditText) add.findViewById(R.id.ed_ID)).getText().toString());
		// The unknown-ID toast arrives after the connection attempt, and nothing is saved.
		App.waitUntil(() -> main.getString(R.string.device_id_not_exist).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, HomePageActivity.deviceBeans.size());

		enter(add, "kehan1abcde", "admin123");
		// An ID without dashes is also split and padded.
		assertEquals("KEHAN-000001-ABCDE", ((EditText) add.findViewById(R.id.ed_ID)).getText().toString());
		// On success the add screen finishes, the toast shows and the bean file is written.
		App.waitUntil(add::isFinishing);
		assertEquals(main.getString(R.string.add_device_sucess), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(MinovexIpcUtil.getDeviceBeansPath() + "KEHAN-000001-ABCDE").exists());
		// The new row appears once the main screen resumes.
		mainController.pause().resume();
		assertEquals("KEHAN-000001-ABCDE", ((TextView) App.row(main, 0).findViewById(R.id.device_ID)).getText().toString());

		DeviceAddActivity again = openAdd(main);
		enter(again, "KEHAN-000001-ABCDE", "admin123");
		// Adding an ID already in the list is refused.
		assertEquals(main.getString(R.string.device_existed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lanSearchListsTheCamerasAndAPickFillsTheId() {
		MainActivity main = App.startToMain();
		DeviceAddActivity add = openAdd(main);
		add.findViewById(R.id.lan_search_layout).performClick();
		// peek leaves the request in place, so its intent can be handed to returnResult after
		// follow consumes it.
		Intent started = shadowOf(add).peekNextStartedActivityForResult().intent;
		SearchDeviceActivity search = App.follow(add, SearchDeviceActivity.class);
		assertEquals(View.VISIBLE, search.findViewById(R.id.wait_layout).getVisibility());
		App.waitUntil(() -> search.findViewById(R.id.wait_layout).getVisibility() == View.GONE);
		ListView list = search.findViewById(R.id.listView);
		// The LAN search finds two cameras.
		App.waitUntil(() -> list.getChildCount() == 2);
		assertEquals("KEHAN-000002-FGHIJ", ((TextView) list.getChildAt(1).findViewById(R.id.deviceID)).getText().toString());
		assertEquals("Garden", ((TextView) list.getChildAt(1).findViewById(R.id.deviceName)).getText().toString());

		search.findViewById(R.id.refresh_layout).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.wait_layout).getVisibility());
		App.waitUntil(() -> search.findViewById(R.id.wait_layout).getVisibility() == View.GONE);
		// A refresh repeats the search without adding duplicates, so the count stays 2.
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(list.getChildAt(1), 1, 1);
		// Picking a row finishes the search, and the result fills the add screen's ID field.
		assertTrue(search.isFinishing());
		App.returnResult(add, started, search);
		assertEquals("KEHAN-000002-FGHIJ", ((EditText) add.findViewById(R.id.ed_ID)).getText().toString());
	}

	private static String scan(DeviceAddActivity add, String text) throws Exception {
		add.findViewById(R.id.qrcode_layout).performClick();
		Intent started = shadowOf(add).peekNextStartedActivityForResult().intent;
		CodeScanActivity scan = App.follow(add, CodeScanActivity.class);
		SurfaceView preview = scan.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		// Surface callbacks are invoked by hand so the activity opens its camera; the camera field
		// is then read by reflection.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		java.lang.reflect.Field field = CodeScanActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scan);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Sized for a YUV 4:2:0 frame, 1.5 bytes per pixel: 640x480 gives 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// An all-zero frame holds no code, so the scan screen stays open.
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(scan.isFinishing());
		// The code is drawn over the luminance bytes at preview size, with dark modules as 0 and
		// light ones as 255.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(scan.isFinishing());
		App.returnResult(add, started, scan);
		// Returns both fields joined by a space, so one comparison checks the ID and the password.
		return ((EditText) add.findViewById(R.id.ed_ID)).getText() + " " + ((EditText) add.findViewById(R.id.ed_pwd)).getText();
	}

	@Test
	public void qrCodeFillsIdAndPasswordOrIsRefused() throws Exception {
		MainActivity main = App.startToMain();
		DeviceAddActivity add = openAdd(main);
		// Text before ";" becomes the ID and text after it the password. With nothing after it the
		// password is empty. Text with no ";" that is not a valid ID fills neither field and shows
		// invalid_qrcode.
		assertEquals("KEHAN-000002-FGHIJ garden_7", scan(add, "KEHAN-000002-FGHIJ;garden_7"));
		assertEquals("KEHAN-000001-ABCDE ", scan(add, "KEHAN-000001-ABCDE;"));
		assertEquals(" ", scan(add, "KEHAN-2-FGHIJ"));
		assertEquals(main.getString(R.string.invalid_qrcode), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smartModeBringsTheOfflineCameraOnline() {
		App.saveDevice("KEHAN-000003-KLMNO", "store99");
		MainActivity main = App.startToMain();
		waitForBanner(main, 0, main.getString(R.string.off_line));
		ListView list = main.findViewById(R.id.device_list_layout);
		list.performItemClick(App.row(main, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		SelectDeviceTypeAcvtivity type = App.follow(main, SelectDeviceTypeAcvtivity.class);
		type.findViewById(R.id.type1).performClick();
		SmartGuideActivity guide = App.follow(type, SmartGuideActivity.class);
		// Type 1 leads to a guide that shows the device_112 picture.
		assertEquals(R.drawable.device_112, shadowOf(((android.widget.ImageView) guide.findViewById(R.id.img_res)).getDrawable()).getCreatedFromResId());
		guide.findViewById(R.id.forward_btn).performClick();
		DeviceSmartModeActivity smart = App.follow(guide, DeviceSmartModeActivity.class);

		smart.findViewById(R.id.secrety_layout).performClick();
		Intent started = shadowOf(smart).peekNextStartedActivityForResult().intent;
		SelectSecretTypeActivity secret = App.follow(smart, SelectSecretTypeActivity.class);
		secret.findViewById(R.id.zero).performClick();
		App.returnResult(smart, started, secret);
		// Choosing the "zero" security type hides the password field.
		assertEquals(View.GONE, smart.findViewById(R.id.ed_pwd).getVisibility());
		((EditText) smart.findViewById(R.id.ed_ssid)).setText("HomeNet");
		smart.findViewById(R.id.commit).performClick();
		waitForBanner(main, 0, "");
		// The camera comes online before the smart screen finishes, and the screen stays open
		// until the looper has been advanced 30 s.
		assertFalse(smart.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(smart.isFinishing());
	}
}
