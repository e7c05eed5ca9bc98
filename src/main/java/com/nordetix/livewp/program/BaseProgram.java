package com.nordetix.livewp.program;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.nordetix.livewp.utils.op.ShaderHelper;
import com.nordetix.livewp.utils.op.TextResourceReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public abstract class BaseProgram {

    protected Random baseRandom = new Random();
    public final int program;
    protected int sfactor = GLES20.GL_SRC_ALPHA, dfactor = GLES20.GL_ONE_MINUS_SRC_ALPHA;
    public BaseProgram(Context context, int vertexShaderResourceId,
                       int fragmentShaderResourceId) {
        program = ShaderHelper.buildProgram(
                TextResourceReader.readTextFileFromResource(context, vertexShaderResourceId),
                TextResourceReader.readTextFileFromResource(context, fragmentShaderResourceId));
    }

    public void useProgram() {
        GLES20.glUseProgram(program);
    }

    public int getProgramType() {
        return 102;
    }

    public abstract void initMatrix(float ratio);

    public void writeJsonString(String dir, String name) {

    }

    public void writeTexture(Context context, String dir) {

    }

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

    public abstract void drawFrame();

}
