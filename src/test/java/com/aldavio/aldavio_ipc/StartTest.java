/*
 * Checks the start of the app and its main screen. It covers which activity the launcher resolves,
 * the guide shown on first launch and skipped afterwards, the app password screen when protection
 * is on, and the main pager's tabs, swipes and double back exit. The launch path depends on shared
 * preferences, so one test writes them directly to choose its path. checkedTab and swipe read and
 * drive the pager by its tab colors and raw touch events.
 */
package com.aldavio.aldavio_ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.activity.GuideAvitivity;
import com.aldavio.aldavio_ipc.activity.LogonActivity;
import com.aldavio.aldavio_ipc.activity.MainActivity;
import com.aldavio.aldavio_ipc.activity.WelcomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 1 and 2: the start and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void reset() {
		App.reset();
	}

	@Test
	public void launcherGoesThroughGuideOnFirstLaunchThenStraightToMain() throws Exception {
		// Queries this package's launcher activities. The first one must be the welcome screen.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		assertEquals(WelcomActivity.class.getName(), launchers.get(0).activityInfo.name);

		// setup runs create through resume, so the welcome screen has already decided where to go.
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		GuideAvitivity guide = App.follow(welcome, GuideAvitivity.class);
		ViewGroup pages = guide.findViewById(R.id.viewPager);
		// The guide has three pages, and the start button is on the last one.
		assertEquals(3, pages.getChildCount());
		pages.getChildAt(2).findViewById(R.id.start).performClick();
		MainActivity main = App.follow(guide, MainActivity.class);
		LinearLayout tabs = main.findViewById(R.id.bottom_layout);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < tabs.getChildCount(); i++)
			names.append(i == 0 ? "" : ", ").append(((TextView) tabs.getChildAt(i).findViewById(R.id.tab_text)).getText());
		System.out.println("The app landed on " + main.getClass().getSimpleName() + " with the tabs " + names);
		assertEquals("Devices, Media, Me", names.toString());

		// A second launch skips the guide and goes straight to main, which shows that finishing
		// the guide was stored.
		WelcomActivity again = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		App.follow(again, MainActivity.class);
	}

	@Test
	public void passwordProtectionAsksForTheAppPassword() {
		// Setting first to true in FIRST_LOGON and PWD_PROTECT to true in SETTINGS sends the
		// launch to the logon screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("FIRST_LOGON", 0).edit().putBoolean("first", true).commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0).edit().putBoolean("PWD_PROTECT", true).commit();
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		App.follow(welcome, LogonActivity.class);
	}

	/**
	 * Returns the tab whose text has the selected color, or -1 if none does. The inner assert
	 * fails if two tabs are marked.
	 */
	private static int checkedTab(MainActivity main) {
		LinearLayout tabs = main.findViewById(R.id.bottom_layout);
		int checked = -1;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView text = tabs.getChildAt(i).findViewById(R.id.tab_text);
			if (text.getCurrentTextColor() == main.getResources().getColor(R.color.textColor_selected)) {
				assertEquals(-1, checked);
				checked = i;
			}
		}
		return checked;
	}

	/**
	 * A down, two moves and an up along y 100, 10 ms apart. The event times only need to be
	 * ordered relative to each other.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = System.currentTimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void tabsAndSwipesTurnThePagesAndBackTwiceExits() {
		MainActivity main = App.startToMain();
		View pager = main.findViewById(R.id.inner_frame);
		// The pager must already be laid out. Page n is shown when scrollX equals n times the
		// width.
		int width = pager.getWidth();
		assertTrue(width > 0);
		assertEquals(0, checkedTab(main));
		assertEquals(0, pager.getScrollX());

		LinearLayout tabs = main.findViewById(R.id.bottom_layout);
		// Tab 2 scrolls the pager to 2 × width.
		tabs.getChildAt(2).performClick();
		assertEquals(2, checkedTab(main));
		assertEquals(2 * width, pager.getScrollX());

		// On the last page a right-to-left swipe stays on page 2, and left-to-right goes back to
		// page 1. A move of 5% of the width is too short and leaves page 1 in place.
		swipe(pager, width * 0.8f, width * 0.1f);
		assertEquals(2, checkedTab(main));
		swipe(pager, width * 0.1f, width * 0.8f);
		assertEquals(1, checkedTab(main));
		assertEquals(width, pager.getScrollX());
		swipe(pager, width * 0.5f, width * 0.45f);
		assertEquals(1, checkedTab(main));
		assertEquals(width, pager.getScrollX());

		// The first back press only shows a toast. The second exits with status 0, as caught by
		// App.exitStatus, and finishes the activity.
		main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		assertEquals(0, App.exitStatus(() -> main.dispatchKeyEvent(
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))));
		assertTrue(main.isFinishing());
	}
}
