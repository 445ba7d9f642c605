// Replacement for com.costum.android.widget.LoadMoreListView of the android-pulltorefresh-and-loadmore library,
// which no registry here serves: a ListView with one footer row, always present. Scrolling to the end (not at rest,
// not all rows in sight) calls OnLoadMoreListener.onLoadMore() once; the footer then shows a spinner and no other
// load starts until onLoadMoreComplete(). A null listener means no load-more.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mIsLoadingMore = false;
	private int mCurrentScrollState = SCROLL_STATE_IDLE;
	private ProgressBar mProgressBarLoadMore;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBarLoadMore = addFooter(this);
		setOnScrollListener(this);
	}

	/** Adds the footer row (a hidden spinner) to the list and returns the spinner. */
	static ProgressBar addFooter(ListView list) {
		int pad = (int) (8 * list.getResources().getDisplayMetrics().density);
		LinearLayout footer = new LinearLayout(list.getContext());
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(pad, pad, pad, pad);
		ProgressBar progress = new ProgressBar(list.getContext(), null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		footer.addView(progress);
		list.addFooterView(footer, null, false);
		return progress;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		mProgressBarLoadMore.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnLoadMoreListener == null) {
			return;
		}
		if (visibleItemCount == totalItemCount) {
			mProgressBarLoadMore.setVisibility(View.GONE);
			return;
		}
		if (!mIsLoadingMore && firstVisibleItem + visibleItemCount >= totalItemCount
				&& mCurrentScrollState != SCROLL_STATE_IDLE) {
			mProgressBarLoadMore.setVisibility(View.VISIBLE);
			mIsLoadingMore = true;
			mOnLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;
	}
}
