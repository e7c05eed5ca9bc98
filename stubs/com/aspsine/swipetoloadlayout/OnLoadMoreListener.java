package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for SwipeToLoadLayout's com.aspsine.swipetoloadlayout.OnLoadMoreListener (not served by
 * Maven Central): told when the list is pushed up past its end, or set loading more, to load the
 * next page.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
