/*
 * Fragment for the media tab that shows two entries and opens LocalmediaActivity with a
 * "MediaType" extra chosen by the tapped entry. The record layout sends LOCAL_MEDIA_TYPE_RECORD
 * and the picture layout sends LOCAL_MEDIA_TYPE_IMAGE. One instance is shared through a static
 * field, set in getInstance and again in onCreateView.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.R;

public class MediaDataActivity extends Fragment {

	private View m_View;// 视图
	public Typeface fontFace;// 字体
	private TextView title_text;

	private TextView local_record;
	private RelativeLayout record_layout;
	private RelativeLayout pic_layout;
	private static MediaDataActivity mediaDataActivity;
	private TextView local_pic;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept and returned on later calls, while the font, the view lookups
		// and the listeners are redone each time.
		if (m_View == null)
			m_View = inflater.inflate(R.layout.media_layout, null);
		fontFace = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/aldavio_ch.ttf");
		// Overwrites the static field so getInstance returns this object, even if it was created
		// some other way.
		mediaDataActivity = this;
		initView();
		return m_View;
	}

	private void initView() {
		title_text = (TextView) m_View.findViewById(R.id.title_text);
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true);
		local_pic = (TextView) m_View.findViewById(R.id.local_pic);
		local_pic.setTypeface(fontFace);
		local_record = (TextView) m_View.findViewById(R.id.local_record);
		local_record.setTypeface(fontFace);
		record_layout = (RelativeLayout) m_View.findViewById(R.id.record_layout);
		pic_layout = (RelativeLayout) m_View.findViewById(R.id.pic_layout);

		record_layout.setOnClickListener(listener);
		pic_layout.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.record_layout:
				Intent intent = new Intent(MediaDataActivity.this.getActivity(),
						LocalmediaActivity.class);
				intent.putExtra("MediaType", LocalmediaActivity.LOCAL_MEDIA_TYPE_RECORD);
				startActivity(intent);
				break;
			case R.id.pic_layout:
				Intent intent1 = new Intent(MediaDataActivity.this.getActivity(),
						LocalmediaActivity.class);
				intent1.putExtra("MediaType", LocalmediaActivity.LOCAL_MEDIA_TYPE_IMAGE);
				startActivity(intent1);
				break;
			}
		}
	};



	/**
	 * Creates the shared fragment on the first call and returns the same object afterwards.
	 */
	public static MediaDataActivity getInstance() {
		if (mediaDataActivity == null) {
			mediaDataActivity = new MediaDataActivity();
		}
		return mediaDataActivity;
	}
}
