package com.nordetix.livewp.bean;

/**
 * Common part of the MoveBitmapAttr and MoveGifAttr details: the size of a picture, its offset
 * and its sway, as a PicMoveData takes them.
 */
public class PicMoveAttrDetail {
    private int width;
    private int height;
    private float moveHorizontal;
    private float moveVertical;
    private float maxTranslateX;
    private float moveIncreateX;
    private float maxTranslateY;
    private float moveIncreateY;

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
