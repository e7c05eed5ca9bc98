package com.nordetix.livewp.utils.op;

import android.opengl.Matrix;

/**
 * Global projection, camera and model matrices of the renderer. Each program keeps its own
 * MatrixData; this is the shared state the renderer sets on a surface change.
 */
public class MatrixState {
    private static float[] mProjMatrix = new float[16];
    private static float[] mVMatrix = new float[16];
    private static float[] currMatrix = new float[16];

    public static void setProjectOrtho(float left, float right, float bottom, float top, float near, float far) {
        Matrix.orthoM(mProjMatrix, 0, left, right, bottom, top, near, far);
    }

    public static void setCamera(float cx, float cy, float cz, float tx, float ty, float tz,
                                 float upx, float upy, float upz) {
        Matrix.setLookAtM(mVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
    }

    public static void setInitStack() {
        Matrix.setIdentityM(currMatrix, 0);
    }
}
