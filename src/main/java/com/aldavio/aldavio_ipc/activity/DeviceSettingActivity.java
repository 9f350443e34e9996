/*
 * Shows and changes the settings of one device, chosen by the "id" extra as an index into
 * HomePageActivity.deviceBeans and passed on under that same extra to every sub-screen it opens.
 * On each resume it asks the device bean for its parameters with the shared handler, shows a wait
 * dialog until the parameters message arrives, and listens to the native library for state
 * changes, closing when the device reports a non-zero state. Toggle taps call the bean's setters
 * with the handler, and the handler redraws each icon from the bean's flags once the result
 * message arrives. A firmware upload runs on a worker thread that sends the bundled update asset
 * in chunks and posts progress and a final result to the handler. The isUpdate flag is shared by
 * that thread, the confirm dialog and onStop, and clearing it stops the upload at the next chunk.
 */
package com.aldavio.aldavio_ipc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minovex.lib.MinovexLib;
import com.minovex.lib.MinovexLib.OnPreviewDeviceStateListener;
import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;
import com.aldavio.aldavio_ipc.view.WaitDialogBlack;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class DeviceSettingActivity extends Activity {
	/**
	 * Shared progress dialog for the firmware upload; showProgressDialog gives it a layout on
	 * every progress message, and the final upload result closes it.
	 */
	private AlertDialog m_ProgressDialog = null;
	/**
	 * Action codes for ShowPromptDlg: RESTART_DEVICE restarts the device, and any other code
	 * starts the upload.
	 */
	private static final int RESTART_DEVICE = 0x01;
	private static final int UPDATE_DEVICE = 0x02;
	private WaitDialogBlack m_WaitDialog;
	/**
	 * Message codes that the handler switches on; these four are public, so code outside this
	 * class can post them.
	 */
	public static final int SET_ALARM_SETTING_ACTION = 0x1011;
	public static final int SET_MIRROR_ACTION = 0x1033;
	public static final int SET_TIMERECORDING_SETTING_ACTION = 0x1022;
	public static final int DEVICE_UPDATA_ACTION = 0x1044;
	public static final int DEVICE_STATE_CHANGE_ACTION = 0x1055;
	public static final int DEVICE_UPDATE_PROGRESS_ACTION = 0x1066;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must run before setContentView, because Android refuses window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the screen on while this screen is visible, which also covers a long firmware
		// upload.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		MainActivity.setTranslucentStatus(this);
		setContentView(R.layout.device_setting_layout);

		m_WaitDialog = new WaitDialogBlack(this, getResources().getString(
				R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);

		fontFace = Typeface.createFromAsset(this.getAssets(),
				"fonts/aldavio_ch.ttf");
		// Defaults to 0 when no "id" extra is given; the same index is forwarded to each
		// sub-screen so that they all address the same entry of the shared list.
		position = getIntent().getIntExtra("id", 0);
		device = HomePageActivity.deviceBeans.get(position);
		// Created empty; its layout is only applied once it is shown, in showProgressDialog.
		m_ProgressDialog = new AlertDialog.Builder(this).create();
		m_ProgressDialog.setCanceledOnTouchOutside(false);
		// The progress dialog cannot be dismissed by the user. Only the DEVICE_UPDATA_ACTION
		// message closes it, also when the upload stops early.
		m_ProgressDialog.setCancelable(false);
		// initView must run first, because initClick attaches the listener to the views it looks
		// up.
		initView();
		initClick();
	}

	@Override
	protected void onResume() {
		// The wait dialog stays up until the parameters message cancels it. Parameters are fetched
		// again on every resume, so values changed in the screens opened from here appear on
		// return.
		m_WaitDialog.show();
		device.getDeviceParams(handler);
		// Replaces any state listener already set on the library singleton; the callback only
		// forwards a message, so the UI work runs on the handler's thread.
		MinovexLib.GetInstance().setPreviewDeviceStateListener(
				new OnPreviewDeviceStateListener() {

					@Override
					public void OnDeviceState(int hDevice, int state) {
						// Only callbacks for this device's socket handle that change the stored
						// state are forwarded. Updating the bean first means a repeated callback
						// with the same state is ignored.
						if (hDevice == device.getDevice_hSock()) {
							if(device.getDevice_state() != state){
								device.setDevice_state(state);
								Log.e("DBC", "收到回调===" + hDevice + ":" + state);
								Message msg = new Message();
								msg.what = DEVICE_STATE_CHANGE_ACTION;
								msg.arg1 = state;
								handler.sendMessage(msg);
							}
						}
					}
				});
		super.onResume();
	}

	private TextView title_text;
	private TextView device_name_text, device_name_value, device_pwd_text,
			device_storage_text, device_version_text, device_version_value,
			device_restart_text, device_time_setting_text,
			device_net_setting_text, device_alarm_text,
			device_timing_record_text, device_mirror_text;
	private RelativeLayout back_layout, device_name_setting_layout,
			device_pwd_setting_layout, device_storage_setting_layout,
			device_version_layout, device_restart_layout,
			device_time_setting_layout, device_net_setting_layout;
	private Typeface fontFace;
	private DeviceInfoBean device;
	private int position;
	private ImageView alarm_check, timing_record_check, mirror_check,
			refresh_img, hasNewVersion;
	/**
	 * Looks up every view and applies the asset font; it needs setContentView done and fontFace
	 * loaded before it runs.
	 */
	private void initView() {
		title_text = (TextView) findViewById(R.id.title_text);
		device_name_text = (TextView) findViewById(R.id.device_name_setting_text);
		device_name_value = (TextView) findViewById(R.id.device_name_value);
		device_pwd_text = (TextView) findViewById(R.id.device_pwd_setting_text);
		device_storage_text = (TextView) findViewById(R.id.device_storage_text);
		device_version_text = (TextView) findViewById(R.id.device_version_text);
		device_version_value = (TextView) findViewById(R.id.device_version_value);
		device_restart_text = (TextView) findViewById(R.id.device_restart_text);
		device_time_setting_text = (TextView) findViewById(R.id.device_time_setting_text);
		device_net_setting_text = (TextView) findViewById(R.id.device_net_setting_text);
		device_alarm_text = (TextView) findViewById(R.id.device_alarm_text);
		device_timing_record_text = (TextView) findViewById(R.id.device_timing_record_text);
		device_mirror_text = (TextView) findViewById(R.id.device_mirror_text);
		hasNewVersion = (ImageView) findViewById(R.id.hasNewVersion);

		device_mirror_text.setTypeface(fontFace);
		device_time_setting_text.setTypeface(fontFace);
		device_net_setting_text.setTypeface(fontFace);
		device_alarm_text.setTypeface(fontFace);
		device_timing_record_text.setTypeface(fontFace);
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true);
		device_name_text.setTypeface(fontFace);
		device_name_value.setTypeface(fontFace);
		device_pwd_text.setTypeface(fontFace);
		device_storage_text.setTypeface(fontFace);
		device_version_text.setTypeface(fontFace);
		device_version_value.setTypeface(fontFace);
		device_restart_text.setTypeface(fontFace);

		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		device_name_setting_layout = (RelativeLayout) findViewById(R.id.device_name_setting_layout);
		device_pwd_setting_layout = (RelativeLayout) findViewById(R.id.device_pwd_setting_layout);
		device_storage_setting_layout = (RelativeLayout) findViewById(R.id.device_storange_setting_layout);
		device_version_layout = (RelativeLayout) findViewById(R.id.device_version_layout);
		device_restart_layout = (RelativeLayout) findViewById(R.id.device_restart_layout);
		device_time_setting_layout = (RelativeLayout) findViewById(R.id.device_time_setting_layout);
		device_net_setting_layout = (RelativeLayout) findViewById(R.id.device_net_setting_layout);
		alarm_check = (ImageView) findViewById(R.id.alarm_check);
		timing_record_check = (ImageView) findViewById(R.id.timing_record_check);
		mirror_check = (ImageView) findViewById(R.id.mirror_check);
		refresh_img = (ImageView) findViewById(R.id.refresh_img);
	}

	private void initClick() {
		back_layout.setOnClickListener(listener);
		device_name_setting_layout.setOnClickListener(listener);
		device_pwd_setting_layout.setOnClickListener(listener);
		device_storage_setting_layout.setOnClickListener(listener);
		device_version_layout.setOnClickListener(listener);
		device_restart_layout.setOnClickListener(listener);
		refresh_img.setOnClickListener(listener);
		device_time_setting_layout.setOnClickListener(listener);
		device_net_setting_layout.setOnClickListener(listener);
		alarm_check.setOnClickListener(listener);
		timing_record_check.setOnClickListener(listener);
		mirror_check.setOnClickListener(listener);
	}

	/**
	 * One listener for every clickable row and icon, dispatched on the view id; the Intent is only
	 * used by the cases that open another screen.
	 */
	private OnClickListener listener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.refresh_img:
				m_WaitDialog.show();
				// Same refresh as onResume: the wait dialog stays until the parameters message
				// arrives.
				device.getDeviceParams(handler);
				break;
			case R.id.device_name_setting_layout:
				intent.setClass(DeviceSettingActivity.this,
						DeviceRenameActivity.class);
				// Passes the name as currently displayed, which is the value the last parameters
				// message wrote.
				intent.putExtra("deviceName", device_name_value.getText()
						.toString());
				intent.putExtra("id", position);
				startActivity(intent);
				break;
			case R.id.device_pwd_setting_layout:
				intent.setClass(DeviceSettingActivity.this,
						DevicemodifyPwdActivity.class);
				intent.putExtra("id", position);
				startActivity(intent);
				break;
			case R.id.device_storange_setting_layout:
				intent.setClass(DeviceSettingActivity.this,
						DeviceStorageActivity.class);
				intent.putExtra("id", position);
				startActivity(intent);
				break;
			case R.id.device_version_layout:
				// The flag is only set by the parameters branch of the handler, so until the
				// version check has run and found a newer file, tapping this row does nothing.
				if(device.hasNewVersion){
					ShowPromptDlg(UPDATE_DEVICE, getResources().getString(
							R.string.sure_update_device));
				}
				break;
			case R.id.device_restart_layout:
				ShowPromptDlg(RESTART_DEVICE, getResources().getString(
						R.string.sure_restart_device));
				break;
			case R.id.device_time_setting_layout:
				intent.setClass(DeviceSettingActivity.this,
						DeviceTimeSettingActivity.class);
				intent.putExtra("id", position);
				startActivity(intent);
				break;
			case R.id.device_net_setting_layout:
				intent.setClass(DeviceSettingActivity.this,
						DeviceWifiSettingActivity.class);
				intent.putExtra("id", position);
				startActivity(intent);
				break;
			// Each toggle sends the opposite of the bean's current flag. The icon is not changed
			// here; it is redrawn from the bean's flag when the result message arrives.
			case R.id.alarm_check:
				m_WaitDialog.show();
				if (device.isAlarm) {
					device.setAlarmRecording(handler, false);
				} else {
					device.setAlarmRecording(handler, true);
				}
				break;
			case R.id.timing_record_check:
				m_WaitDialog.show();
				if (device.isTimingRecording) {
					device.setTimingRecord(handler, false);
				} else {
					device.setTimingRecord(handler, true);
				}
				break;
			case R.id.mirror_check:
				m_WaitDialog.show();
				if (device.isMirror) {
					device.setMirror(handler, false);
				} else {
					device.setMirror(handler, true);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created together with the activity on the main thread, so messages from the upload thread
	 * and the state listener are handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// arg1 is the 1-based chunk just sent and arg2 is the total chunk count.
			case DEVICE_UPDATE_PROGRESS_ACTION:
				showProgressDialog(msg.arg1,msg.arg2);
				break;
			case SET_MIRROR_ACTION:
				// arg1 of 0 means the mirror setting succeeded; any other value shows the failure
				// toast.
				if (msg.arg1 == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.setting_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, Toast.LENGTH_SHORT).show();
				}
				if (device.isMirror) {
					mirror_check.setImageResource(R.drawable.checked);
				} else {
					mirror_check.setImageResource(R.drawable.unchecked);
				}
				m_WaitDialog.cancel();
				break;
			case SET_ALARM_SETTING_ACTION:
				m_WaitDialog.cancel();
				// Alarm success needs both arg1 and arg2 to be zero.
				if (msg.arg1 == 0 && msg.arg2 == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.setting_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, Toast.LENGTH_SHORT).show();
				}
				if (device.isAlarm) {
					alarm_check.setImageResource(R.drawable.checked);
				} else {
					alarm_check.setImageResource(R.drawable.unchecked);
				}
				m_WaitDialog.cancel();
				break;
			case SET_TIMERECORDING_SETTING_ACTION:
				m_WaitDialog.cancel();
				if (msg.arg1 == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.setting_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, Toast.LENGTH_SHORT).show();
				}
				if (device.isTimingRecording) {
					timing_record_check.setImageResource(R.drawable.checked);
				} else {
					timing_record_check.setImageResource(R.drawable.unchecked);
				}
				m_WaitDialog.cancel();
				break;
			// Fills in the name and version, sets the three toggle icons, and runs the version
			// check only when the device reported a non-empty version.
			case HomePageActivity.GET_DEVICE_NAME_ACTION:// device parameters loaded
				device_name_value.setText(device.device_name);
				device_version_value.setText(device.device_version);
				if (device.isAlarm) {
					alarm_check.setImageResource(R.drawable.checked);
				} else {
					alarm_check.setImageResource(R.drawable.unchecked);
				}
				if (device.isMirror) {
					mirror_check.setImageResource(R.drawable.checked);
				} else {
					mirror_check.setImageResource(R.drawable.unchecked);
				}
				if (device.isTimingRecording) {
					timing_record_check.setImageResource(R.drawable.checked);
				} else {
					timing_record_check.setImageResource(R.drawable.unchecked);
				}
				if (device.device_version != null
						&& !device.device_version.equals("")) {
					// Compares the version stored in the bundled update file with the device's
					// version. True shows the badge and enables the update row.
					if(checkNewVersion(getDeviceVersion(), device.device_version)){
						device.hasNewVersion = true;
						Log.e("DBC", "有新版本");
						hasNewVersion.setVisibility(View.VISIBLE);
					}else{
						device.hasNewVersion = false;
						Log.e("DBC", "没有新版本");
						hasNewVersion.setVisibility(View.GONE);
					}
				}
				m_WaitDialog.cancel();
				break;
			case DEVICE_STATE_CHANGE_ACTION:
				// Any non-zero state is treated as offline: the screen shows a toast and closes.
				if (msg.arg1 != 0) {
					Toast.makeText(getApplicationContext(),
							R.string.device_is_offLine, Toast.LENGTH_SHORT)
							.show();
					finish();
				}
				break;
			// Ends an upload: arg1 is 0 on success; otherwise it holds the library's result, or -1
			// when the upload stopped early.
			case DEVICE_UPDATA_ACTION:
				if (msg.arg1 == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.setting_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.setting_faild, Toast.LENGTH_SHORT).show();
				}
				m_ProgressDialog.cancel();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * i chooses what the confirm button does: RESTART_DEVICE restarts the device, any other value
	 * starts the upload. The cancel listener adds no action of its own.
	 */
	private void ShowPromptDlg(final int i, String tip) {
		com.aldavio.aldavio_ipc.view.AlertDialog dlg = new com.aldavio.aldavio_ipc.view.AlertDialog(this).builder();
		String str = tip;
		dlg.setMsg(str);
		dlg.setPositiveButton(getResources().getString(R.string.ok),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (i == RESTART_DEVICE) {
							m_WaitDialog.show();
							device.restart();
							// No reply from the device is awaited: the wait dialog shows for one
							// second and then the screen closes.
							handler.postDelayed(new Runnable() {
								public void run() {
									m_WaitDialog.cancel();
									finish();
								}
							}, 1000L);
						} else {
							// Set before the thread starts, because the upload loop checks it
							// before every chunk.
							isUpdate = true;
							DeviceUpdata();
						}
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

	private boolean isUpdate = false;
	/**
	 * Starts the upload on a new thread; messages to the handler are its only contact with the UI.
	 */
	public void DeviceUpdata() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					InputStream is = DeviceSettingActivity.this.getAssets().open("app_squashfs.update");

					// Chunks are 6144 bytes, and total is the rounded-up chunk count. For example,
					// 13000 bytes gives (13000 + 6143) / 6144 = 3 chunks of 6144, 6144 and 712
					// bytes. available() is taken as the file size.
					int length = 6 * 1024;
					int srcfileSize = is.available();
					int current = 1;
					int total = (srcfileSize + length - 1) / length;
					byte[] buf = new byte[length];
					int len;
					int result = -1;
					// Stops at the end of the stream or once isUpdate is cleared. The read happens
					// before the flag is checked.
					while (-1 != (len = is.read(buf, 0, length)) && isUpdate) {

						result = -1;
						
						// Only the last chunk sends the byte count actually read; every other
						// chunk sends the full buffer length.
						if(current == total){
							result = MinovexLib.GetInstance()
									.MinovexDeviceUpdate(
											device.getDevice_hSock(), 2,
											current, total, buf,
											len);
						}else{
							result = MinovexLib.GetInstance()
									.MinovexDeviceUpdate(
											device.getDevice_hSock(), 2,
											current, total, buf,
											buf.length);
						}

						// Progress is posted after each chunk, whether it succeeded or failed,
						// before the result is checked.
						Message msg1 = new Message();
						msg1.what = DEVICE_UPDATE_PROGRESS_ACTION;
						msg1.arg1 = current;
						msg1.arg2 = total;
						handler.sendMessage(msg1);
						Log.e("DBC", current+"/"+total);
						// A non-zero result reports the failure and clears the flag, which ends
						// the loop. A successful last chunk reports 0 and ends it the same way.
						if (result != 0) {
							Message msg = new Message();
							msg.what = DEVICE_UPDATA_ACTION;
							msg.arg1 = result;
							handler.sendMessage(msg);
							isUpdate = false;
						} else {
							if (current == total) {
								Message msg = new Message();
								msg.what = DEVICE_UPDATA_ACTION;
								msg.arg1 = result;
								handler.sendMessage(msg);
								isUpdate = false;
							}
						}
						// Advances even on the iteration that stops, so after a successful last
						// chunk current is total + 1.
						current++;
					}
					// Stopped after an accepted chunk that was not the last (onStop, or the file
					// ended early): the upload failed, and this closes the progress dialog.
					if (result == 0 && current <= total) {
						Message msg = new Message();
						msg.what = DEVICE_UPDATA_ACTION;
						msg.arg1 = -1;
						handler.sendMessage(msg);
					}
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(m_WaitDialog.isShowing()){
			m_WaitDialog.dismiss();
		}
		isUpdate = false;
	}
	
	/**
	 * 新版本 true,老版本 false
	 */
	
	public boolean checkNewVersion(String newVer,String oldVer){
		newVer = newVer.substring(1, newVer.length());
		oldVer = oldVer.substring(1, oldVer.length());
		boolean isNew = false;
		String[] newVers = newVer.split("\\.");
		String[] olderVers = oldVer.split("\\.");
		for(int i = 0;i<newVers.length;i++){
			if(Integer.parseInt(newVers[i]) >= Integer.parseInt(olderVers[i])){
				if(Integer.parseInt(newVers[i]) == Integer.parseInt(olderVers[i])){
					continue;
				}else{
					isNew = true;
					break;
				}
			}else{
				isNew = false;
				break;
			}
		}
		return isNew;
	}
	/**
	 * Reads the first 88 bytes of the bundled update file with one read call and turns the 32
	 * bytes starting at offset 56 into a string through the util. It returns "" if the asset
	 * cannot be opened or read.
	 */
	public String getDeviceVersion(){
		String deviceVerison = "";
		try {
			InputStream is = this.getAssets().open("app_squashfs.update");
			byte[] buffer = new byte[88];
			is.read(buffer);
			is.close();
			deviceVerison = MinovexIpcUtil.getStringFromBytes(MinovexIpcUtil.subByte(buffer, 56, 32));
			Log.e("DBC", "deviceVerison=="+deviceVerison);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return deviceVerison;
	}
	
	/**
	 * The dialog is shown before its content view is set, and the layout is applied again on every
	 * progress message.
	 */
	private void showProgressDialog(int current, int total){
		m_ProgressDialog.show();
		Window window = m_ProgressDialog.getWindow();
		window.setContentView(R.layout.progress_dialog_layout);
		window.setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER_VERTICAL);
		ProgressBar bar = (ProgressBar) window.findViewById(R.id.progressBar);
		TextView current_size = (TextView) window.findViewById(R.id.current);
		bar.setMax(total);
		bar.setProgress(current);
		// Integer percentage, for example chunk 2 of 3 gives 200 / 3 = 66. total is at least 1
		// here, because an empty file ends the upload loop before any progress is posted.
		current_size.setText((current*100)/total+"");
	}
}
