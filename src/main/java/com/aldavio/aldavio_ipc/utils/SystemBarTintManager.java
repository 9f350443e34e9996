/*
 * Adds one View as the last child of the activity's decor view, pinned to the top and as tall as
 * the platform's status_bar_height. The view stays hidden until setStatusBarTintEnabled(true), and
 * setStatusBarTintResource sets its background. As the decor view's last child, it draws above the
 * window's content at the top edge.
 */
package com.aldavio.aldavio_ipc.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts a tint view behind the translucent status bar, at the top of the window's decor view.
 */
public class SystemBarTintManager {
	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
		// If the platform dimension is not found, the height stays 0 and the tint shows nothing
		// even when enabled.
		int height = 0;
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			height = activity.getResources().getDimensionPixelSize(resourceId);
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, height);
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		// Hidden from the start, so a manager that is never enabled leaves the window unchanged.
		mStatusBarTintView.setVisibility(View.GONE);
		decorViewGroup.addView(mStatusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}
}
