/*
 * Draws one textured rectangle with OpenGL ES 2.0 and shifts the camera's look-at point with
 * device tilt, which gives a parallax effect. The constructor builds the quad and
 * texture-coordinate buffers and looks up the shader handles. initMatrix sets up the projection,
 * setTexture uploads the image, and setSensorData stores the tilt offsets. Each drawFrame then
 * sets blending, re-aims the camera, binds the program, uniforms and attributes, and draws. The
 * attribute object passed to initProgram can also be saved as JSON with its texture image.
 */
package com.nordetix.livewp.program;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.DrawBitmapAttr;
import com.nordetix.livewp.data.MatrixData;
import com.nordetix.livewp.manager.ProgramType;
import com.nordetix.livewp.utils.FileUtil;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.op.ConfigUtil;
import com.nordetix.livewp.utils.op.CoordinateConvert;
import com.nordetix.livewp.utils.op.OpenGLUtils;
import com.nordetix.livewp.utils.op.TextureRotationUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SensorProgram extends BaseProgram {
    static float[] mMMatrix = new float[16];

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mtexBuffer;

    int textureId;

    private int uTextureLocation = -1;  //纹理采样器引用
    int maPositionHandle; //顶点位置属性引用
    int maTexHandle;      //顶点纹理坐标属性引用
    int muMVPMatrixHandle;//总变换矩阵引用

    int vCount = 0;
    private int mOrientation = 0;
    RectF mCropRectF = new RectF(0, 0, 1, 1);

    private float[] uMVPMatrixs = new float[16];

    private Context mContext = null;

    private final float TOUCH_SCALE_FACTOR = 180.0f / 320;//拖动因子

    float cx = 0;
    float cy = 0;
    float cz = 3; //眼睛的位置
    float cr = 24;
    float dx = 0;
    float dy = 0;
    float cAngle = 0;
    private float previousX;
    private float previousY;
    float lastTime = System.nanoTime();
    float directionX = 0;
    float directionY = 0;
    float tx = 0;
    float ty = 0;
    /**
     * Scales the sine of each tilt angle, so the look-at offset stays within -0.5 to 0.5.
     */
    float Offset = 0.5f;
    float tempx = 0;
    float tempy = 0;
    private MatrixData matrixData;
    private DrawBitmapAttr mDrawBitmapAttr;

    public SensorProgram(Context context) {
        super(context, R.raw.vertex_shader_drawbitmap, R.raw.fragment_shader_drawbitmap);
        sfactor = GLES20.GL_SRC_ALPHA;
        dfactor = GLES20.GL_ONE_MINUS_SRC_ALPHA;
        mContext = context;
        matrixData = new MatrixData();
        // Buffers are built before the handle lookups, and the lookups must come after super,
        // because they need the program object that the base constructor creates.
        initVertex();
        uTextureLocation = GLES20.glGetUniformLocation(program, "sTexture");
        maPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        maTexHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
        muMVPMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
    }

    private void initVertex() {
        // Four vertices drawn as a triangle strip make two triangles that cover the rectangle.
        vCount = 4;
        float ratio = CoordinateConvert.getRatio();
        // Each x is multiplied by the aspect ratio, so the quad can reach the -ratio to ratio
        // horizontal extent of a frustum built with the same ratio.
        float vertices[] = new float[]{
                -1 * ratio, -1,
                1 * ratio, -1,
                -1 * ratio, 1,
                1 * ratio, 1,
        };

        // Uses 4 bytes per float in a direct, native-order buffer, which glVertexAttribPointer
        // needs for client-side arrays.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(vertices);
        mVertexBuffer.position(0);

        float texture[] = TextureRotationUtil.getImageCoordinateRotation(mOrientation, mCropRectF);

        ByteBuffer cbb = ByteBuffer.allocateDirect(texture.length * 4);
        cbb.order(ByteOrder.nativeOrder());
        mtexBuffer = cbb.asFloatBuffer();
        mtexBuffer.put(texture);
        mtexBuffer.position(0);

    }

    /**
     * Replaces only the vertex buffer with the window rectangle converted to GL coordinates; the
     * texture coordinates stay as they were. A new direct buffer is allocated on each call.
     */
    public void updateVertex(RectF windowRect) {
        //坐标转换
        float vLeft = CoordinateConvert.toGLX(windowRect.left);
        float vTop = CoordinateConvert.toGLY(windowRect.top);
        float vRight = CoordinateConvert.toGLX(windowRect.right);
        float vBottom = CoordinateConvert.toGLY(windowRect.bottom);
        RectF VertexRectF = new RectF(vLeft, vTop, vRight, vBottom);
        float vertices[] = TextureRotationUtil.getImageCoordinateRotation(0, VertexRectF);
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(vertices);
        mVertexBuffer.position(0);
    }

    /**
     * Reads the final matrix from matrixData, so the camera must already be set for this frame;
     * the sampler is pointed at texture unit 0.
     */
    public void setUniforms(int textureId) {
        //将最终的变换矩阵传入渲染管线
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, matrixData.getFinalMatrix(), 0);
        //给纹理数组中指定位置设置
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        //绑定要显示的纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        //把纹理和纹理单元(GL_TEXTURE0: 纹理单元没有大小限制)绑定,告诉着色器采样器从 纹理单元(GL_TEXTURE0) 取纹理数据
        GLES20.glUniform1i(uTextureLocation, 0);

    }

    /**
     * A stride of 2 * 4 = 8 bytes means two tightly packed floats per vertex in both buffers.
     */
    public void setAttrib() {
        //将顶点位置数据传入渲染管线的properties aPosition
        GLES20.glVertexAttribPointer
                (
                        maPositionHandle,
                        2,
                        GLES20.GL_FLOAT,
                        false,
                        2 * 4,
                        mVertexBuffer
                );
        //将顶点纹理数据传入渲染管线
        GLES20.glVertexAttribPointer
                (
                        maTexHandle,
                        2,
                        GLES20.GL_FLOAT,
                        false,
                        2 * 4,
                        mtexBuffer
                );
        //向 properties aPosition传值
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        //向 properties aTexCoor 传纹理
        GLES20.glEnableVertexAttribArray(maTexHandle);
    }

    /**
     * Draws from whatever buffers setAttrib last pointed the attributes at.
     */
    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vCount);
    }


    /**
     * Holds 0 until setTexture succeeds.
     */
    public int getTexture() {
        return textureId;

    }

    public void setTexture(Bitmap bgBitmap) {
        textureId = OpenGLUtils.loadTexture(bgBitmap, -1);
    }

    /**
     * If the bitmap fails to load, the previous texture id is kept.
     */
    public void setTexture(Context context, String dirPath, String texture, int isDownLoad) {
        Bitmap bitmap = ConfigUtil.loadDiyBitmap(context, Constant.PARTIAL_DIR, dirPath, texture, isDownLoad);
        if (bitmap != null) {
            textureId = OpenGLUtils.loadTexture(bitmap, -1);
        }
    }

    /**
     * Keeps the caller's array by reference; drawing uses matrixData, not this array.
     */
    public void setMatrix(float[] matrix) {
        uMVPMatrixs = matrix;
    }

    public float[] getMatrix() {
        return uMVPMatrixs;
    }

    /**
     * Rotates about the z axis and adds to the current model matrix; wrap temporary changes in
     * pushMatrix and popMatrix.
     */
    public void setRotation(float a) {
        matrixData.rotate(a, 0, 0, 1);
    }

    public void setTranslate(float x, float y, float z) {
        matrixData.translate(x, y, z);
    }

    public void pushMatrix() {
        matrixData.pushMatrix();
    }

    public void popMatrix() {
        matrixData.popMatrix();
    }

    public void setSensorData(float azimuth, float pitch, float roll) {
        // Tilt maps to a look-at offset in [-0.5, 0.5], since sin is scaled by Offset; for
        // example, pitch 30° gives tx = -0.25 and roll -90° gives ty = 0.5.
        tx = (float) (-Math.sin(Math.toRadians(pitch)) * Offset);
        ty = (float) (-Math.sin(Math.toRadians(roll)) * Offset);
    }

    /**
     * Overrides the standard alpha blending that the constructor sets.
     */
    public void setBlendValue(int sfactor, int dfactor) {
        this.sfactor = sfactor;
        this.dfactor = dfactor;
    }

    @Override
    public void drawFrame() {
        GLES20.glBlendFunc(sfactor, dfactor);
        // Eye at (0, 0, 3) with the look-at centre given as (ty, tx, 0), so roll moves the x
        // position and pitch moves the y position. This must run before setUniforms, which reads
        // the final matrix.
        matrixData.setCamera(0, 0, 3, ty, tx, 0, 0, 1, 0);
        useProgram();
        setUniforms(getTexture());
        setAttrib();
        draw();
    }

    @Override
    public void initMatrix(float ratio) {
        // With near 2 and the eye at z 3, the visible half-height at z 0 is 1 × 3 / 2 = 1.5, so
        // the quad's height of 2 fills two thirds of the view.
        matrixData.setProjectFrustum(-ratio, ratio, -1, 1, 2, 100);
        matrixData.setCamera(0, 0, 3, 0, 0, 0, 0, 1, 0);
    }

    /**
     * Only stores the attribute object that writeJsonString and writeTexture later use.
     */
    public void initProgram(Context context, DrawBitmapAttr drawBitmapAttr) {
        mDrawBitmapAttr = drawBitmapAttr;
    }

    @Override
    public int getProgramType() {
        return ProgramType.DRAWBITMAP_TYPE;
    }

    @Override
    public void writeJsonString(String fileDir, String jsonName) {
        // The download flag is forced to true just for serializing and then restored, so the saved
        // JSON marks the texture as downloaded while the in-memory state stays the same. Write
        // errors are printed, not thrown.
        if (mDrawBitmapAttr != null) {
            boolean temp = mDrawBitmapAttr.isDownload();
            mDrawBitmapAttr.setDownload(true);
            String json = GsonUtil.objectToJson(mDrawBitmapAttr);
            mDrawBitmapAttr.setDownload(temp);
            File file = new File(fileDir, jsonName);
            try {
                FileUtil.writeSdcardFile(file.getAbsolutePath(), json);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void writeTexture(Context context, String fileDir) {
        if (mDrawBitmapAttr != null) {
            String path = mDrawBitmapAttr.getTexture();
            // The boolean download flag becomes the 1 or 0 that loadDiyBitmap expects, and an
            // empty directory path is passed.
            Bitmap bitmap = ConfigUtil.loadDiyBitmap(context, Constant.PARTIAL_DIR, "", path, mDrawBitmapAttr.isDownload() ? 1 : 0);
            writeBitmap(fileDir, path, bitmap);
        }
    }
}
