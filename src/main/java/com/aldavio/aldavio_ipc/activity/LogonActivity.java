/*
 * Checks the password typed on the login screen against the "pwd" value in the "SETTINGS" shared
 * preferences, read once in onCreate. A match starts MainActivity and closes this screen, and a
 * mismatch shows a toast. The forgot-password link opens ForgetPwdActivity for a result, and when
 * it returns FORGET_PWD_ACTION_RESULT the field is filled with the stored password. Touching the
 * screen or pressing Enter hides the soft keyboard.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldavio.aldavio_ipc.R;

public class LogonActivity extends Activity{
	
	/**
	 * Used as the request code when opening ForgetPwdActivity. onActivityResult also needs the
	 * result code below before it fills the field.
	 */
	public static final int FORGET_PWD_ACTION_REQUEST = 17;
	public static final int FORGET_PWD_ACTION_RESULT = 34;
	
	private EditText ed_pwd;
	private ImageView clear_content;
	private TextView forget_pwd,logon_btn,tip;
	private Typeface fontFace;
	private String pwd;
	private SharedPreferences sh;
	private InputMethodManager inputMethodManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logon_layout);
		MainActivity.setTranslucentStatus(this);
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		sh = getApplicationContext().getSharedPreferences("SETTINGS", 0);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Read once here and reused by both the login check and onActivityResult.
		pwd = sh.getString("pwd", "");
		initView();
	}
	
	private void initView()
	{
		tip = (TextView)findViewById(R.id.tip);
		logon_btn = (TextView)findViewById(R.id.logon_btn);
		forget_pwd = (TextView)findViewById(R.id.forget_pwd);
		ed_pwd = (EditText)findViewById(R.id.ed_pwd);
		tip.setTypeface(fontFace);
		logon_btn.setTypeface(fontFace);
		forget_pwd.setTypeface(fontFace);
		ed_pwd.setTypeface(fontFace);
		clear_content = (ImageView)findViewById(R.id.clear_content);
		forget_pwd.setOnClickListener(listener);
		clear_content.setOnClickListener(listener);
		logon_btn.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.clear_content:
				ed_pwd.setText("");
				break;
			case R.id.forget_pwd:
				Intent intent = new Intent(LogonActivity.this,ForgetPwdActivity.class);
				startActivityForResult(intent, FORGET_PWD_ACTION_REQUEST);
				break;
			case R.id.logon_btn:
				// The text must match exactly, with no trimming and with case taken into account.
				if(ed_pwd.getText().toString().equals(pwd))
				{
					Intent i = new Intent(LogonActivity.this,MainActivity.class);
					startActivity(i);
					// Finishing removes this screen from the back stack, so Back from MainActivity
					// does not return here.
					LogonActivity.this.finish();
				}
				else
				{
					Toast.makeText(getApplicationContext(), R.string.pwd_error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request or result leaves the field unchanged.
		if(requestCode==FORGET_PWD_ACTION_REQUEST && resultCode==FORGET_PWD_ACTION_RESULT)
		{
			ed_pwd.setText(pwd);
		}
	}
	
	/**
	 * 触摸隐藏输入法
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard using the window token of the currently focused view.
		if(inputMethodManager.isActive()){
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} 
		return super.onTouchEvent(event);
	}
	
	/**
	 * 回车隐藏输入法
	 */
	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) { 
		boolean result = false;
		// Both the down and the up events of Enter are consumed here and never reach the focused
		// view. All other keys keep their default dispatch.
		if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if(inputMethodManager.isActive()){
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			result = true;
		}else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	 } 
}
