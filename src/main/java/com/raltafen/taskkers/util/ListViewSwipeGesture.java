package com.raltafen.taskkers.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Taps and sideways swipes on the rows of a list, delivered to {@link TouchCallbacks}. Positions
 * are the list's own, so a header row counts as position 0. A swiped row follows the finger and
 * then slides back: removing it is left to the screen.
 *
 * SwipeType picks what a swipe of more than a third of the row's width does: {@link #Dismiss}
 * calls onDismiss, {@link #Single} calls HalfSwipeListView, and the default does nothing. Taps
 * reach OnClickListView through the list's item-click listener, which the gesture installs; a
 * screen that sets that listener to null (a placeholder list) also turns the swipes off.
 */
public class ListViewSwipeGesture implements View.OnTouchListener {
	public static final int Single = 1;
	public static final int Dismiss = 3;

	public int SwipeType = 0;

	private final ListView list;
	private final TouchCallbacks callbacks;
	private final int slop;
	private float downX, downY;
	private int downPosition;
	private View downView;
	private boolean swiping;

	public interface TouchCallbacks {
		void OnClickListView(int pos);

		void HalfSwipeListView(int pos);

		void FullSwipeListView(int pos);

		void LoadDataForScroll(int lastItem);

		void onDismiss(ListView list, int pos);
	}

	public ListViewSwipeGesture(ListView list, final TouchCallbacks callbacks, Activity activity) {
		this.list = list;
		this.callbacks = callbacks;
		slop = ViewConfiguration.get(activity).getScaledTouchSlop();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				callbacks.OnClickListView(position);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			reset();
			downX = event.getX();
			downY = event.getY();
			if ((SwipeType == Dismiss || SwipeType == Single) && list.getOnItemClickListener() != null) {
				int pos = list.pointToPosition((int) downX, (int) downY);
				if (pos >= list.getHeaderViewsCount() && pos < list.getCount() - list.getFooterViewsCount()) {
					downPosition = pos;
					downView = list.getChildAt(pos - list.getFirstVisiblePosition());
				}
			}
			return false;

		case MotionEvent.ACTION_MOVE:
			if (downView == null)
				return false;
			float dx = event.getX() - downX;
			if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
				// From here on the row is being swiped: the list must neither scroll nor click.
				swiping = true;
				list.requestDisallowInterceptTouchEvent(true);
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				list.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				downView.setTranslationX(dx);
				return true;
			}
			return false;

		case MotionEvent.ACTION_UP:
			if (swiping) {
				boolean far = Math.abs(event.getX() - downX) > downView.getWidth() / 3f;
				int pos = downPosition;
				reset();
				if (far) {
					try {
						if (SwipeType == Dismiss)
							callbacks.onDismiss(list, pos);
						else
							callbacks.HalfSwipeListView(pos);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
			reset();
			return false;

		case MotionEvent.ACTION_CANCEL:
			reset();
			return false;
		}
		return false;
	}

	private void reset() {
		if (downView != null)
			downView.animate().translationX(0).setDuration(200);
		downView = null;
		downPosition = ListView.INVALID_POSITION;
		swiping = false;
	}
}
