/*
 * Lets the user crop an image passed in by file path, then hands the result on according to the
 * EXTRA_WHERE_FROM code. init loads a scaled copy into the CropImageView with a fixed aspect
 * ratio. The ratio is square for FROM_MODIFY_INFO and the screen's ratio otherwise. Tapping OK
 * takes the crop, shrinks it toward screen size and stores it in BitmapLruCache under the original
 * path. For FROM_EDIT it then starts EditActivity; for the other codes it writes JPEG files and
 * returns their paths as the activity result.
 */
package com.nordetix.livewp.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.R;
import com.nordetix.livewp.utils.BitmapLruCache;
import com.nordetix.livewp.utils.DensityUtil;
import com.nordetix.livewp.utils.ScaleBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropperActivity extends BaseActivity implements View.OnClickListener {

	public static final int FROM_EDIT = 0;
	public static final int FROM_MODIFY_INFO = 1;
	public static final int FROM_SHUFFLE = 2;
	public static final String EXTRA_WHERE_FROM = "extra_where_from";
	private Context mContext = this;
	private String TAG = "CropperActivity";
	private int windowWidth;
	private int windowHeigth;
	private Toolbar toolbar;
	private CropImageView cropImageView;
	private String imagepath;
	private String currentWallpaperName;
	private int fromWhere;
	private Boolean isDownload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, which inflates it and runs findAllView,
		// init and setListener.
		setParentContentView(R.layout.activity_cropper);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cropper_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			CropperActivity.this.finish();
			break;
		case R.id.cropper_ok:
			try {
				if (cropImageView != null) {
					Bitmap bitmap = cropImageView.getCroppedImage();
					if (bitmap != null) {
						// The larger of the two ratios is used, so one side matches the screen and
						// the other stays at least screen-sized. For example, a 2160x3000 crop on
						// a 1080x1920 screen gives ratios 0.5 and 0.64, and picking 0.64 yields
						// 1382x1920.
						if (bitmap.getWidth() > windowWidth
								|| bitmap.getHeight() > windowHeigth) {
							float scaleWidth = windowWidth * 1.0f
									/ bitmap.getWidth();
							float scaleHeight = windowHeigth * 1.0f
									/ bitmap.getHeight();
							float scalePro = scaleWidth > scaleHeight ? scaleWidth
									: scaleHeight;
							int width2 = Math.round(bitmap.getWidth()
									* scalePro);
							int height2 = Math.round(bitmap.getHeight()
									* scalePro);
							bitmap = Bitmap.createScaledBitmap(bitmap, width2,
									height2, true);
						}

						// The cache is emptied first, so it holds only this crop, keyed by the
						// original image path.
						BitmapLruCache.getInstance().clearCache();

						BitmapLruCache.getInstance().addBitmapToCache(
								imagepath, bitmap);

						if (fromWhere == FROM_EDIT) {

							// Besides the path and name, the effectPath extra from the incoming
							// intent is passed through unchanged.
							Intent intent = new Intent(mContext,
									EditActivity.class);
							intent.putExtra("imagePath", imagepath);
							intent.putExtra("currentPosition",
									currentWallpaperName);
							intent.putExtra("isDownload", isDownload);
							intent.putExtra("effectPath", getIntent().getStringExtra("effectPath"));
						
							startActivity(intent);

						}else if(fromWhere == FROM_MODIFY_INFO){
							// Creates the temp directory if it is missing, then names the file by
							// the current time in milliseconds.
							File file = new File(Constant.MODIFY_PHOTO_TEMP_PATH);
							if(!file.exists()){
								file.mkdirs();
							}
							String savePath = Constant.MODIFY_PHOTO_TEMP_PATH
									+ System.currentTimeMillis() + ".jpg";
							saveBitmap(bitmap,savePath);
							bitmap.recycle();
							bitmap = null;
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("imagePath", savePath);
							intent.putExtras(bundle);
							// The caller receives the saved JPEG path under "imagePath".
							CropperActivity.this.setResult(RESULT_OK,intent);
						}else{
							File file = new File(Constant.MODIFY_PHOTO_TEMP_PATH);
							if(!file.exists()){
								file.mkdirs();
							}
							String savePath = Constant.MODIFY_PHOTO_TEMP_PATH
									+ System.currentTimeMillis() + ".jpg";
							saveBitmap(bitmap,savePath);
							
							// A second, reduced-size copy is written, and its path is returned as
							// "imagePath2" alongside the full one.
							String imagepath2 = Constant.MODIFY_PHOTO_TEMP_PATH + System.currentTimeMillis()
									+ ".jpg";
							saveSmallBitmap(bitmap, imagepath2);
							bitmap.recycle();
							bitmap = null;
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("imagePath", savePath);
							bundle.putString("imagePath2", imagepath2);
							intent.putExtras(bundle);
							CropperActivity.this.setResult(RESULT_OK,intent);
						}

						// Reached in all three branches after a successful crop. If anything above
						// throws, the exception is only printed and the screen stays open.
						finish();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shrinks the image so that landscape images are at most 360 wide and portrait images at most
	 * 510 tall. For example, 720x1530 gives be = 1530/510 = 3 and a 240x510 file. Square images
	 * match neither branch and are saved at full size.
	 */
	private void saveSmallBitmap(Bitmap bitmap, String imagepath2) {
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		float hh = 510f;
		float ww = 360f;
		float be = 1.0f;
		if (w > h && w > ww) {
			be = w / ww;
		} else if (w < h && h > hh) {
			be = h / hh;
		}
		if (be <= 0) {
			be = 1.0f;
		}
		int desWidth = (int) (w / be);
		int desHeight = (int) (h / be);
		bitmap = Bitmap.createScaledBitmap(bitmap, desWidth, desHeight, true);
		try {
			FileOutputStream fos = new FileOutputStream(imagepath2);
			if(bitmap != null){
				// Written as JPEG at quality 100.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Write failures are only printed; the caller goes on and returns the path whether or not the
	 * file was written.
	 */
	private void saveBitmap(Bitmap croppedImage, String imagepath2) {
		try {
			  File file = new File(imagepath2);
			  FileOutputStream fos = new FileOutputStream(file);
			  croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			  fos.flush();
			  fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Uses the toolbar as the action bar and shows the up arrow, whose taps arrive as
	 * android.R.id.home in onOptionsItemSelected.
	 */
	private void initActionBar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.cropper_title_name));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void findAllView() {
		toolbar = (Toolbar) findViewById(R.id.tb_cropper_toolbar);
		cropImageView = (CropImageView) findViewById(R.id.cv_cropper_imageview);
	}

	@Override
	protected void init() {
		initActionBar();
		Intent intent = getIntent();
		// When the extra is absent, FROM_EDIT is assumed, which sends the crop on to EditActivity.
		fromWhere = intent.getIntExtra(EXTRA_WHERE_FROM, FROM_EDIT);
		imagepath = intent.getStringExtra("imagePath");
		currentWallpaperName = intent.getStringExtra("currentPosition");
		isDownload = intent.getBooleanExtra("isDownload", false);
		windowWidth = DensityUtil.getWindowWidth(mContext);
		windowHeigth = DensityUtil.getWindowHeigth(mContext);
		// If no bitmap is returned, the crop view stays empty, and OK only acts once
		// getCroppedImage returns a bitmap.
		Bitmap bit = ScaleBitmap.getScaleBitmap(imagepath);
		if (bit != null) {
			cropImageView.setImageBitmap(bit);
			cropImageView.setFixedAspectRatio(true);
			if (fromWhere == FROM_MODIFY_INFO) {
				// A square frame for FROM_MODIFY_INFO; otherwise the frame matches the screen so
				// the result fits it.
				cropImageView.setAspectRatio(windowWidth, windowWidth);
			} else {
				cropImageView.setAspectRatio(windowWidth, windowHeigth);
			}
			cropImageView.setGuidelines(1);
		}
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
	
			}
		}
	};
}
