package com.nordetix.livewp.utils.op;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class OpenGLUtils {

    /**
     * Uploads the bitmap into texture texId, or into a new texture when texId is -1, and returns
     * the texture id. A null bitmap uploads nothing and returns texId. The bitmap is not recycled:
     * ConfigUtil caches it and a save writes it again.
     */
    public static int loadTexture(Bitmap bitmap, int texId) {
        if (bitmap == null || bitmap.isRecycled()) {
            return texId;
        }
        int[] textures = new int[]{texId};
        if (texId == -1) {
            GLES20.glGenTextures(1, textures, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    public static void deleteTexture(int texId) {
        if (texId != -1) {
            GLES20.glDeleteTextures(1, new int[]{texId}, 0);
        }
    }
}
