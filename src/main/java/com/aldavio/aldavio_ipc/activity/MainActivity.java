/*
 * Hosts the three-tab main screen and keeps itself in the static instance, so static helpers and
 * other screens can reach it. It also holds app-wide state: screen size, network type, traffic
 * statistics and timezone tables. onCreate measures the display, registers a connectivity
 * receiver, binds the download service, adds all three fragments to one container and builds one
 * bottom tab per tab name. On mobile data the receiver starts native traffic counting; on Wi-Fi it
 * saves the counted traffic to preferences, then stops counting. A double back press, onDestroy
 * and a restored state each mark every known device with state 6, serialize it and disconnect its
 * socket.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.minovex.lib.MinovexLib;
import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;
import com.aldavio.aldavio_ipc.utils.SystemBarTintManager;
import com.aldavio.aldavio_ipc.view.BottomTabItem;
import com.aldavio.aldavio_ipc.view.HorizontalScrollInViewGroup;
import com.aldavio.aldavio_ipc.view.WaitDialogBlack;
import com.aldavio.aldavio_ipc_service.DownloadProService;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends Activity {

	/**
	 * tabDrawableIds_checked, tabDrawableIds_nomal and tabNames are read with the same index i in
	 * initBottomLayout, so each must hold at least tabNames.length entries.
	 */
	private int[] tabDrawableIds_checked = { R.drawable.kehantab_sel,
			R.drawable.mediatab_sel,R.drawable.moretab_sel };

	public HorizontalScrollInViewGroup viewGroup;

	private int[] tabDrawableIds_nomal = { R.drawable.kehantab_nor,
			R.drawable.mediatab_nor,R.drawable.moretab_nor };
	public static MainActivity instance;

	public int[] tabNames = { R.string.aldavio, R.string.media, R.string.me };
	/**
	 * Paired by index with fragmentTags in initFragments, so both arrays must keep the same order
	 * and length.
	 */
	private Fragment[] fragments = { HomePageActivity.getInstance(),
			MediaDataActivity.getInstance(), MoreActivity.getInstance() };
	private String[] fragmentTags = { "HomePageActivity",
			"MediaDataActivity", "MoreActivity" };

	private boolean isAlarmChecked;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}
	};
	public static final int SHOW_HOMEPAGE = 0, SHOW_MEDIADATA = 1,
			SHOW_DISCOVER = 2, SHOW_MORE = 3;
	public static final String defaultIp = "192.168.137.137";
	public static final int defaultPort = 6688;
	/**
	 * Time of the last back press that showed the exit toast; 0 means there has been none yet.
	 */
	private long exitTime = 0;
	/**
	 * Keys in the LIULIANG preferences file that getCountTraffic reads and writes.
	 */
	public static final String KEY_THIS_TIME = "thisTime",
	KEY_THIS_MONTH = "thisMonth", KEY_TODAY = "today", KEY_TOTAL = "total",
	KEY_DATE = "date", LIULIANG_SHARED_NAME = "LIULIANG";
	boolean StartCountTraffic = false;
	public boolean lostConnect = false;
	public LinearLayout bottom_layout;
	/**
	 * Filled in onCreate from the display metrics; the thumbnail sizes are derived from
	 * m_screen_Width.
	 */
	public static int m_screen_Width, m_screen_height;
	private static String language = "";
	public static final String DEVICE_CONNECTED_ACTION = "device_connected";
	public static final String ACTION_DISCONNECTED = "ACTION_DISCONNECTED";
	private WaitDialogBlack m_WaitDialog;
	private int pageNum;

	/**
	 * 时区相关数据
	 * 
	 */
	public static int timezoneData[] = null;
	public static String timezoneText[] = null;

	public static String netName = "";
	public static String wifiName = "";
	/**
	 * Set by the connectivity receiver: 0 when NetworkInfo type is 0, and 1 for any other
	 * available type.
	 */
	public static int netType = 0; // 1:wifi 0:mobile
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private SharedPreferences sh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		language = Locale.getDefault().getLanguage();
		setContentView(R.layout.main);
		Log.e("DBC", "设置Listenner");
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_screen_Width = dm.widthPixels;
		m_screen_height = dm.heightPixels;
		setTranslucentStatus(this);
		registerBroad();
		m_WaitDialog = new WaitDialogBlack(this, getResources().getString(
				R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);
		Intent intent = new Intent(this, DownloadProService.class);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		viewGroup = (HorizontalScrollInViewGroup) findViewById(R.id.inner_frame);
		// The fragments are added before the tabs are built, and the first tab is then checked
		// directly because chageBottonTab is not called here.
		initFragments();
		initBottomLayout();
		((BottomTabItem) bottom_layout.getChildAt(0)).setItemChecked(true);

		// instance is set only at the end of onCreate, and the static helpers below dereference
		// it.
		instance = this;
	}

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};
	private void registerBroad() {
		IntentFilter filter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mReceiver, filter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when an active, available network exists; with no network, netType and
			// netName keep their last values.
			if (intent.getAction().equals(
					"android.net.conn.CONNECTIVITY_CHANGE")) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = connectivityManager
						.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isAvailable()) {
					String netName = netInfo.getTypeName();
					MainActivity.netName = netName;
					// Type 0 is ConnectivityManager.TYPE_MOBILE; every other type is handled as
					// Wi-Fi.
					if (netInfo.getType() == 0) {
						// 走流量
						netType = 0;
						Log.e("DBC", "走流量");
						// The native calls run on new threads so they stay off the main thread,
						// where broadcasts are delivered.
						new Thread(new Runnable() {
							@Override
							public void run() {
								MinovexLib.GetInstance().MinoVexStartCountTraffic();
							}
						}).start();

					} else {
						// 走WiFi
						netType = 1;
						Log.e("DBC", "走wifi");
						new Thread(new Runnable() {
							@Override
							public void run() {
								// 写入共享存储
								MainActivity.getCountTraffic();
								// Traffic is read, cleared and stored by getCountTraffic first,
								// and only then is counting stopped.
								MinovexLib.GetInstance().MinoVexStopCountTraffic();
							}
						}).start();

						// netName is cleared on Wi-Fi, so it holds the network type name only
						// while on mobile data.
						MainActivity.netName = "";
					}
				}
			}
		}
	};

	public void initFragments() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			ft.add(R.id.inner_frame, fragments[i], fragmentTags[i]);
		}
		ft.commit();

	}

	private void initBottomLayout() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		for (int i = 0; i < tabNames.length; i++) {
			BottomTabItem item = new BottomTabItem(this, tabDrawableIds_nomal[i],
					tabDrawableIds_checked[i], tabNames[i], i);
			bottom_layout.addView(item, params);
		}
	}

	/**
	 * Runs InitMinovexSdk off the main thread and logs its result; start is overridden only to
	 * call super.
	 */
	class InitThread extends Thread{
		@Override
		public void run() {
			int result = MinovexLib.GetInstance().InitMinovexSdk();
			Log.e("DBC", "初始化==="+result);
			super.run();
		}
		@Override
		public synchronized void start() {
			super.start();
		}
	}

	@Override
	protected void onResume() {
		// The timezone tables are reloaded from assets on every resume, so they follow a language
		// change.
		timezoneData = getTimezoneData();
		timezoneText = getTimezoneText();
		super.onResume();
	}

	/**
	 * Checks the chosen tab, stores it in pageNum and unchecks every other child of bottom_layout,
	 * so exactly one tab shows as checked. tabId must be a valid child index.
	 */
	public void chageBottonTab(int tabId) {
		((BottomTabItem) instance.bottom_layout.getChildAt(tabId))
				.setItemChecked(true);
		pageNum = tabId;
		if (instance == null || instance.bottom_layout == null)
			return;
		for (int i = 0; i < instance.bottom_layout.getChildCount(); i++) {
			if (i != tabId)
				((BottomTabItem) instance.bottom_layout.getChildAt(i))
						.setItemChecked(false);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering and unbinding pair with registerBroad and bindService in onCreate.
		unregisterReceiver(mReceiver);
		unbindService(conn);
		Log.e("DBC", "MainActivity执行onDestroy");
		// Each device bean is given state 6, saved through serializableBeans and disconnected by
		// its socket handle, in the same way as in exitApp and onRestoreInstanceState.
		for (DeviceInfoBean bean : HomePageActivity.deviceBeans) {
			bean.setDevice_state(6);
			MinovexIpcUtil.serializableBeans(bean);
			MinovexLib.GetInstance().MinoVexDisconnect(bean.getDevice_hSock());
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bol;
		// Back never reaches the default handling, so it does not finish the activity by itself.
		// Only the first ACTION_DOWN of a press reaches exitApp; repeats and the key-up do not.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			bol = false;
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0)
				exitApp();
		} else
			bol = super.dispatchKeyEvent(event);
		return bol;
	}

	private void exitApp() {
		// Two presses within 800 ms exit the app. Presses at 1000 and 1500 ms differ by 500, so
		// the second disconnects every device, finishes and kills the process. At 1000 and 2000 ms
		// the second press only shows the toast again and resets exitTime.
		if (System.currentTimeMillis() - exitTime <= 800) {
			m_WaitDialog.show();
			for (DeviceInfoBean bean : HomePageActivity.deviceBeans) {
				bean.setDevice_state(6);
				MinovexIpcUtil.serializableBeans(bean);
				MinovexLib.GetInstance().MinoVexDisconnect(bean.getDevice_hSock());
			}
			m_WaitDialog.dismiss();
			finish();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.press_back_again_to_exit, 800).show();
			exitTime = System.currentTimeMillis();
		}
	}

	/** 设置透明状栏 **/
	public static void setTranslucentStatus(Activity activity) {
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so the flag is set only there, while
		// the tint manager is configured on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = activity.getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(Color.TRANSPARENT);
	}

	public static int getThumbnailWidth() {
		// Thumbnails are half the screen width at a 4:3 ratio, so a 1080-pixel-wide screen gives
		// 540 by 405.
		return m_screen_Width / 2;
	}

	public static int getThumbnailHeight() {
		return getThumbnailWidth() * 3 / 4;
	}

	/**
	 * Reads the native traffic counter, clears it and, when the read returns 0, adds the amount to
	 * the stored total and the day and month figures. Dates are stored as yyyyMMdd integers, so
	 * dividing by 100 compares months and dividing by 10000 compares years. A stored date in the
	 * same year but a different month resets both today and this month to the new amount.
	 */
	public static void getCountTraffic() {
		SharedPreferences share = instance.getSharedPreferences(LIULIANG_SHARED_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		Long count = new Long(0);
		// Clearing right after reading means each call accounts only for traffic counted since the
		// previous call.
		int iSel = MinovexLib.GetInstance().MinoVexGetTrafficCount(count); // 流量查询!
		MinovexLib.GetInstance().MinoVexClearTrafficCount();
		if (iSel == 0) {
			int date = share.getInt(KEY_DATE, 0);
			int currentDate = getCurrentTime();
			long total = share.getLong(KEY_TOTAL, 0);

			total += count;
			editor.putLong(KEY_TOTAL, total);
			editor.putLong(KEY_THIS_TIME, count);

			// A stored date of 0 means no earlier record, so today and this month both start from
			// this amount.
			if (date == 0) {
				editor.putLong(KEY_TODAY, count);
				editor.putLong(KEY_THIS_MONTH, count);
			} else {
				if (currentDate == date) {
					// / 如果是当前日期
					long today = share.getLong(KEY_TODAY, 0);
					;
					today += count;
					editor.putLong(KEY_TODAY, today);

					long thisMonth = share.getLong(KEY_THIS_MONTH, 0);
					thisMonth += count;
					editor.putLong(KEY_THIS_MONTH, thisMonth);

				} else if (currentDate / 10000 == date / 10000) {
					// 如果是当前年份
					if (currentDate / 100 == date / 100) {
						// 如果是当前月份
						editor.putLong(KEY_TODAY, count);
						long thisMonth = share.getLong(KEY_THIS_MONTH, 0);
						thisMonth += count;
						editor.putLong(KEY_THIS_MONTH, thisMonth);
						editor.putLong(KEY_TODAY, count);
					} else {

						editor.putLong(KEY_THIS_MONTH, count);
						editor.putLong(KEY_TODAY, count);
					}

				} else {
					editor.putLong(KEY_TODAY, count);
					editor.putLong(KEY_THIS_MONTH, count);
				}

			}
			// The stored date always moves to the current day, so the next call compares against
			// this one.
			editor.putInt(KEY_DATE, getCurrentTime());
			editor.commit();

		}

	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	private static int getCurrentTime() {
		// Builds a yyyyMMdd integer, zero-padding the month and day; Calendar.MONTH is zero-based,
		// hence the +1. The 5th of the third month yields month "03" and day "05".
		Calendar c = Calendar.getInstance();
		String y = String.valueOf(c.get(Calendar.YEAR));
		String m = String.valueOf(c.get(Calendar.MONTH) + 1);
		if (Integer.parseInt(m) < 10)
			m = 0 + m;
		String d = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		if (Integer.parseInt(d) < 10)
			d = 0 + d;
		String time = "" + y + m + d;

		return Integer.parseInt(time);
	}

	/**
	 * Picks timedata_en.txt for English and timedata.txt otherwise, decodes it as GB2312 and
	 * splits it on CRLF. Each "h:m" line becomes an offset in seconds, with the minutes taking the
	 * hour's sign: "-3:30" gives -3*3600 - 30*60 = -12600. Lines without a colon map to 0, and a
	 * failed read yields an empty array.
	 */
	public static int[] getTimezoneData() {
		String filename = "timedata.txt";
		if (language != null && !language.equals("")) {
			if (language.equals("zh")) {
				filename = "timedata.txt";
			} else if (language.equals("en")) {
				filename = "timedata_en.txt";
			} else {
				filename = "timedata.txt";
			}
		}
		String[] timeString = new String[0];
		try {
			InputStream is = instance.getAssets().open(filename);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			timeString = new String(buffer, "GB2312").split("\r\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		int timezonedata[] = new int[timeString.length];
		for (int i = 0; i < timeString.length; i++) {
			String temp[] = timeString[i].split(":");
			if (temp.length > 1) {
				int hour = Integer.valueOf(temp[0]);
				int minute = Integer.valueOf(temp[1]);

				if (hour < 0)
					minute = -minute;
				timezonedata[i] = hour * 3600 + minute * 60;
			} else
				timezonedata[i] = 0;
		}
		return timezonedata;
	}

	/**
	 * Loads text the same way as getTimezoneData, but only Chinese gets timezone.txt and every
	 * other language gets timezone_en.txt. Lines are returned as they are, or an empty array if
	 * reading fails.
	 */
	public static String[] getTimezoneText() {
		String filename = "timezone.txt";
		if (language != null && !language.equals("")) {
			if (language.equals("zh")) {
				filename = "timezone.txt";
			} else if (language.equals("en")) {
				filename = "timezone_en.txt";
			} else {
				filename = "timezone_en.txt";
			}
		}
		String[] timezonetext = new String[0];
		try {
			InputStream is = instance.getAssets().open(filename);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			timezonetext = new String(buffer, "GB2312").split("\r\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timezonetext;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one.
		setIntent(intent);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.e("DBC", "onRestoreInstanceState");
		// After a restore, the devices are marked, saved and disconnected on one background thread
		// while the SDK is re-initialized on another. The two threads are not ordered relative to
		// each other or to the callback registration.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (DeviceInfoBean bean : HomePageActivity.deviceBeans) {
					bean.setDevice_state(6);
					MinovexIpcUtil.serializableBeans(bean);
					MinovexLib.GetInstance().MinoVexDisconnect(
							bean.getDevice_hSock());
				}
			}
		}).start();
		new InitThread().start();
		MinovexLib.GetInstance().MinoVexSetDeviceStateCallback();
	}

}
