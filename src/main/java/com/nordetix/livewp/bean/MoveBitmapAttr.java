package com.nordetix.livewp.bean;

import java.util.ArrayList;

/**
 * Pictures that sway and turn in place (PicMoveData): one detail per picture.
 */
public class MoveBitmapAttr extends AttrBase {
    private ArrayList<MoveBitmapAttrDetail> picMoveData;
    private boolean isDownload;

    public ArrayList<MoveBitmapAttrDetail> getPicMoveData() {
        return picMoveData;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public static class MoveBitmapAttrDetail {
        private String texture;
        private int width;
        private int height;
        private int rectType;
        private float moveHorizontal;
        private float moveVertical;
        private float maxAngle;
        private float rotateAngle;
        private float rotateAngleIncreate;
        private int rotateType;
        private float maxTranslateX;
        private float moveIncreateX;
        private float maxTranslateY;
        private float moveIncreateY;

        public String getTexture() {
            return texture;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getRectType() {
            return rectType;
        }

        public float getMoveHorizontal() {
            return moveHorizontal;
        }

        public float getMoveVertical() {
            return moveVertical;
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
