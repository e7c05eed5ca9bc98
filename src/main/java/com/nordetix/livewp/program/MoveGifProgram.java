/*
 * Draws a frame animation as one textured quad with the shared bitmap shaders. loadGifTexture
 * turns each frame file into a GL texture. drawFrame picks one of those textures from the time
 * elapsed since construction, uploads a model-view-projection matrix shifted by the PicMoveData
 * offsets, and draws the quad. The frame names, wallpaper name and type are kept so writeTexture
 * can read the same files again, and writeJsonString saves the MoveGifAttr given to setAttrData.
 */
package com.nordetix.livewp.program;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.MoveGifAttr;
import com.nordetix.livewp.data.MatrixData;
import com.nordetix.livewp.data.PicMoveData;
import com.nordetix.livewp.manager.ProgramType;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.op.ConfigUtil;
import com.nordetix.livewp.utils.op.CoordinateConvert;
import com.nordetix.livewp.utils.op.OpenGLUtils;
import com.nordetix.livewp.utils.op.TextureRotationUtil;

import java.nio.FloatBuffer;

/**
 * An animation: its frames one after the other, frameTime milliseconds each, moved by the offset
 * and sway of its PicMoveData.
 */
public class MoveGifProgram extends BaseProgram {
    private MatrixData matrixData = new MatrixData();
    private FloatBuffer mVertexBuffer, mtexBuffer;
    private int uTextureLocation, muMVPMatrixHandle, maPositionHandle, maTexHandle;
    private int[] textureIds = new int[0];
    private String[] frames;
    private String wallpaperName;
    private int wallpaperType;
    private int frameTime = 100;
    private PicMoveData drawData;
    private MoveGifAttr moveGifAttr;
    /**
     * Fixed when the object is made, so the animation starts at frame 0 then and is never reset,
     * even when new frames are loaded.
     */
    private final long startTime = System.currentTimeMillis();

    public MoveGifProgram(Context context) {
        super(context, R.raw.vertex_shader_drawbitmap, R.raw.fragment_shader_drawbitmap);
        uTextureLocation = GLES20.glGetUniformLocation(program, "sTexture");
        muMVPMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        maPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        maTexHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
        float ratio = CoordinateConvert.getRatio();
        // The default quad spans -ratio..ratio by 1..-1, the same box initMatrix sets as the
        // orthographic view, so it fills the view until updateVertex replaces it.
        mVertexBuffer = toBuffer(TextureRotationUtil.getImageCoordinateRotation(0, new RectF(-ratio, 1, ratio, -1)));
        // Texture coordinates cover the whole bitmap, 0 to 1 on both axes.
        mtexBuffer = toBuffer(TextureRotationUtil.getImageCoordinateRotation(0, new RectF(0, 0, 1, 1)));
    }

    /**
     * Loads the frames, files of wallpaper name of type type.
     */
    public void loadGifTexture(Context context, String name, String[] frames, int type) {
        this.wallpaperName = name;
        this.frames = frames;
        this.wallpaperType = type;
        // A null frames array leaves zero textures, and drawFrame then draws nothing.
        textureIds = new int[frames == null ? 0 : frames.length];
        for (int i = 0; i < textureIds.length; i++) {
            // Frames are uploaded in order, so textureIds[i] is the texture of frames[i], the
            // order drawFrame cycles through.
            textureIds[i] = OpenGLUtils.loadTexture(ConfigUtil.loadBitmap(context, name, frames[i], type), -1);
        }
    }

    /**
     * Places the animation on screenRect, in screen pixels.
     */
    public void updateVertex(RectF screenRect) {
        mVertexBuffer = toBuffer(toGLVertices(screenRect));
    }

    /**
     * Milliseconds a frame; 0 or less keeps 100.
     */
    public void setGifFrameTime(int frameTime) {
        // frameTime is a divisor in drawFrame, so it has to stay positive.
        if (frameTime > 0) {
            this.frameTime = frameTime;
        }
    }

    public void setDrawData(PicMoveData drawData) {
        this.drawData = drawData;
    }

    /**
     * The config the animation came from, for a save.
     */
    public void setAttrData(MoveGifAttr attr) {
        moveGifAttr = attr;
    }

    @Override
    public void initMatrix(float ratio) {
        matrixData.setProjectOrtho(-ratio, ratio, -1, 1, 1, 10);
        matrixData.setCamera(0, 0, 3, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
    }

    @Override
    public void drawFrame() {
        if (textureIds.length == 0) {
            return;
        }
        // Elapsed ms divided by frameTime gives the frames shown so far, and the remainder by the
        // frame count wraps it: 1250 ms at 100 ms a frame with 5 frames gives 12 % 5, frame 2.
        int frame = (int) ((System.currentTimeMillis() - startTime) / frameTime % textureIds.length);
        GLES20.glBlendFunc(sfactor, dfactor);
        useProgram();
        // Push, translate, read the final matrix, then pop: the offset applies to this draw only
        // and does not pile up across frames.
        matrixData.pushMatrix();
        // Without draw data the quad stays where its vertices put it.
        if (drawData != null) {
            matrixData.translate(drawData.getMoveHorizontal() + drawData.getTranslateX(), drawData.getMoveVertical() + drawData.getTranslateY(), 0);
        }
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, matrixData.getFinalMatrix(), 0);
        matrixData.popMatrix();
        drawTexture(textureIds[frame], uTextureLocation, maPositionHandle, mVertexBuffer, maTexHandle, mtexBuffer);
        // Leaves no texture bound after the draw.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public int getProgramType() {
        return ProgramType.MOVEGIF_TYPE;
    }

    @Override
    public void writeJsonString(String dir, String name) {
        // Nothing is written until setAttrData has been called.
        if (moveGifAttr != null) {
            boolean download = moveGifAttr.isDownload();
            // The saved copy is marked as downloaded, and the flag is put back right after, so the
            // in-memory config keeps its own value.
            moveGifAttr.setDownload(true);
            String json = GsonUtil.objectToJson(moveGifAttr);
            moveGifAttr.setDownload(download);
            writeJsonFile(dir, name, json);
        }
    }

    @Override
    public void writeTexture(Context context, String dir) {
        if (frames != null) {
            for (String frame : frames) {
                // Each frame is read again from the wallpaper's source and written into dir under
                // its own frame name.
                writeBitmap(dir, frame, ConfigUtil.loadBitmap(context, wallpaperName, frame, wallpaperType));
            }
        }
    }
}
