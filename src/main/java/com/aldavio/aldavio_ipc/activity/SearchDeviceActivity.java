/*
 * Each resume and each refresh tap clears the shared searchBeans list and calls searchDevice,
 * which shows a waiting animation, starts the library search and posts a stop 3 seconds later.
 * Meanwhile the search listener set in onResume appends one SearchDeviceBean per callback. The
 * adapter reads that same list directly, so new rows appear only when the stop runnable calls
 * notifyDataSetChanged. That runnable then shows either the list or the nothing-found layout,
 * depending on whether any device arrived.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovex.lib.MinovexLib;
import com.minovex.lib.MinovexLib.OnLocalSearchListener;
import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.bean.SearchDeviceBean;

import java.util.ArrayList;

/**
 * Runs a 3 s local search through MinovexLib and lists the devices found. A tapped device's id is
 * returned with result code 1816; back returns code 2.
 */
public class SearchDeviceActivity extends Activity {

	private RelativeLayout back_layout;// 返回
	private TextView nothing_search_text, title_text;// 没有搜索到摄像头
	private AnimationDrawable animationDrawable;
	private ImageView wait_img;
	private ListView listView;
	private Typeface fontFace;
	private MyListViewAdapter adapter;
	/**
	 * Shared by the search callback, the adapter and the item click; list positions index straight
	 * into it.
	 */
	private ArrayList<SearchDeviceBean> searchBeans = new ArrayList<>();// 存放搜索到的摄像机

	private Intent intent;
	/**
	 * One handler holds the pending stop, so searchDevice can cancel an earlier one before posting
	 * its own.
	 */
	private Handler stopHandler = new Handler();// 自动停止搜索

	private RelativeLayout wait_layout, nothing_layout, refresh_layout;// 刷新按钮

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_layout);
		MainActivity.setTranslucentStatus(this);
		super.onCreate(savedInstanceState);

		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");

		// 接收意图
		intent = getIntent();

		initView();
		initData();
	};

	@Override
	protected void onResume() {
		// 搜索设备. Earlier results are cleared first, as on refresh, so they are not listed twice.
		searchBeans.clear();
		searchDevice();

		// The listener is replaced on every resume and cleared on pause. Found devices are only
		// appended to searchBeans, and the list is redrawn when the 3 s timer fires.
		MinovexLib.GetInstance().setLocalSearchListener(new OnLocalSearchListener() {
			@Override
			public void onLocalSearch(byte[] deviceId) {
				Log.e("DBC", "搜索到设备了");
				searchBeans.add(new SearchDeviceBean(deviceId));
			}
		});

		super.onResume();
	}

	@Override
	protected void onPause() {
		// With the listener cleared, callbacks no longer add to the list while the screen is away;
		// a pending stop still runs.
		MinovexLib.GetInstance().setLocalSearchListener(null);
		super.onPause();
	}

	private void initData() {
		adapter = new MyListViewAdapter(this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:

				setResult(2, intent);
				finish();

				break;
			case R.id.refresh_layout:
				searchBeans.clear();
				searchDevice();
				break;

			default:
				break;
			}

		}
	};

	private void initView() {

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setTypeface(fontFace);
		wait_img = (ImageView) findViewById(R.id.wait_img);
		animationDrawable = (AnimationDrawable) wait_img.getDrawable();
		nothing_layout = (RelativeLayout) findViewById(R.id.nothing_layout);
		title_text.getPaint().setFakeBoldText(true);
		nothing_search_text = (TextView) findViewById(R.id.nothing_text);
		nothing_search_text.setTypeface(fontFace);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		wait_layout = (RelativeLayout) findViewById(R.id.wait_layout);

		back_layout.setOnClickListener(listener);

		refresh_layout = (RelativeLayout) findViewById(R.id.refresh_layout);
		refresh_layout.setOnClickListener(listener);

		listView = (ListView) findViewById(R.id.listView);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is also the index into searchBeans, because the adapter maps
				// rows to that list one to one.
				intent.putExtra("deviceId", searchBeans.get(position).deviceId);
				setResult(1816, intent);
				finish();
			}
		});

	}

	public void searchDevice() {
		wait_layout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		nothing_layout.setVisibility(View.GONE);
		animationDrawable.start();

		// 开始搜索
		int i = MinovexLib.GetInstance().MinoVexStartSearch();

		Log.e("DBC", "开始搜索==" + i);
		// 设置自动停止; a new search replaces the stop of an earlier one
		stopHandler.removeCallbacksAndMessages(null);
		stopHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				int j = MinovexLib.GetInstance().MinoVexStopSearch();
				Log.e("DBC", "停止搜索==" + j);

				adapter.notifyDataSetChanged();

				animationDrawable.stop();
				wait_layout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// An empty result hides the list again and shows the nothing-found layout instead.
				if (searchBeans.size() == 0) {
					nothing_layout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					nothing_layout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}

			}
		}, 3000);

	}

	class MyListViewAdapter extends BaseAdapter {

		private MyListViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return searchBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return searchBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are looked up and fonts set only when a row is first inflated; reused rows
			// take their holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.search_device_item, null);
				holder.deviceId = (TextView) convertView.findViewById(R.id.deviceID);
				holder.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
				holder.device_pic = (ImageView) convertView.findViewById(R.id.device_pic);

				holder.deviceId.setTypeface(fontFace);
				holder.deviceName.setTypeface(fontFace);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.deviceId.setText(searchBeans.get(position).deviceId);
			holder.deviceName.setText(searchBeans.get(position).deviceName);

			// Types 3 and 5 have their own icon. Any other type shows the layout's default, also
			// in a row reused from another device.
			if (searchBeans.get(position).deviceType == 3) {
				//119类型
				holder.device_pic.setImageResource(R.drawable.device_type_119);
			} else if (searchBeans.get(position).deviceType == 5) {
				//112类型
				holder.device_pic.setImageResource(R.drawable.device_type_112);
			} else {
				holder.device_pic.setImageResource(R.drawable.default_pic);
			}

			return convertView;
		}

	}

	class ViewHolder {

		private TextView deviceId;
		private TextView deviceName;
		private ImageView device_pic;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter is consumed here: the soft keyboard is hidden and the key never reaches the
		// focused view.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}

			return true;
		}
		return super.dispatchKeyEvent(event);
	}

}
