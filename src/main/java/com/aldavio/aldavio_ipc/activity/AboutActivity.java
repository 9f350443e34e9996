/*
 * Shows the About screen: the title and two text views use a custom font loaded from the app's
 * assets, the back area closes the screen, and tapping the exception entry five times opens
 * ExceptionLogsActivity. The tap count is kept in a field, so it lasts only while this activity
 * instance lives.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.R;

/**
 * 关于我们
 * 
 * */
public class AboutActivity extends Activity {
	private TextView title_text, text, version_code, exception_entry;
	private Typeface fontFace;
	private RelativeLayout back_layout;
	/**
	 * Counts taps on exception_entry. It goes back to 0 only after the fifth tap has started the
	 * log screen, so fewer than five taps do nothing visible.
	 */
	private int clickcount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_layout);
		MainActivity.setTranslucentStatus(AboutActivity.this);
		// The font is loaded once here and applied to every text view in initView, so it must be
		// ready before initView runs.
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		initView();
	}

	private void initView() {
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		back_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true); // 加粗

		text = (TextView) findViewById(R.id.text);
		text.setTypeface(fontFace);
		version_code = (TextView) findViewById(R.id.version_code);
		version_code.setTypeface(fontFace);
		exception_entry = (TextView) findViewById(R.id.exception_entry);
		exception_entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				clickcount++;
				// The check is for exactly 5, and the counter then resets. Taps 1 to 4 only add to
				// the count, tap 5 opens the logs, and tap 10 opens them again.
				if (clickcount==5) {
					Intent intent=new Intent(AboutActivity.this, ExceptionLogsActivity.class);
					startActivity(intent);
					clickcount=0;
				}
				
			}
		});

	}
}
