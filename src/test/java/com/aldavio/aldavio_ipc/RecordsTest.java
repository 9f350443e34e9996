/*
 * Exercises the camera's recording list and its playback against a shadowed camera library. A
 * helper saves one camera, waits for it to come online and opens the record list from that
 * camera's row. The tests then cover listing, paging by pulling the list, deleting on the camera,
 * downloading through a service that posts a notification, refusing thumbnail names outside their
 * folder, and decoding that follows the activity lifecycle. The cameras property can point the
 * shadow at a text file that describes the camera and its records. It is cleared after each test,
 * so later tests do not read it.
 */
package com.aldavio.aldavio_ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.activity.DeviceRecordActivity;
import com.aldavio.aldavio_ipc.activity.HomePageActivity;
import com.aldavio.aldavio_ipc.activity.MainActivity;
import com.aldavio.aldavio_ipc.activity.PlayDeviceRecordActivity;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;
import com.aldavio.aldavio_ipc_service.DownloadProService;
import com.minovex.lib.ShadowMinovexLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Jobs 15 and 16: the camera's recordings and their playback. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	/**
	 * Kept across openRecords calls in one test, so a second opening reuses the same main screen
	 * and connection instead of saving the camera again.
	 */
	private MainActivity main;

	@Before
	public void reset() {
		App.reset();
	}

	/**
	 * Runs after every test, whether or not that test set the property.
	 */
	@After
	public void cameras() {
		System.clearProperty(ShadowMinovexLib.CAMERAS_PROPERTY);
	}

	/**
	 * Only the first call saves the camera and waits for state 0, which these tests treat as
	 * online. Later calls go straight to the row's menu. The menu id picks history or alarm
	 * records, and the caller waits for the list to load.
	 */
	private DeviceRecordActivity openRecords(int menu) {
		if (main == null) {
			App.saveDevice("KEHAN-000001-ABCDE", "admin123");
			main = App.startToMain();
			App.waitUntil(() -> HomePageActivity.deviceBeans.get(0).getDevice_state() == 0);
		}
		App.row(main, 0).findViewById(menu).performClick();
		DeviceRecordActivity records = App.follow(main, DeviceRecordActivity.class);
		return records;
	}

	private static ListView list(DeviceRecordActivity records) {
		return records.findViewById(R.id.listView);
	}

	/**
	 * Inflates the row through the adapter rather than reading a child view, so it works for rows
	 * that are scrolled out of sight.
	 */
	private static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.record_name)).getText().toString();
	}

	/**
	 * Sends a down, ten equal moves and an up at x 50. From 50 to 300 each move adds 25 px. Event
	 * times step by 1 ms so the moves stay in order.
	 */
	private static void pull(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	@Test
	public void historyAndAlarmRecordsAreListedWithTheirThumbnails() {
		DeviceRecordActivity records = openRecords(R.id.history_record_layout);
		ListView list = list(records);
		// Waiting on the count of three avoids reading rows before the asynchronous load ends.
		App.waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals(records.getString(R.string.history_record), ((TextView) records.findViewById(R.id.title_text)).getText().toString());
		assertEquals("2026-12-01-08-00-00.mp4", name(list, 0));
		// The thumbnail is stored under the record's own name, so its existence shows it was
		// fetched and written.
		File thumb = new File(MinovexIpcUtil.getDeviceRecordthumbPath() + "2026-12-01-08-00-00.mp4");
		App.waitUntil(thumb::exists);

		// Reuses main from above. Alarm records are a separate list with one entry.
		DeviceRecordActivity alarms = openRecords(R.id.alarm_record_layout);
		App.waitUntil(() -> list(alarms).getAdapter().getCount() == 1);
		assertEquals("2026-12-02-03-15-00.mp4", name(list(alarms), 0));
	}

	@Test
	public void pullingRefreshesFromTheStartAndLoadsTheNextBatch() throws IOException {
		File cameras = File.createTempFile("cameras", ".txt");
		StringBuilder recs = new StringBuilder();
		// Builds 25 records, rec00 to rec24, each written as name/1000 and separated by commas,
		// with no comma before the first.
		for (int i = 0; i < 25; i++)
			recs.append(i == 0 ? "" : ",").append(String.format("rec%02d.mp4/1000", i));
		try (FileWriter w = new FileWriter(cameras)) {
			w.write("KEHAN-000001-ABCDE|admin123|Hall|3|online|V1.0.2||" + recs + "|\n");
		}
		// Must be set before openRecords connects, so that the shadowed library reads this file.
		System.setProperty(ShadowMinovexLib.CAMERAS_PROPERTY, cameras.getPath());
		DeviceRecordActivity records = openRecords(R.id.history_record_layout);
		ListView list = list(records);
		View pullView = records.findViewById(R.id.refresh_view);
		// The first load shows 20 of the 25 records, and the rest arrive in the next batch.
		App.waitUntil(() -> list.getAdapter().getCount() == 20);
		App.pass(300);

		// Pulling down past the head refreshes from the first record: the list is replaced.
		pull(pullView, 50, 300);
		App.pass(300);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("rec00.mp4", name(list, 0));
		assertEquals(records.getString(R.string.refresh_succeed),
				((TextView) records.findViewById(R.id.state_tv)).getText().toString());

		// Pulling up at the end loads the records after them, then says there are no more.
		list.setSelection(19);
		App.waitUntil(() -> list.getLastVisiblePosition() == 19);
		pull(pullView, 300, 50);
		// The second batch adds the remaining 5, giving 25 with rec24 last.
		App.waitUntil(() -> list.getAdapter().getCount() == 25);
		assertEquals("rec24.mp4", name(list, 24));
		App.pass(300);
		list.setSelection(24);
		App.waitUntil(() -> list.getLastVisiblePosition() == 24);
		// Pulling at the end with nothing left toasts no_much_data and keeps the count at 25.
		pull(pullView, 300, 50);
		App.waitUntil(() -> records.getString(R.string.no_much_data).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(25, list.getAdapter().getCount());

		// A refresh while the camera restarts fails and leaves the list empty.
		HomePageActivity.deviceBeans.get(0).restart();
		// A state other than 0 means the camera is not online when the refresh pull arrives.
		App.waitUntil(() -> HomePageActivity.deviceBeans.get(0).getDevice_state() != 0);
		list.setSelection(0);
		App.pass(300);
		pull(pullView, 50, 300);
		App.waitUntil(() -> records.getString(R.string.refresh_fail)
				.equals(((TextView) records.findViewById(R.id.state_tv)).getText().toString()));
		App.pass(300);
		// Zero children shows that the failed refresh cleared the rows instead of keeping the old
		// 25.
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void checkedRecordsAreDeletedOnTheCamera() {
		DeviceRecordActivity records = openRecords(R.id.history_record_layout);
		ListView list = list(records);
		App.waitUntil(() -> list.getAdapter().getCount() == 3);
		App.pass(300);
		records.findViewById(R.id.delete_image).performClick();
		assertEquals(View.VISIBLE, records.findViewById(R.id.select_all_layout).getVisibility());
		// With everything checked the label reads select_none. Unchecking row 1 turns it back to
		// select_all and leaves rows 0 and 2 checked.
		records.findViewById(R.id.select_all_img).performClick();
		assertEquals(records.getString(R.string.select_none), ((TextView) records.findViewById(R.id.select_all_text)).getText().toString());
		list.performItemClick(null, 1, 1);
		assertEquals(records.getString(R.string.select_all), ((TextView) records.findViewById(R.id.select_all_text)).getText().toString());
		records.findViewById(R.id.delete_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// The deletion thread edits the list before it tells the screen; the screen waits for it.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		App.waitUntil(() -> list.getAdapter().getCount() == 1);
		// Row 1 was the only one unchecked, so the record left is the second of the three.
		assertEquals("2026-12-01-09-00-00.mp4", name(list, 0));

		// The camera keeps only the one left.
		DeviceRecordActivity again = openRecords(R.id.history_record_layout);
		// A fresh list read from the camera shows one record, which proves the deletion reached
		// the camera and not only the adapter.
		App.pass(800);
		assertEquals(1, list(again).getAdapter().getCount());
	}

	@Test
	public void downloadShowsItsProgressAndOneRunsAtATime() {
		DeviceRecordActivity records = openRecords(R.id.history_record_layout);
		ListView list = list(records);
		App.waitUntil(() -> list.getAdapter().getCount() == 3);
		// Clicks the download icon on the third row, inflated through the adapter.
		list.getAdapter().getView(2, null, list).findViewById(R.id.download_icon).performClick();
		Intent[] started = new Intent[1];
		// The started intent is captured inside the wait condition through the one-slot array,
		// because a lambda cannot assign a local variable.
		App.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		assertEquals(DownloadProService.class.getName(), started[0].getComponent().getClassName());
		// Robolectric does not run a started service by itself. Building it from the captured
		// intent and calling startCommand starts the download, which posts one notification.
		Robolectric.buildService(DownloadProService.class, started[0]).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());

		// A second download while the first is running is refused with a toast.
		list.getAdapter().getView(1, null, list).findViewById(R.id.download_icon).performClick();
		assertEquals("当前有任务正在下载，请稍候", ShadowToast.getTextOfLatestToast());

		// On completion the app toasts download_complete, removes the notification and clears the
		// static isDownloading flag. It also leaves a 524288-byte file (512 KiB) named after the
		// third record.
		App.waitUntil(() -> records.getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, shadowOf(nm).size());
		assertFalse(DeviceRecordActivity.isDownloading);
		assertEquals(524288, new File(MinovexIpcUtil.getRecordPath() + "2026-12-01-10-00-00.mp4").length());
	}

	@Test
	public void thumbnailNamesOutsideTheirFolderAreRefused() {
		DeviceRecordActivity records = openRecords(R.id.history_record_layout);
		// A name starting with ../ would land outside the thumbnail folder, so no file may appear
		// at that resolved path. A plain name is written inside the folder.
		records.writeRecordImage("../escaped.jpg", new byte[] { 1, 2, 3 });
		assertFalse(new File(MinovexIpcUtil.getDeviceRecordthumbPath() + "../escaped.jpg").exists());
		records.writeRecordImage("inside.jpg", new byte[] { 1, 2, 3 });
		assertTrue(new File(MinovexIpcUtil.getDeviceRecordthumbPath() + "inside.jpg").exists());
	}

	@Test
	public void aRecordPlaysFromTheCameraAndBackStopsIt() {
		// One-slot counter that the decoder callback increments on every buffer, so the test can
		// see whether decoding is running.
		int[] decoded = new int[1];
		// Registers an AVC decoder with 1 MiB input and output buffers that copies each input
		// buffer to the output unchanged.
		ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
				(in, out) -> {
					decoded[0]++;
					out.put(in);
				}));
		DeviceRecordActivity records = openRecords(R.id.history_record_layout);
		ListView list = list(records);
		App.waitUntil(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0);
		// The controller, rather than just the activity, lets the test drive pause, stop, restart
		// and resume.
		ActivityController<PlayDeviceRecordActivity> controller = App.open(records, PlayDeviceRecordActivity.class);
		PlayDeviceRecordActivity play = controller.get();
		// The player receives the clicked first row's name under the camera's record folder.
		assertEquals("/mnt/sd/record/2026-12-01-08-00-00.mp4", play.getIntent().getStringExtra("filePath"));
		SurfaceView view = play.findViewById(R.id.surfaceView);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(view.getHolder());
		// The progress layout hides once playback starts, and at least one buffer must then be
		// decoded.
		App.waitUntil(() -> play.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
		App.waitUntil(() -> decoded[0] > 0);

		// Away from the screen nothing is decoded; back on it, the video goes on.
		controller.pause().stop();
		// Gives decoding 200 ms to wind down, records the count, then checks that it is unchanged
		// 300 ms later.
		App.pass(200);
		int stopped = decoded[0];
		App.pass(300);
		assertEquals(stopped, decoded[0]);
		// After a restart the surface must be created again through its callbacks, as on a device,
		// before decoding goes on.
		controller.restart().resume();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(view.getHolder());
		App.waitUntil(() -> decoded[0] > stopped);

		// Back finishes the player. The same 200 ms then 300 ms check shows that decoding has
		// stopped for good.
		play.findViewById(R.id.back_layout).performClick();
		assertTrue(play.isFinishing());
		App.pass(200);
		int after = decoded[0];
		App.pass(300);
		assertEquals(after, decoded[0]);
	}
}
