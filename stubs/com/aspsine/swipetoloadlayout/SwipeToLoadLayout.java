/*
 * The header, target and footer jump straight to their places on each layout pass, with no
 * scrolling animation, unlike the library, which scrolls them smoothly into place and back. The
 * header and footer also get none of the library's trigger callbacks (onPrepare, onMove,
 * onRelease, onComplete and the like) that it sends to views implementing its SwipeTrigger
 * interfaces.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for SwipeToLoadLayout's com.aspsine.swipetoloadlayout.SwipeToLoadLayout (not served by
 * Maven Central): a layout around its children @id/swipe_refresh_header, @id/swipe_target and
 * @id/swipe_load_more_footer. Pulling the target down from its top past the header's height, or
 * setRefreshing(true), shows the header and calls the OnRefreshListener; pushing it up from its end
 * past the footer's height, or setLoadingMore(true), shows the footer and calls the
 * OnLoadMoreListener; setRefreshing(false) and setLoadingMore(false) hide them again.
 */
public class SwipeToLoadLayout extends ViewGroup {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final int touchSlop;

    /** How far to pull when there is no header or footer to measure by. */
    private final int defaultTrigger;

    private View header;
    private View target;
    private View footer;

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    private boolean refreshing;
    private boolean loadingMore;

    private boolean dragging;
    private float downY;
    private int dragOffset;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultTrigger = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.swipe_refresh_header) {
                header = child;
            } else if (child.getId() == R.id.swipe_target) {
                target = child;
            } else if (child.getId() == R.id.swipe_load_more_footer) {
                footer = child;
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** true from rest shows the header and then calls the OnRefreshListener; false hides it. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (this.refreshing || loadingMore) {
                return;
            }
            this.refreshing = true;
            // The library first scrolls the header into its refresh position and only then calls
            // the listener; this stub just posts the call to the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (SwipeToLoadLayout.this.refreshing && onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
            });
        } else {
            this.refreshing = false;
        }
        requestLayout();
    }

    /** true from rest shows the footer and then calls the OnLoadMoreListener; false hides it. */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (refreshing || this.loadingMore) {
                return;
            }
            this.loadingMore = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (SwipeToLoadLayout.this.loadingMore && onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            });
        } else {
            this.loadingMore = false;
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (target == null) {
            return;
        }
        int offset;
        if (dragging) {
            offset = dragOffset;
        } else if (refreshing) {
            offset = height(header);
        } else if (loadingMore) {
            offset = -height(footer);
        } else {
            offset = 0;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int bottom = top + target.getMeasuredHeight();
        target.layout(left, top, left + target.getMeasuredWidth(), bottom);
        if (header != null) {
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        if (footer != null) {
            footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
        }
    }

    private static int height(View view) {
        return view == null ? 0 : view.getMeasuredHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || target == null || refreshing || loadingMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = canPull(ev.getY() - downY);
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    /** Whether a move of dy pulls the target down from its top or up from its end. */
    private boolean canPull(float dy) {
        return (dy > touchSlop && onRefreshListener != null && !target.canScrollVertically(-1))
                || (dy < -touchSlop && onLoadMoreListener != null && !target.canScrollVertically(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && target != null && !refreshing && !loadingMore) {
                    dragging = canPull(ev.getY() - downY);
                }
                if (dragging) {
                    dragOffset = (int) ((ev.getY() - downY) / 2);
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int pulled = dragOffset;
                    dragOffset = 0;
                    if (pulled >= trigger(header) && onRefreshListener != null) {
                        setRefreshing(true);
                    } else if (-pulled >= trigger(footer) && onLoadMoreListener != null) {
                        setLoadingMore(true);
                    } else {
                        requestLayout();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private int trigger(View view) {
        return view == null || view.getMeasuredHeight() == 0 ? defaultTrigger : view.getMeasuredHeight();
    }
}
