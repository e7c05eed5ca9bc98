/*
 * Draws one textured quad through the alpha shader with an alpha that changes every frame, and can
 * save itself as a JSON config plus a PNG. The renderer calls initMatrix with the aspect ratio and
 * then drawFrame on each frame; setTexture and updateVertex may change the picture and its place
 * in between. writeJsonString must run before writeTexture, because it sets the file name that
 * writeTexture writes the bitmap under.
 */
package com.nordetix.livewp.program;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.AlphaChangeAttr;
import com.nordetix.livewp.data.MatrixData;
import com.nordetix.livewp.manager.ProgramType;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.WindowScaleUtil;
import com.nordetix.livewp.utils.op.CoordinateConvert;
import com.nordetix.livewp.utils.op.OpenGLUtils;
import com.nordetix.livewp.utils.op.TextureRotationUtil;

import java.nio.FloatBuffer;

/**
 * A picture whose alpha goes up to maxAlphaValue and down to minAlphaValue, by alphaIncreate x
 * alphaIncreateRate a frame. It fills the screen until updateVertex places it.
 */
public class AlphaChangeProgram extends BaseProgram {
    private Context mContext;
    private MatrixData matrixData = new MatrixData();
    private FloatBuffer mVertexBuffer, mtexBuffer;
    /**
     * -1 means no GL texture has been loaded yet; setTexture replaces it.
     */
    private int textureId = -1;
    private Bitmap bitmap;
    /**
     * Null until updateVertex is called, and then the only source of the size and position written
     * to JSON.
     */
    private RectF screenRect;
    private String textureName;
    private int uTextureLocation, uAlphaLocation, muMVPMatrixHandle, maPositionHandle, maTexHandle;

    private float maxAlphaValue = 1f;
    private float minAlphaValue = 0f;
    private float alphaIncreate = 0.01f;
    private float alphaIncreateRate = 1f;
    private float alpha = 0f;
    /**
     * Direction of the alpha ramp: true raises alpha toward maxAlphaValue, false lowers it toward
     * minAlphaValue.
     */
    private boolean isRising = true;
    // false: one rise and fall, then it stays at minAlphaValue
    protected boolean isRepeat = true;

    public AlphaChangeProgram(Context context) {
        super(context, R.raw.vertex_shader_drawbitmap, R.raw.fragment_shader_alpha);
        mContext = context;
        uTextureLocation = GLES20.glGetUniformLocation(program, "sTexture");
        uAlphaLocation = GLES20.glGetUniformLocation(program, "uAlpha");
        muMVPMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        maPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        maTexHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
        float ratio = CoordinateConvert.getRatio();
        // The starting quad spans -ratio..ratio by -1..1, the whole view of the orthographic
        // projection set in initMatrix, so the picture fills the screen.
        mVertexBuffer = toBuffer(TextureRotationUtil.getImageCoordinateRotation(0, new RectF(-ratio, 1, ratio, -1)));
        mtexBuffer = toBuffer(TextureRotationUtil.getImageCoordinateRotation(0, new RectF(0, 0, 1, 1)));
    }

    public void setTexture(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The old texture is deleted before the new one is loaded, so switching pictures does not
        // leave GL textures behind; the bitmap is kept for writeTexture.
        OpenGLUtils.deleteTexture(textureId);
        textureId = OpenGLUtils.loadTexture(bitmap, -1);
    }

    /**
     * Places the picture on screenRect, in screen pixels.
     */
    public void updateVertex(RectF screenRect) {
        this.screenRect = screenRect;
        // A new buffer is built rather than refilled, and it replaces the full-screen quad from
        // the constructor.
        mVertexBuffer = toBuffer(toGLVertices(screenRect));
    }

    public void setMaxAlphaValue(float maxAlphaValue) {
        this.maxAlphaValue = maxAlphaValue;
    }

    public void setMinAlphaValue(float minAlphaValue) {
        this.minAlphaValue = minAlphaValue;
    }

    public void setAlphaIncreate(float alphaIncreate) {
        this.alphaIncreate = alphaIncreate;
    }

    public void setAlphaIncreateRate(float alphaIncreateRate) {
        this.alphaIncreateRate = alphaIncreateRate;
    }

    private void nextAlpha() {
        // With the defaults 0.01 x 1, alpha climbs from 0 to 1 in 100 frames and falls back in
        // another 100, so the speed depends on the frame rate.
        float step = alphaIncreate * alphaIncreateRate;
        alpha += isRising ? step : -step;
        if (alpha >= maxAlphaValue) {
            alpha = maxAlphaValue;
            isRising = false;
        } else if (alpha <= minAlphaValue) {
            alpha = minAlphaValue;
            // At the bottom, a falling ramp turns upward only when isRepeat is set; otherwise
            // isRising stays false and each later frame clamps alpha back to minAlphaValue.
            isRising = isRising || isRepeat;
        }
    }

    @Override
    public void initMatrix(float ratio) {
        // Orthographic view of -ratio..ratio by -1..1; with the camera at z 3, the near and far
        // planes 1 and 10 take in z from 2 to -7.
        matrixData.setProjectOrtho(-ratio, ratio, -1, 1, 1, 10);
        matrixData.setCamera(0, 0, 3, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
    }

    @Override
    public void drawFrame() {
        // Alpha advances before drawing, so the first frame already shows one step above the
        // starting 0.
        nextAlpha();
        // sfactor and dfactor come from BaseProgram and set how the faded picture blends over what
        // is already drawn.
        GLES20.glBlendFunc(sfactor, dfactor);
        useProgram();
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, matrixData.getFinalMatrix(), 0);
        GLES20.glUniform1f(uAlphaLocation, alpha);
        drawTexture(textureId, uTextureLocation, maPositionHandle, mVertexBuffer, maTexHandle, mtexBuffer);
        // Unbinds the texture so the next program starts with no texture bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public int getProgramType() {
        return ProgramType.ALPHACHANGE_TYPE;
    }

    /**
     * Writes an AlphaChangeAttr of this picture, its place in design pixels and a texture named
     * after the file.
     */
    @Override
    public void writeJsonString(String dir, String name) {
        // Sets the name that writeTexture relies on: the name "layer1" gives the texture
        // "layer1.png", both in the JSON and on disk.
        textureName = name + ".png";
        AlphaChangeAttr attr = new AlphaChangeAttr();
        attr.setProgramType(getProgramType());
        attr.setTexture(textureName);
        attr.setDownload(true);
        if (screenRect != null) {
            float scale = WindowScaleUtil.getScale(mContext);
            // Screen pixels are divided by the window scale to get design pixels: with scale 2, a
            // 400-pixel-wide rect at left 100 is stored as width 200 and toleft 50.
            attr.setWidth(Math.round(screenRect.width() / scale));
            attr.setHeight(Math.round(screenRect.height() / scale));
            attr.setToleft(Math.round(screenRect.left / scale));
            attr.setTotop(Math.round(screenRect.top / scale));
        }
        attr.setMaxAlphaValue(maxAlphaValue);
        attr.setMinAlphaValue(minAlphaValue);
        attr.setAlphaIncreate(alphaIncreate);
        attr.setAlphaIncreateRate(alphaIncreateRate);
        writeJsonFile(dir, name, GsonUtil.objectToJson(attr));
    }

    @Override
    public void writeTexture(Context context, String dir) {
        // Without an earlier writeJsonString there is no name, and nothing is written.
        if (textureName != null) {
            writeBitmap(dir, textureName, bitmap);
        }
    }
}
