/*
 * Tells PullToRefreshLayout whether a new pull may start. Down is allowed when the list is empty
 * or its first row sits fully at the top; up is allowed when the last row is visible with its
 * bottom inside the list.
 */
package com.aldavio.aldavio_ipc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that PullToRefreshLayout can pull down at its top and up at its end.
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return getCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		// An empty list can be pulled down to refresh but never up to load more.
		if (getCount() == 0 || getChildCount() == 0)
			return false;
		return getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight();
	}
}
