/*
 * Keeps bitmaps in one process-wide LRU cache keyed by string, reached through getInstance. The
 * cache is bounded by the total kilobyte size of its entries, which getBitmapSize measures, so
 * adding past the bound evicts the least recently used entries. removeImageCache also recycles
 * what it removes, while eviction and clearCache only drop the references.
 */
package com.nordetix.livewp.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

public class BitmapLruCache {

    int MAXMEMONRY = (int) (Runtime.getRuntime().maxMemory() / 1024);

    public static class ImageCacheParams {
        public static int memCacheSize = 1024 * 10;

    }

    private static BitmapLruCache bitmapLruCache;
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024*10;

    /**
     * The bound uses the unit sizeOf returns, kilobytes, so 1024 * 10 allows about 10 MB. A
     * 100x100 ARGB_8888 bitmap is 40000 bytes and counts as 39.
     */
    LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(ImageCacheParams.memCacheSize) {

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            Log.e("tag", "hard cache is full , push to soft cache");
        }

        // Size in kilobytes, at least 1 per entry.
        @Override
        protected int sizeOf(String key, Bitmap value) {
            int size = getBitmapSize(value) / 1024;
            if (size == 0) {
                size = 1;
            }
            return size;
        }
    };


    private BitmapLruCache() {

    }

    public static BitmapLruCache getInstance() {

        if (bitmapLruCache == null) {
            bitmapLruCache = new BitmapLruCache();
        }
        return bitmapLruCache;
    }

    public void addBitmapToCache(String key, Bitmap Bitmap) {
        if (key != null && Bitmap != null) {
            if (mMemoryCache != null) {
                mMemoryCache.put(key, Bitmap);
            }
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        Bitmap memValue = null;
        if (mMemoryCache != null) {
            memValue = mMemoryCache.get(key);
        }
        return memValue;
    }

    public synchronized void removeImageCache(String key) {
        if (key != null) {
            if (mMemoryCache != null) {
                // The removed bitmap is recycled, so a caller still holding it from
                // getBitmapFromMemCache must not draw it afterwards.
                Bitmap bm = mMemoryCache.remove(key);
                if (bm != null)
                    bm.recycle();
            }
        }
    }

    public void clearCache() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
    }

    /**
     * Uses the size call the running release supports, as the Utils checks report: allocation size
     * where the KitKat APIs exist, byte count from Honeycomb MR1, otherwise row bytes times
     * height. A null bitmap counts as 0.
     */
    @TargetApi(19)
    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null)
            return 0;

        if (Utils.hasKitKat())
            return bitmap.getAllocationByteCount();
        else if (Utils.hasHoneycombMR1()) {
            return bitmap.getByteCount();
        } else
            return bitmap.getRowBytes() * bitmap.getHeight();
    }

}
