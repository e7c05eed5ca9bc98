/*
 * Serves as the base for objects that draw one element of the live wallpaper with OpenGL ES 2.0.
 * The main constructor builds a GL program from two raw shader resources, and the no-argument one
 * leaves program 0 for subclasses that draw through other programs. Subclasses supply initMatrix
 * and drawFrame and may override writeJsonString and writeTexture, which do nothing here, to save
 * their state. Static helpers cover writing JSON files, packing floats into native-order buffers,
 * turning screen rectangles into GL quads, and drawing a textured four-vertex strip. sfactor and
 * dfactor hold the blend factors, which default to ordinary alpha blending.
 */
package com.nordetix.livewp.program;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.nordetix.livewp.manager.ProgramType;
import com.nordetix.livewp.utils.FileUtil;
import com.nordetix.livewp.utils.op.CoordinateConvert;
import com.nordetix.livewp.utils.op.ShaderHelper;
import com.nordetix.livewp.utils.op.TextResourceReader;
import com.nordetix.livewp.utils.op.TextureRotationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

public abstract class BaseProgram {

    protected Random baseRandom = new Random();
    public final int program;
    /**
     * Source alpha and one-minus-source-alpha blending by default; subclasses may change these
     * before they draw.
     */
    protected int sfactor = GLES20.GL_SRC_ALPHA, dfactor = GLES20.GL_ONE_MINUS_SRC_ALPHA;
    public BaseProgram(Context context, int vertexShaderResourceId,
                       int fragmentShaderResourceId) {
        program = ShaderHelper.buildProgram(
                TextResourceReader.readTextFileFromResource(context, vertexShaderResourceId),
                TextResourceReader.readTextFileFromResource(context, fragmentShaderResourceId));
    }

    /**
     * A program that draws through others and builds no GL program of its own.
     */
    protected BaseProgram() {
        program = 0;
    }

    /**
     * For an object built with the no-argument constructor this passes 0, which leaves no GL
     * program in use.
     */
    public void useProgram() {
        GLES20.glUseProgram(program);
    }

    /**
     * Subclasses override this to report their own type; any that do not are reported as the
     * touch-move type.
     */
    public int getProgramType() {
        return ProgramType.TOUCHMOVE_TYPE;
    }

    public abstract void initMatrix(float ratio);

    public void writeJsonString(String dir, String name) {

    }

    public void writeTexture(Context context, String dir) {

    }

    /**
     * The format is picked from the file name: only a ".jpg" ending gives JPEG, and any other
     * name, ".jpeg" included, gives PNG, written at quality 100. A null bitmap writes nothing,
     * write errors are printed, and the stream is closed in finally either way.
     */
    public void writeBitmap(String dir, String name, Bitmap writeBitmap) {
        if (writeBitmap != null) {
            File imagefile = new File(dir, name);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

            if (name.endsWith(".jpg")) {
                format = Bitmap.CompressFormat.JPEG;
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imagefile);
                writeBitmap.compress(format, 100, fos);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Writes json to file name in dir.
     */
    protected static void writeJsonFile(String dir, String name, String json) {
        try {
            // A write failure is printed and not passed on, so the caller cannot tell whether the
            // file was written.
            FileUtil.writeSdcardFile(new File(dir, name).getAbsolutePath(), json);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * GL reads client arrays as raw native-order bytes, 4 per float (8 values take 32 bytes), and
     * the position is reset to 0 so reading starts at the first value.
     */
    protected static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /**
     * The quad of screenRect, given in screen pixels, in GL units.
     */
    protected static float[] toGLVertices(RectF screenRect) {
        // Each edge is converted separately with toGLX and toGLY, then laid out as the corners of
        // an unrotated quad.
        return TextureRotationUtil.getImageCoordinateRotation(0, new RectF(
                CoordinateConvert.toGLX(screenRect.left), CoordinateConvert.toGLY(screenRect.top),
                CoordinateConvert.toGLX(screenRect.right), CoordinateConvert.toGLY(screenRect.bottom)));
    }

    /**
     * Draws texture textureId on the quad of vertexBuffer, at the texture coordinates of texBuffer.
     */
    protected static void drawTexture(int textureId, int textureLocation, int positionHandle, FloatBuffer vertexBuffer,
                                      int texHandle, FloatBuffer texBuffer) {
        // The sampler uniform is set to 0 to match texture unit 0, and the program that owns these
        // locations must already be in use.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 0);
        // A stride of 8 bytes is two 4-byte floats per vertex, so both buffers must hold packed
        // x,y pairs.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glVertexAttribPointer(texHandle, 2, GLES20.GL_FLOAT, false, 8, texBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(texHandle);
        // Four vertices drawn as a strip make two triangles, covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public abstract void drawFrame();

}
