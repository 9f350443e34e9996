/*
 * Shows a device picture chosen by the "type" extra and a forward button. The button opens
 * DeviceSmartModeActivity and finishes this screen, so back doesn't return here.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.R;

public class SmartGuideActivity extends Activity{

	private TextView forward_btn;
	private Typeface fontFace;
	private ImageView img_res;
	private int type;
	
	public static final int TYPE_1112 = 1;
	public static final int TYPE_1119 = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainActivity.setTranslucentStatus(this);
		setContentView(R.layout.smart_guide_layout);
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		// A missing "type" extra falls back to TYPE_1119 and shows device_119.
		type = getIntent().getIntExtra("type", TYPE_1119);
		initView();
	}
	
	private void initView(){
		forward_btn = (TextView) findViewById(R.id.forward_btn);
		img_res = (ImageView) findViewById(R.id.img_res);
		forward_btn.setTypeface(fontFace);
		forward_btn.getPaint().setFakeBoldText(true);
		
		// 1 shows device_112 and 2 shows device_119. Any other value leaves the image the layout
		// provides.
		switch (type) {
		case TYPE_1112:
			img_res.setImageResource(R.drawable.device_112);
			break;
		case TYPE_1119:
			img_res.setImageResource(R.drawable.device_119);
			break;
		}
		
		forward_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SmartGuideActivity.this,DeviceSmartModeActivity.class);
				startActivity(intent);
				// Finishing removes this guide from the back stack once the next screen is open.
				SmartGuideActivity.this.finish();
			}
		});
	}
	
}
