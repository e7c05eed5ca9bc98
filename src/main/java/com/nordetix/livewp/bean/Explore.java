/*
 * Wallpaper listing record that adds author, popularity and status fields to WallpaperBean, plus
 * int constants for those status fields. Download, like and lock states are stored as plain ints,
 * and nothing in the class checks that a stored value is one of the constants. Every field is only
 * stored and returned, and toString prints just the fields declared here, not the inherited ones.
 */
package com.nordetix.livewp.bean;

/**
 * Wallpaper Configuration Info
 */
public class Explore extends WallpaperBean {
    public static final int UNDOWNLOADED = 0;
    public static final int DOWNLOADED = 1;
    /**
     * Values meant for likeStatus; since int fields start at 0, a freshly built Explore reads as
     * UNLIKED.
     */
    public static final int UNLIKED = 0;
    public static final int LIKED = 1;
    /**
     * Values meant for lockStatus; UNLOCKED is 0, so a new instance starts unlocked until
     * setLockStatus is called.
     */
    public static final int UNLOCKED = 0;
    public static final int LOCKED = 1;
    /**
     * Square is the only picture type with a constant, and it equals picType's default of 0.
     */
    public static final int PIC_TYPE_SQUARE = 0;
    /**
     * New wallpaper
     */
    public static final int TYPE_NEW = 0;
    /**
     * Old wallpaper
     */
    public static final int TYPE_OLD = 1;

    private int userId;
    private String userName;
    private String userUpic;
    private int likeNum;
    private int downloads;
    private int picType;


    /**
     * Compared against UNLOCKED and LOCKED; any other int is stored without complaint.
     */
    private int lockStatus;

    private int likeStatus;
    private long saveTime;

    @Override
    public String toString() {
        // Inherited WallpaperBean fields are left out, so two different wallpapers by the same
        // user with equal counts print the same text.
        return "Explore{" +
                "userId=" + userId +
                ", userName='" + userName + '\'' +
                ", userUpic='" + userUpic + '\'' +
                ", likeNum=" + likeNum +
                ", downloads=" + downloads +
                ", picType=" + picType +
                ", lockStatus=" + lockStatus +
                ", likeStatus=" + likeStatus +
                ", saveTime=" + saveTime +
                '}';
    }

    public String getUserUpic() {
        return userUpic;
    }

    public void setUserUpic(String userUpic) {
        this.userUpic = userUpic;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }


    public int getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getPicType() {
        return picType;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

}
