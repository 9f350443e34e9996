/*
 * Lets the user pick one of three Wi-Fi security modes and sends the choice back to the screen
 * that started it. Each option writes an integer "mode" (0, 4 or 7) and a display "text" into the
 * launching Intent, sets result 1 and finishes. The back area finishes with result 0 and no data.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.R;

/*选择wifi加密类型*/
public class SelectSecretTypeActivity extends Activity implements OnClickListener {

	private TextView title_text,zero,four,seven;
	private Typeface fontFace;
	private RelativeLayout back_layout;
	/**
	 * The Intent that launched this screen, reused as the result Intent, so any extras it already
	 * carried are returned along with "mode" and "text".
	 */
	private Intent intent;

	public static final int requestCode = 2;
	/**
	 * Sent with every selection, while back sends 0, so the caller can tell a choice from a cancel
	 * by this value alone.
	 */
	public static final int resultCode = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainActivity.setTranslucentStatus(this);
		setContentView(R.layout.select_mode_layout);
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		intent = getIntent();
		initView();
	}
	
	private void initView(){
		title_text = (TextView) findViewById(R.id.title_text);
		
		zero = (TextView) findViewById(R.id.zero);
		four = (TextView) findViewById(R.id.four);
		seven = (TextView) findViewById(R.id.seven);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true);
		zero.setTypeface(fontFace);
		four.setTypeface(fontFace);
		seven.setTypeface(fontFace);
		
		zero.setOnClickListener(this);
		four.setOnClickListener(this);
		seven.setOnClickListener(this);
		back_layout.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Each option maps to a fixed mode and label: zero gives 0 with the localized "none"
		// string, four gives 4 with "WPA-PSK", and seven gives 7 with "WPA2-PSK".
		switch (v.getId()) {
		case R.id.back_layout:
			setResult(0);
			finish();
			break;
		case R.id.zero:
			intent.putExtra("mode", 0);
			intent.putExtra("text", getResources().getString(R.string.none));
			setResult(resultCode, intent);
			finish();
			break;
		case R.id.four:
			intent.putExtra("mode", 4);
			intent.putExtra("text", "WPA-PSK");
			setResult(resultCode, intent);
			finish();
			break;
		case R.id.seven:
			intent.putExtra("mode", 7);
			intent.putExtra("text", "WPA2-PSK");
			setResult(resultCode, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
