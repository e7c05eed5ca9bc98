/*
 * Checks whether this app's live wallpaper is active and, if it is not, asks the system to switch
 * to it. setLiveWallPaper first saves the chosen wallpaper directory and download type to
 * SharePrefUtil, then opens the system picker only when another wallpaper is active.
 */
package com.nordetix.livewp.utils;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nordetix.livewp.wallService.LiveWallService;

public class WallpaperUtil {


	// 判断壁纸是不是开启
	public static boolean isLiveWallpaperRunning(Context context,
			String tagetPackageName) {
		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(context);
		// getWallpaperInfo returns null for a static image wallpaper, so that case counts as not
		// running.
		WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
		if (wallpaperInfo != null) {
			String currentLiveWallpaperPackageName = wallpaperInfo
					.getPackageName();
			if (currentLiveWallpaperPackageName.equals(tagetPackageName)) {
				return true;
			}
		}
		return false;
	}

	// 设置新的壁纸
	public static void setLiveWallPaper(Context context, String wpDir,
			int downloadWpType) {
		// Both branches write the same two preferences; only the inactive case goes on to
		// openLiveWallPaper.
		if (isLiveWallpaperRunning(context, context.getPackageName())) {
			SharePrefUtil.setString(context, SharePrefUtil.Key.WHICHWP, wpDir);
			SharePrefUtil.setInt(context, SharePrefUtil.Key.IS_DOWNLOAD,
					downloadWpType);
		} else {
			SharePrefUtil.setString(context, SharePrefUtil.Key.WHICHWP, wpDir);
			SharePrefUtil.setInt(context, SharePrefUtil.Key.IS_DOWNLOAD,
					downloadWpType);
			// 打开壁纸
			openLiveWallPaper(context);
		}
	}
	

	// 打开壁纸
	public static void openLiveWallPaper(Context context) {
		// The context must be an Activity, because the intent is started with
		// startActivityForResult and request code 0. On API 16 and up the intent preselects
		// LiveWallService; older versions open the general chooser.
		Intent i = new Intent();
		if (Build.VERSION.SDK_INT > 15) {
			i.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			String pkg = context.getPackageName();
			String cls = LiveWallService.class.getCanonicalName();
			ComponentName cn = new ComponentName(pkg, cls);
			i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, cn);
		} else {
			i.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		}
		((Activity) context).startActivityForResult(i, 0);
	}

}
