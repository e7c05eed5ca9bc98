package com.nordetix.livewp.manager;

import android.content.Context;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.utils.SharePrefUtil;

public class LockManager {

    /**
     * Get wallpaper lock state.
     *
     * @param context
     * @param settingFileName
     * @return
     */
    public static boolean getLockState(Context context, String settingFileName) {

        boolean isUnlock = false;
        String defaultUnlockedFileName1 = WallpaperInfoManager.getInstance().getWallpaperDetail(0).getWpName();
        String defaultUnlockedFileName2 = WallpaperInfoManager.getInstance().getWallpaperDetail(1).getWpName();

        // Key used by older versions.
        boolean isUnlock_oldVersion = SharePrefUtil.getBoolean(context, settingFileName + "/com_nordetix_wallpaper_config_main.cfg");

        if (defaultUnlockedFileName1.equals(settingFileName) || defaultUnlockedFileName2.equals(settingFileName)) {
            isUnlock = true;
        } else {
            isUnlock = SharePrefUtil.getBoolean(context, settingFileName) || isUnlock_oldVersion;
        }
        return isUnlock;
    }

    /**
     * Set wallpaper lock state.
     *
     * @param context
     * @param settingFileName
     * @param isUnLock
     */
    public static void setLockState(Context context, String settingFileName, boolean isUnLock) {
        SharePrefUtil.setBoolean(context, settingFileName, isUnLock);
    }

    /**
     * Set the score
     *
     * @param context
     * @param scoreValue
     */
    public static void setScoreValue(Context context, int scoreValue) {
        SharePrefUtil.setInt(context, Constant.SCOREVALUE, scoreValue);
    }

    /**
     * Get the score
     *
     * @param context
     * @return score
     */
    public static int getScoreValue(Context context) {
        return SharePrefUtil.getScoreInt(context, Constant.SCOREVALUE);
    }

    public static class PeltalEffect3D {
        /**
         * Get wallpaper lock state.
         *
         * @param context
         * @param settingFileName
         * @return
         */
        public static boolean getLockState(Context context, String settingFileName) {

            return SharePrefUtil.getBoolean(context, settingFileName);
        }

        /**
         * Set wallpaper lock state.
         *
         * @param context
         * @param settingFileName
         * @param isUnLock
         */
        public static void setLockState(Context context, String settingFileName, boolean isUnLock) {
            SharePrefUtil.setBoolean(context, settingFileName, isUnLock);
        }

    }
}
