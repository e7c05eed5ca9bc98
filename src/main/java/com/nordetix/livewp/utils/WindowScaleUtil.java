package com.nordetix.livewp.utils;

import android.content.Context;

/** sizes in the wallpaper configs are pixels of a 720 px wide design screen */
public class WindowScaleUtil {

	private static final float DESIGN_WIDTH = 720f;

	public static float getScale(Context context) {
		return DensityUtil.getWindowWidth(context) / DESIGN_WIDTH;
	}

	public static float getValue(float scale, int value) {
		return value * scale;
	}
}
