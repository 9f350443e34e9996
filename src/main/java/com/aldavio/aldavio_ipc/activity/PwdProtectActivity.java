/*
 * Shows the password-protection setting as a checkbox row whose state is stored as "PWD_PROTECT"
 * in the "SETTINGS" preferences. Tapping a checked row turns protection off right here, while
 * tapping an unchecked row opens LogonPwdSettingActivity instead of writing the flag. onResume
 * reads the flag again each time, so on return the icon shows whatever the other screen saved.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.R;

public class PwdProtectActivity extends Activity{

	private RelativeLayout back_layout;
	private TextView title_text,text;
	private Typeface fontFace;
	private RelativeLayout check_layout;
	
	private ImageView check_img;
	/**
	 * Mirrors the stored flag; it is refreshed in every onResume, not only after the local toggle.
	 */
	private boolean isChecked = false;
	private SharedPreferences sh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pwd_protect_layout);
		MainActivity.setTranslucentStatus(this);
		
		// The font is loaded before initView, which applies it to the text views.
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		
		sh = getApplicationContext().getSharedPreferences("SETTINGS", Activity.MODE_PRIVATE);
		
		
		initView();
		initClick();
	}
	
	private void initClick() {
		back_layout.setOnClickListener(listener);
	}

	private void initView() {
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true);
		text = (TextView) findViewById(R.id.text);
		text.setTypeface(fontFace);
		
		check_layout = (RelativeLayout) findViewById(R.id.check_layout);
		check_layout.setOnClickListener(listener);
		
		check_img = (ImageView) findViewById(R.id.check_img);
		
	}
	
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				PwdProtectActivity.this.finish();
				break;
			case R.id.check_layout:
				if (isChecked) {
					check_img.setImageResource(R.drawable.unchecked);
					isChecked = !isChecked;
					// commit() writes the preference synchronously before the click handler
					// returns.
					sh.edit().putBoolean("PWD_PROTECT", isChecked).commit();
				}else {
					Intent intent = new Intent(PwdProtectActivity.this, LogonPwdSettingActivity.class);
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
			if (sh.getBoolean("PWD_PROTECT", false)) {
				isChecked = true;
			}else {
				isChecked = false;
			}
		if (isChecked) {
			check_img.setImageResource(R.drawable.checked);
		}else {
			check_img.setImageResource(R.drawable.unchecked);
		}
	}
}
