/*
 * Drives the local media screen: each test writes small files into the app's picture or record
 * folder, opens the media list from the main screen, then clicks a grid cell to reach the player
 * or the picture viewer. The files hold only three bytes. The playback length therefore comes from
 * ShadowMediaPlayer media info registered for the same path, and picture loading relies on the
 * shadow bitmap factory. App.reset runs before every test, so no test depends on the screens or
 * files another one left.
 */
package com.aldavio.aldavio_ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.activity.ImageCheckActivity;
import com.aldavio.aldavio_ipc.activity.LocalmediaActivity;
import com.aldavio.aldavio_ipc.activity.MainActivity;
import com.aldavio.aldavio_ipc.activity.PlayLocalRecord;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;
import com.aldavio.aldavio_ipc.view.MyGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Job 17: local pictures and records. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	@Before
	public void reset() {
		App.reset();
	}

	/**
	 * Creates the named file holding three fixed bytes and returns it. The content only has to
	 * exist. The folder must already exist, or the stream throws and the test fails with
	 * IOException.
	 */
	private static File file(String folder, String name) throws IOException {
		File f = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		return f;
	}

	/**
	 * Clicks the given layout on the main screen and follows the app to the media list. It then
	 * waits until either the grid or the nothing layout is visible, so the caller gets a screen
	 * whose loading has settled whether or not files were found.
	 */
	private static LocalmediaActivity open(int layout) {
		MainActivity main = App.startToMain();
		main.findViewById(layout).performClick();
		LocalmediaActivity media = App.follow(main, LocalmediaActivity.class);
		GridView grid = media.findViewById(R.id.gridView);
		App.waitUntil(() -> grid.getVisibility() == View.VISIBLE || media.findViewById(R.id.nothing_layout).getVisibility() == View.VISIBLE);
		return media;
	}

	@Test
	public void recordsPlayPauseSeekAndTheBarsHide() throws IOException {
		File record = file(MinovexIpcUtil.getRecordPath(), "2026-12-05-10-00-00.mp4");
		// Registers a 125000 ms duration with no preparation delay for this exact path, so the
		// player reports 2 min 5 s although the file holds three bytes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(125000, 0));
		LocalmediaActivity media = open(R.id.record_layout);
		assertEquals(media.getString(R.string.local_record), ((TextView) media.findViewById(R.id.title_text)).getText().toString());
		GridView grid = media.findViewById(R.id.gridView);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		PlayLocalRecord play = App.follow(media, PlayLocalRecord.class);
		int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Masks the flags with both bits, so the check passes only if fullscreen and keep screen
		// on are both set, whatever other flags there are.
		assertEquals(flags, play.getWindow().getAttributes().flags & flags);
		SurfaceView view = play.findViewById(R.id.video_surface);
		// The fake surface never calls back by itself. Calling surfaceCreated on every registered
		// callback is what lets the player attach its output and start.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(view.getHolder());
		// 125000 ms is 125 s, which is 2 minutes and 5 seconds, shown as 02:05.
		App.waitUntil(() -> ((TextView) play.findViewById(R.id.total_text)).getText().toString().equals("02:05"));

		// The first click leaves the button with the pause drawable and the second with the play
		// drawable, so the icon flips on each click.
		play.findViewById(R.id.pause_btn).performClick();
		// Advances the clock past a second so the current time label has had time to be filled
		// before it is read.
		App.pass(1200);
		assertEquals(R.drawable.btn_pause_selector, App.image(play.findViewById(R.id.pause_btn)));
		assertFalse(((TextView) play.findViewById(R.id.current_text)).getText().toString().equals(""));
		play.findViewById(R.id.pause_btn).performClick();
		assertEquals(R.drawable.btn_play_selector, App.image(play.findViewById(R.id.pause_btn)));

		// Five idle seconds without a touch hide the control bar. A single down touch on the
		// surface brings it back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, play.findViewById(R.id.control_layout).getVisibility());
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, play.findViewById(R.id.control_layout).getVisibility());
		// 6000000 ms is 6000 s or 100 minutes, shown as 100:00, so minutes are neither folded into
		// hours nor capped at 59.
		assertEquals("02:05", play.changeTimeValue(125000));
		assertEquals("100:00", play.changeTimeValue(6000000));
	}

	@Test
	public void picturesOpenInTheViewerAndAPinchZooms() throws IOException {
		File picture = file(MinovexIpcUtil.getImagePath(), "2026-12-05-10-00-00.jpg");
		LocalmediaActivity media = open(R.id.pic_layout);
		GridView grid = media.findViewById(R.id.gridView);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		ImageCheckActivity check = App.follow(media, ImageCheckActivity.class);
		assertEquals(picture.getAbsolutePath(), check.getIntent().getStringExtra("path"));
		MyGallery gallery = check.findViewById(R.id.mygallery);
		App.waitUntil(() -> gallery.getSelectedView() != null);
		View image = gallery.getSelectedView();
		// The selected image's width before the pinch, compared after it.
		int before = image.getLayoutParams().width;

		// Two pointers with ids 0 and 1. The ids must differ for the event to describe two
		// fingers.
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		long t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, props, 100, 100, 1));
		// Packs pointer index 1 into the action so the gallery sees the second finger go down. The
		// fingers start at (100,100) and (150,150), about 71 px apart.
		gallery.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, 100, 150, 2));
		// Moving the fingers to (60,60) and (300,300) spreads them to about 339 px, so a zooming
		// gallery must widen the selected image.
		gallery.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, props, 60, 300, 2));
		assertTrue(gallery.getSelectedView().getLayoutParams().width > before);

		// A picture deleted meanwhile opens an empty viewer; like a phone, the host decodes no
		// missing file.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// assertTrue makes sure the file is really gone before the second click opens its path.
		assertTrue(picture.delete());
		grid.performItemClick(null, 0, 0);
		MyGallery empty = App.follow(media, ImageCheckActivity.class).findViewById(R.id.mygallery);
		App.waitUntil(() -> empty.getSelectedView() != null);
	}

	/**
	 * Builds a two-pointer event at time t with pointer 0 at (a,a) and pointer 1 at (b,b). The
	 * count gives how many of the two pointers are in the event: 1 for the first down and 2
	 * afterwards.
	 */
	private static MotionEvent pinch(long t, int action, MotionEvent.PointerProperties[] props, float a, float b, int count) {
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = a;
		coords[0].y = a;
		coords[1].x = b;
		coords[1].y = b;
		return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void checkedFilesAreDeletedAfterTheConfirm() throws IOException {
		File a = file(MinovexIpcUtil.getImagePath(), "a.jpg");
		File b = file(MinovexIpcUtil.getImagePath(), "b.jpg");
		LocalmediaActivity media = open(R.id.pic_layout);
		GridView grid = media.findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		media.findViewById(R.id.delete_layout).performClick();
		assertEquals(View.VISIBLE, media.findViewById(R.id.select_all_layout).getVisibility());
		media.findViewById(R.id.select_all_img).performClick();
		media.findViewById(R.id.delete_layout).performClick();
		// Cancelling the dialog must leave both files on disk.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		assertTrue(a.exists() && b.exists());
		// Clicking select all again unchecks both items, so the single item click that follows
		// checks only the first.
		media.findViewById(R.id.select_all_img).performClick();
		grid.performItemClick(null, 0, 0);
		media.findViewById(R.id.delete_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		// Both the adapter and the folder drop to one entry, so the deletion reached the disk and
		// not just the list.
		assertEquals(1, new File(MinovexIpcUtil.getImagePath()).list().length);
		media.findViewById(R.id.delete_layout).performClick();
		media.findViewById(R.id.select_all_img).performClick();
		media.findViewById(R.id.delete_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// Removing the last file switches the screen to the nothing layout.
		assertEquals(View.VISIBLE, media.findViewById(R.id.nothing_layout).getVisibility());
	}
}
