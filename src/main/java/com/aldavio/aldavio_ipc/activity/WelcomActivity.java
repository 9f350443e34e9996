/*
 * Full-screen splash that shows a logo by language, then starts the app from a background thread.
 * The thread initializes the Minovex SDK, waits 1.5 s, installs the device-state callback and
 * picks the next screen. On first launch it starts push registration and opens GuideAvitivity,
 * with password protection it opens LogonActivity, and otherwise MainActivity. registerAlarm saves
 * the registration outcome under "ALARM_NOTIFYCATION", which SettingsActivity reads for its alarm
 * switch.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minovex.lib.MinovexLib;
import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.Locale;

public class WelcomActivity extends Activity {

	private boolean isChecked;
	private SharedPreferences sh;
	private ImageView logo_zh , logo_en;
	/**
	 * Static, and overwritten on every onCreate from the default locale.
	 */
	private static String language = "";
	private RelativeLayout safe_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcom_layout);
		super.onCreate(savedInstanceState);
		sh = getApplicationContext().getSharedPreferences("SETTINGS", 0);

		// Read once here, before the thread starts. It decides the LogonActivity route.
		if (sh.getBoolean("PWD_PROTECT", false)) {
			isChecked = true;
		} else {
			isChecked = false;
		}
		
		safe_layout = (RelativeLayout) findViewById(R.id.safe_layout);
		logo_zh = (ImageView) findViewById(R.id.logo_zh);
		logo_en = (ImageView) findViewById(R.id.logo_en);
		
		language = Locale.getDefault().getLanguage();
		// Only "zh" shows safe_layout and the Chinese logo. Every other language shows the English
		// logo with safe_layout invisible, still taking space. An empty language leaves the layout
		// defaults.
		if (null != language && !language.equals("")) {
			if (language.equals("zh")) {
				safe_layout.setVisibility(View.VISIBLE);
				logo_zh.setVisibility(View.VISIBLE);
				logo_en.setVisibility(View.GONE);
			}else if(language.equals("en")){
				safe_layout.setVisibility(View.INVISIBLE);
				logo_zh.setVisibility(View.GONE);
				logo_en.setVisibility(View.VISIBLE);
			}else{
				safe_layout.setVisibility(View.INVISIBLE);
				logo_zh.setVisibility(View.GONE);
				logo_en.setVisibility(View.VISIBLE);
			}
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				MinovexLib.GetInstance().InitMinovexSdk();
				try {
					// The 1.5 s pause sits between SDK init and callback setup. An interrupt only
					// prints the trace and carries on.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				MinovexLib.GetInstance().MinoVexSetDeviceStateCallback();
				
				Intent intent = new Intent(WelcomActivity.this,
						MainActivity.class);
				
				// A separate preferences file from "SETTINGS". It holds only the "first" flag.
				SharedPreferences sh = getApplicationContext()
						.getSharedPreferences("FIRST_LOGON", 0);
				
				if (!sh.getBoolean("first", false)) {
					registerAlarm();
					intent.setClass(WelcomActivity.this,
							GuideAvitivity.class);
					// Marked at once, whatever the push registration outcome, so the guide and
					// registerAlarm run only on the first launch.
					sh.edit().putBoolean("first", true).commit();
				} else if (isChecked) {
					intent.setClass(WelcomActivity.this,
							LogonActivity.class);
				} else {
					intent.setClass(WelcomActivity.this,
							MainActivity.class);
				}
				startActivity(intent);
				finish();
			}
		}).start();
	}
	
	public void registerAlarm(){
		// Reassigns the field to the same "SETTINGS" file. The push callbacks write through it.
		sh = getApplicationContext().getSharedPreferences("SETTINGS", 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				XGPushManager.registerPush(getApplicationContext(), MinovexIpcUtil.getMyUUID(getApplicationContext()),new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.e("DBC","UUID："+ MinovexIpcUtil.getMyUUID(getApplicationContext()));
						// Success saves true and failure saves false, so the alarm switch in
						// settings starts out matching this result.
						sh.edit().putBoolean("ALARM_NOTIFYCATION", true).commit();
					}
					@Override
					public void onFail(Object data, int errCode,String msg) {
						sh.edit().putBoolean("ALARM_NOTIFYCATION", false).commit();
						Log.e("DBC", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
					}
				});
			}
		}).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored Intent, so a later getIntent returns the newest one.
		setIntent(intent);
	}

}
