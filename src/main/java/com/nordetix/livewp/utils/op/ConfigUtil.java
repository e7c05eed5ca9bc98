package com.nordetix.livewp.utils.op;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.nordetix.livewp.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads wallpaper configs, program JSON and textures, and writes pictures. A wallpaper of type 0
 * lies in assets/&lt;name&gt;/, of type 1 (downloaded) in ZIP_CACHE_DIR/&lt;name&gt;/ and of type 2
 * (DIY) in DIY_CACHE_DIR/&lt;name&gt;/. Its index is com_nordetix_wallpaper_config_&lt;name&gt;.cfg;
 * a downloaded zip keeps the index named after the folder it was made in, so any
 * com_nordetix_wallpaper_config_*.cfg in the folder is taken when that one is missing.
 */
public class ConfigUtil {
    private static final String TAG = "ConfigUtil";
    private static final String CONFIG_PREFIX = "com_nordetix_wallpaper_config_";
    private static final String ASSETS = "assets/";

    private static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static String getConfig(Context context, String name, int type, boolean isJson) throws IOException {
        String[] files = type == 0 ? context.getAssets().list(name) : new File(getFolder(name, type)).list();
        String index = CONFIG_PREFIX + name + ".cfg";
        if (files != null && !Arrays.asList(files).contains(index)) {
            for (String file : files) {
                if (file.startsWith(CONFIG_PREFIX) && file.endsWith(".cfg")) {
                    index = file;
                    break;
                }
            }
        }
        return getProgramJson(context, name, index, type, isJson);
    }

    /**
     * Reads the file fileName of wallpaper name, such as rc_draw0.
     */
    public static String getProgramJson(Context context, String name, String fileName, int type, boolean isJson) throws IOException {
        String path = getFolder(name, type) + fileName;
        return readText(type == 0 ? context.getAssets().open(path) : new FileInputStream(path));
    }

    /**
     * Texture texture of wallpaper name; name "" with type 0 reads the asset path texture.
     * Returns null when it can't be read.
     */
    public static Bitmap loadBitmap(Context context, String name, String texture, int type) {
        String folder = getFolder(name, type);
        return decode(context, type == 0 ? ASSETS + folder : folder, texture);
    }

    /**
     * Texture texture in folder, an absolute folder or "assets/" and a folder of the assets.
     */
    public static Bitmap loadBitmap(Context context, String folder, String texture) {
        return decode(context, folder + "/", texture);
    }

    /**
     * A picture of the DIY editor: the asset baseDir/[subDir/]name when download is 0, else the
     * same path under ZIP_CACHE_DIR.
     */
    public static Bitmap loadDiyBitmap(Context context, String baseDir, String subDir, String name, int download) {
        String folder = baseDir + "/" + (subDir == null || subDir.length() == 0 ? "" : subDir + "/");
        return decode(context, download == 0 ? ASSETS + folder : Constant.ZIP_CACHE_DIR + "/" + folder, name);
    }

    /**
     * The whole text of an asset, or null.
     */
    public static String loadFromAssetsFile(String fileName, Resources resources) {
        try {
            return readText(resources.getAssets().open(fileName));
        } catch (IOException e) {
            Log.e(TAG, "no asset " + fileName);
            return null;
        }
    }

    /**
     * Writes the bitmap into dir/name, as JPEG when name ends with .jpg, else as PNG.
     */
    public static void writeBitmap(String dir, String name, Bitmap bitmap, int quality) {
        new File(dir).mkdirs();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(dir, name));
            bitmap.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, fos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(fos);
        }
    }

    /**
     * Makes a new, empty DIY folder and returns its path (no trailing slash).
     */
    public static String getDir() {
        File dir = new File(Constant.DIY_CACHE_DIR, String.valueOf(System.currentTimeMillis()));
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void clearCache() {
        bitmapCache.evictAll();
    }

    /**
     * Folder of a wallpaper, with a trailing slash; "" for name "" with type 0.
     */
    private static String getFolder(String name, int type) {
        if (type == 1) {
            return Constant.ZIP_CACHE_DIR + "/" + name + "/";
        } else if (type == 2) {
            return Constant.DIY_CACHE_DIR + "/" + name + "/";
        }
        return name == null || name.length() == 0 ? "" : name + "/";
    }

    /**
     * Decodes folder + file, an asset when folder starts with "assets/", through the cache.
     */
    private static Bitmap decode(Context context, String folder, String file) {
        if (file == null) {
            return null;
        }
        String path = folder + file;
        Bitmap bitmap = bitmapCache.get(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        InputStream in = null;
        try {
            in = path.startsWith(ASSETS) ? context.getAssets().open(path.substring(ASSETS.length())) : new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "can't read " + path);
        } finally {
            close(in);
        }
        if (bitmap != null) {
            bitmapCache.put(path, bitmap);
        }
        return bitmap;
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
