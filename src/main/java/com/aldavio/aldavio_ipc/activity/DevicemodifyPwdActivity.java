/*
 * Changes the login password of the device chosen by the "id" extra. On commit the first field is
 * checked against a pattern, the two fields must match, and the MD5 of the new password is sent to
 * the device with handler for the reply. On success handler disconnects the old session, stores
 * the plain password on the device bean, saves the bean, starts a fresh connection thread and
 * closes the screen. On failure only a toast is shown.
 */
package com.aldavio.aldavio_ipc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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

/** 
 * @ClassName:     DevicemodifyPwdActivity 
 * @Description:   修改设备密码
 */
public class DevicemodifyPwdActivity extends Activity {
	
	public static final int SET_DEVICE_PWD_ACTION = 1;
	private TextView title_text;
	private EditText edit_pwd,edit_pwd_again;
	private RelativeLayout back_layout;
	private ImageView commit;
	private int position;
	private DeviceInfoBean device;
	private Typeface fontFace;
	private WaitDialogBlack m_WaitDialog;
	private InputMethodManager inputMethodManager;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainActivity.setTranslucentStatus(this);
		setContentView(R.layout.device_modifypwd_layout);
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		m_WaitDialog = new WaitDialogBlack(DevicemodifyPwdActivity.this, getResources().getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);
		position = getIntent().getIntExtra("id", 0);
		device=HomePageActivity.deviceBeans.get(position);
		// Kept for onTouchEvent, which hides the keyboard on touches that no view uses.
		inputMethodManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initView();
	}
	private void initView(){
		title_text=(TextView) findViewById(R.id.title_text);
		back_layout=(RelativeLayout) findViewById(R.id.back_layout);
		commit=(ImageView) findViewById(R.id.commit);
		edit_pwd=(EditText) findViewById(R.id.edit_pwd);
		edit_pwd_again=(EditText) findViewById(R.id.edit_pwd_again);
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true);
		edit_pwd.setTypeface(fontFace);
		edit_pwd_again.setTypeface(fontFace);
		back_layout.setOnClickListener(listener);
		commit.setOnClickListener(listener);
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case SET_DEVICE_PWD_ACTION:
				m_WaitDialog.dismiss();
				if(msg.arg1==0){
					Toast.makeText(getApplicationContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();
					// Order matters here. The old socket is closed before the bean gets the new
					// password, so the saved bean and the new ConnectThread both carry it.
					MinovexLib.GetInstance().MinoVexDisconnect(device.getDevice_hSock());
					// The bean keeps the plain text, while the device was sent its MD5 hash.
					device.pwd=edit_pwd.getText().toString();
					MinovexIpcUtil.serializableBeans(device);
					// Started before finish, and runs on its own thread after this screen is gone.
					new ConnectThread(DevicemodifyPwdActivity.this, device, handler).start();
					finish();
				}else Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
	
	
	/**
	 * 事件监听
	 */
	private OnClickListener listener=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.commit:
				// Validity is checked first and equality second. An invalid first entry reports
				// pwd_invalid even when the two fields differ, and only the first field is matched
				// against the pattern.
				if(checkPWD()){
					if(edit_pwd.getText().toString().equals(edit_pwd_again.getText().toString())){
						device.setDevicePwd(handler,MinovexIpcUtil.getMd5(edit_pwd.getText().toString()));
						
					}else Toast.makeText(getApplicationContext(), R.string.twice_edit_different, Toast.LENGTH_SHORT).show();
				}else Toast.makeText(getApplicationContext(), R.string.pwd_invalid, Toast.LENGTH_SHORT).show();				
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 验证密码合法性
	 */
	private boolean checkPWD(){
	    // Accepts 1 to 16 ASCII letters, digits or underscores. For example, "cam_01" passes,
	    // while an empty field or "pass word" fails.
	    Pattern p=Pattern.compile("^[a-zA-Z0-9_]{1,16}$");
	    Matcher m=p.matcher(edit_pwd.getText().toString());
	    return  m.matches();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumed=false;
		// Enter is swallowed on both press and release, and it hides the soft keyboard instead of
		// reaching the focused field. All other keys dispatch normally.
		if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
			InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if(inputMethodManager.isActive()){  
			    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
			}
		   consumed =true;
		}else consumed= super.dispatchKeyEvent(event);
		return consumed;
	};
	
	/**
	 * 点击空白处隐藏键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Called only for touches that no child view consumed, so tapping blank space hides the
		// keyboard.
		if(inputMethodManager.isActive()){  
		    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
		}
		return super.onTouchEvent(event);
	}

}
