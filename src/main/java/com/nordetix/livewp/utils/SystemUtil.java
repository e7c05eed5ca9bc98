/*
 * Answers two device questions: whether the physical screen diagonal reaches six inches, and
 * whether a package is installed.
 */
package com.nordetix.livewp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class SystemUtil {
	@SuppressWarnings("deprecation")
	public static boolean isTabletDevice(Context mContext) {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		float  screenWidth  = display.getWidth();
		float  screenHeight = display.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Pixels divided by dots per inch give each side in inches. A 1080x1920 screen at 420 dpi
		// gives about 2.57 and 4.57, a diagonal of 5.24 inches, so it is not a tablet.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// Screen size
		double screenInches = Math.sqrt(x + y);// 屏幕尺寸
		return screenInches >= 6.0;
	}
	public static boolean isPackageInstalled(Context context, String packagename) {
		PackageManager packageManager = context.getPackageManager();
		boolean flag;
		try {
			// For an unknown name this throws NameNotFoundException, which is the only path that
			// returns false.
			packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			flag = true;
		} catch (PackageManager.NameNotFoundException e) {
			flag = false;
		}
		return flag;
	}
}
