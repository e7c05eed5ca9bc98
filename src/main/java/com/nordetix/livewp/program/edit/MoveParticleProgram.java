/*
 * Turns touches into particles by driving an inner ParticleShaderProgram whose emitter is switched
 * off, so only touches add particles. onTouchEvent queues DOWN and MOVE positions under a lock.
 * drawFrame drains that queue into addParticles before drawing, so particles are only added from
 * drawFrame. Config, matrix setup and saving are forwarded to the inner program.
 */
package com.nordetix.livewp.program.edit;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.nordetix.livewp.bean.ParticlesAttr;
import com.nordetix.livewp.manager.ProgramType;
import com.nordetix.livewp.program.ParticleShaderProgram;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The touch effect of particles: each DOWN or MOVE sends touchCount particles from the finger.
 * Touches come on the UI thread and are handed to the GL thread in drawFrame.
 */
public class MoveParticleProgram extends TouchProgram {
    private ParticleShaderProgram particles;
    private int wallpaperType;
    /**
     * Shared between the thread that delivers touches and the thread that draws; every access
     * holds its lock.
     */
    private final Queue<float[]> touches = new LinkedList<float[]>();

    /**
     * Uses the TouchProgram constructor without shaders; all drawing goes through the inner
     * program.
     */
    public MoveParticleProgram(Context context) {
        particles = new ParticleShaderProgram(context);
        particles.setEmitting(false);
    }

    /**
     * A config of the editor; its texture is an asset path.
     */
    public void initProgram(Context context, ParticlesAttr attr) {
        particles.initProgram(context, "", attr, 0);
    }

    public void setWallpaperType(int type) {
        wallpaperType = type;
    }

    /**
     * Reads wallpaperType, so setWallpaperType has to be called first.
     */
    public void initZipProgram(Context context, String name, ParticlesAttr attr) {
        particles.initProgram(context, name, attr, wallpaperType);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            synchronized (touches) {
                touches.add(new float[]{event.getX(), event.getY()});
            }
        }
    }

    @Override
    public boolean isOnTouch(MotionEvent event) {
        // Never claims a touch for hit-testing; getSourceRect and getFinalMatrix likewise return
        // null and an empty array.
        return false;
    }

    @Override
    public RectF getSourceRect() {
        return null;
    }

    @Override
    public float[] getFinalMatrix() {
        return new float[0];
    }

    @Override
    public void initMatrix(float ratio) {
        particles.initMatrix(ratio);
    }

    @Override
    public void drawFrame() {
        synchronized (touches) {
            while (!touches.isEmpty()) {
                float[] touch = touches.poll();
                particles.addParticles(touch[0], touch[1]);
            }
        }
        particles.drawFrame();
    }

    @Override
    public int getProgramType() {
        return ProgramType.MOVEPARTICLE_TYPE;
    }

    @Override
    public void writeJsonString(String dir, String name) {
        particles.writeJsonString(dir, name);
    }

    @Override
    public void writeTexture(Context context, String dir) {
        particles.writeTexture(context, dir);
    }
}
