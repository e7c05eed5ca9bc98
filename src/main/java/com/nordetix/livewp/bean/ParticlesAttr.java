package com.nordetix.livewp.bean;

/**
 * Particles of the texture. In particlesData: count alive at most; rate a second from the
 * emitter, a box of rangeX x rangeY around (x, y), all in parts of the screen; touchCount at each
 * touch of a touch effect; direction in pixels a second (y down), turned by up to angleVariance
 * degrees and scaled by up to speedVariance; size in pixels; life in seconds.
 */
public class ParticlesAttr extends AttrBase {
    private String texture;
    private ParticlesDataAttr particlesData;
    private boolean isDownload;

    public String getTexture() {
        return texture;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }

    public ParticlesDataAttr getParticlesData() {
        return particlesData;
    }

    public void setParticlesData(ParticlesDataAttr particlesData) {
        this.particlesData = particlesData;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public static class ParticlesDataAttr {
        private int count = 100;
        private float rate = 20;
        private int touchCount = 5;
        private float x = 0.5f;
        private float y = 0.5f;
        private float rangeX = 1;
        private float rangeY = 1;
        private float directionX = 0;
        private float directionY = 100;
        private float angleVariance = 30;
        private float speedVariance = 0.5f;
        private float size = 16;
        private float life = 3;

        public int getCount() {
            return count;
        }

        public float getRate() {
            return rate;
        }

        public int getTouchCount() {
            return touchCount;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getRangeX() {
            return rangeX;
        }

        public float getRangeY() {
            return rangeY;
        }

        public float getDirectionX() {
            return directionX;
        }

        public float getDirectionY() {
            return directionY;
        }

        public float getAngleVariance() {
            return angleVariance;
        }

        public float getSpeedVariance() {
            return speedVariance;
        }

        public float getSize() {
            return size;
        }

        public float getLife() {
            return life;
        }
    }
}
