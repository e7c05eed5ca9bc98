package com.nordetix.livewp.bean;

/**
 * An item of the DIY effect lists: the attribute bean (ParticlesAttr or TouchMoveAttr; null for
 * "none"), its program type (-1 for "none") and its preview picture.
 */
public class EditEffectData {
    private Object effectData;
    private int programType;
    private String previewPic;
    private String resourceName;
    private boolean isDownload;

    public Object getEffectData() {
        return effectData;
    }

    public void setEffectData(Object effectData) {
        this.effectData = effectData;
    }

    public int getProgramType() {
        return programType;
    }

    public void setProgramType(int programType) {
        this.programType = programType;
    }

    public String getPreviewPic() {
        return previewPic;
    }

    public void setPreviewPic(String previewPic) {
        this.previewPic = previewPic;
    }

    public String getResourceName() {
        return resourceName;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }
}
