package com.nordetix.livewp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** the coloured corner label of a wallpaper cell ("HOT", "NEW") */
public class LableViewLayout extends TextView {

	public LableViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLabelBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	public void setLabelText(String text) {
		setText(text);
	}
}
