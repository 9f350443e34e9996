/*
 * Builds the guide's pages in code, one pager_item per drawable in guideDrawableIds, added in
 * order to a HorizontalScrollInViewGroup that lays them side by side and turns them by swipe. Only
 * the last page keeps its start button. That button opens MainActivity and finishes the guide, so
 * Back from the main screen does not return here.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.view.HorizontalScrollInViewGroup;

/**
 * The first-launch guide: a page a picture, swiped through; the last page's start button goes on
 * to MainActivity.
 */
public class GuideAvitivity extends Activity {

	/**
	 * The array order is the page order; adding a drawable adds a page, and the start button moves
	 * to whichever page is last.
	 */
	private int[] guideDrawableIds = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_layout);
		HorizontalScrollInViewGroup viewPager = (HorizontalScrollInViewGroup) findViewById(R.id.viewPager);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < guideDrawableIds.length; i++) {
			// Inflated with the pager as parent but not attached, so the item keeps its layout
			// params and addView attaches it exactly once.
			View page = inflater.inflate(R.layout.pager_item, viewPager, false);
			((ImageView) page.findViewById(R.id.img)).setImageResource(guideDrawableIds[i]);
			View start = page.findViewById(R.id.start);
			// The last index is length - 1; with three drawables only page 2 gets the listener.
			if (i == guideDrawableIds.length - 1) {
				start.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(GuideAvitivity.this, MainActivity.class));
						finish();
					}
				});
			} else {
				// Earlier pages hide the button entirely, so it neither shows nor takes clicks.
				start.setVisibility(View.GONE);
			}
			viewPager.addView(page);
		}
	}
}
