/*
 * Test driver for the app under Robolectric. reset returns static fields and files to a cold
 * start. waitUntil and pass advance the main looper while the app's background threads run in real
 * time. open and follow take the next activity another activity started, check its class, build it
 * from that exact intent and keep the intent in lastIntent. returnResult passes a finished child's
 * result back to its parent. The remaining helpers combine these into common paths: startup to the
 * main screen, saved devices, network changes, list rows and the live view. DevicesTest calls
 * reset before each test.
 */
package com.aldavio.aldavio_ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.ListView;

import com.aldavio.aldavio_ipc.activity.DeviceRecordActivity;
import com.aldavio.aldavio_ipc.activity.HomePageActivity;
import com.aldavio.aldavio_ipc.activity.MainActivity;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;
import com.aldavio.aldavio_ipc.activity.WelcomActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app the way its user does under Robolectric, its host: an activity that the app
 * starts is built from the app's own intent.
 */
public final class App {
	private App() {
	}

	/** A new process: the app's static state as it is at a cold start. */
	public static void reset() {
		com.minovex.lib.ShadowMinovexLib.reset();
		try {
			// Each pair is a class name and a static field name, set to null by reflection; a
			// renamed field makes reset throw an AssertionError instead of being skipped.
			for (String[] f : new String[][] { { "com.minovex.lib.MinovexLib", "m_Singleton" },
					{ "com.aldavio.aldavio_ipc.activity.HomePageActivity", "homePageActivity" },
					{ "com.aldavio.aldavio_ipc.activity.MediaDataActivity", "mediaDataActivity" },
					{ "com.aldavio.aldavio_ipc.activity.MoreActivity", "moreActivity" },
					{ "com.aldavio.aldavio_ipc.activity.MainActivity", "instance" } }) {
				java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// Removes the app's whole folder, saved device files included, so after reset the only
		// devices are those written by saveDevice.
		delete(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "aldavio_ipc"));
		// Replaced with a new empty list rather than nulled, so code that reads it finds it empty.
		HomePageActivity.deviceBeans = new java.util.ArrayList<>();
		MainActivity.netType = 0;
		DeviceRecordActivity.isDownloading = false;
	}

	private static void delete(java.io.File file) {
		// listFiles is null for a plain file, so the recursion stops at files and each folder is
		// deleted after its contents.
		java.io.File[] files = file.listFiles();
		if (files != null)
			for (java.io.File f : files)
				delete(f);
		file.delete();
	}

	/** Runs the main looper and lets the app's threads work until done holds, 10 s at most. */
	public static void waitUntil(BooleanSupplier done) {
		// The deadline runs on the wall clock. Each round advances the looper by 20 ms of
		// simulated time, checks done, then sleeps 20 ms of real time so other threads can
		// progress.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets time pass for the app's threads while the main looper runs. */
	public static void pass(long ms) {
		long end = System.currentTimeMillis() + ms;
		// end is fixed once, so the lambda stops after ms of real time.
		waitUntil(() -> System.currentTimeMillis() >= end);
	}

	/** The intent of the activity last followed. */
	public static Intent lastIntent;

	/** Waits for from to start an activity, checks its class, and starts it. */
	public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		// A one-element array lets the lambda hand the intent out.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so one start is never followed
		// twice.
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(next[0].getComponent());
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		lastIntent = next[0];
		// setup runs the activity through create, start, resume and visible before it is returned.
		return Robolectric.buildActivity(expected, next[0]).setup();
	}

	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return open(from, expected).get();
	}

	/** Hands the result of child, started by parent with lastIntent, back to parent. */
	public static void returnResult(Activity parent, Intent started, Activity child) {
		// started must be the intent the parent used, so the result is matched to that request.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Starts the app from its launcher activity and follows it to the main screen. */
	public static MainActivity startToMain() {
		return startToMainController().get();
	}

	public static ActivityController<MainActivity> startToMainController() {
		// The preference is set before the welcome screen is built; open then requires
		// MainActivity to be the next activity it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("FIRST_LOGON", 0).edit().putBoolean("first", true).commit();
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		return open(welcome, MainActivity.class);
	}

	/** Saves a device as the device list keeps it, before the app starts. */
	public static void saveDevice(String id, String pwd) {
		// Written by the app's own serializer into the devices folder, so it must run before
		// startToMain for the device to be listed.
		MinovexIpcUtil.serializableBeans(new DeviceInfoBean(id, -1, 6, pwd));
	}

	/** The status with which action ends the app, or -1 when it doesn't; the test JVM goes on. */
	@SuppressWarnings("removal")
	public static int exitStatus(Runnable action) {
		// A local exception carries the status out of checkExit, which may throw only a
		// SecurityException.
		class Exit extends SecurityException {
			final int status;

			Exit(int status) {
				this.status = status;
			}
		}
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, so only an exit is intercepted.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		try {
			action.run();
			return -1;
		} catch (Exit e) {
			return e.status;
		} finally {
			// The earlier manager is restored even when action throws something else.
			System.setSecurityManager(previous);
		}
	}

	/** The phone's network, as the system tells the app of a change. */
	public static void network(int type) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Sets a connected network of the given type, then sends the broadcast the app listens
		// for; the idle lets receivers run before this returns.
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app with one saved camera, online, and opens its live view from the list. */
	public static ActivityController<com.aldavio.aldavio_ipc.activity.DeviceShowActivity> liveView(
			ActivityController<MainActivity> main) {
		// Waits until the first device's state reads 0, the same value the list tests wait for
		// before opening a row.
		waitUntil(() -> HomePageActivity.deviceBeans.get(0).getDevice_state() == 0);
		ListView list = main.get().findViewById(R.id.device_list_layout);
		list.performItemClick(row(main.get(), 0), 0, 0);
		return open(main.get(), com.aldavio.aldavio_ipc.activity.DeviceShowActivity.class);
	}

	/** The id of the resource a view's image was made from. */
	public static int image(android.widget.ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The device list's row at position, scrolled to and laid out. */
	public static View row(MainActivity main, int position) {
		ListView list = main.findViewById(R.id.device_list_layout);
		waitUntil(() -> {
			// Scrolls only when the row is off screen, so a visible row keeps its place.
			if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition())
				list.setSelection(position);
			// The layout pass that the window would run after the list changed.
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			// The child index is the position minus the first visible one: with row 3 first and
			// position 5, child 2.
			return list.getChildAt(position - list.getFirstVisiblePosition()) != null;
		});
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
