// Replacement for com.costum.android.widget.PullToRefreshListView of the android-pulltorefresh-and-loadmore library,
// which no registry here serves: a ListView with one header row, always present and scrolled out of sight by
// setAdapter. Tapping the header, or pulling it fully into view and releasing, calls OnRefreshListener.onRefresh();
// the header then shows "Loading..." and no other refresh starts until onRefreshComplete().
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	static final int TAP_TO_REFRESH = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;
	private static final String[] LABELS = { "Tap to refresh...", "Pull to refresh...", "Release to refresh...", "Loading..." };

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	private LinearLayout mRefreshView;
	private ProgressBar mRefreshViewProgress;
	private TextView mRefreshViewText;
	int mRefreshState;
	int mCurrentScrollState = SCROLL_STATE_IDLE;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		mRefreshView = new LinearLayout(context);
		mRefreshView.setGravity(Gravity.CENTER);
		mRefreshView.setPadding(pad, pad, pad, pad);
		mRefreshViewProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mRefreshView.addView(mRefreshViewProgress);
		mRefreshViewText = new TextView(context);
		mRefreshViewText.setPadding(pad, 0, 0, 0);
		mRefreshView.addView(mRefreshViewText);
		mRefreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRefreshState != REFRESHING) {
					startRefresh();
				}
			}
		});
		addHeaderView(mRefreshView, null, false);
		setRefreshState(TAP_TO_REFRESH);
		setOnScrollListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setSelection(1);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		setSelection(1);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** Ends a refresh (also accepted when none runs) and hides the header again if it is in sight. */
	public void onRefreshComplete() {
		setRefreshState(TAP_TO_REFRESH);
		if (getFirstVisiblePosition() == 0) {
			invalidateViews();
			setSelection(1);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mRefreshState != REFRESHING && getFirstVisiblePosition() == 0) {
			if (mRefreshState == RELEASE_TO_REFRESH) {
				startRefresh();
			} else if (mRefreshView.getTop() < 0) {
				setRefreshState(TAP_TO_REFRESH);
				setSelection(1);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mCurrentScrollState == SCROLL_STATE_TOUCH_SCROLL && mRefreshState != REFRESHING) {
			if (firstVisibleItem == 0) {
				setRefreshState(mRefreshView.getTop() >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			} else if (mRefreshState != TAP_TO_REFRESH) {
				setRefreshState(TAP_TO_REFRESH);
			}
		} else if (mCurrentScrollState == SCROLL_STATE_FLING && firstVisibleItem == 0 && mRefreshState != REFRESHING) {
			setSelection(1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;
	}

	private void startRefresh() {
		setRefreshState(REFRESHING);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	private void setRefreshState(int state) {
		mRefreshState = state;
		mRefreshViewText.setText(LABELS[state]);
		mRefreshViewProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
	}
}
