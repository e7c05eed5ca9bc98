package com.nordetix.livewp.utils.op;

import android.graphics.RectF;

/**
 * Corner coordinates of a rect in triangle-strip order: bottom-left, bottom-right, top-left,
 * top-right. With RectF(0, 0, 1, 1) and rotation 0 these are the texture coordinates of an
 * upright bitmap; with a GL-space rect they are the vertices of a quad.
 */
public class TextureRotationUtil {

    public static float[] getImageCoordinateRotation(int rotation, RectF r) {
        // corners going round: bottom-left, bottom-right, top-right, top-left
        float[] ring = {r.left, r.bottom, r.right, r.bottom, r.right, r.top, r.left, r.top};
        int shift = ((rotation / 90) % 4 + 4) % 4;
        int[] order = {0, 1, 3, 2};
        float[] coords = new float[8];
        for (int i = 0; i < 4; i++) {
            int corner = (order[i] + shift) % 4;
            coords[i * 2] = ring[corner * 2];
            coords[i * 2 + 1] = ring[corner * 2 + 1];
        }
        return coords;
    }
}
