package com.nordetix.livewp.utils;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.nordetix.livewp.R;

public class Utils {

	private static long lastClickTime;
	private static long lastBackTime;

	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	/** true for a second click within half a second of the last one */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** the first back press shows a hint, a second one within 2 s finishes the activity */
	public static void exitBy2Click(Activity activity) {
		long time = System.currentTimeMillis();
		if (time - lastBackTime > 2000) {
			lastBackTime = time;
			Toast.makeText(activity, R.string.exit_by_2_click, Toast.LENGTH_SHORT).show();
		} else {
			activity.finish();
		}
	}
}
