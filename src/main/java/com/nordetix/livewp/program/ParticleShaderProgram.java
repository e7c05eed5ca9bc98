/*
 * Runs a particle system whose state lives on the CPU and whose motion is worked out by the
 * particle shader from uniforms and per-particle attributes. Each particle is five floats in a
 * ring buffer. add writes new particles at nextParticle and, once the buffer is full, overwrites
 * the oldest. drawFrame first emits the particles due since the last frame, then copies the live
 * ones into a direct buffer and draws them as GL points with the current time, size and life. The
 * constructor installs default particle data; initProgram or initParticlesData replace it, and
 * writeJsonString and writeTexture save the config and its texture side by side.
 */
package com.nordetix.livewp.program;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.ParticlesAttr;
import com.nordetix.livewp.data.MatrixData;
import com.nordetix.livewp.manager.ProgramType;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.op.ConfigUtil;
import com.nordetix.livewp.utils.op.CoordinateConvert;
import com.nordetix.livewp.utils.op.OpenGLUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Point-sprite particles of one texture. The emitter, a box of the screen, sends rate particles
 * a second; each flies in the configured direction and fades out over its life. At most count
 * particles live; a new one takes the place of the oldest.
 */
public class ParticleShaderProgram extends BaseProgram {
    // x, y, direction x, direction y (GL units a second), start time
    private static final int FLOATS = 5;

    protected ParticlesAttr attr;
    private ParticlesAttr.ParticlesDataAttr data;
    private MatrixData matrixData = new MatrixData();
    private Bitmap bitmap;
    private int textureId = -1;
    /**
     * Interleaved records of FLOATS floats, one per slot; its length fixes the capacity.
     */
    private float[] particles;
    private FloatBuffer particleBuffer;
    /**
     * Live particles, never more than the capacity; only the first particleCount slots are drawn.
     */
    private int particleCount;
    /**
     * Slot the next particle is written to.
     */
    private int nextParticle;
    private boolean emitting = true;
    /**
     * Fraction of a particle owed from earlier frames, carried over so that low rates still emit.
     */
    private float toEmit;
    /**
     * Time of the previous drawFrame in seconds, on getTime's clock.
     */
    private float lastTime;
    private final long startTime = System.nanoTime();

    private int uMatrixLocation, uTimeLocation, uPointSizeLocation, uLifeLocation, uTextureLocation;
    private int aPositionLocation, aDirectionLocation, aStartTimeLocation;

    public ParticleShaderProgram(Context context) {
        super(context, R.raw.vertex_shader_particle, R.raw.fragment_shader_particle);
        uMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        uTimeLocation = GLES20.glGetUniformLocation(program, "uTime");
        uPointSizeLocation = GLES20.glGetUniformLocation(program, "uPointSize");
        uLifeLocation = GLES20.glGetUniformLocation(program, "uLife");
        uTextureLocation = GLES20.glGetUniformLocation(program, "sTexture");
        aPositionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        aDirectionLocation = GLES20.glGetAttribLocation(program, "aDirection");
        aStartTimeLocation = GLES20.glGetAttribLocation(program, "aStartTime");
        initParticlesData(null);
    }

    /**
     * Texture and particles of attr; the texture is read from wallpaper name of type type.
     */
    public void initProgram(Context context, String name, ParticlesAttr attr, int type) {
        this.attr = attr;
        setTexture(ConfigUtil.loadBitmap(context, name, attr.getTexture(), type));
        initParticlesData(attr.getParticlesData());
    }

    public void setTexture(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The previous texture is released before the new one is uploaded; the first call passes
        // the initial -1.
        OpenGLUtils.deleteTexture(textureId);
        textureId = OpenGLUtils.loadTexture(bitmap, -1);
    }

    /**
     * null gives the defaults of ParticlesDataAttr.
     */
    public void initParticlesData(ParticlesAttr.ParticlesDataAttr particlesData) {
        data = particlesData != null ? particlesData : new ParticlesAttr.ParticlesDataAttr();
        // Capacity is count slots but at least one, so a count of 0 still gives a valid buffer and
        // the modulo in add never divides by zero.
        particles = new float[Math.max(1, data.getCount()) * FLOATS];
        // GL reads vertex attributes from a direct buffer in native byte order, at 4 bytes a
        // float.
        particleBuffer = ByteBuffer.allocateDirect(particles.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Resizing drops all live particles.
        particleCount = 0;
        nextParticle = 0;
    }

    /**
     * false stops the emitter; addParticles still adds.
     */
    public void setEmitting(boolean emitting) {
        this.emitting = emitting;
    }

    /**
     * touchCount particles at screen point (x, y).
     */
    public void addParticles(float x, float y) {
        // Ranges of 0 put every particle exactly on the touch point.
        add(CoordinateConvert.toGLX(x), CoordinateConvert.toGLY(y), 0, 0, data.getTouchCount());
    }

    private void add(float x, float y, float rangeX, float rangeY, int n) {
        float time = getTime();
        int max = particles.length / FLOATS;
        for (int i = 0; i < n; i++) {
            // The random angle lies within half of angleVariance degrees either side of 0, and the
            // configured direction is rotated by it.
            double angle = Math.toRadians((baseRandom.nextFloat() - 0.5f) * data.getAngleVariance());
            // Speed factor from 1 up to 1 + speedVariance.
            float speed = 1 + baseRandom.nextFloat() * data.getSpeedVariance();
            // A plain 2D rotation of (directionX, directionY); with a variance of 0 the angle is 0
            // and (dx, dy) is the direction times speed.
            float dx = (float) (data.getDirectionX() * Math.cos(angle) - data.getDirectionY() * Math.sin(angle)) * speed;
            float dy = (float) (data.getDirectionX() * Math.sin(angle) + data.getDirectionY() * Math.cos(angle)) * speed;
            int offset = nextParticle * FLOATS;
            // The start position is moved up to half the range either side of (x, y).
            particles[offset] = x + (baseRandom.nextFloat() - 0.5f) * rangeX;
            particles[offset + 1] = y + (baseRandom.nextFloat() - 0.5f) * rangeY;
            // The direction is converted to GL units. y is negated because the config's y grows
            // downward, as the emitter's 1 - y * 2 shows, while GL y grows upward.
            particles[offset + 2] = CoordinateConvert.toGLWidth(dx);
            particles[offset + 3] = -CoordinateConvert.toGLHeight(dy);
            particles[offset + 4] = time;
            // Ring buffer: with a capacity of 3, the fourth particle goes to slot 0 and replaces
            // the oldest; nextParticle becomes 1 and particleCount stays 3.
            nextParticle = (nextParticle + 1) % max;
            particleCount = Math.min(particleCount + 1, max);
        }
    }

    private float getTime() {
        // Seconds since construction as a float, the clock shared by the start times and uTime.
        return (System.nanoTime() - startTime) / 1000000000f;
    }

    @Override
    public void initMatrix(float ratio) {
        matrixData.setProjectOrtho(-ratio, ratio, -1, 1, 1, 10);
        matrixData.setCamera(0, 0, 3, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
    }

    @Override
    public void drawFrame() {
        float time = getTime();
        if (emitting) {
            // Adds rate times the elapsed seconds. At rate 30 with 16 ms frames it reaches 0.48,
            // then 0.96, then 1.44, at which point one particle is emitted and 0.44 is kept.
            toEmit += (time - lastTime) * data.getRate();
            int n = (int) toEmit;
            toEmit -= n;
            float ratio = CoordinateConvert.getRatio();
            // Config x and y are screen fractions: x from 0 to 1 maps to -ratio..ratio, y from 0
            // to 1 maps to 1..-1, and the ranges double into GL widths. x 0.5 with y 0 is the top
            // centre.
            add((data.getX() * 2 - 1) * ratio, 1 - data.getY() * 2, data.getRangeX() * 2 * ratio, data.getRangeY() * 2, n);
        }
        // Updated even while the emitter is off, so turning it back on does not emit for the
        // paused time.
        lastTime = time;
        if (particleCount == 0) {
            return;
        }
        particleBuffer.position(0);
        // Copies only the live records; this moves the buffer position, which setAttrib sets again
        // for each attribute.
        particleBuffer.put(particles, 0, particleCount * FLOATS);
        GLES20.glBlendFunc(sfactor, dfactor);
        useProgram();
        GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, matrixData.getFinalMatrix(), 0);
        GLES20.glUniform1f(uTimeLocation, time);
        GLES20.glUniform1f(uPointSizeLocation, data.getSize());
        GLES20.glUniform1f(uLifeLocation, data.getLife());
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(uTextureLocation, 0);
        // The three attributes share one interleaved buffer with a stride of FLOATS * 4 bytes,
        // starting at floats 0, 2 and 4.
        setAttrib(aPositionLocation, 0, 2);
        setAttrib(aDirectionLocation, 2, 2);
        setAttrib(aStartTimeLocation, 4, 1);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, particleCount);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private void setAttrib(int location, int offset, int size) {
        // glVertexAttribPointer reads from the buffer's current position, so the position selects
        // where the attribute starts.
        particleBuffer.position(offset);
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, FLOATS * 4, particleBuffer);
        GLES20.glEnableVertexAttribArray(location);
    }

    @Override
    public int getProgramType() {
        return ProgramType.PARTICLE_TYPE;
    }

    /**
     * Writes attr, or one made of the particles and a texture named after the file; the texture
     * goes by its bare file name, next to the file.
     */
    @Override
    public void writeJsonString(String dir, String name) {
        if (attr == null) {
            // With no config, one is built from the current particle data and a texture named
            // after the file. It is kept, so a later writeTexture writes the bitmap under that
            // same name.
            attr = new ParticlesAttr();
            attr.setTexture(name + ".png");
            attr.setParticlesData(data);
            attr.setProgramType(getProgramType());
        }
        String texture = attr.getTexture();
        boolean download = attr.isDownload();
        // The JSON holds only the bare texture file name and has the downloaded flag set; both
        // fields are restored after serialising.
        attr.setTexture(new File(texture).getName());
        attr.setDownload(true);
        String json = GsonUtil.objectToJson(attr);
        attr.setTexture(texture);
        attr.setDownload(download);
        writeJsonFile(dir, name, json);
    }

    @Override
    public void writeTexture(Context context, String dir) {
        if (attr != null && attr.getTexture() != null) {
            // The bitmap loaded last is written under the bare name that the JSON refers to.
            writeBitmap(dir, new File(attr.getTexture()).getName(), bitmap);
        }
    }
}
