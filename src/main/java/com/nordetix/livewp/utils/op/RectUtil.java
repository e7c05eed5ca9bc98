/*
 * Builds width x height boxes anchored to the centre, an edge or a top corner of the display; each
 * helper only works out the top-left corner from the display metrics and hands it to
 * getPositionRect, the one place a RectF is made.
 */
package com.nordetix.livewp.utils.op;

import android.content.Context;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * Places a width x height box on the screen; all rects are in screen pixels.
 */
public class RectUtil {

    public static RectF getCenterRect(Context context, float width, float height) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // On a 1080 x 1920 screen a 200 x 100 box gets left 440 and top 910; a box wider than the
        // screen gets a negative left and overhangs both sides equally.
        return getPositionRect(context, width, height, (dm.widthPixels - width) / 2, (dm.heightPixels - height) / 2);
    }

    public static RectF getCenterRect_inTop(Context context, float width, float height) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return getPositionRect(context, width, height, (dm.widthPixels - width) / 2, 0);
    }

    public static RectF getCenterRect_inButtom(Context context, float width, float height) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Top is heightPixels - height, so the box's bottom equals heightPixels.
        return getPositionRect(context, width, height, (dm.widthPixels - width) / 2, dm.heightPixels - height);
    }

    public static RectF getCenterRect_inLeft_Top(Context context, float width, float height) {
        return getPositionRect(context, width, height, 0, 0);
    }

    public static RectF getCenterRect_inRight_Top(Context context, float width, float height) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return getPositionRect(context, width, height, dm.widthPixels - width, 0);
    }

    public static RectF getPositionRect(Context context, float width, float height, float left, float top) {
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * A box with its top-left corner at (x, y), such as a sprite placed at a touch.
     */
    public static RectF getAnywhereRect(Context context, float width, float height, float x, float y) {
        return getPositionRect(context, width, height, x, y);
    }
}
