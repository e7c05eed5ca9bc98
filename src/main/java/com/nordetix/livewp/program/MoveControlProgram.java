/*
 * Spawns, draws and retires textured quads in a perspective view. Each quad comes from dataArray,
 * and its MoveControlData supplies position, depth and rotation on every frame. drawFrame first
 * adds at most one new quad when the timer allows, then walks the list, dropping quads that have
 * passed the far plane and drawing the rest. Saving is handed wholly to dataArray, so nothing is
 * spawned or saved until setDataArray is called.
 */
package com.nordetix.livewp.program;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.nordetix.livewp.R;
import com.nordetix.livewp.data.MatrixData;
import com.nordetix.livewp.data.MoveControlData;
import com.nordetix.livewp.data.MoveControlDataArray;
import com.nordetix.livewp.manager.ProgramType;
import com.nordetix.livewp.utils.op.CoordinateConvert;
import com.nordetix.livewp.utils.op.TextureRotationUtil;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * A 3D effect: textures start beside the screen and fly into the distance, turning and swaying,
 * seen in perspective. A new one starts every SPAWN_TIME seconds while fewer than MAX_COUNT are
 * in the air; one that passes the far plane is dropped.
 */
public class MoveControlProgram extends BaseProgram {
    /**
     * With one spawn per SPAWN_TIME, the cap of 20 is reached after about 5 seconds unless quads
     * leave sooner.
     */
    private static final int MAX_COUNT = 20;
    private static final float SPAWN_TIME = 0.25f;
    // the camera is at z 3 and sees from the near plane at z 0 to the far plane DEPTH behind it
    private static final float DEPTH = 30f;

    private Context mContext;
    private MatrixData matrixData = new MatrixData();
    private FloatBuffer mVertexBuffer, mtexBuffer;
    private int uTextureLocation, muMVPMatrixHandle, maPositionHandle, maTexHandle;
    private MoveControlDataArray dataArray;
    private ArrayList<MoveControlData> drawList = new ArrayList<MoveControlData>();
    private float ratio;
    /**
     * Starting one interval in the past lets the very first frame spawn, since time is 0 or more
     * and 0 - (-0.25) >= 0.25.
     */
    private float lastSpawnTime = -SPAWN_TIME;
    /**
     * Reference point for the spawn timer, taken when the program is built.
     */
    private final long startTime = System.nanoTime();

    public MoveControlProgram(Context context) {
        super(context, R.raw.vertex_shader_drawbitmap, R.raw.fragment_shader_drawbitmap);
        mContext = context;
        // This ratio is used for spawning until initMatrix supplies its own.
        ratio = CoordinateConvert.getRatio();
        uTextureLocation = GLES20.glGetUniformLocation(program, "sTexture");
        muMVPMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        maPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        maTexHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
        mVertexBuffer = toBuffer(new float[8]);
        mtexBuffer = toBuffer(TextureRotationUtil.getImageCoordinateRotation(0, new RectF(0, 0, 1, 1)));
    }

    public void setDataArray(MoveControlDataArray dataArray) {
        this.dataArray = dataArray;
    }

    private void updateVertex(RectF rect) {
        mVertexBuffer.position(0);
        mVertexBuffer.put(toGLVertices(rect));
        mVertexBuffer.position(0);
    }

    @Override
    public void initMatrix(float ratio) {
        this.ratio = ratio;
        // Near 3 and far 3 + DEPTH, seen from a camera at z 3, put the visible depth between z 0
        // and z -30, the range the drop test below uses.
        matrixData.setProjectFrustum(-ratio, ratio, -1, 1, 3, 3 + DEPTH);
        matrixData.setCamera(0, 0, 3, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
    }

    @Override
    public void drawFrame() {
        float time = (System.nanoTime() - startTime) / 1000000000f;
        // At most one quad is added per frame; if the array returns null the timer still resets,
        // so the next try waits another SPAWN_TIME.
        if (dataArray != null && drawList.size() < MAX_COUNT && time - lastSpawnTime >= SPAWN_TIME) {
            MoveControlData data = dataArray.getMoveControl1Data(mContext, ratio);
            if (data != null) {
                drawList.add(data);
            }
            lastSpawnTime = time;
        }
        GLES20.glBlendFunc(sfactor, dfactor);
        useProgram();
        // Walking backwards lets remove(i) drop an item without skipping the one after it; the
        // last item in the list is drawn first.
        for (int i = drawList.size() - 1; i >= 0; i--) {
            MoveControlData data = drawList.get(i);
            float z = data.getTranslateZ();
            // A quad at z -30.5 lies beyond the far plane at -30, so it is removed instead of
            // drawn.
            if (z < -DEPTH) {
                drawList.remove(i);
                continue;
            }
            updateVertex(data.getRect());
            matrixData.pushMatrix();
            matrixData.translate(data.getMoveHorizontal() + data.getTranslateX(), data.getMoveVertical() + data.getTranslateY(), z);
            matrixData.rotate(data.getRotateAngle(data.getRotateType()), 0, 0, 1);
            GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, matrixData.getFinalMatrix(), 0);
            // Popping before drawTexture does not affect this quad, because its matrix has already
            // been sent to the shader.
            matrixData.popMatrix();
            drawTexture(data.getTextureId(), uTextureLocation, maPositionHandle, mVertexBuffer, maTexHandle, mtexBuffer);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public int getProgramType() {
        return ProgramType.MOVECONTROL_TYPE;
    }

    @Override
    public void writeJsonString(String dir, String name) {
        if (dataArray != null) {
            // Both saves go to dataArray, which holds the config and the textures behind the
            // quads.
            dataArray.writeJsonString(dir, name);
        }
    }

    @Override
    public void writeTexture(Context context, String dir) {
        if (dataArray != null) {
            dataArray.writeTexture(context, dir);
        }
    }
}
