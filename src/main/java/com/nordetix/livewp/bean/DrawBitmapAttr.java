package com.nordetix.livewp.bean;

/**
 * A picture drawn still: the texture file and, when width or height is set, its size and place in
 * design pixels; else it fills the screen. The texture has a name even for a background the user
 * picked, so that a save can write it.
 */
public class DrawBitmapAttr extends AttrBase {
    private String texture = "bg.jpg";
    private int width;
    private int height;
    private int toleft;
    private int totop;
    private boolean isDownload;

    public String getTexture() {
        return texture;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getToleft() {
        return toleft;
    }

    public void setToleft(int toleft) {
        this.toleft = toleft;
    }

    public int getTotop() {
        return totop;
    }

    public void setTotop(int totop) {
        this.totop = totop;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }
}
