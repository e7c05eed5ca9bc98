/*
 * Reads the display metrics to convert dp to pixels and to report the screen size in pixels.
 */
package com.nordetix.livewp.utils;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds the result: 10 dp at density 2.75 gives 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowHeigth(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
