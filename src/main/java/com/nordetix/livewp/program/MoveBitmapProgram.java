/*
 * Draws a list of textured quads, each moved and turned by its own PicMoveData, and can save
 * itself as the MoveBitmapAttr it was built from, plus that config's textures. The renderer calls
 * initMatrix and then drawFrame on each frame. setDrawList supplies what is drawn and setAttrData
 * supplies what is saved, so saving does nothing until setAttrData has been given a non-null attr.
 */
package com.nordetix.livewp.program;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.MoveBitmapAttr;
import com.nordetix.livewp.data.MatrixData;
import com.nordetix.livewp.data.PicMoveData;
import com.nordetix.livewp.manager.ProgramType;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.op.ConfigUtil;
import com.nordetix.livewp.utils.op.TextureRotationUtil;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Pictures that sway and turn in place: each PicMoveData is drawn on its rect, moved by its
 * offset and sway and turned by its rotation.
 */
public class MoveBitmapProgram extends BaseProgram {
    private MatrixData matrixData = new MatrixData();
    /**
     * One vertex buffer of four x,y pairs is shared by all items and refilled before each draw.
     */
    private FloatBuffer mVertexBuffer, mtexBuffer;
    private ArrayList<PicMoveData> drawList = new ArrayList<PicMoveData>();
    private int uTextureLocation, muMVPMatrixHandle, maPositionHandle, maTexHandle;
    private String wallpaperName;
    private MoveBitmapAttr moveBitmapAttr;
    private int wallpaperType;

    public MoveBitmapProgram(Context context) {
        super(context, R.raw.vertex_shader_drawbitmap, R.raw.fragment_shader_drawbitmap);
        uTextureLocation = GLES20.glGetUniformLocation(program, "sTexture");
        muMVPMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        maPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        maTexHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
        mVertexBuffer = toBuffer(new float[8]);
        mtexBuffer = toBuffer(TextureRotationUtil.getImageCoordinateRotation(0, new RectF(0, 0, 1, 1)));
    }

    public void setDrawList(ArrayList<PicMoveData> list) {
        // The caller's list itself is kept, so changes the caller makes to it show up in the next
        // frame.
        drawList = list;
    }

    /**
     * The config the pictures came from, and where their textures lie, for a save.
     */
    public void setAttrData(String name, MoveBitmapAttr attr, int type) {
        wallpaperName = name;
        moveBitmapAttr = attr;
        wallpaperType = type;
    }

    private void updateVertex(RectF rect) {
        // Rewinding before and after the put writes all eight floats from the start and leaves the
        // buffer ready for drawTexture to read from index 0.
        mVertexBuffer.position(0);
        mVertexBuffer.put(toGLVertices(rect));
        mVertexBuffer.position(0);
    }

    @Override
    public void initMatrix(float ratio) {
        // The same orthographic view as the alpha program, -ratio..ratio by -1..1, with the camera
        // 3 units out on z.
        matrixData.setProjectOrtho(-ratio, ratio, -1, 1, 1, 10);
        matrixData.setCamera(0, 0, 3, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
    }

    @Override
    public void drawFrame() {
        GLES20.glBlendFunc(sfactor, dfactor);
        useProgram();
        // Items are drawn in list order, so later items blend over earlier ones.
        for (int i = 0; i < drawList.size(); i++) {
            PicMoveData data = drawList.get(i);
            updateVertex(data.getRect());
            // The push and pop around each item keep that item's translate and rotate out of the
            // next item's matrix.
            matrixData.pushMatrix();
            // The total shift is the sway (move) plus the fixed offset (translate): move 0.1 and
            // translate 0.5 put the quad 0.6 units to the right.
            matrixData.translate(data.getMoveHorizontal() + data.getTranslateX(), data.getMoveVertical() + data.getTranslateY(), 0);
            // The rotation is about the z axis, so the pictures turn in the screen plane.
            matrixData.rotate(data.getRotateAngle(data.getRotateType()), 0, 0, 1);
            GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, matrixData.getFinalMatrix(), 0);
            drawTexture(data.getTextureId(), uTextureLocation, maPositionHandle, mVertexBuffer, maTexHandle, mtexBuffer);
            matrixData.popMatrix();
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public int getProgramType() {
        return ProgramType.MOVEBITMAP_TYPE;
    }

    @Override
    public void writeJsonString(String dir, String name) {
        if (moveBitmapAttr != null) {
            boolean download = moveBitmapAttr.isDownload();
            // download is forced to true only for the written JSON and then restored, so the saved
            // config marks itself downloaded while the in-memory attr keeps its own flag.
            moveBitmapAttr.setDownload(true);
            String json = GsonUtil.objectToJson(moveBitmapAttr);
            moveBitmapAttr.setDownload(download);
            writeJsonFile(dir, name, json);
        }
    }

    @Override
    public void writeTexture(Context context, String dir) {
        if (moveBitmapAttr != null && moveBitmapAttr.getPicMoveData() != null) {
            for (MoveBitmapAttr.MoveBitmapAttrDetail detail : moveBitmapAttr.getPicMoveData()) {
                // Each texture is reloaded from the wallpaper's files, using the name and type
                // from setAttrData, and written under the same name the JSON refers to.
                writeBitmap(dir, detail.getTexture(), ConfigUtil.loadBitmap(context, wallpaperName, detail.getTexture(), wallpaperType));
            }
        }
    }
}
