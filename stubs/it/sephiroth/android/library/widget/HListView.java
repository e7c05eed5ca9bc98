/*
 * Lays an adapter's item views side by side in one row and scrolls them through scrollX. onMeasure
 * rebuilds every item view whenever dataChanged is set, which happens in setAdapter and in the
 * adapter's observer. onLayout places the items left to right and clamps the scroll. A drag beyond
 * the touch slop scrolls; a tap calls performItemClick for the child under it. A
 * smoothScrollToPosition that arrives before the items exist waits in pendingPosition until after
 * the next layout.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Stand-in for HorizontalVariableListView's it.sephiroth.android.library.widget.HListView (not served
 * by any registry): its adapter's views side by side, made at layout and again when the data
 * changes, scrolled by dragging and by smoothScrollToPosition; a tap on an item calls the
 * OnItemClickListener.
 */
public class HListView extends AdapterView<ListAdapter> {

    private final OverScroller scroller;

    private final int touchSlop;

    private ListAdapter adapter;

    private boolean dataChanged;

    private int pendingPosition = -1;

    private float downX;
    private float lastX;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    /** The items are made at the next layout, from the start. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        removeAllViewsInLayout();
        scrollTo(0, 0);
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    /** Scrolls until the item at position is in sight. */
    public void smoothScrollToPosition(int position) {
        View child = getChildAt(position);
        if (child == null || dataChanged) {
            pendingPosition = position;
            return;
        }
        int x = getScrollX();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int to = x;
        if (child.getLeft() - getPaddingLeft() < x) {
            to = child.getLeft() - getPaddingLeft();
        } else if (child.getRight() - getPaddingLeft() > x + width) {
            to = child.getRight() - getPaddingLeft() - width;
        }
        scroller.startScroll(x, 0, clamp(to) - x, 0);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            removeAllViewsInLayout();
            int count = adapter == null ? 0 : adapter.getCount();
            for (int i = 0; i < count; i++) {
                // Each item is built without a view to reuse, and all items stay children, so
                // getChildAt(i) is item i. The library's HListView, like ListView, keeps only the
                // visible items as children and recycles the rest.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                addViewInLayout(child, -1, params == null ? generateDefaultLayoutParams() : params, true);
            }
            dataChanged = false;
        }
        int width = 0;
        int height = 0;
        int vertical = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            child.measure(params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(heightMeasureSpec, vertical, params.height));
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + vertical, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        scrollTo(clamp(getScrollX()), 0);
        if (pendingPosition >= 0) {
            final int position = pendingPosition;
            pendingPosition = -1;
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollToPosition(position);
                }
            });
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /** A scroll position within the items. */
    private int clamp(int x) {
        int content = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() - getPaddingLeft();
        int max = Math.max(0, content - (getWidth() - getPaddingLeft() - getPaddingRight()));
        return Math.max(0, Math.min(x, max));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = Math.abs(ev.getX() - downX) > touchSlop;
                lastX = ev.getX();
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = lastX = ev.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    scrollTo(clamp(getScrollX() + (int) (lastX - ev.getX())), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    clickAt((int) ev.getX() + getScrollX(), (int) ev.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void clickAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }
}
