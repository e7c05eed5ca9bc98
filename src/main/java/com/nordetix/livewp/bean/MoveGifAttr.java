package com.nordetix.livewp.bean;

/**
 * An animation: the frames of gifMoveData shown frameTime milliseconds each, swaying like a
 * MoveBitmapAttr picture.
 */
public class MoveGifAttr extends AttrBase {
    private MoveGifAttrDetail gifMoveData;
    private int frameTime;
    private boolean isDownload;

    public MoveGifAttrDetail getGifMoveData() {
        return gifMoveData;
    }

    public int getFrameTime() {
        return frameTime;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public static class MoveGifAttrDetail extends PicMoveAttrDetail {
        private String[] texture;

        public String[] getTexture() {
            return texture;
        }
    }
}
