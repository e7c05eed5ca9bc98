/*
 * A loading indicator that inflates its own layout and switches between a loading child and a
 * completed child; the visibility of the whole view doubles as the loading flag.
 */
package com.nordetix.livewp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordetix.livewp.R;

@Deprecated
public class SwipeLoadingView extends RelativeLayout {

    private final String TAG = SwipeLoadingView.class.getSimpleName();
    private Context context;

    public SwipeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_swipe_loading, this);
    }

    public SwipeLoadingView(Context context) {
        this(context, null);
        this.context = context;
    }

    public boolean isLoading() {
        Log.e("yang", "visibility: " + getVisibility());
        // True only between loading(), which shows the view, and complete(), which sets it GONE.
        return getVisibility() == VISIBLE;
    }

    public void loading() {
        setVisibility(VISIBLE);
        findViewById(R.id.rl_loading).setVisibility(VISIBLE);
        findViewById(R.id.rl_completed).setVisibility(INVISIBLE);
    }

    public void complete() {
        // Sets the whole view GONE, so the completed child stays out of sight until the view is
        // shown again.
        setVisibility(GONE);
        findViewById(R.id.rl_loading).setVisibility(INVISIBLE);
        findViewById(R.id.rl_completed).setVisibility(VISIBLE);
    }
}
