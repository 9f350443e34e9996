/*
 * Shows four traffic counters read from the "LIULIANG" preferences (thisTime, today, thisMonth,
 * total), each formatted as KB or MB. Clearing asks for confirmation, then wipes those
 * preferences, calls MinoVexClearTrafficCount and re-reads the counters, so the screen then shows
 * 0.00KB for each.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovex.lib.MinovexLib;
import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.view.AlertDialog;

public class TrafficStatisticsActivity extends Activity{

	private TextView this_time,this_time_value,today_rate,today_rate_value,
		this_month,this_month_value,history_rate,history_rate_value,clear_data,title_text;
	private RelativeLayout back_layout;
	private Typeface fontFace;
	private long this_time_long,today_long,this_month_long,history_long;
	private String this_time_text,taday_text,this_month_text,history_text;
	private SharedPreferences sh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.traffic_layout);
		MainActivity.setTranslucentStatus(this);
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		// Runs before initData reads the stored counters.
		MainActivity.getCountTraffic();
		sh = getApplicationContext().getSharedPreferences("LIULIANG", 0);
		initView();
		initClick();
		// Must follow initView, because initData writes into the value TextViews that initView
		// looks up.
		initData();
	}
	
	private void initData(){
		// A missing key reads as 0, which shows "0.00KB".
		this_time_long = sh.getLong("thisTime", 0);
		today_long = sh.getLong("today", 0);
		this_month_long = sh.getLong("thisMonth", 0);
		history_long = sh.getLong("total", 0);
		this_time_text = getTrafficText(this_time_long);
		taday_text = getTrafficText(today_long);
		this_month_text = getTrafficText(this_month_long);
		history_text = getTrafficText(history_long);
		
		this_time_value.setText(this_time_text);
		today_rate_value.setText(taday_text);
		this_month_value.setText(this_month_text);
		history_rate_value.setText(history_text);
		
	}
	
	/**
	 * Bytes become KB, then MB once the KB value is strictly above 1024. 2,097,152 bytes gives
	 * 2048.0 KB, which becomes "2.00MB", while 1,048,576 bytes gives exactly 1024.0 and stays
	 * "1024.00KB". There is no unit above MB, and String.format uses the default locale, so the
	 * decimal separator can be a comma.
	 */
	private String getTrafficText(long value){
		String strUnit = "KB";
		// value/1024.0 keeps the fraction, so 1536 bytes shows 1.50KB.
		double dResult = value/1024.0;
		if(dResult>1024){
			dResult = dResult / 1024.0;
			strUnit = "MB";
		}
		return String.format("%.02f%s", dResult,strUnit);
	}
	
	private void initView(){
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true);
		clear_data = (TextView) findViewById(R.id.clear_data);
		this_time = (TextView) findViewById(R.id.this_time);
		this_time_value = (TextView) findViewById(R.id.this_time_value);
		today_rate = (TextView) findViewById(R.id.today_rate);
		today_rate_value = (TextView) findViewById(R.id.today_rate_value);
		this_month = (TextView) findViewById(R.id.this_month);
		this_month_value = (TextView) findViewById(R.id.this_month_value);
		history_rate = (TextView) findViewById(R.id.history_rate);
		history_rate_value = (TextView) findViewById(R.id.history_rate_value);
		
		clear_data.setTypeface(fontFace);
		this_time.setTypeface(fontFace);
		this_time_value.setTypeface(fontFace);
		today_rate.setTypeface(fontFace);
		today_rate_value.setTypeface(fontFace);
		this_month.setTypeface(fontFace);
		this_month_value.setTypeface(fontFace);
		history_rate.setTypeface(fontFace);
		history_rate_value.setTypeface(fontFace);
		
	}

	public void initClick(){
		back_layout.setOnClickListener(listener);
		clear_data.setOnClickListener(listener);
	}
	
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.clear_data:
				ShowPromptDlg();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Confirmation dialog. Data is cleared only from the positive button.
	 */
	private void ShowPromptDlg() {
		AlertDialog dlg = new AlertDialog(TrafficStatisticsActivity.this)
				.builder();
		dlg.setMsg(getResources().getString(R.string.sure_clear_traffic));
		dlg.setPositiveButton(getResources().getString(R.string.ok),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Editor editor = sh.edit();
						// clear() removes every key in this preferences file, not just the four
						// counters, and commit writes it synchronously.
						editor.clear();
						editor.commit();
						MinovexLib.GetInstance().MinoVexClearTrafficCount();
						// Re-reading after the wipe refreshes all four values on screen to zero.
						initData();
					}
				});
		dlg.setNegativeButton(getResources().getString(R.string.cancel),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		dlg.show();
	}
	
}
