package com.nordetix.livewp.MyImageLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nordetix.livewp.utils.BitmapLruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a picture into an ImageView off the UI thread, with a memory cache by URL. The view is
 * tagged with the URL it waits for, so a recycled cell never gets the picture of its old item.
 */
public class CustomImageLoader {

	private static final int DEAFULT_THREAD_COUNT = 3;

	private static CustomImageLoader mInstance;

	private ExecutorService mThreadPool = Executors.newFixedThreadPool(DEAFULT_THREAD_COUNT);
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	private CustomImageLoader() {
	}

	public static synchronized CustomImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new CustomImageLoader();
		}
		return mInstance;
	}

	/**
	 * @param isFromNet true: path is a URL to download; false: a local file
	 */
	public void loadImage(final String path, final ImageView imageView, final boolean isFromNet) {
		if (path == null || imageView == null) {
			return;
		}
		imageView.setTag(path);
		Bitmap bitmap = BitmapLruCache.getInstance().getBitmapFromMemCache(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = isFromNet ? DownloadImgUtils.downloadImgByUrl(path, imageView)
						: BitmapFactory.decodeFile(path);
				if (bm == null) {
					return;
				}
				BitmapLruCache.getInstance().addBitmapToCache(path, bm);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}
}
