package com.aldavio.aldavio_ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.aldavio.aldavio_ipc.activity.MainActivity;
import com.aldavio.aldavio_ipc.activity.WelcomActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Runs the app the way its user does under Robolectric, its host: an activity that the app
 * starts is built from the app's own intent.
 */
public final class App {
	private App() {
	}

	/** Runs the main looper and lets the app's threads work until done holds, 10 s at most. */
	public static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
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
		waitUntil(() -> System.currentTimeMillis() >= end);
	}

	/** Waits for from to start an activity, checks its class, and starts it. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(next[0].getComponent());
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	/** Starts the app from its launcher activity and follows it to the main screen. */
	public static MainActivity startToMain() {
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		welcome.getSharedPreferences("FIRST_LOGON", 0).edit().putBoolean("first", true).commit();
		return follow(welcome, MainActivity.class);
	}
}
