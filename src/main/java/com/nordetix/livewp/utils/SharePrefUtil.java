/*
 * Wraps one private SharedPreferences file named WALLPAPER with typed getters and setters. Feature
 * accessors are built on top of these by joining fixed key prefixes with ids. Every write goes
 * through apply(), which updates the in-memory values at once and writes to disk in the
 * background, so a read right after a write sees the new value. Reads fall back to the DefualValue
 * constants, or to 0 for longs, when a key is absent. WallpaperUtil stores the chosen wallpaper
 * directory and download type under the names in Key.
 */
package com.nordetix.livewp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;

public class SharePrefUtil {

	/**
	 * Every accessor calls this, so all keys share one namespace in the WALLPAPER file;
	 * MODE_PRIVATE makes the file readable only by this app.
	 */
	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences("WALLPAPER", Context.MODE_PRIVATE);

	}

	// key-value 保存String类型
	public static void setString(Context context, String key, String value) {
		SharedPreferences pref = getPref(context);
		pref.edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key) {
		SharedPreferences pref = getPref(context);
		// An absent key returns the empty string, not null.
		return pref.getString(key, DefualValue.STRINGDEFAUL);
	}

	// key-value 保存Int类型
	public static void setInt(Context context, String key, int value) {
		SharedPreferences pref = getPref(context);
		pref.edit().putInt(key, value).apply();
	}

	public static int getInt(Context context, String key) {
		SharedPreferences pref = getPref(context);
		// An absent key reads as 0.
		return pref.getInt(key, DefualValue.INTDEFAUL);
	}

	public static int getScoreInt(Context context, String key) {
		SharedPreferences pref = getPref(context);
		// Uses the same int storage as getInt, but an absent key reads as 50 instead of 0; a
		// stored value wins either way.
		return pref.getInt(key, DefualValue.SCOREDEFAUL);
	}

	// key-value 保存Long类型
	public static void setLong(Context context, String key, long value) {
		SharedPreferences pref = getPref(context);
		pref.edit().putLong(key, value).apply();
	}

	public static long getLong(Context context, String key) {
		SharedPreferences pref = getPref(context);
		// An absent key reads as 0.
		return pref.getLong(key, 0);
	}

	// key-value 保存boolean类型
	public static void setBoolean(Context context, String key, boolean value) {
		SharedPreferences pref = getPref(context);
		pref.edit().putBoolean(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key) {
		SharedPreferences pref = getPref(context);
		// An absent key reads as false; getBoolean_defaultrue reads the same absent key as true.
		return pref.getBoolean(key, DefualValue.BOOLEANDEFAUL);
	}

	public static boolean getBoolean(Context context, String key, boolean deaultValue) {
		SharedPreferences pref = getPref(context);
		// Lets the caller pick the fallback. The watermark switch and the upload and report state
		// accessors use this overload.
		return pref.getBoolean(key, deaultValue);
	}

	public static boolean getBoolean_defaultrue(Context context, String key) {
		SharedPreferences pref = getPref(context);
		return pref.getBoolean(key, DefualValue.BOOLEANDEFAUL_TRUE);
	}

	// 判断某一个key是否存在
	public static boolean contains(Context context, String key) {
		SharedPreferences pref = getPref(context);
		// Returns true even when the stored value equals the default, a case the typed getters
		// cannot tell apart from an absent key.
		return pref.contains(key);
	}

	// 删除某一个key
	public static void delete(Context context, String key) {
		SharedPreferences pref = getPref(context);
		pref.edit().remove(key).apply();
	}

	// key-value 保存某一个正在下载的壁纸的下载位置
	private static final String DOWNLOAD_SAVE_POSITION = "download_save_position_";

	public static void setDownloadPosition(Context context, long position, String name) {
		SharedPreferences pref = getPref(context);
		// The key is the prefix plus the name, so the name a.zip gives
		// download_save_position_a.zip; getDownloadPosition reads 0 when no position was saved.
		pref.edit().putLong(DOWNLOAD_SAVE_POSITION + name, position).apply();
	}

	public static long getDownloadPosition(Context context, String name) {
		SharedPreferences pref = getPref(context);
		return pref.getLong(DOWNLOAD_SAVE_POSITION + name, 0);
	}
	
	

	private static final String PREF_KEY_ANDROID_APP_LAST_REQUEST_TIME = "pref_last_req_time";
	/**
	 * Twelve hours in milliseconds is 43,200,000, which fits in an int.
	 */
	private static final int ANDROID_APP_EXPIRE_TIME = 12 * 60 * 60 * 1000;

	public static void refreshAndroidAppLastRequestTime(Context context) {
		SharedPreferences pref = getPref(context);
		// Stamps the current wall-clock time, which isAndroidAppExpired measures against.
		pref.edit().putLong(PREF_KEY_ANDROID_APP_LAST_REQUEST_TIME, System.currentTimeMillis()).apply();
	}

	private static long getAndroidAppLastRequestTime(Context context) {
		SharedPreferences pref = getPref(context);
		return pref.getLong(PREF_KEY_ANDROID_APP_LAST_REQUEST_TIME, 0l);
	}

	public static boolean isAndroidAppExpired(Context context) {
		// With no stamp saved, the last time reads as 0, so this is true until
		// refreshAndroidAppLastRequestTime runs. After that it turns true again once more than
		// twelve hours have passed.
		return System.currentTimeMillis() - getAndroidAppLastRequestTime(context) > ANDROID_APP_EXPIRE_TIME;
	}
	
	// Key,下载标识 key-value 保存某一条wallpaper是否已经下载过
	public static final String CLICK_NEW_DATA_STATUS = "click_data_status";

	public static boolean getDownloadState(Context context, String wpId) {
		// The key is click_data_status_ plus the id, so wpId 42 gives click_data_status_42; an
		// unset id reads as false.
		String key = CLICK_NEW_DATA_STATUS + "_" + wpId;
		return SharePrefUtil.getBoolean(context, key);
	}

	public static void setDownloadState(Context context, String wpId, boolean downloadState) {
		String key = CLICK_NEW_DATA_STATUS + "_" + wpId;
		SharePrefUtil.setBoolean(context, key, downloadState);
	}

	// 壁纸相关的Key
	public static final class Key {
		/**
		 * Each _OLD name is a different string from its newer partner, so values saved under one
		 * are not visible through the other.
		 */
		public static final String WHICHWP_OLD = "whichWpNew";
		public static final String WHICHWP = "whichWpNew20160623";
		public static final String IS_DOWNLOAD_OLD = "isdownload";
		public static final String IS_DOWNLOAD = "isdownload20160623";
		public static final String ISSHOWTOUCH = "isshowtouch";
		public static final String ISSHOWDIYTIP = "isshowdiytip";
	}

	// 默认值
	public static final class DefualValue {
		/**
		 * Used only as the fallback for getScoreInt.
		 */
		public static final int SCOREDEFAUL = 50;
		public static final int INTDEFAUL = 0;
		public static final boolean BOOLEANDEFAUL_TRUE = true;
		public static final boolean BOOLEANDEFAUL = false;
		public static final String STRINGDEFAUL = "";
	}

	// 获取主界面recommond recyclerView的请求次数

	public static final String RECOMMAND_RETRY_COUNT = "recommand_retry_";

	public static void setRecommandRetryCount(Context context, int recommand_next, int count) {
		// Keeps one counter per recommand_next value, so 3 gives the key recommand_retry_3; an
		// unset counter reads as 0.
		SharePrefUtil.setInt(context, RECOMMAND_RETRY_COUNT + recommand_next, count);
	}

	public static int getRecommandRetryCount(Context context, int recommand_next) {
		return SharePrefUtil.getInt(context, RECOMMAND_RETRY_COUNT + recommand_next);
	}

	// 获取主界面请求次数
	// 获取推荐界面的最新的数据

	public static final String RECOMMAND_NEW_DATA = "rc_new_data";

	public static final String MAIN_RETRY_COUNT = "main_retry_count";

	public static void setRetryCount(Context context, int count) {
		// A single global counter that reads 0 until it is set.
		SharePrefUtil.setInt(context, MAIN_RETRY_COUNT, count);
	}

	public static int getRetryCount(Context context) {
		return SharePrefUtil.getInt(context, MAIN_RETRY_COUNT);
	}

	// 判断内部提醒

	private static final String INNER_REMIND_NOTIFY = "inner_remind_notify";

	public static void setRemind(Context context, int count) {
		// A single int slot that reads 0 until it is set.
		SharePrefUtil.setInt(context, INNER_REMIND_NOTIFY, count);
	}

	public static int getRemind(Context context) {
		return SharePrefUtil.getInt(context, INNER_REMIND_NOTIFY);
	}

	// 下载的数目
	public static final String DOWNLOAD_COUNT = "download_count";

	public static void setDownloadCount(Context context, int margin) {
		// The parameter is stored as the download count itself; an unset count reads 0.
		SharePrefUtil.setInt(context, DOWNLOAD_COUNT, margin);
	}

	public static int getDownloadCount(Context context) {
		return SharePrefUtil.getInt(context, DOWNLOAD_COUNT);
	}

	public static final String DOWNLOAD_WALLPAPER = "download_wallpaper";

	public static void setDownloadWallpaper(Context context, long downloadId, int wallpaperId) {
		// Maps a download id to a wallpaper id under download_wallpaper_<downloadId>; an unknown
		// download id reads as 0.
		SharePrefUtil.setInt(context, DOWNLOAD_WALLPAPER + "_" + downloadId, wallpaperId);
	}

	public static int getDownloadWallpaper(Context context, long downloadId) {
		return SharePrefUtil.getInt(context, DOWNLOAD_WALLPAPER + "_" + downloadId);
	}

	public static final String NEW_DATA_REQ = "new_data_req";

	public static boolean isNewDataReq(Context context) {
		// Reads false until setNewDataReq stores a value.
		return SharePrefUtil.getBoolean(context, NEW_DATA_REQ);
	}

	public static void setNewDataReq(Context context, boolean isNewDataReq) {
		SharePrefUtil.setBoolean(context, NEW_DATA_REQ, isNewDataReq);
	}

	public static final String RETRY_DOWNLOAD_HANDLE = "retry_download_handle";

	public static void setDownloadRetryCount(Context context, int wallPaperID, int count) {
		// Keeps a counter per wallpaper under retry_download_handle_<id>, starting from 0.
		SharePrefUtil.setInt(context, RETRY_DOWNLOAD_HANDLE + "_" + wallPaperID, count);
	}

	public static int getDownloadRetryCount(Context context, int wallPaperID) {
		return SharePrefUtil.getInt(context, RETRY_DOWNLOAD_HANDLE + "_" + wallPaperID);
	}

	// 记录某一天壁纸被设置的次数。
	public static final String SHOW_WALLPAPER_COUNT = "show_wallpaper_count";
	// 设置壁纸的限制
	public static final String SET_WALLPAPER_COUNT = "set_wallpaper_count";
	// 记录是哪一天
	public static final String DAY_OF_MONTH = "day_of_month";

	/**
	 * This slot and the next two are independent int slots that nothing here links together; each
	 * reads 0 until it is set.
	 */
	public static void setShowWallpaperCount(Context context, int count) {
		SharePrefUtil.setInt(context, SHOW_WALLPAPER_COUNT, count);
	}

	public static int getShowWallpaperCount(Context context) {
		return SharePrefUtil.getInt(context, SHOW_WALLPAPER_COUNT);
	}

	public static void setSettingWallpaperCount(Context context, int count) {
		SharePrefUtil.setInt(context, SET_WALLPAPER_COUNT, count);
	}

	public static int getSettingWallpaperCount(Context context) {
		return SharePrefUtil.getInt(context, SET_WALLPAPER_COUNT);
	}

	public static void setDayOfMonth(Context context, int count) {
		SharePrefUtil.setInt(context, DAY_OF_MONTH, count);
	}

	public static int getDayOfMonth(Context context) {
		return SharePrefUtil.getInt(context, DAY_OF_MONTH);
	}

	// 是否显示水印

	public static final String WATER_SWITCH = "water_switch";

	public static boolean getWaterSwitchState(Context context) {
		// Unlike most flags here, an unset switch reads as true.
		return SharePrefUtil.getBoolean(context, WATER_SWITCH, true);
	}

	public static void setWaterSwitchState(Context context, boolean state) {
		SharePrefUtil.setBoolean(context, WATER_SWITCH, state);
	}

	public static final String DIY_SHOW = "diy_showing";
	
	public static boolean getWallpaperUploadState(Context context, String wpId) {
		// The key is the logged-in user's userID joined to wpId with no separator, so the flag is
		// kept per user and wallpaper; it needs ClientManager to return login info.
		String key = ClientManager.getInstance(context).getLoginInfo().userID + wpId;
		return SharePrefUtil.getBoolean(context, key, false);
	}

	public static void setWallpaperUploadState(Context context, String wpId, boolean uploadState) {
		String key = ClientManager.getInstance(context).getLoginInfo().userID + wpId;
		SharePrefUtil.setBoolean(context, key, uploadState);
	}

	public static boolean getWallpaperReprotState(Context context, String wpId) {
		// The key is the bare wallpaper id with no prefix; an unset id reads as false.
		String key = wpId;
		return SharePrefUtil.getBoolean(context, key, false);
	}

	public static void setWallpaperReprotState(Context context, String wpId, boolean uploadState) {
		String key = wpId;
		SharePrefUtil.setBoolean(context, key, uploadState);
	}

	public static final String LOGIN_USER_INFO = "login_user_photo";

	public static void setLoginUserInfo(Context context, String url) {
		// Stores the value under login_user_photo; getLoginUserInfo returns the empty string when
		// nothing is stored.
		SharePrefUtil.setString(context, LOGIN_USER_INFO, url);
	}

	public static String getLoginUserInfo(Context context) {
		return SharePrefUtil.getString(context, LOGIN_USER_INFO);
	}

}
