/*
 * Drives the device live-view screen under Robolectric. Each test saves one camera, opens the main
 * screen, picks a network type and opens live view, then clicks views and polls until the screen
 * shows the camera's answer. A fake H.264 decoder is registered before every test; it copies each
 * input buffer to its output and counts calls, so decoded tells whether any video reached the
 * codec. Robolectric never creates the video surface itself, so surface() must run after live view
 * opens and before waiting for the progress layout to hide. The tests cover snapshots, recording,
 * thumbnails, stream type, mute, cruise, pan-tilt, push to talk, the mobile-data prompt and a
 * camera restart.
 */
package com.aldavio.aldavio_ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.activity.DeviceShowActivity;
import com.aldavio.aldavio_ipc.activity.HomePageActivity;
import com.aldavio.aldavio_ipc.activity.ImageCheckActivity;
import com.aldavio.aldavio_ipc.activity.MainActivity;
import com.aldavio.aldavio_ipc.activity.PlayLocalRecord;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 8: live view. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	/**
	 * Counts the buffers that passed through the fake decoder; JUnit 4 builds a new test instance
	 * for each test method, so every test starts from zero.
	 */
	private final AtomicInteger decoded = new AtomicInteger();

	@Before
	public void reset() {
		App.reset();
		// Registers an AVC decoder with 1 << 20 (1,048,576) bytes for both input and output
		// buffers. Its codec lambda copies each input buffer unchanged into the output and bumps
		// decoded, so a test can wait for decoded > 0 to know the stream reached the decoder.
		ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
				(in, out) -> {
					decoded.incrementAndGet();
					out.put(in);
				}));
	}

	/** The system creates the video surface. */
	private static void surface(DeviceShowActivity show) {
		SurfaceView view = show.findViewById(R.id.surfaceView);
		// Robolectric's fake holder only records callbacks, so calling surfaceCreated on each one
		// stands in for the system creating the surface; without it, the callbacks the activity
		// registered never run.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(view.getHolder());
	}

	private static void touch(View view, int action) {
		long t = SystemClock.uptimeMillis();
		// Builds an event with equal down and event times at point (10, 10) and no meta state,
		// then dispatches it straight to the view so its touch handling sees a press or release.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	/**
	 * Sets Wi-Fi before live view opens, so the mobile-data prompt checked in the last test does
	 * not appear; returns only once the progress layout is gone.
	 */
	private ActivityController<DeviceShowActivity> openOnWifi() {
		App.saveDevice("KEHAN-000001-ABCDE", "admin123");
		ActivityController<MainActivity> main = App.startToMainController();
		App.network(ConnectivityManager.TYPE_WIFI);
		ActivityController<DeviceShowActivity> controller = App.liveView(main);
		DeviceShowActivity show = controller.get();
		surface(show);
		App.waitUntil(() -> show.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
		return controller;
	}

	@Test
	public void liveViewStreamsSnapshotsRecordsAndSavesTheThumbnail() {
		ActivityController<DeviceShowActivity> controller = openOnWifi();
		DeviceShowActivity show = controller.get();
		// At least one frame must reach the decoder before capture is tried.
		App.waitUntil(() -> decoded.get() > 0);
		assertEquals(R.drawable.captrue_icon_selector, App.image(show.findViewById(R.id.captrue_icon)));

		// Snapshot: the picture is saved and its thumbnail opens the picture viewer.
		show.findViewById(R.id.captrue_icon).performClick();
		ImageView thumb = show.findViewById(R.id.thumbnail_img);
		App.waitUntil(() -> thumb.getVisibility() == View.VISIBLE);
		// Reads the snapshot path from the first device bean, which is the one saved in
		// openOnWifi.
		File picture = new File(HomePageActivity.deviceBeans.get(0).ImagePath);
		assertTrue(picture.exists());
		// The parent plus a slash must equal the image path, so getImagePath is expected to end
		// with a slash and the picture to sit directly in that folder.
		assertEquals(MinovexIpcUtil.getImagePath(), picture.getParent() + "/");
		thumb.performClick();
		assertEquals(picture.getPath(), App.follow(show, ImageCheckActivity.class).getIntent().getStringExtra("path"));

		// Recording: the timer runs, a snapshot is refused, and stopping saves the record.
		show.findViewById(R.id.record_icon).performClick();
		assertEquals(View.VISIBLE, show.findViewById(R.id.record_time_layout).getVisibility());
		TextView timer = show.findViewById(R.id.record_timer);
		// The timer text reaching one second shows that it ticks while recording.
		App.waitUntil(() -> timer.getText().toString().equals("00:00:01"));
		show.findViewById(R.id.captrue_icon).performClick();
		assertEquals(show.getString(R.string.recording_cannot_captrue), ShadowToast.getTextOfLatestToast());
		show.findViewById(R.id.record_icon).performClick();
		// Stopping the recording stores its path on the bean; the file must then grow past zero
		// bytes and sit directly in the record folder.
		File record = new File(HomePageActivity.deviceBeans.get(0).recordPath);
		App.waitUntil(() -> record.length() > 0);
		assertEquals(MinovexIpcUtil.getRecordPath(), record.getParent() + "/");
		App.pass(100);
		// After a recording, the same thumbnail opens the local record player with the record's
		// path instead of the image viewer.
		thumb.performClick();
		assertEquals(record.getPath(), App.follow(show, PlayLocalRecord.class).getIntent().getStringExtra("path"));

		// Back closes the channel; leaving saves the list's thumbnail of the device.
		show.findViewById(R.id.back_layout).performClick();
		assertTrue(show.isFinishing());
		// The list thumbnail is only awaited after the activity is paused and stopped; it is named
		// by the device id under the device thumbnail folder.
		controller.pause().stop();
		File listThumb = new File(MinovexIpcUtil.getDeviceThumbPath() + "KEHAN-000001-ABCDE");
		App.waitUntil(listThumb::exists);
	}

	@Test
	public void streamTypeMuteCruiseAndTalkFollowTheCamerasAnswers() {
		// Stream type starts at HD. Choosing SM from the popup shows the progress layout while the
		// stream switches, and stores 2 as the bean's stream type.
		DeviceShowActivity show = openOnWifi().get();
		TextView streamType = show.findViewById(R.id.stream_type);
		assertEquals(show.getString(R.string.HD), streamType.getText().toString());
		streamType.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.SM).performClick();
		assertEquals(View.VISIBLE, show.findViewById(R.id.progress_layout).getVisibility());
		App.waitUntil(() -> streamType.getText().toString().equals(show.getString(R.string.SM)));
		assertEquals(2, HomePageActivity.deviceBeans.get(0).streamType);
		App.waitUntil(() -> show.findViewById(R.id.progress_layout).getVisibility() == View.GONE);

		// Each mute click must flip the icon; the test waits for each switch rather than asserting
		// at once.
		ImageView sound = show.findViewById(R.id.sound_off_icon);
		assertEquals(R.drawable.sound_on, App.image(sound));
		show.findViewById(R.id.sound_off).performClick();
		App.waitUntil(() -> App.image(sound) == R.drawable.sound_off);
		show.findViewById(R.id.sound_off).performClick();
		App.waitUntil(() -> App.image(sound) == R.drawable.sound_on);

		// Cruise toggles left_right on the bean and swaps the icon between the running and idle
		// selectors.
		ImageView cruise = show.findViewById(R.id.left_right_icon);
		show.findViewById(R.id.left_right_layout).performClick();
		App.waitUntil(() -> App.image(cruise) == R.drawable.left_righting_selector);
		assertTrue(HomePageActivity.deviceBeans.get(0).left_right);
		show.findViewById(R.id.left_right_layout).performClick();
		App.waitUntil(() -> App.image(cruise) == R.drawable.left_right_selector);

		show.findViewById(R.id.PTZ_icon).performClick();
		assertEquals(View.VISIBLE, show.findViewById(R.id.ptz_layout).getVisibility());
		View up = show.findViewById(R.id.ptz_up_layout);
		// Pressing the up arrow shows its pressed drawable, and releasing it restores the normal
		// one.
		touch(up, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.ptz_up_press, App.image(show.findViewById(R.id.ptz_up)));
		touch(up, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.ptz_up, App.image(show.findViewById(R.id.ptz_up)));
		// Back first closes the open panel, then leaves.
		show.findViewById(R.id.back_layout).performClick();
		assertEquals(View.GONE, show.findViewById(R.id.ptz_layout).getVisibility());
		assertFalse(show.isFinishing());

		// Push to talk sends the microphone's data while pressed.
		AtomicInteger read = new AtomicInteger();
		// Fake microphone: each read sleeps 10 ms to pace the loop, fills the requested range with
		// 1, 2, 3 and so on (wrapping as a byte), adds the size to read and reports it all as
		// read. An interrupt returns 0 bytes.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < sizeInBytes; i++)
					audioData[offsetInBytes + i] = (byte) (i + 1);
				read.addAndGet(sizeInBytes);
				return sizeInBytes;
			}
		});
		show.findViewById(R.id.talk_icon).performClick();
		assertEquals(View.VISIBLE, show.findViewById(R.id.touch_talk_layout).getVisibility());
		View talk = show.findViewById(R.id.touch_talk_icon);
		touch(talk, MotionEvent.ACTION_DOWN);
		App.waitUntil(() -> read.get() > 0);
		touch(talk, MotionEvent.ACTION_UP);
		App.pass(200);
		// Samples read after 200 ms and again 200 ms later to prove reading stopped on release; at
		// 10 ms per read, the count would otherwise keep rising.
		int after = read.get();
		App.pass(200);
		assertEquals(after, read.get());

		// The first back closes the talk panel and the second leaves.
		show.findViewById(R.id.back_layout).performClick();
		show.findViewById(R.id.back_layout).performClick();
		assertTrue(show.isFinishing());
	}

	@Test
	public void mobileDataAsksFirstAndOfflineShowsTheNotice() {
		// On mobile data the net tip appears, and 300 ms later no frame has been decoded, so
		// streaming waits for the user to continue.
		App.saveDevice("KEHAN-000001-ABCDE", "admin123");
		ActivityController<MainActivity> main = App.startToMainController();
		App.network(ConnectivityManager.TYPE_MOBILE);
		DeviceShowActivity show = App.liveView(main).get();
		surface(show);
		assertEquals(View.VISIBLE, show.findViewById(R.id.net_tip_layout).getVisibility());
		App.pass(300);
		assertEquals(0, decoded.get());
		show.findViewById(R.id.click_to_continue).performClick();
		App.waitUntil(() -> show.findViewById(R.id.progress_layout).getVisibility() == View.GONE);

		// The camera restarts while recording: it goes offline, then comes back and streams again.
		show.findViewById(R.id.record_icon).performClick();
		assertEquals(View.VISIBLE, show.findViewById(R.id.record_time_layout).getVisibility());
		// Switching to landscape while recording must show the horizontal bottom bar and its own
		// record timer.
		show.findViewById(R.id.screen_change).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, show.getRequestedOrientation());
		assertEquals(View.VISIBLE, show.findViewById(R.id.hor_screen_bottom).getVisibility());
		assertEquals(View.VISIBLE, show.findViewById(R.id.hor_record_time_layout).getVisibility());
		// Calling restart() on the bean must make the screen toast offline, show progress again
		// and hide the landscape timer, then hide progress once streaming resumes.
		HomePageActivity.deviceBeans.get(0).restart();
		App.waitUntil(() -> show.getString(R.string.device_is_offLine).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, show.findViewById(R.id.progress_layout).getVisibility());
		// Going offline ends the recording and its timer.
		assertEquals(View.GONE, show.findViewById(R.id.hor_record_time_layout).getVisibility());
		App.waitUntil(() -> show.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
	}
}
