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

    public static class MoveGifAttrDetail {
        private String[] texture;
        private int width;
        private int height;
        private float moveHorizontal;
        private float moveVertical;
        private float maxTranslateX;
        private float moveIncreateX;
        private float maxTranslateY;
        private float moveIncreateY;

        public String[] getTexture() {
            return texture;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public float getMoveHorizontal() {
            return moveHorizontal;
        }

        public float getMoveVertical() {
            return moveVertical;
        }

        public float getMaxTranslateX() {
            return maxTranslateX;
        }

        public float getMoveIncreateX() {
            return moveIncreateX;
        }

        public float getMaxTranslateY() {
            return maxTranslateY;
        }

        public float getMoveIncreateY() {
            return moveIncreateY;
        }
    }
}
