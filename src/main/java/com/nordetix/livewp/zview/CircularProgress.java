package com.nordetix.livewp.zview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** the round, indeterminate spinner shown while a picture loads */
public class CircularProgress extends ProgressBar {

	public CircularProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
