/*
 * Lays child i at x = i * width and scrolls so that page currentPage fills the view. Touches reach
 * the children until a horizontal move passes the touch slop. At that point onInterceptTouchEvent
 * takes the gesture, and onTouchEvent drags the content with the finger and turns at most one page
 * on release. turnPage is the only place currentPage changes, both for swipes and for showPage.
 */
package com.aldavio.aldavio_ipc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.aldavio.aldavio_ipc.activity.MainActivity;

/**
 * The main screen's pager: its children side by side, one page a screen width. A horizontal
 * swipe past a quarter of the width turns the page; on the main screen the tab of the page shown
 * is checked.
 */
public class HorizontalScrollInViewGroup extends ViewGroup implements HorizontalScrollInViewGroupListener {
	/**
	 * Index of the page in view, kept within 0 to childCount - 1 by turnPage.
	 */
	private int currentPage = 0;
	private float downX, lastX;
	private int touchSlop;

	public HorizontalScrollInViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is measured with the group's own specs, so every page gets the group's
			// full size.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Scrolling again after each layout keeps the current page in view when the width changes,
		// such as on rotation.
		scrollTo(currentPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes over the gesture: the child gets a cancel and later events go
			// to onTouchEvent, measured from the downX recorded here.
			return Math.abs(ev.getX() - downX) > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// The content scrolls against the finger: dragging 30 px left scrolls 30 px right.
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = ev.getX() - downX;
			int direction = 0;
			// On a 1080 px view, a release 300 px left of the down point passes 270 and gives
			// direction 1, the next page; 200 px gives 0 and snaps back.
			if (Math.abs(dx) > getWidth() / 4)
				direction = dx < 0 ? 1 : -1;
			turnPage(direction, getWidth());
			break;
		}
		return true;
	}

	@Override
	public void turnPage(int direction, int width) {
		// Clamped to the children: with three pages and page 2 showing, direction 1 stays on 2,
		// and any overshoot from showPage lands on the last page.
		int page = Math.max(0, Math.min(getChildCount() - 1, currentPage + direction));
		scrollTo(page * width, 0);
		if (page != currentPage) {
			currentPage = page;
			// Only the main screen has tabs to check; the guide uses this class too and gets no
			// callback.
			if (getContext() instanceof MainActivity)
				((MainActivity) getContext()).chageBottonTab(page);
		}
	}

	/**
	 * Shows page index at once, as a tap on its tab does.
	 */
	public void showPage(int index) {
		// The direction here can be larger than one: going from page 0 to page 2 passes 2.
		turnPage(index - currentPage, getWidth());
	}
}
