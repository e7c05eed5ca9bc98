package com.nordetix.livewp;

import android.os.Environment;

public class Constant {

    /** where an Explore wallpaper comes from */
    public enum WP_TYPE {
        HOT, NEW, GIRL, BOY, SHUFFLE, OTHER
    }

    private static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/3DLiveWallpaper";

    /** downloaded wallpaper zips and their unzipped folders */
    public static final String ZIP_CACHE_DIR = ROOT_DIR + "/download";
    /** the user's own (DIY) wallpapers */
    public static final String DIY_CACHE_DIR = ROOT_DIR + "/diy";
    /** DIY folder of the older app, moved into DIY_CACHE_DIR */
    public static final String DIY_CACHE_DIR_OLD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Rose3DLiveWallpaper/diy";
    public static final String EFFECT3D_CACHE_DIR = ROOT_DIR + "/effect3d";
    public static final String SHUFFLE_CACHE_DIR = ROOT_DIR + "/shuffle";
    public static final String GIF_DIR = ROOT_DIR + "/gif/";
    public static final String MODIFY_PHOTO_TEMP_PATH = ROOT_DIR + "/photo/";
    public static final String TEMP_PATH = ROOT_DIR + "/temp";

    /** asset folders of the DIY parts and of the editor's effect previews */
    public static final String PARTIAL_DIR = "partial";
    public static final String STICKER_DIR = "sticker";

    /** SharedPreferences key of the local points */
    public static final String SCOREVALUE = "score_value";

    public static boolean ISEXPLORECHANGE = false;
    public static boolean hasDiySave = false;
    public static boolean homeFullScreenShow = false;
    public static boolean homeHeyzapFullScreenShow = false;
    public static boolean isVideoShow = false;
    public static String tempDir = "";
}
