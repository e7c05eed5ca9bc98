package com.nordetix.livewp.program.edit;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.nordetix.livewp.program.BaseProgram;

/**
 * A program that takes touches: the touch effect of a wallpaper, or an item that
 * TouchProgramsControl hit-tests.
 */
public abstract class TouchProgram extends BaseProgram {

    public TouchProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId) {
        super(context, vertexShaderResourceId, fragmentShaderResourceId);
    }

    protected TouchProgram() {
    }

    public abstract void onTouchEvent(MotionEvent event);

    public abstract boolean isOnTouch(MotionEvent event);

    public abstract RectF getSourceRect();

    public abstract float[] getFinalMatrix();

    /**
     * 1 when (x, y) is on the item's delete control; 0 when the item has none.
     */
    public int isOnControl(int x, int y) {
        return 0;
    }

    /**
     * Corners of the item on the screen, or null.
     */
    public float[] getWinDstDstPs() {
        return null;
    }
}
