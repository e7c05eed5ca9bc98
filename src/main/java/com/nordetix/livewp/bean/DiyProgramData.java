/*
 * Plain holder for one wallpaper's name, read and written only through its getter and setter.
 */
package com.nordetix.livewp.bean;

/**
 * Wallpaper Data
 */
public class DiyProgramData {
    private String wallpaperName;

    public String getWallpaperName() {
        return wallpaperName;
    }

    public void setWallpaperName(String wallpaperName) {
        this.wallpaperName = wallpaperName;
    }
}
