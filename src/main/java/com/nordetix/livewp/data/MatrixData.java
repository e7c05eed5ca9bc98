/*
 * Holds the three matrices a GL program needs and multiplies them on demand for the shader.
 * Callers set projection and camera once, in initMatrix, then for each drawn item push, translate
 * or rotate the model matrix, read getFinalMatrix and pop. This keeps one item's transforms from
 * carrying into the next.
 */
package com.nordetix.livewp.data;

import android.opengl.Matrix;

import java.util.Stack;

/**
 * Projection, camera and model matrix of one program. The model matrix starts as identity;
 * pushMatrix and popMatrix save and restore it around per-item transforms.
 */
public class MatrixData {
    private float[] mProjMatrix = new float[16];
    private float[] mVMatrix = new float[16];
    /**
     * Model matrix that translate and rotate change in place.
     */
    private float[] currMatrix = new float[16];
    private Stack<float[]> mStack = new Stack<float[]>();

    public MatrixData() {
        Matrix.setIdentityM(mProjMatrix, 0);
        Matrix.setIdentityM(mVMatrix, 0);
        Matrix.setIdentityM(currMatrix, 0);
    }

    public void setProjectOrtho(float left, float right, float bottom, float top, float near, float far) {
        Matrix.orthoM(mProjMatrix, 0, left, right, bottom, top, near, far);
    }

    public void setProjectFrustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(mProjMatrix, 0, left, right, bottom, top, near, far);
    }

    public void setCamera(float cx, float cy, float cz, float tx, float ty, float tz,
                          float upx, float upy, float upz) {
        Matrix.setLookAtM(mVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
    }

    public void rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(currMatrix, 0, angle, x, y, z);
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(currMatrix, 0, x, y, z);
    }

    public void pushMatrix() {
        // A clone is pushed, so later translate or rotate calls cannot change the saved copy.
        mStack.push(currMatrix.clone());
    }

    public void popMatrix() {
        // Popping with nothing pushed keeps the current matrix instead of throwing
        // EmptyStackException.
        if (!mStack.isEmpty()) {
            currMatrix = mStack.pop();
        }
    }

    /**
     * projection x camera x model
     */
    public float[] getFinalMatrix() {
        float[] mvMatrix = new float[16];
        float[] mvpMatrix = new float[16];
        // multiplyMM computes lhs x rhs, so camera x model comes first and projection is then
        // applied on the left; a fresh array is returned on each call, so a caller may keep the
        // result.
        Matrix.multiplyMM(mvMatrix, 0, mVMatrix, 0, currMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, mProjMatrix, 0, mvMatrix, 0);
        return mvpMatrix;
    }
}
