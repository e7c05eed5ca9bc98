/*
 * Only isDownload has a setter; the list and every detail field have getters alone. The list holds
 * one detail per picture, and each detail adds a texture name and rotation values to the size and
 * sway fields it inherits.
 */
package com.nordetix.livewp.bean;

import java.util.ArrayList;

/**
 * Pictures that sway and turn in place (PicMoveData): one detail per picture.
 */
public class MoveBitmapAttr extends AttrBase {
    private ArrayList<MoveBitmapAttrDetail> picMoveData;
    private boolean isDownload;

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller show up here; it is
     * null when nothing was ever assigned.
     */
    public ArrayList<MoveBitmapAttrDetail> getPicMoveData() {
        return picMoveData;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    /**
     * Adds a texture, a rect type, a maximum angle, a start angle, a per-step angle increase and a
     * rotation type to the inherited fields.
     */
    public static class MoveBitmapAttrDetail extends PicMoveAttrDetail {
        private String texture;
        private int rectType;
        private float maxAngle;
        private float rotateAngle;
        private float rotateAngleIncreate;
        private int rotateType;

        public String getTexture() {
            return texture;
        }

        public int getRectType() {
            return rectType;
        }

        public float getMaxAngle() {
            return maxAngle;
        }

        public float getRotateAngle() {
            return rotateAngle;
        }

        public float getRotateAngleIncreate() {
            return rotateAngleIncreate;
        }

        public int getRotateType() {
            return rotateType;
        }
    }
}
