/*
 * Collects a login password, its confirmation, and a security question and answer, validates them,
 * and stores them in the app-private "SETTINGS" preferences with PWD_PROTECT set to true. onCreate
 * loads the font, the keyboard service and the preferences editor before initView, so the click
 * listener and the validation can use them. Pressing commit runs checkText and writes the values
 * only when every check passes, while the back area just closes the screen. Touches that reach the
 * activity and the Enter key both hide the soft keyboard.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldavio.aldavio_ipc.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogonPwdSettingActivity extends Activity {

	private RelativeLayout back_layout;

	private ImageView commit;

	private TextView title_text;

	private EditText ed_pwd;

	private EditText ed_confirm_pwd;

	private InputMethodManager inputMethodManager;

	private Typeface fontFace;// 字体

	private EditText ed_pwd_question;

	private EditText ed_pwd_answer;

	/**
	 * Opened with MODE_PRIVATE on the application context; ed is its single editor and is reused
	 * for every write below.
	 */
	private SharedPreferences sh;

	private SharedPreferences.Editor ed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logon_pwd_setting_layout);
		MainActivity.setTranslucentStatus(this);

		fontFace = Typeface
				.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		sh = getApplicationContext().getSharedPreferences("SETTINGS",
				Context.MODE_PRIVATE);
		ed = sh.edit();
		initView();
	}

	private void initView() {
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		commit = (ImageView) findViewById(R.id.commit);
		title_text = (TextView) findViewById(R.id.title_text);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		ed_confirm_pwd = (EditText) findViewById(R.id.ed_confirm_pwd);
		ed_pwd_question = (EditText) findViewById(R.id.ed_pwd_question);
		ed_pwd_answer = (EditText) findViewById(R.id.ed_pwd_answer);

		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true);
		ed_pwd.setTypeface(fontFace);
		ed_confirm_pwd.setTypeface(fontFace);
		ed_pwd_question.setTypeface(fontFace);
		ed_pwd_answer.setTypeface(fontFace);
		back_layout.setOnClickListener(listener);
		commit.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				LogonPwdSettingActivity.this.finish();
				break;
			case R.id.commit:
				// Each put has its own commit, so the four keys are written one after another
				// rather than as one batch, with the flag written first.
				if (checkText()) {
					ed.putBoolean("PWD_PROTECT", true).commit();
					ed.putString("pwd", ed_pwd.getText().toString()).commit();
					ed.putString("pwd_ques",
							ed_pwd_question.getText().toString()).commit();
					ed.putString("pwd_answer",
							ed_pwd_answer.getText().toString()).commit();
					Toast.makeText(getApplicationContext(),
							R.string.setting_success, Toast.LENGTH_SHORT)
							.show();
					LogonPwdSettingActivity.this.finish();
				}
				break;
			}
		}
	};


	/**
	 * Checks run in a fixed order and stop at the first failure, showing one toast for it:
	 * password pattern, then equality with the confirmation, then a non-empty question, then a
	 * non-empty answer. It returns true only when all four pass. Example: "abc_1" confirmed as
	 * "abc_1" with a question and answer filled in passes, while "abc-1" fails at the pattern
	 * because the hyphen is not allowed.
	 */
	private boolean checkText() {
		boolean isPass = false;
		// Accepts 1 to 16 letters, digits or underscores, so an empty field fails here, as does a
		// 17-character one.
		Pattern pwdpattern = Pattern.compile("^[a-zA-Z0-9_]{1,16}$");
		Matcher pwdmachter = pwdpattern.matcher(ed_pwd.getText().toString());
		if (!pwdmachter.matches()) {
			Toast.makeText(getApplicationContext(), R.string.pwd_invalid,
					Toast.LENGTH_SHORT).show();
		} else {
			if (!ed_pwd.getText().toString()
					.equals(ed_confirm_pwd.getText().toString())) {
				Toast.makeText(getApplicationContext(),
						R.string.twice_edit_different, Toast.LENGTH_SHORT)
						.show();
			} else {
				// Only empty text is rejected, so a question made of spaces passes.
				if (ed_pwd_question.getText().toString() == null
						|| ed_pwd_question.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.invalid_security_question,
							Toast.LENGTH_SHORT).show();
				} else {
					if (ed_pwd_answer.getText().toString() == null
							|| ed_pwd_answer.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(),
								R.string.invalid_security_answer,
								Toast.LENGTH_SHORT).show();
					} else{
						isPass = true;
					}
				}
			}
		}
		return isPass;
	}

	/**
	 * Only touches that reach the activity itself, rather than being consumed by a child view, get
	 * here; the keyboard is hidden if the input method is active, then normal handling continues.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bol;
		// Enter is consumed by returning true without dispatching it, so it never reaches the
		// focused EditText and only hides the keyboard. Every other key goes through normal
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			bol = true;
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
		} else
			bol = super.dispatchKeyEvent(event);
		return bol;
	}

}
