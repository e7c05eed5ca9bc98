package com.nordetix.livewp.utils.op;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts screen pixels to GL coordinates of the orthographic box x in [-ratio, ratio], y in
 * [-1, 1] that the programs draw in. SplashActivity calls initData early; the wallpaper service
 * runs without it, so every getter initialises the data on first use.
 */
public class CoordinateConvert {
    private static float screenWidth;
    private static float screenHeight;
    private static float ratio;

    public static void initData() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        ratio = screenWidth / screenHeight;
    }

    private static void checkData() {
        if (ratio == 0) {
            initData();
        }
    }

    public static float getRatio() {
        checkData();
        return ratio;
    }

    public static float toGLX(float x) {
        checkData();
        return (x / screenWidth * 2 - 1) * ratio;
    }

    public static float toGLY(float y) {
        checkData();
        return 1 - y / screenHeight * 2;
    }

    public static float toGLWidth(float width) {
        checkData();
        return width / screenWidth * 2 * ratio;
    }

    public static float toGLHeight(float height) {
        checkData();
        return height / screenHeight * 2;
    }
}
