/*
 * Turns one parsed MoveControlAttr configuration into MoveControlData sprites. Each sprite starts
 * at a random point pushed outside the screen, with a random rotation direction and a random Z
 * speed. setData must run first: it stores the configuration and sizes a texture-id cache, so
 * sprites that pick the same texture name reuse one uploaded texture. Bitmaps come from a resource
 * folder when the second setData was used, otherwise by wallpaper name and download flag. The same
 * configuration can also be written back out as a JSON file plus one image file per texture.
 */
package com.nordetix.livewp.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordetix.livewp.bean.MoveControlAttr;
import com.nordetix.livewp.utils.DensityUtil;
import com.nordetix.livewp.utils.FileUtil;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.utils.op.ConfigUtil;
import com.nordetix.livewp.utils.op.CoordinateConvert;
import com.nordetix.livewp.utils.op.OpenGLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class MoveControlDataArray {
    int[] mTextures;
    /**
     * Flag passed through to ConfigUtil.loadBitmap to select where named bitmaps are read from.
     */
    private int isDownload;
    /**
     * Cache parallel to mDetail.getTexture(): slot i holds the GL id uploaded for name i, or -1
     * while it is not yet loaded.
     */
    private int[] textureIds;
    private String wallpaperName;
    /**
     * When non-null, loadBitmap reads from this folder instead of by wallpaper name; nothing here
     * clears it again.
     */
    private String resourceFolder;
    private MoveControlAttr.MoveControlAttrDetail mDetail;
    Random random;
    private Context mContext;

    private MoveControlAttr moveControlAttr;

    public MoveControlDataArray(Context context) {
        mContext = context;
        random = new Random();
    }

    public void setData(String wpName, MoveControlAttr data, int isDownload) {
        this.wallpaperName = wpName;
        this.isDownload = isDownload;
        // A null data keeps the previous configuration and cache, though the name and flag are
        // still overwritten.
        if (data != null) {
            this.moveControlAttr = data;
            mDetail = data.getMoveControlData();

            if (mDetail != null) {
                initTextureIdArray(mDetail.getTexture());
            }
        }

    }


    /**
     * Folder-based variant; it leaves wallpaperName and isDownload as they were.
     */
    public void setData(MoveControlAttr data, String sdcardName) {
        this.resourceFolder = sdcardName;
        if (data != null) {
            this.moveControlAttr = data;
            mDetail = data.getMoveControlData();

            if (mDetail != null) {
                initTextureIdArray(mDetail.getTexture());
            }
        }

    }


    public void writeJsonString(String dir, String name) {
        if (moveControlAttr != null) {

            // The download flag is forced to true only for serialization and restored right after,
            // so the in-memory object keeps its own value.
            boolean isDownload = moveControlAttr.isDownload();

            moveControlAttr.setDownload(true);
            String jsonString = GsonUtil.objectToJson(moveControlAttr);

            moveControlAttr.setDownload(isDownload);
            File file = new File(dir, name);
            try {
                // Write failures are printed and swallowed, so callers get no signal.
                FileUtil.writeSdcardFile(file.getAbsolutePath(), jsonString);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public void writeTexture(Context context, String dir) {
        if (moveControlAttr != null) {
            if (mDetail != null) {
                String[] textures = mDetail.getTexture();
                if (textures != null) {
                    for (int i = 0; i < textures.length; i++) {
                        String texture = textures[i];
                        // Each texture is reloaded through the same source selection used for
                        // rendering and written under its own name in dir.
                        Bitmap bitmap = loadBitmap(context, wallpaperName, texture, isDownload);
                        LogUtil.e("isDownload===" + isDownload);
                        writeBitmap(dir, texture, bitmap);
                    }
                }
            }
        }
    }


    public void writeBitmap(String dir, String name, Bitmap bitmap) {
        FileOutputStream fos = null;
        File img = new File(dir, name);
        // Only a name ending in lowercase ".jpg" gives JPEG. Anything else, including ".jpeg" or
        // ".JPG", is written as PNG, which ignores the quality of 100.
        Bitmap.CompressFormat format = name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG
                : Bitmap.CompressFormat.PNG;
        try {

            fos = new FileOutputStream(img);
            bitmap.compress(format, 100, fos);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    // Closing in finally releases the stream even when opening or compress throws.
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public void setTextures(int[] mTextures) {
        this.mTextures = mTextures;
    }

    public void initTextureIdArray(String[] textureNames) {
        // A null or empty list leaves any earlier cache array untouched.
        if (textureNames != null && textureNames.length > 0) {
            textureIds = new int[textureNames.length];
            int length = textureIds.length;
            for (int i = 0; i < length; i++) {
                // -1 marks an empty slot, matching the not-loaded check in getTextureIds.
                textureIds[i] = -1;
            }
        }
    }

    public int getTextureIds(Context context, String wpname, String[] textureDrableName, int isDownload) {
        int textureId = -1;
        if (textureDrableName != null && textureDrableName.length > 0) {
            int length = textureDrableName.length;
            // The random index is also used into textureIds, so that cache must have been sized
            // from the same name array.
            int index = random.nextInt(length);
            String bitmapName = textureDrableName[index];
            if (textureIds != null) {
                // A hit reuses the uploaded id; a miss uploads once and stores the id, so later
                // sprites that pick the same name skip the upload.
                if (textureIds[index] != -1) {
                    textureId = textureIds[index];
                } else {
                    textureId = OpenGLUtils.loadTexture(loadBitmap(context, wpname, bitmapName, isDownload), -1);
                    textureIds[index] = textureId;
                }
            } else {
                // Without a cache, every call uploads a new texture.
                textureId = OpenGLUtils.loadTexture(loadBitmap(context, wpname, bitmapName, isDownload), -1);
            }
        }
        return textureId;
    }


    public Bitmap loadBitmap(Context context, String wpname, String bitmapName, int isDownload) {
        if (resourceFolder != null) {
            return ConfigUtil.loadBitmap(context, resourceFolder, bitmapName);
        } else {
            return ConfigUtil.loadBitmap(context, wpname, bitmapName, isDownload);
        }

    }

    public MoveControlData getMoveControl1Data(Context context, float _wh_Rate) {
        MoveControlData data = null;
        // Returns null when no detail has been set.
        if (mDetail != null) {

            data = new MoveControlData(context, mDetail.getWidth(), mDetail.getHeight(), MoveControlData.RectType.CENTER);
            data.setTextureId(getTextureIds(context, wallpaperName, mDetail.getTexture(), isDownload));
            // nextInt(A) needs A above 0, or Random throws IllegalArgumentException; the raw value
            // lies in [B, B+A-1]. With A 200 and B -100, a draw of 150 gives 50, which
            // getWidthOutScreenData pushes out to 50 plus 270 dp before conversion to GL width.
            data.setMoveHorizontal(CoordinateConvert.toGLWidth(getWidthOutScreenData((random.nextInt(mDetail.getMoveHorizontalA()) + mDetail.getMoveHorizontalB()))));
            // The vertical offset is negated after conversion, so a positive config value lands on
            // the opposite side in GL space.
            data.setMoveVertical(-CoordinateConvert.toGLHeight(getHeightOutScreenData((random.nextInt(mDetail.getMoveVerticalA()) + mDetail.getMoveVerticalB()))));

            // A coin flip picks the rotation direction: the same magnitude, rand * A + B, is used
            // with either sign.
            if (getRandom() == 0) {

                data.initRotate(0, 0,
                        random.nextFloat() * mDetail.getRotateAngleIncreateA() + mDetail.getRotateAngleIncreateB(),
                        mDetail.getRotateType());
            } else {
                data.initRotate(0, 0,
                        -random.nextFloat() * mDetail.getRotateAngleIncreateA() - mDetail.getRotateAngleIncreateB(),
                        mDetail.getRotateType());
            }

            data.initTranslateX(mDetail.getMaxTranslateX(), mDetail.getMoveIncreateX());
            data.initTranslateY(mDetail.getMaxTranslateY(), mDetail.getMoveIncreateY());
            // The Z step is always negated, so with non-negative ZA and ZB each sprite's Z offset
            // keeps decreasing.
            data.initTranslateZ(mDetail.getMaxTranslateZ(), -random.nextFloat() * mDetail.getMoveIncreateZA() - mDetail.getMoveIncreateZB());
        }
        return data;
    }

    public int getRandom() {
        // Returns 0 or 1 with equal chance.
        return random.nextInt(2);
    }

    public float getWidthOutScreenData(float width) {
        // The sign is kept and 270 dp is added to the magnitude; 0 takes the negative branch and
        // becomes -270 dp.
        return width > 0 ? (width + DensityUtil.dip2px(mContext, 270))
                : (width - DensityUtil.dip2px(mContext, 270));
    }

    public float getHeightOutScreenData(float height) {
        // Same rule vertically, with 400 dp.
        return height > 0 ? (height + DensityUtil.dip2px(mContext, 400))
                : (height - DensityUtil.dip2px(mContext, 400));
    }


}
