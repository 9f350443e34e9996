/*
 * Drives the me tab's screens under Robolectric: app password protection and its recovery, the
 * alarm and mobile-alert switches, mobile traffic counting, the hidden log viewer and exit. Each
 * test starts from App.reset(), reaches the main screen, clicks through views and checks toasts,
 * images and the SETTINGS or traffic shared preferences. Each next screen is reached through
 * App.follow, and confirm dialogs are answered through the latest dialog's btn_pos or btn_neg. The
 * traffic tests write the counter preferences directly and call MainActivity.getCountTraffic() to
 * trigger the day and month rollover without a real date change.
 */
package com.aldavio.aldavio_ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.activity.AboutActivity;
import com.aldavio.aldavio_ipc.activity.DeviceShowActivity;
import com.aldavio.aldavio_ipc.activity.ExceptionLogsActivity;
import com.aldavio.aldavio_ipc.activity.ForgetPwdActivity;
import com.aldavio.aldavio_ipc.activity.HomePageActivity;
import com.aldavio.aldavio_ipc.activity.LogonActivity;
import com.aldavio.aldavio_ipc.activity.LogonPwdSettingActivity;
import com.aldavio.aldavio_ipc.activity.MainActivity;
import com.aldavio.aldavio_ipc.activity.PwdProtectActivity;
import com.aldavio.aldavio_ipc.activity.SettingsActivity;
import com.aldavio.aldavio_ipc.activity.TrafficStatisticsActivity;
import com.aldavio.aldavio_ipc.activity.WelcomActivity;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Jobs 18 to 22: the me tab. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
	@Before
	public void reset() {
		App.reset();
	}

	private static void set(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Only the newest toast is compared, so a click that shows no toast would be judged by an
	 * earlier one.
	 */
	private static void expectToast(android.app.Activity activity, int click, int toast) {
		activity.findViewById(click).performClick();
		assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appPasswordIsCheckedAskedAtStartAndRecoveredByTheAnswer() {
		MainActivity main = App.startToMain();
		main.findViewById(R.id.pwd_protect_layout).performClick();
		ActivityController<PwdProtectActivity> protect = App.open(main, PwdProtectActivity.class);
		protect.get().findViewById(R.id.check_layout).performClick();
		LogonPwdSettingActivity setting = App.follow(protect.get(), LogonPwdSettingActivity.class);
		set(setting, R.id.ed_pwd, "a b");
		expectToast(setting, R.id.commit, R.string.pwd_invalid);
		set(setting, R.id.ed_pwd, "secret_1");
		set(setting, R.id.ed_confirm_pwd, "secret_2");
		expectToast(setting, R.id.commit, R.string.twice_edit_different);
		set(setting, R.id.ed_confirm_pwd, "secret_1");
		expectToast(setting, R.id.commit, R.string.invalid_security_question);
		set(setting, R.id.ed_pwd_question, "First camera?");
		expectToast(setting, R.id.commit, R.string.invalid_security_answer);
		set(setting, R.id.ed_pwd_answer, "Hall");
		expectToast(setting, R.id.commit, R.string.setting_success);
		assertTrue(setting.isFinishing());
		// The check image is asserted only after a pause and resume of the protect screen, so it
		// reflects the newly saved password.
		protect.pause().resume();
		assertEquals(R.drawable.checked, App.image(protect.get().findViewById(R.id.check_img)));

		// The next start asks for the password.
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		LogonActivity logon = App.follow(welcome, LogonActivity.class);
		set(logon, R.id.ed_pwd, "secret_2");
		expectToast(logon, R.id.logon_btn, R.string.pwd_error);
		logon.findViewById(R.id.forget_pwd).performClick();
		// Keeps the for-result intent before following, so the forget screen's result can later be
		// delivered back to logon.
		Intent started = shadowOf(logon).peekNextStartedActivityForResult().intent;
		ForgetPwdActivity forget = App.follow(logon, ForgetPwdActivity.class);
		assertEquals("First camera?", ((TextView) forget.findViewById(R.id.pwd_question)).getText().toString());
		set(forget, R.id.ed_answer, "hall");
		expectToast(forget, R.id.commit_btn, R.string.answer_error);
		set(forget, R.id.ed_answer, "Hall");
		forget.findViewById(R.id.commit_btn).performClick();
		App.returnResult(logon, started, forget);
		// Returning the result fills logon's password field with the stored password, and logging
		// in then reaches the main screen.
		assertEquals("secret_1", ((EditText) logon.findViewById(R.id.ed_pwd)).getText().toString());
		logon.findViewById(R.id.logon_btn).performClick();
		App.follow(logon, MainActivity.class);

		// Switching protection off takes effect at once.
		protect.get().findViewById(R.id.check_layout).performClick();
		// Defaulting to true makes a missing key fail as well, so the flag must actually be
		// written as false.
		assertFalse(main.getSharedPreferences("SETTINGS", 0).getBoolean("PWD_PROTECT", true));
	}

	@Test
	public void forgottenAnswerClearsAllSettingsAfterItsConfirm() {
		// Writes protection and a password straight into SETTINGS, so no setup screen is needed
		// before the restart reaches logon.
		SharedPreferences settings = App.startToMain().getSharedPreferences("SETTINGS", 0);
		settings.edit().putBoolean("PWD_PROTECT", true).putString("pwd", "secret_1").commit();
		LogonActivity logon = App.follow(Robolectric.buildActivity(WelcomActivity.class).setup().get(), LogonActivity.class);
		logon.findViewById(R.id.forget_pwd).performClick();
		ForgetPwdActivity forget = App.follow(logon, ForgetPwdActivity.class);
		forget.findViewById(R.id.forget_answer).performClick();
		// Confirming the dialog must remove the stored password and send the user back to the
		// welcome screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertFalse(settings.contains("pwd"));
		App.follow(forget, WelcomActivity.class);
	}

	@Test
	public void alarmPushAndMobileAlertSwitches() {
		MainActivity main = App.startToMain();
		SharedPreferences sh = main.getSharedPreferences("SETTINGS", 0);
		// Alarm push starts off. Each click waits for the image change, and the flag is read with
		// the opposite default so a missing key cannot pass.
		sh.edit().putBoolean("ALARM_NOTIFYCATION", false).commit();
		main.findViewById(R.id.function_set_layout).performClick();
		SettingsActivity settings = App.follow(main, SettingsActivity.class);
		settings.findViewById(R.id.alarm_check_layout).performClick();
		App.waitUntil(() -> App.image(settings.findViewById(R.id.alarm_check_img)) == R.drawable.checked);
		assertEquals(settings.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
		assertTrue(sh.getBoolean("ALARM_NOTIFYCATION", false));
		settings.findViewById(R.id.alarm_check_layout).performClick();
		App.waitUntil(() -> App.image(settings.findViewById(R.id.alarm_check_img)) == R.drawable.unchecked);
		assertFalse(sh.getBoolean("ALARM_NOTIFYCATION", true));

		// Checks the mobile alert switch relative to its current value, so the test holds
		// whichever state it starts in.
		boolean alert = sh.getBoolean("MOBILE_NETWORK_ALERTS", false);
		settings.findViewById(R.id.traffic_check_layout).performClick();
		assertEquals(!alert, sh.getBoolean("MOBILE_NETWORK_ALERTS", alert));
	}

	@Test
	public void mobileTrafficIsCountedShownAndCleared() {
		App.saveDevice("KEHAN-000001-ABCDE", "admin123");
		ActivityController<MainActivity> mainController = App.startToMainController();
		MainActivity main = mainController.get();
		// Streaming over mobile data for 500 ms after continuing, then switching to Wi-Fi, must
		// leave a total above zero in the traffic preferences.
		App.network(ConnectivityManager.TYPE_MOBILE);
		ActivityController<DeviceShowActivity> show = App.liveView(mainController);
		show.get().findViewById(R.id.click_to_continue).performClick();
		App.pass(500);
		App.network(ConnectivityManager.TYPE_WIFI);
		SharedPreferences traffic = main.getSharedPreferences(MainActivity.LIULIANG_SHARED_NAME, 0);
		App.waitUntil(() -> traffic.getLong(MainActivity.KEY_TOTAL, 0) > 0);
		show.get().findViewById(R.id.back_layout).performClick();

		main.findViewById(R.id.traffic_set_layout).performClick();
		TrafficStatisticsActivity stats = App.follow(main, TrafficStatisticsActivity.class);
		TextView total = stats.findViewById(R.id.history_rate_value);
		// The statistics screen must show a nonzero total in KB; confirming clear resets it to
		// 0.00KB.
		assertTrue(total.getText().toString().endsWith("KB"));
		assertFalse(total.getText().toString().equals("0.00KB"));
		stats.findViewById(R.id.clear_data).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals("0.00KB", total.getText().toString());
	}

	@Test
	public void trafficRollsTodayAndMonthOverAtTheirEnds() {
		App.startToMain();
		SharedPreferences sh = MainActivity.instance.getSharedPreferences(MainActivity.LIULIANG_SHARED_NAME, 0);
		Calendar c = Calendar.getInstance();
		// Dates are stored as year*10000 + month*100 + day, with Calendar's zero-based month
		// shifted by one; for the 15th of month 3 in year Y this gives Y*10000 + 315.
		int today = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
		// Day 1 moves forward to day 2 and any other day moves back one, so the stored date always
		// stays in the same month and year.
		int sameMonthOtherDay = c.get(Calendar.DAY_OF_MONTH) == 1 ? today + 1 : today - 1;
		sh.edit().putInt(MainActivity.KEY_DATE, sameMonthOtherDay).putLong(MainActivity.KEY_TODAY, 500)
				.putLong(MainActivity.KEY_THIS_MONTH, 700).putLong(MainActivity.KEY_TOTAL, 900).commit();
		// A day change resets today's count to 0 but keeps the month's 700 and stores today's
		// date.
		MainActivity.getCountTraffic();
		assertEquals(0, sh.getLong(MainActivity.KEY_TODAY, -1));
		assertEquals(700, sh.getLong(MainActivity.KEY_THIS_MONTH, -1));
		assertEquals(today, sh.getInt(MainActivity.KEY_DATE, 0));

		sh.edit().putLong(MainActivity.KEY_TODAY, 500).commit();
		// With the stored date already today, a second call leaves today's 500 alone.
		MainActivity.getCountTraffic();
		assertEquals(500, sh.getLong(MainActivity.KEY_TODAY, -1));

		// Subtracting 10000 gives the same day a year earlier, so the month count is reset while
		// the running total of 900 is kept.
		sh.edit().putInt(MainActivity.KEY_DATE, today - 10000).commit();
		MainActivity.getCountTraffic();
		assertEquals(0, sh.getLong(MainActivity.KEY_THIS_MONTH, -1));
		assertEquals(900, sh.getLong(MainActivity.KEY_TOTAL, -1));
	}

	@Test
	public void fiveTapsOnAboutShowTheSdkLog() {
		App.saveDevice("KEHAN-000001-ABCDE", "admin123");
		ActivityController<MainActivity> main = App.startToMainController();
		App.network(ConnectivityManager.TYPE_WIFI);
		// Opening and then leaving live view comes first because the log viewer must later show a
		// close channel entry.
		DeviceShowActivity show = App.liveView(main).get();
		App.pass(300);
		show.findViewById(R.id.back_layout).performClick();
		App.waitUntil(() -> new java.io.File(MinovexIpcUtil.getLogPath() + "Log.log").length() > 0);

		main.get().findViewById(R.id.about_layout).performClick();
		AboutActivity about = App.follow(main.get(), AboutActivity.class);
		// Four taps must start nothing; only the fifth opens the exception log viewer.
		for (int i = 0; i < 4; i++)
			about.findViewById(R.id.exception_entry).performClick();
		assertEquals(null, shadowOf(about).getNextStartedActivity());
		about.findViewById(R.id.exception_entry).performClick();
		ExceptionLogsActivity logs = App.follow(about, ExceptionLogsActivity.class);
		assertTrue(((TextView) logs.findViewById(R.id.log_text)).getText().toString().contains("close channel"));
	}

	@Test
	public void exitSavesTheDevicesDisconnectsAndEndsTheApp() {
		App.saveDevice("KEHAN-000001-ABCDE", "admin123");
		MainActivity main = App.startToMain();
		// Waits for the device's state to reach 0 before exiting, so the saved state checked
		// afterwards differs from it.
		App.waitUntil(() -> HomePageActivity.deviceBeans.get(0).getDevice_state() == 0);
		main.findViewById(R.id.exit_layout).performClick();
		// The negative button keeps the app running.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		assertFalse(main.isFinishing());
		main.findViewById(R.id.exit_layout).performClick();
		View ok = ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos);
		// App.exitStatus runs the confirm click, and the exit it leads to must report status 0.
		assertEquals(0, App.exitStatus(ok::performClick));
		assertTrue(main.isFinishing());
		// Devices read back from storage must show state 6 rather than the 0 seen before exit, so
		// exit stores the changed state.
		assertEquals(6, MinovexIpcUtil.unSerializableBeans().get(0).getDevice_state());
	}
}
