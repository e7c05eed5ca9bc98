package com.nordetix.livewp.utils;

import android.graphics.Bitmap;

/** the thumbnails of the DIY lists, by file path, in the shared BitmapLruCache */
public class BitmapCache {

	private static BitmapCache instance;

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public Bitmap getBitmap(String path) {
		return BitmapLruCache.getInstance().getBitmapFromMemCache(path);
	}

	public void addCacheBitmap(Bitmap bitmap, String path) {
		BitmapLruCache.getInstance().addBitmapToCache(path, bitmap);
	}
}
