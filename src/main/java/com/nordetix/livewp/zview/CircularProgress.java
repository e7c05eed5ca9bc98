package com.nordetix.livewp.zview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Round, indeterminate spinner shown while a received gift or emoji downloads.
 */
public class CircularProgress extends ProgressBar {

	public CircularProgress(Context context) {
		super(context);
	}

	public CircularProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
