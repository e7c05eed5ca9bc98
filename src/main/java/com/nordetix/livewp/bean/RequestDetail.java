/*
 * Detailed wallpaper response that extends Explore with a request type, a GIF location, the GIF's
 * MD5 text and a resource id, all stored without validation.
 */
package com.nordetix.livewp.bean;

/**
 * Wallpaper Detail
 */
public class RequestDetail extends Explore{
    private int requestType;
    private String gifUrl;
    /**
     * Kept as text only; no hashing happens here, so any comparison with a file's digest is left
     * to the caller.
     */
    private String gifMd5;
    private int resId;

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getGifMd5() {
        return gifMd5;
    }

    public void setGifMd5(String gifMd5) {
        this.gifMd5 = gifMd5;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
