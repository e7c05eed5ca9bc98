package com.nordetix.livewp;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test support, named for every run in robolectric.properties: Robolectric 4.18.1's own WallpaperManager shadow
 * names an Android 16 class, so on SDK 35 WallpaperManager.getInstance throws NoClassDefFoundError. This shadow
 * stands in its place: no live wallpaper runs.
 */
@Implements(WallpaperManager.class)
public class NoLiveWallpaper {
    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }
}
