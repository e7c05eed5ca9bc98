package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for SwipeToLoadLayout's com.aspsine.swipetoloadlayout.OnRefreshListener (not served by
 * Maven Central): told when the list is pulled down, or set refreshing, to load its first page.
 */
public interface OnRefreshListener {
    void onRefresh();
}
