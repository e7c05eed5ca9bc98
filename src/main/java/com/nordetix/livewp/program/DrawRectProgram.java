package com.nordetix.livewp.program;

import android.content.Context;
import android.opengl.GLES20;

import com.nordetix.livewp.R;
import com.nordetix.livewp.data.MatrixData;
import com.nordetix.livewp.utils.op.CoordinateConvert;

import java.nio.FloatBuffer;

/**
 * Draws the outline of the screen in one colour; the renderer keeps a field of this type.
 */
public class DrawRectProgram extends BaseProgram {
    private MatrixData matrixData = new MatrixData();
    private FloatBuffer mVertexBuffer;
    private int uColorLocation, muMVPMatrixHandle, maPositionHandle;

    public DrawRectProgram(Context context) {
        super(context, R.raw.vertex_shader_drawbitmap, R.raw.fragment_shader_rect);
        uColorLocation = GLES20.glGetUniformLocation(program, "uColor");
        muMVPMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        maPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        float ratio = CoordinateConvert.getRatio();
        mVertexBuffer = toBuffer(new float[]{-ratio, -1, ratio, -1, ratio, 1, -ratio, 1});
    }

    @Override
    public void initMatrix(float ratio) {
        matrixData.setProjectOrtho(-ratio, ratio, -1, 1, 1, 10);
        matrixData.setCamera(0, 0, 3, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
    }

    @Override
    public void drawFrame() {
        useProgram();
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, matrixData.getFinalMatrix(), 0);
        GLES20.glUniform4f(uColorLocation, 1f, 1f, 1f, 1f);
        GLES20.glVertexAttribPointer(maPositionHandle, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
    }
}
