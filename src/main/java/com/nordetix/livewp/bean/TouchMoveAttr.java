/*
 * Configuration bean for a touch-moved element: it extends AttrBase with a preview string, a
 * download flag, three float arrays tMatrix, sMatrix and rMatrix, and a nested
 * MoveControlAttrDetail holding movement, rotation, size, count and texture settings. No method
 * computes, copies or validates anything; each accessor reads or writes one field.
 * MoveControlAttrDetail is an inner, non-static class, so every instance belongs to an enclosing
 * TouchMoveAttr and is created through one, as in attr.new MoveControlAttrDetail().
 */
package com.nordetix.livewp.bean;

/**
 * Touch Attribute
 */
public class TouchMoveAttr extends AttrBase {
    private String preview;

    private MoveControlAttrDetail moveControlData;

    /**
     * These arrays are stored and returned by reference, so editing an array obtained from a
     * getter changes this object's state as well.
     */
    private float[] tMatrix;
    private float[] sMatrix;
    private float[] rMatrix;

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    /**
     * Returns the stored array itself, or null if settMatrix was never called.
     */
    public float[] gettMatrix() {
        return tMatrix;
    }

    public void settMatrix(float[] tMatrix) {
        this.tMatrix = tMatrix;
    }

    public float[] getsMatrix() {
        return sMatrix;
    }

    public void setsMatrix(float[] sMatrix) {
        this.sMatrix = sMatrix;
    }

    public float[] getrMatrix() {
        return rMatrix;
    }

    public void setrMatrix(float[] rMatrix) {
        this.rMatrix = rMatrix;
    }

    /**
     * Starts false; with the accessors named isDownload and setDownload, the JavaBeans property
     * name is download, not isDownload.
     */
    private boolean isDownload;

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public MoveControlAttrDetail getMoveControlData() {
        return moveControlData;
    }

    public void setMoveControlData(MoveControlAttrDetail moveControlData) {
        this.moveControlData = moveControlData;
    }

    /**
     * Each getter and setter pairs with the field of the same name, although the fields are
     * declared after their accessors and spread through the class body. Every numeric field starts
     * at zero and texture starts null until set.
     */
    public class MoveControlAttrDetail {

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

        /**
         * Integer sizes; the int setters mean fractional sizes cannot be stored here.
         */
        private int width;
        private int height;
        /**
         * An int code with no constants defined in this class, so any value is accepted.
         */
        private int rectType;
        private float maxAngle;

        public int getRectType() {
            return rectType;
        }

        public void setRectType(int rectType) {
            this.rectType = rectType;
        }

        public float getMaxAngle() {
            return maxAngle;
        }

        public void setMaxAngle(float maxAngle) {
            this.maxAngle = maxAngle;
        }

        public float getRotateAngle() {
            return rotateAngle;
        }

        public void setRotateAngle(float rotateAngle) {
            this.rotateAngle = rotateAngle;
        }

        public int getRotateType() {
            return rotateType;
        }

        public void setRotateType(int rotateType) {
            this.rotateType = rotateType;
        }

        public float getMaxTranslateX() {
            return maxTranslateX;
        }

        public void setMaxTranslateX(float maxTranslateX) {
            this.maxTranslateX = maxTranslateX;
        }

        public float getMoveIncreateX() {
            return moveIncreateX;
        }

        public void setMoveIncreateX(float moveIncreateX) {
            this.moveIncreateX = moveIncreateX;
        }

        public float getMaxTranslateY() {
            return maxTranslateY;
        }

        public void setMaxTranslateY(float maxTranslateY) {
            this.maxTranslateY = maxTranslateY;
        }

        public float getMoveIncreateY() {
            return moveIncreateY;
        }

        public void setMoveIncreateY(float moveIncreateY) {
            this.moveIncreateY = moveIncreateY;
        }

        /**
         * rotateAngle and maxAngle are separate floats; nothing here keeps one within the other.
         */
        private float rotateAngle;
        private int rotateType;
        /**
         * Each axis pairs a maximum translation with an increment field, but the two are stored
         * independently and no clamping is done in this class.
         */
        private float maxTranslateX;
        private float moveIncreateX;
        private float maxTranslateY;
        private float moveIncreateY;
        /**
         * Its accessors sit further down beside the rotate-increment ones.
         */
        private float maxTranslateZ;

        public float getMoveIncreateZA() {
            return moveIncreateZA;
        }

        public void setMoveIncreateZA(float moveIncreateZA) {
            this.moveIncreateZA = moveIncreateZA;
        }

        public float getMoveIncreateZB() {
            return moveIncreateZB;
        }

        public void setMoveIncreateZB(float moveIncreateZB) {
            this.moveIncreateZB = moveIncreateZB;
        }

        /**
         * The A and B pairs (moveIncreateZA/ZB, rotateAngleIncreateA/B, moveHorizontalA/B,
         * moveVerticalA/B) are distinct stored values, and no code here relates one member of a
         * pair to the other.
         */
        private float moveIncreateZA;
        private float moveIncreateZB;

        public float getRotateAngleIncreateA() {
            return rotateAngleIncreateA;
        }

        public void setRotateAngleIncreateA(float rotateAngleIncreateA) {
            this.rotateAngleIncreateA = rotateAngleIncreateA;
        }

        public float getRotateAngleIncreateB() {
            return rotateAngleIncreateB;
        }

        public void setRotateAngleIncreateB(float rotateAngleIncreateB) {
            this.rotateAngleIncreateB = rotateAngleIncreateB;
        }

        public float getMaxTranslateZ() {
            return maxTranslateZ;
        }

        public void setMaxTranslateZ(float maxTranslateZ) {
            this.maxTranslateZ = maxTranslateZ;
        }

        private float rotateAngleIncreateA;
        private float rotateAngleIncreateB;

        public int getMoveHorizontalA() {
            return moveHorizontalA;
        }

        public void setMoveHorizontalA(int moveHorizontalA) {
            this.moveHorizontalA = moveHorizontalA;
        }

        public int getMoveHorizontalB() {
            return moveHorizontalB;
        }

        public void setMoveHorizontalB(int moveHorizontalB) {
            this.moveHorizontalB = moveHorizontalB;
        }

        public int getMoveVerticalA() {
            return moveVerticalA;
        }

        public void setMoveVerticalA(int moveVerticalA) {
            this.moveVerticalA = moveVerticalA;
        }

        public int getMoveVerticalB() {
            return moveVerticalB;
        }

        public void setMoveVerticalB(int moveVerticalB) {
            this.moveVerticalB = moveVerticalB;
        }

        /**
         * Unlike the float increment fields above, these horizontal and vertical pairs are ints.
         */
        private int moveHorizontalA;
        private int moveHorizontalB;
        private int moveVerticalA;
        private int moveVerticalB;

        public int getOneTouchCount() {
            return oneTouchCount;
        }

        public void setOneTouchCount(int oneTouchCount) {
            this.oneTouchCount = oneTouchCount;
        }

        public int getMaxSize() {
            return maxSize;
        }

        public void setMaxSize(int maxSize) {
            this.maxSize = maxSize;
        }

        /**
         * Both default to 0 and accept any int, including negatives.
         */
        private int oneTouchCount;
        private int maxSize;


        public int getHeightRandom() {
            return heightRandom;
        }

        public void setHeightRandom(int heightRandom) {
            this.heightRandom = heightRandom;
        }

        public int getWidthRandom() {
            return widthRandom;
        }

        public void setWidthRandom(int widthRandom) {
            this.widthRandom = widthRandom;
        }

        /**
         * Stored like the width and height fields but kept separate from them.
         */
        private int heightRandom;
        private int widthRandom;


        public float getOneTimes() {
            return oneTimes;
        }

        public void setOneTimes(float oneTimes) {
            this.oneTimes = oneTimes;
        }

        /**
         * Float counterpart to oneTouchCount; the two are set independently.
         */
        private float oneTimes;

        public String[] getTexture() {
            return texture;
        }

        public void setTexture(String[] texture) {
            this.texture = texture;
        }

        /**
         * Stored by reference and null unless setTexture was called, so readers need to handle a
         * missing texture list.
         */
        private String[] texture;
    }
}
