/*
 * Decodes images from a file path or an app resource into bitmaps limited to a given pixel size.
 * File images are decoded with a size hint and the rotation angle from RCImageUtils, then resized
 * so their longer side meets the limit. Resources are only downsampled by a power of two while
 * they are decoded.
 */
package com.nordetix.livewp.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordetix.moreapp.util.RCImageUtils;

public class ScaleBitmap {

	public static Bitmap getScaleBitmap(String url) {
		Bitmap result = RCImageUtils.decodeSampledBitmapFromFile(url, 1000,
				1000, RCImageUtils.getImageAngle(url));
		if (result == null) {
			return null;
		} else {
			int h = result.getHeight();
			int w = result.getWidth();
			float scaleWidth = ((float) 1000) / w;
			float scaleHeight = ((float) 1000) / h;
			// The scale is taken from the longer side, so a 500x250 result becomes 1000x500 and a
			// 250x500 one becomes 500x1000; Math.ceil rounds fractional sizes up.
			float scale = w >= h ? scaleWidth : scaleHeight;
			result = Bitmap.createScaledBitmap(result, (int) Math.ceil(scale * w),
					(int) Math.ceil(scale * h), true);
			return result;
		}
	}

	public static Bitmap getTargetWidthBitmap(String url, int targetWidth) {
		Bitmap result = RCImageUtils.decodeSampledBitmapFromFile(url,
				targetWidth, targetWidth, RCImageUtils.getImageAngle(url));
		if (result == null) {
			return null;
		} else {
			int h = result.getHeight();
			int w = result.getWidth();
			float scaleWidth = 1, scaleHeight = 1;
			// Only images with a side larger than targetWidth are shrunk, and smaller ones keep
			// scale 1. With target 500, a 2000x1000 image becomes 500x250.
			if (w > targetWidth || h > targetWidth) {
				scaleWidth = ((float) targetWidth) / w;
				scaleHeight = ((float) targetWidth) / h;
			}
			float scale = w >= h ? scaleWidth : scaleHeight;
			result = Bitmap.createScaledBitmap(result,
					(int) Math.ceil(scale * w), (int) Math.ceil(scale * h),
					true);
			return result;
		}
	}

	public static Bitmap getResourceBitmap(Resources res, int resID,int wallpaperW) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resID, options);
		int imgHeight = options.outHeight, imgWidth = options.outWidth, inSampleSize = 1;
		if (imgHeight > wallpaperW || imgWidth > wallpaperW) {
			int halfHeight = imgHeight / 2, halfWidth = imgWidth / 2;
			// Doubles inSampleSize while both halved sides stay at least wallpaperW. For 4000x3000
			// with 1000 it stops at 2, so the decode is about 2000x1500.
			while (halfHeight / inSampleSize >= wallpaperW
					&& halfWidth / inSampleSize >= wallpaperW) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resID, options);
	}

}
