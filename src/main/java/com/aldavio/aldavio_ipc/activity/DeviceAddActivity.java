/*
 * Screen for adding a camera by ID and password, typed in, taken from a QR scan or taken from a
 * LAN search result. The commit button checks and normalizes the ID, skips devices already in the
 * home page list, then starts a ConnectThread with a wait dialog showing. A device-state listener
 * registered in onResume forwards callbacks for the connecting device to the handler. The handler
 * then adds and serializes the device, or reports failure. The device field is the shared link: it
 * is only set by handler message 6418, and callbacks are ignored while it is null.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minovex.lib.MinovexLib;
import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;
import com.aldavio.aldavio_ipc.utils.ConnectThread;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;
import com.aldavio.aldavio_ipc.view.WaitDialogBlack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceAddActivity extends Activity {
	/**
	 * Handler message code for device-state callbacks relayed from the listener registered in
	 * onResume.
	 */
	private static final int DEVICE_STATE_CALLBACK = 17;
	private RelativeLayout back_layout;
	private TextView title_text;
	private TextView scan_text;
	private TextView search_text;
	private TextView commit;
	private EditText ed_ID;
	private EditText ed_pwd;
	private RelativeLayout lan_search_layout;
	private RelativeLayout qrcode_layout;
	private Typeface fontFace;
	private InputMethodManager inputMethodManager;
	private WaitDialogBlack m_WaitDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_device_layout);
		MainActivity.setTranslucentStatus(this);
		m_WaitDialog = new WaitDialogBlack(this, getResources().getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);
		fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/aldavio_ch.ttf");
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initView();
		initClick();
	}

	private void initView() {
		back_layout = (RelativeLayout) this.findViewById(R.id.back_layout);
		title_text = (TextView) this.findViewById(R.id.title_text);
		scan_text = (TextView) this.findViewById(R.id.scan_text);
		search_text = (TextView) this.findViewById(R.id.search_text);
		commit = (TextView) this.findViewById(R.id.commit);
		ed_ID = (EditText) this.findViewById(R.id.ed_ID);
		ed_pwd = (EditText) this.findViewById(R.id.ed_pwd);
		
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true); 
		scan_text.setTypeface(fontFace);
		search_text.setTypeface(fontFace);
		commit.setTypeface(fontFace);
		ed_ID.setTypeface(fontFace);
		ed_pwd.setTypeface(fontFace);
		lan_search_layout = (RelativeLayout) this
				.findViewById(R.id.lan_search_layout);
		qrcode_layout = (RelativeLayout) this.findViewById(R.id.qrcode_layout);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume. The callback only posts to the handler, so dialog, toast and
		// list work runs on the thread that created the handler.
		MinovexLib.GetInstance().setPreviewDeviceStateListener(new MinovexLib.OnPreviewDeviceStateListener() {
			@Override
			public void OnDeviceState(int hDevice, int status) {
				// Callbacks for other sockets, or any that arrive before message 6418 has stored
				// the bean, are dropped.
				if (device != null && hDevice == device.getDevice_hSock()) {
					Message msg = new Message();
					msg.what = DEVICE_STATE_CALLBACK;
					msg.arg1 = status;
					handler.sendMessage(msg);
				}
			}
		});
	}
	private View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.qrcode_layout:
				Intent intent1 = new Intent();
				
				// Fields are cleared before scanning so a failed or cancelled scan leaves no stale
				// ID or password behind.
				ed_ID.setText("");
				ed_pwd.setText("");
				intent1.setClass(DeviceAddActivity.this,
						CodeScanActivity.class);
				startActivityForResult(intent1, 1815);
				break;
			case R.id.lan_search_layout:
				Intent intent = new Intent();
				ed_ID.setText("");
				ed_pwd.setText("");
				intent.setClass(DeviceAddActivity.this,
						SearchDeviceActivity.class);
				startActivityForResult(intent, 1816);
				break;
			case R.id.commit:
				// Continues only when the ID and password patterns pass. The check itself shows
				// the error toast.
				if (chechDeviceInfo()) {
					// Normalize the ID to the form PREFIX-NNNNNN-SUFFIX
					String deviceId = ed_ID.getText().toString().toUpperCase().replaceAll("-", "");
					String number, suffix;
					String prefix;
					prefix = deviceId.substring(0,5);
					suffix = deviceId.substring(deviceId.length()-5,deviceId.length());
					number = deviceId.substring(5, deviceId.length()-5);
					// Cannot overflow or fail here, because the validation pattern allows only one
					// to six digits between prefix and suffix.
					int result = Integer.parseInt(number);
					number = String.format("%06d", result);
					ed_ID.setText(prefix + "-" + number + "-" + suffix);
					// The bean is built from the text just rewritten, so the duplicate check
					// compares the normalized form.
					DeviceInfoBean device = new DeviceInfoBean(getDeviceId_2(),-1,1,getDevicePwd());
					if (HomePageActivity.isDeviceExist(device)) {
						Toast.makeText(DeviceAddActivity.this, R.string.device_existed,
								Toast.LENGTH_SHORT).show();
					} else {
						// The dialog cannot be dismissed by touching outside it. It stays up until
						// the handler receives a state callback.
						m_WaitDialog.show();
						new ConnectThread(getApplicationContext(), device,handler).start();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	private DeviceInfoBean device;

	private void initClick() {
		back_layout.setOnClickListener(listener);
		lan_search_layout.setOnClickListener(listener);
		qrcode_layout.setOnClickListener(listener);
		commit.setOnClickListener(listener);
	}
	String resultString = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Both the request code and the result code must equal 1815, so a cancelled scan is
		// ignored.
		if (requestCode == 1815 && resultCode == 1815) {
			resultString = intent.getStringExtra("deviceId");
			if(!checkScancode(resultString))
				Toast.makeText(getApplicationContext(), R.string.invalid_qrcode,
						Toast.LENGTH_SHORT).show();
			else if (resultString.contains(";")) {
				// A limit of -1 keeps trailing empty strings, so a code ending in ";" still yields
				// two elements, with an empty password.
				String result[] = resultString.split(";", -1);
				ed_ID.setText(result[0].toUpperCase());
				ed_pwd.setText(result[1]);
			}
			else {
				ed_ID.setText(resultString.toUpperCase());
			}
		} else if (requestCode == 1816 && resultCode == 1816) {
			String deviceId = intent.getStringExtra("deviceId");
			ed_ID.setText(deviceId.toUpperCase());
		}
	}

	public String getDeviceId_2() {
		return ed_ID.getText().toString().toUpperCase();
	}
	public String getDevicePwd() {
		return ed_pwd.getText().toString();
	}
	/**
	 * Shows a toast for the first field that fails and returns false. It returns true only when
	 * both fields pass.
	 */
	private boolean chechDeviceInfo(){
		String deviceId, devicePwd;
		boolean checksuccess = false;
		deviceId = ed_ID.getText().toString();
		deviceId = deviceId.toUpperCase();
		devicePwd = ed_pwd.getText().toString();
		// Input is upper-cased first, so lowercase letters are accepted. Either dash may be
		// missing, the number has one to six digits, and the suffix is exactly five letters.
		Pattern p = Pattern.compile("^KEHAN(-)?\\d{1,6}(-)?[A-Z]{5}$");
		Matcher m = p.matcher(deviceId);
		if(!m.matches()){  
			Toast.makeText(this,  R.string.device_id_invalid, Toast.LENGTH_SHORT).show();  
	    }
		else {
	         // The password is 1 to 16 letters, digits or underscores. An empty field fails.
	         p = Pattern.compile("^[a-zA-Z0-9_]{1,16}$");
	         m = p.matcher(devicePwd);
	         if(!m.matches()){  
	 			Toast.makeText(this,  R.string.pwd_invalid, Toast.LENGTH_SHORT).show(); 
	         }
	         else
		    	 checksuccess = true;
		}
		return checksuccess;
	}
	private boolean checkScancode (String scanResult){
		// Stricter than the typed-ID check: both dashes and exactly six digits are required.
		// Anything may follow, such as ";password".
		Pattern p = Pattern.compile("^KEHAN-\\d{6}-[A-Z]{5}.*$");  
	    Matcher m = p.matcher(scanResult);  
	    return m.matches();
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Stores the bean so that the state listener can match its socket handle.
			case 6418:
				// Connection started; keep the bean so state callbacks can be matched
				device = (DeviceInfoBean) msg.obj;
				break;
			case DEVICE_STATE_CALLBACK:
				// Any state ends the wait, whatever the status value.
				m_WaitDialog.cancel();
				// Status 5 is treated as an unknown ID, and the socket opened for this attempt is
				// disconnected.
				if (msg.arg1 == 5) {
						Toast.makeText(DeviceAddActivity.this, R.string.device_id_not_exist, Toast.LENGTH_SHORT).show();
						MinovexLib.GetInstance().MinoVexDisconnect(device.getDevice_hSock());
				}
				else{
					device.setDevice_state(msg.arg1);
					// The list is checked again because it may have changed while the connection
					// was pending.
					if (!HomePageActivity.isDeviceExist(device)) {
						HomePageActivity.deviceBeans.add(device);
						MinovexIpcUtil.serializableBeans(device);
						Toast.makeText(DeviceAddActivity.this,
								R.string.add_device_sucess, Toast.LENGTH_SHORT)
								.show();
						finish();
					} else {
						Toast.makeText(DeviceAddActivity.this,
								R.string.device_existed, Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}
		}
		
	 };
	 @Override
		public boolean onTouchEvent(MotionEvent event) {
			// Tapping outside the input fields hides the soft keyboard.
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
			return super.onTouchEvent(event);
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// Enter is consumed for both down and up events, so it never reaches the EditTexts and
			// no newline is inserted. It only hides the keyboard.
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (inputMethodManager.isActive()) {
					 inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}
		}
}
