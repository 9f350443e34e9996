/*
 * Lists time zones for the device chosen by the "id" extra and, when one is tapped, sends the
 * device a packet holding the phone's current time plus the chosen zone value. initData fills the
 * shared list from two parallel arrays in MainActivity, and the adapter renders the names. The
 * item click builds the payload through changeTimedata. The device replies through handler, which
 * shows a success or failure toast for the calibration message and then closes the screen.
 */
package com.aldavio.aldavio_ipc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;
import com.aldavio.aldavio_ipc.bean.TimeZoneBean;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;
import com.aldavio.aldavio_ipc.view.WaitDialogBlack;

import java.util.ArrayList;

/**
 * @Description 时区选择
 */
public class DeviceTimeZoneSelectActivity extends Activity {
	private RelativeLayout back_layout;
	private TextView title_text;
	private int position;
	private DeviceInfoBean device;
	private Typeface fontFace;
	private WaitDialogBlack m_WaitDialog;
	private ArrayList<TimeZoneBean> list = new ArrayList<TimeZoneBean>();
	private MyListAdapter adapter;
	private ListView listView;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainActivity.setTranslucentStatus(this);
		setContentView(R.layout.timezong_select_layout);
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		m_WaitDialog = new WaitDialogBlack(DeviceTimeZoneSelectActivity.this, getResources().getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);
		// The "id" extra is an index into HomePageActivity.deviceBeans; if the extra is missing,
		// index 0 is used.
		position = getIntent().getIntExtra("id", 0);
		device = HomePageActivity.deviceBeans.get(position);
		initView();
		initData();
	}

	private void initView() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		listView = (ListView) findViewById(R.id.listView);
		back_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				int[] data = MinovexIpcUtil.getSysTime();
				// The tapped row's value, filled in by initData, becomes the zone field of the
				// packet.
				byte[] time = changeTimedata(data, list.get(position).value);
				// The screen closes only when handler gets the calibration reply or the user
				// presses back.
				device.setTimeParams(handler, true, time);
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only this message code is handled. An arg1 of 0 means success, and the screen
			// finishes in both cases.
			case DeviceTimeSettingActivity.SET_CALIBRATION_ACTION:

				if (msg.arg1 == 0) {
					Toast.makeText(getApplicationContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	public void initData() {
		Log.e("DBC", "时区列表长度" + MainActivity.timezoneText.length);
		// One bean is made per display string, so list order follows timezoneText exactly.
		for (String tt : MainActivity.timezoneText) {
			
			list.add(new TimeZoneBean(tt));
		}

		// Values are matched by index, so timezoneData must not be longer than timezoneText or
		// list.get throws IndexOutOfBoundsException.
		for (int i = 0; i < MainActivity.timezoneData.length; i++) {
			list.get(i).value = MainActivity.timezoneData[i];
		}

		adapter = new MyListAdapter(DeviceTimeZoneSelectActivity.this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * @fun 改变时间和时区
	 * @param data
	 *            系统时间
	 * @param timeZone
	 *            时区
	 */
	public byte[] changeTimedata(int[] data, int timeZone) {
		// Layout of the 12 bytes: bytes 0 to 5 take the first six entries of data, bytes 6 and 7
		// stay 0, and bytes 8 to 11 hold the four bytes that intToBytes2 returns for timeZone.
		// data must have at least six entries. Each (byte) cast keeps only the low 8 bits, so an
		// entry of 300 would be stored as 44.
		byte[] time = new byte[12];
		time[0] = (byte) data[0];
		time[1] = (byte) data[1];
		time[2] = (byte) data[2];
		time[3] = (byte) data[3];
		time[4] = (byte) data[4];
		time[5] = (byte) data[5];
		byte[] b = MinovexIpcUtil.intToBytes2(timeZone);
		time[8] = b[0];
		time[9] = b[1];
		time[10] = b[2];
		time[11] = b[3];
		return time;
	}

	class ViewHolder {
		public TextView name;
	}

	/**
	 * Reads the activity's list field on each call, so it shows whatever the list holds when the
	 * view refreshes.
	 */
	private class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled. A row is inflated, and its TextView cached in a ViewHolder
			// tag, only when no old view is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.timezone_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.name.setTypeface(fontFace);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).name);
			return convertView;
		}
	}

}
