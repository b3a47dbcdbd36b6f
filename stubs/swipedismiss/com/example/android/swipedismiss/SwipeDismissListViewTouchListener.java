/*
 * Stand-in for the swipe-to-dismiss list listener that HistoryFragment uses, written here from its
 * caller alone: no registry serves it. A row dragged sideways past half its width is reported as
 * dismissed; a shorter drag puts it back. Swipes are ignored while the list scrolls.
 */
package com.example.android.swipedismiss;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface OnDismissCallback {
		/**
		 * @param reverseSortedPositions
		 *            - the dismissed rows' positions, highest first
		 */
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView mListView;

	private final OnDismissCallback mCallback;

	private final int mTouchSlop;

	private boolean mPaused;

	private View mDownView;

	private int mDownPosition;

	private float mDownX;

	private boolean mSwiping;

	public SwipeDismissListViewTouchListener(final ListView listView, final OnDismissCallback callback) {
		mListView = listView;
		mCallback = callback;
		mTouchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	/**
	 * @return a scroll listener that keeps swipes off while the list scrolls
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownPosition = mPaused ? ListView.INVALID_POSITION : mListView.pointToPosition((int) event.getX(),
					(int) event.getY());
			mDownView = mDownPosition == ListView.INVALID_POSITION ? null : mListView.getChildAt(mDownPosition
					- mListView.getFirstVisiblePosition());
			mDownX = event.getX();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mDownView == null) {
				return false;
			}
			final float deltaX = event.getX() - mDownX;
			if (!mSwiping && Math.abs(deltaX) > mTouchSlop) {
				// the drag is a swipe: the list must not scroll or take it as a tap
				mSwiping = true;
				final MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				mDownView.setTranslationX(deltaX);
			}
			return mSwiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			final boolean swiped = mSwiping;
			if (mDownView != null) {
				mDownView.setTranslationX(0);
				// Only a release past half the row's width dismisses here, with no animation; the
				// public listener also dismisses on a fast fling and first slides the row away and
				// collapses it.
				if (swiped && event.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.abs(event.getX() - mDownX) > mDownView.getWidth() / 2) {
					// Called at once with one position, unlike the public listener, which calls
					// back after the collapse animation.
					mCallback.onDismiss(mListView, new int[] { mDownPosition });
				}
			}
			mDownView = null;
			mSwiping = false;
			return swiped;
		default:
			return false;
		}
	}
}
