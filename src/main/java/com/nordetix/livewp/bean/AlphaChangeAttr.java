package com.nordetix.livewp.bean;

/**
 * A picture whose alpha goes up and down between minAlphaValue and maxAlphaValue, by
 * alphaIncreate x alphaIncreateRate a frame. A value of 0 keeps the program's default.
 */
public class AlphaChangeAttr extends DrawBitmapAttr {
    private float maxAlphaValue;
    private float minAlphaValue;
    private float alphaIncreate;
    private float alphaIncreateRate;

    public float getMaxAlphaValue() {
        return maxAlphaValue;
    }

    public void setMaxAlphaValue(float maxAlphaValue) {
        this.maxAlphaValue = maxAlphaValue;
    }

    public float getMinAlphaValue() {
        return minAlphaValue;
    }

    public void setMinAlphaValue(float minAlphaValue) {
        this.minAlphaValue = minAlphaValue;
    }

    public float getAlphaIncreate() {
        return alphaIncreate;
    }

    public void setAlphaIncreate(float alphaIncreate) {
        this.alphaIncreate = alphaIncreate;
    }

    public float getAlphaIncreateRate() {
        return alphaIncreateRate;
    }

    public void setAlphaIncreateRate(float alphaIncreateRate) {
        this.alphaIncreateRate = alphaIncreateRate;
    }
}
