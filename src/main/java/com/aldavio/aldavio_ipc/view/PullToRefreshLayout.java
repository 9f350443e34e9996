/*
 * The inflated children must be, in order, the head, a content view that implements Pullable, and
 * the foot. dispatchTouchEvent follows the finger and keeps pullY, and onLayout shifts all three
 * children by pullY, so the head slides in from above and the foot from below. While a pull passes
 * the head's or foot's height, state moves from INIT to RELEASE_TO_REFRESH or RELEASE_TO_LOAD.
 * Releasing in either of those states moves to REFRESHING or LOADING, parks pullY at that height
 * and calls the listener. refreshFinish later sets the result text, returns state to INIT and
 * pullY to 0. Moves are ignored while refreshing or loading.
 */
package com.aldavio.aldavio_ipc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.R;

/**
 * Holds a head (refresh_head), a Pullable content view and a foot (load_more). Pulling the
 * content down at its top past the head's height refreshes, pulling it up at its end past the
 * foot's height loads more; refreshFinish puts the head or foot back.
 */
public class PullToRefreshLayout extends RelativeLayout {
	/**
	 * Called on release, once per gesture; the owner must call refreshFinish afterwards, or the
	 * head or foot stays parked in view.
	 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2,
			RELEASE_TO_LOAD = 3, LOADING = 4;
	/** The pull moves the content half as far as the finger. */
	private static final float RADIO = 2;
	private int state = INIT;
	private OnRefreshListener mListener;
	private float downY, lastY;
	/** Positive while pulled down, negative while pulled up. */
	private float pullY = 0;
	/**
	 * Taken from child positions in onFinishInflate, so the layout's child order is a
	 * precondition.
	 */
	private View refreshView, loadmoreView, pullableView;
	private TextView refreshStateText, loadStateText;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		refreshStateText = (TextView) refreshView.findViewById(R.id.state_tv);
		loadStateText = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		// INIT sets both the head's and the foot's texts.
		changeState(INIT);
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			refreshStateText.setText(R.string.pull_to_refresh);
			loadStateText.setText(R.string.pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateText.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			refreshStateText.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateText.setText(R.string.release_to_load);
			break;
		case LOADING:
			loadStateText.setText(R.string.loading);
			break;
		}
	}

	/**
	 * 0 for success, anything else for a failure; the head or foot goes back and the text says
	 * which.
	 */
	public void refreshFinish(int refreshResult) {
		if (state == REFRESHING)
			refreshStateText.setText(refreshResult == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
		else if (state == LOADING)
			loadStateText.setText(refreshResult == 0 ? R.string.load_succeed : R.string.load_fail);
		// State is set directly rather than through changeState, so the success or failure text
		// stays until the next pull resets it.
		state = INIT;
		pullY = 0;
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Cast on every event, so content that does not implement Pullable throws on the first
		// touch.
		Pullable pullable = (Pullable) pullableView;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING || state == LOADING)
				break;
			// Finger movement is divided by RADIO: 100 px of finger gives 50 px of pull.
			float dy = (ev.getY() - lastY) / RADIO;
			lastY = ev.getY();
			// A pull under way keeps its direction, and moving back is clamped at 0. A new pull
			// starts only from 0, and only when the content reports it is at its top or end.
			if (pullY > 0 || (pullY == 0 && dy > 0 && pullable.canPullDown())) {
				pullY = Math.max(0, pullY + dy);
				// With a 120 px head, a pull of 130 shows the release text and moving back to 100
				// returns to INIT.
				changeState(pullY > refreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
			} else if (pullY < 0 || (pullY == 0 && dy < 0 && pullable.canPullUp())) {
				pullY = Math.min(0, pullY + dy);
				changeState(-pullY > loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
			} else {
				break;
			}
			requestLayout();
			// The rewritten event still goes to super below, so the children receive a cancel that
			// ends any press or scroll they had begun.
			if (pullY != 0) {
				// The list must not scroll while it is being pulled.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release in INIT snaps back to 0; a release while REFRESHING or LOADING matches no
			// branch and leaves pullY parked.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				pullY = refreshView.getMeasuredHeight();
				if (mListener != null)
					mListener.onRefresh(this);
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				pullY = -loadmoreView.getMeasuredHeight();
				if (mListener != null)
					mListener.onLoadMore(this);
			} else if (state == INIT) {
				pullY = 0;
			}
			requestLayout();
			break;
		}
		// The children always get the event, possibly rewritten; returning true keeps the rest of
		// the gesture coming here.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A positive offset pushes all three down. The head's bottom sits at the offset, so the
		// head is fully visible when pullY equals its height.
		int offset = (int) pullY;
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(),
				refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(),
				offset + pullableView.getMeasuredHeight());
		loadmoreView.layout(0, offset + pullableView.getMeasuredHeight(),
				loadmoreView.getMeasuredWidth(),
				offset + pullableView.getMeasuredHeight() + loadmoreView.getMeasuredHeight());
	}
}
