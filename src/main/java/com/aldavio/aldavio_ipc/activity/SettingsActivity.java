/*
 * Shows two switches stored in the "SETTINGS" preferences: alarm push notifications and
 * mobile-network alerts. The traffic switch flips and saves at once. The alarm switch shows a wait
 * dialog and starts a RegisteXingeThread. That thread registers with XGPushManager under the
 * device UUID when the alarm is off, or unregisters when it is on. The outcome comes back as a
 * Message to handler, which flips and saves the flag, dismisses the dialog and redraws the check
 * image.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;
import com.aldavio.aldavio_ipc.view.WaitDialogBlack;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

//设置界面
public class SettingsActivity extends Activity{
	
	private ImageView alarm_check,traffic_check;
	private Typeface fontFace;
	private RelativeLayout backLayout,alarm_check_layout,traffic_check_layout;
	private SharedPreferences sh;
	private TextView alarm_text,traffic_text,title_text;
	/**
	 * Loaded from preferences in onCreate. isAlarmChecked changes only inside handler, so it keeps
	 * its old value while a push operation is running.
	 */
	private boolean isAlarmChecked = false,isTrafficCheck = false;
	private WaitDialogBlack m_WaitDialog;
	
	/**
	 * Message.what codes sent from RegisteXingeThread to handler. Only the success code and the
	 * unregister code flip the alarm flag.
	 */
	public static final int RIGISTER_PUSH_SUCESS_ACTION = 1;
	public static final int RIGISTER_PUSH_FAILD_ACTION = 2;
	public static final int UNRIGISTER_PUSH_ACTION = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_layout);
		
		MainActivity.setTranslucentStatus(this);
		m_WaitDialog = new WaitDialogBlack(this, getResources()
				.getString(R.string.prompt_wait));
		// Outside taps can't close the dialog. It stays up until handler dismisses it after a push
		// result.
		m_WaitDialog.setCanceledOnTouchOutside(false);
		
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		sh = getApplicationContext().getSharedPreferences("SETTINGS", 0);
		/*报警推送通知*/
		isAlarmChecked = sh.getBoolean("ALARM_NOTIFYCATION", false);
		isTrafficCheck = sh.getBoolean("MOBILE_NETWORK_ALERTS", false);
		
		initView();
	}

	public void initView() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setTypeface(fontFace);
		alarm_text = (TextView) findViewById(R.id.alarm_text);
		alarm_text.setTypeface(fontFace);
		traffic_text = (TextView) findViewById(R.id.traffic_text);
		traffic_text.setTypeface(fontFace);
		alarm_check_layout = (RelativeLayout) findViewById(R.id.alarm_check_layout);
		traffic_check_layout = (RelativeLayout) findViewById(R.id.traffic_check_layout);
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);

		alarm_check = (ImageView) findViewById(R.id.alarm_check_img);
		if (isAlarmChecked) {
			alarm_check.setImageResource(R.drawable.checked);
		} else {
			alarm_check.setImageResource(R.drawable.unchecked);
		}
		
		traffic_check = (ImageView) findViewById(R.id.traffic_check_img);
		if (isTrafficCheck) {
			traffic_check.setImageResource(R.drawable.checked);
		} else {
			traffic_check.setImageResource(R.drawable.unchecked);
		}
		backLayout.setOnClickListener(listener);
		alarm_check_layout.setOnClickListener(listener);
		traffic_check_layout.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				SettingsActivity.this.finish();
				break;
			case R.id.alarm_check_layout:
				// The dialog is shown before the thread starts, so it covers the whole time until
				// handler receives a result.
				m_WaitDialog.show();
				new RegisteXingeThread().start();
				break;
			case R.id.traffic_check_layout:
				// The image is chosen from the old value, then the flag is flipped and committed
				// synchronously. For example, false shows "checked" and saves true.
				if(isTrafficCheck){
					traffic_check.setImageResource(R.drawable.unchecked);
				}else{
					traffic_check.setImageResource(R.drawable.checked);
				}
				isTrafficCheck = !isTrafficCheck;
				sh.edit().putBoolean("MOBILE_NETWORK_ALERTS", isTrafficCheck).commit();
				break;
			}
		}

	};
	
	class RegisteXingeThread extends Thread{

		@Override
		public void run() {
			super.run();
			// One Message per run. Each branch, or callback, sends it exactly once.
			final Message message = new Message();
			// The direction depends on the current flag: false means register for push, true means
			// unregister.
			if (!isAlarmChecked) {
				XGPushManager.registerPush(getApplicationContext(),
						MinovexIpcUtil.getMyUUID(getApplicationContext()),
						new XGIOperateCallback() {
							@Override
							public void onSuccess(Object data, int flag) {
								Log.e("DBC",
										"UUID："
												+ MinovexIpcUtil
														.getMyUUID(getApplicationContext()));
								Log.e("DBC", "注册成功，设备token为：" + data);
								// Registration results arrive in these callbacks rather than on
								// the calling thread. Posting through handler moves the state
								// change onto the thread that owns the views.
								message.what = RIGISTER_PUSH_SUCESS_ACTION;
								handler.sendMessage(message);
							}

							@Override
							public void onFail(Object data, int errCode,
									String msg) {
								Log.e("DBC", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
								message.what = RIGISTER_PUSH_FAILD_ACTION;
								message.obj = msg;
								handler.sendMessage(message);
							}
						});
			} else {
				//反注册
				XGPushManager.unregisterPush(getApplicationContext());
				// The unregister result isn't checked. The message is sent right after the call
				// returns.
				message.what = UNRIGISTER_PUSH_ACTION;
				handler.sendMessage(message);
			}
		}

		@Override
		public synchronized void start() {
			super.start();
		}
		
	}
	
	/**
	 * Created as a field during construction, so it is bound to the main looper. That makes it the
	 * place where views and isAlarmChecked are updated.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RIGISTER_PUSH_SUCESS_ACTION:
				// A successful registration flips false to true and persists it under
				// "ALARM_NOTIFYCATION".
				isAlarmChecked = !isAlarmChecked;
				sh.edit().putBoolean("ALARM_NOTIFYCATION", isAlarmChecked).commit();
				Toast.makeText(getApplicationContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();
				break;
			case RIGISTER_PUSH_FAILD_ACTION:
				// A failed registration leaves the flag and the saved value unchanged and only
				// shows a toast.
				Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
				break;
			case UNRIGISTER_PUSH_ACTION:
				// Unregistering flips true to false and saves it, with no toast.
				isAlarmChecked = !isAlarmChecked;
				sh.edit().putBoolean("ALARM_NOTIFYCATION", isAlarmChecked).commit();
				break;
			}
			// Runs for every message, so the dialog always closes, and the image is redrawn from
			// whatever the flag is now.
			m_WaitDialog.dismiss();
			if (isAlarmChecked) {
				alarm_check.setImageResource(R.drawable.checked);
			} else {
				alarm_check.setImageResource(R.drawable.unchecked);
			}
		}
	};

}
