package com.raltafen.taskkers;

/**
 * Callback for scroll position changes of a CustomScrollView.
 */
public interface ScrollViewListener {

	/**
	 * Receives the new scroll offsets x, y along with the previous ones.
	 */
	void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx,
			int oldy);

}
