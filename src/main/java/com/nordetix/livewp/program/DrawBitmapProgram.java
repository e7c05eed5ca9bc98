/*
 * Draws one bitmap as a textured quad with the drawbitmap shader pair, and saves that layer's
 * attributes and image when a wallpaper is written out. The constructor builds the program, a
 * full-view quad sized by CoordinateConvert.getRatio with texture coordinates for mCropRectF, and
 * looks up the shader handles, so it calls GL and needs a current context. drawFrame draws with
 * the matrix in matrixData, which initMatrix fills with a projection and camera. updateVertex can
 * move the quad to a screen rectangle, and either setTexture overload changes the image.
 * initProgram keeps the DrawBitmapAttr that writeJsonString and writeTexture serialise, and a
 * non-empty changeBgPath makes writeTexture take the image from the bitmap cache instead of disk.
 */
package com.nordetix.livewp.program;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.DrawBitmapAttr;
import com.nordetix.livewp.data.MatrixData;
import com.nordetix.livewp.manager.ProgramType;
import com.nordetix.livewp.utils.BitmapLruCache;
import com.nordetix.livewp.utils.FileUtil;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.op.ConfigUtil;
import com.nordetix.livewp.utils.op.CoordinateConvert;
import com.nordetix.livewp.utils.op.OpenGLUtils;
import com.nordetix.livewp.utils.op.TextureRotationUtil;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class DrawBitmapProgram extends BaseProgram {

    static float[] mMMatrix = new float[16];
    /**
     * The texture drawFrame binds; as an int field it starts at 0 until a setTexture call assigns
     * one.
     */
    int textureId;
    /**
     * The vertex count handed to glDrawArrays; initVertex sets it to 4 for the two-triangle strip.
     */
    int vCount = 0;
    int maPositionHandle;
    int maTexHandle;
    int muMVPMatrixHandle;
    private DrawBitmapAttr mDrawBitmapAttr;
    private FloatBuffer mVertexBuffer, mtexBuffer;
    private int uTextureLocation = -1;
    private String changeBgPath;
    private int mOrientation = 0;
    /**
     * The crop in normalised texture units; (0,0,1,1) uses the whole image.
     */
    RectF mCropRectF = new RectF(0, 0, 1, 1);
    private MatrixData matrixData;
    /**
     * Stored and returned by setMatrix and getMatrix only; drawFrame sends matrixData's final
     * matrix, not this array.
     */
    private float[] uMVPMatrixs = new float[16];
    private Context mContext = null;

    public DrawBitmapProgram(Context context) {
        super(context, R.raw.vertex_shader_drawbitmap,
                R.raw.fragment_shader_drawbitmap);
        sfactor = GLES20.GL_SRC_ALPHA;
        dfactor = GLES20.GL_ONE_MINUS_SRC_ALPHA;
        mContext = context;
        matrixData = new MatrixData();
        initVertex();
        // These names must match identifiers in the shader source, and GL returns -1 for any it
        // cannot find.
        uTextureLocation = GLES20.glGetUniformLocation(program, "sTexture");
        maPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        maTexHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
        muMVPMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");

    }

    private void initVertex() {
        vCount = 4;
        // x spans -ratio to ratio and y spans -1 to 1, the same box initMatrix(ratio) projects, so
        // with the same ratio the quad fills the view; for example, a ratio of 0.5625 gives x from
        // -0.5625 to 0.5625.
        float ratio = CoordinateConvert.getRatio();
        final float UNIT_SIZE = 1.0f;
        // Corners run bottom-left, bottom-right, top-left, top-right, the order a triangle strip
        // needs to form two triangles.
        float vertices[] = {
                -UNIT_SIZE * ratio, -UNIT_SIZE,
                UNIT_SIZE * ratio, -UNIT_SIZE,
                -UNIT_SIZE * ratio, UNIT_SIZE,
                UNIT_SIZE * ratio, UNIT_SIZE};
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(vertices);
        ((Buffer) mVertexBuffer).position(0);


        // Orientation 0 with the full crop maps the whole image onto the quad.
        float[] textureCood = TextureRotationUtil.getImageCoordinateRotation(mOrientation, mCropRectF);

        ByteBuffer cbb = ByteBuffer.allocateDirect(textureCood.length * 4);
        cbb.order(ByteOrder.nativeOrder());
        mtexBuffer = cbb.asFloatBuffer();
        mtexBuffer.put(textureCood);
        ((Buffer) mtexBuffer).position(0);
    }

    /**
     * Replaces only the vertex buffer, with the quad of a rectangle given in screen pixels; the
     * texture coordinates stay as initVertex set them.
     */
    public void updateVertex(RectF rect) {
        float left = CoordinateConvert.toGLX(rect.left);
        float top = CoordinateConvert.toGLY(rect.top);
        float right = CoordinateConvert.toGLX(rect.right);
        float bottom = CoordinateConvert.toGLY(rect.bottom);
        RectF rectF = new RectF(left, top, right, bottom);
        float[] vertices = TextureRotationUtil.getImageCoordinateRotation(0,rectF);
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(vertices);
        ((Buffer) mVertexBuffer).position(0);
    }

    /**
     * glUniform calls act on the program currently in use, which is why drawFrame calls useProgram
     * first.
     */
    public void setUniforms(int textureId) {
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, matrixData.getFinalMatrix(), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(uTextureLocation, 0);
    }

    /**
     * Stride 8 is one x,y pair of 4-byte floats, matching the layout of both buffers.
     */
    public void setAttrib() {
        GLES20.glVertexAttribPointer(maPositionHandle, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
        GLES20.glVertexAttribPointer(maTexHandle, 2, GLES20.GL_FLOAT, false, 8, mtexBuffer);
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        GLES20.glEnableVertexAttribArray(maTexHandle);
    }

    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vCount);
    }

    public int getTexture() {
        return textureId;
    }

    /**
     * Deletes the previous texture unless it is -1, then loads the bitmap passing -1 as the old
     * name.
     */
    public void setTexture(Bitmap bit) {
        //加载贴纸图片
        if (textureId != -1) {
            OpenGLUtils.deleteTexture(textureId);
            textureId = -1;
        }
        textureId = OpenGLUtils.loadTexture(bit, textureId);
    }

    /**
     * Loads the image from the partial-asset directory; if it yields no bitmap, the current
     * texture is kept.
     */
    public void setTexture(Context context, String type, String textureName, int download) {
        Bitmap bitmap = ConfigUtil.loadDiyBitmap(context, Constant.PARTIAL_DIR, type, textureName, download);
        if (bitmap != null) {
            textureId = OpenGLUtils.loadTexture(bitmap, -1);
        }
    }

    /**
     * Used only by writeTexture, as the key into BitmapLruCache.
     */
    public void setChangeBgPath(String changeBgPath) {
        this.changeBgPath = changeBgPath;
    }

    public void setMatrix(float[] matrix) {
        uMVPMatrixs = matrix;
    }

    public float[] getMatrix() {
        return uMVPMatrixs;
    }

    /**
     * The new factors take effect at the next drawFrame.
     */
    public void setBlendValue(int srcOrBlend, int dstOrBlend) {
        sfactor = srcOrBlend;
        dfactor = dstOrBlend;
    }

    @Override
    public void drawFrame() {
        // Blending is set on every draw so this layer uses its own factors, whatever an earlier
        // draw left in place.
        GLES20.glBlendFunc(sfactor, dfactor);
        useProgram();
        setUniforms(getTexture());
        setAttrib();
        draw();
        // Unbinding leaves no texture bound on unit 0 for whatever draws next.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void initMatrix(float ratio) {
        // A view of -ratio to ratio by -1 to 1, with depth from 1 to 10; the camera sits at z 3
        // looking at the origin with y up, so the quad at z 0 lies 3 away, inside that range.
        matrixData.setProjectOrtho(-ratio, ratio, -1, 1, 1, 10.0f);
        matrixData.setCamera(0, 0, 3.0f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
    }

    /**
     * The context is ignored; only the attributes are kept for saving.
     */
    public void initProgram(Context context,DrawBitmapAttr attr) {
        mDrawBitmapAttr = attr;
    }

    @Override
    public int getProgramType() {
        return ProgramType.DRAWBITMAP_TYPE;
    }

    @Override
    public void writeJsonString(String dir, String name) {
        // With no attributes, nothing is written. Otherwise download is forced to true for the
        // serialised copy and then restored, so the saved JSON always has download true while the
        // live object keeps its own value.
        if (mDrawBitmapAttr != null) {
            boolean download = mDrawBitmapAttr.isDownload();
            mDrawBitmapAttr.setDownload(true);
            String json = GsonUtil.objectToJson(mDrawBitmapAttr);
            mDrawBitmapAttr.setDownload(download);
            File jsonFile = new File(dir, name);
            try {
                FileUtil.writeSdcardFile(jsonFile.getAbsolutePath(), json);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void writeTexture(Context context, String dir) {
        if (mDrawBitmapAttr != null) {
            String fileName = mDrawBitmapAttr.getTexture();
            // With no background path, the image is reloaded from disk using the download flag
            // mapped to 1 or 0. Otherwise the cached bitmap for that path is written under the
            // attribute's file name, and a cache miss gives null, so nothing is written.
            if (TextUtils.isEmpty(changeBgPath)) {
                boolean download = mDrawBitmapAttr.isDownload();
                int isDownload = 0;
                if(download){
                    isDownload = 1;
                }
                Bitmap bitmap = ConfigUtil.loadDiyBitmap(context, Constant.PARTIAL_DIR, "", fileName, isDownload);
                writeBitmap(dir, fileName, bitmap);
            } else {
                writeBitmap(dir, fileName, BitmapLruCache.getInstance().getBitmapFromMemCache(changeBgPath));
            }
        }
    }
}
