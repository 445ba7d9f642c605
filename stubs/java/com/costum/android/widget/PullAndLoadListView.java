// Replacement for com.costum.android.widget.PullAndLoadListView of the android-pulltorefresh-and-loadmore library,
// which no registry here serves: the pull-to-refresh list plus one footer row, always present. Scrolling to the end
// (not at rest, not refreshing, not all rows in sight) calls OnLoadMoreListener.onLoadMore() once; the footer then
// shows a spinner and no other load starts until onLoadMoreComplete(). A null listener means no load-more.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;

public class PullAndLoadListView extends PullToRefreshListView {
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mIsLoadingMore = false;
	private ProgressBar mProgressBarLoadMore;

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBarLoadMore = LoadMoreListView.addFooter(this);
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
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (mOnLoadMoreListener == null) {
			return;
		}
		if (visibleItemCount == totalItemCount) {
			mProgressBarLoadMore.setVisibility(View.GONE);
			return;
		}
		if (!mIsLoadingMore && firstVisibleItem + visibleItemCount >= totalItemCount && mRefreshState != REFRESHING
				&& mCurrentScrollState != SCROLL_STATE_IDLE) {
			mProgressBarLoadMore.setVisibility(View.VISIBLE);
			mIsLoadingMore = true;
			mOnLoadMoreListener.onLoadMore();
		}
	}
}
