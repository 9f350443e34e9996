/*
 * Lets the user pick one of two device types, starts SmartGuideActivity with the matching "type"
 * extra, then finishes. Because it finishes after starting the guide, pressing back in the guide
 * skips this screen.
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

public class SelectDeviceTypeAcvtivity extends Activity implements OnClickListener{

	private RelativeLayout back_layout;
	private RelativeLayout type112;
	private RelativeLayout type119;
	private TextView type112_text,type119_text,title_text;
	private Typeface fontFace;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainActivity.setTranslucentStatus(this);
		setContentView(R.layout.select_device_type_layout);
		
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		
		initView();
	}
	private void initView() {
		title_text = (TextView) findViewById(R.id.title_text);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		// The type1 row is the 112 entry and type2 the 119 entry, matching the TYPE_1112 and
		// TYPE_1119 extras sent in onClick.
		type112 = (RelativeLayout) findViewById(R.id.type1);
		type119 = (RelativeLayout) findViewById(R.id.type2);
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true);
		type119_text = (TextView) findViewById(R.id.type119_text);
		type112_text = (TextView) findViewById(R.id.type112_text);
		type119_text.setTypeface(fontFace);
		type112_text.setTypeface(fontFace);

		type112.setOnClickListener(this);
		type119.setOnClickListener(this);
		back_layout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The intent is built on every click, including back, but only the two type rows start it.
		Intent intent = new Intent(this, SmartGuideActivity.class);
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.type1:
			intent.putExtra("type", SmartGuideActivity.TYPE_1112);
			startActivity(intent);
			finish();
			break;
		case R.id.type2:
			intent.putExtra("type", SmartGuideActivity.TYPE_1119);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	
}
