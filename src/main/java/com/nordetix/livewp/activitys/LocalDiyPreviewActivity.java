/*
 * Shows a GL preview of a locally built DIY wallpaper and lets the user set it as the live
 * wallpaper, share its preview image or open the upload screen. In init the share image URI is
 * prepared once: the cached preview itself, or a watermarked copy of it when the watermark switch
 * is on. The share dialog callbacks and the Instagram handler all send that URI through
 * IntentUtil. Setting the wallpaper stores the render name and a type in shared preferences, then
 * either confirms or opens the system picker. The "diy_showing" preference is raised while this
 * screen lives and restored on destroy unless a wallpaper was set.
 */
package com.nordetix.livewp.activitys;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.DismissCallback;
import com.nordetix.livewp.coins.GetCoinsListener;
import com.nordetix.livewp.coins.ShareAndDownLoad;
import com.nordetix.livewp.dao.WallpaperDaoImpl;
import com.nordetix.livewp.dao.WallpaperListRecommendDaoImpl;
import com.nordetix.livewp.manager.LockManager;
import com.nordetix.livewp.manager.WallpaperInfoManager;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.IntentUtil;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.wallService.LiveWallService;
import com.nordetix.livewp.widget.DownloadDialog;
import com.nordetix.livewp.zview.PreviewGLSurfaceView;
import com.nordetix.livewp.zview.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.HttpHandler;

public class LocalDiyPreviewActivity extends BaseActivity implements
		View.OnClickListener, GetCoinsListener, ShareDialog.SharePhotoClickLinstener {
	private PreviewGLSurfaceView surfaceView;
	private ShareDialog mDialog;
	private RelativeLayout surfaceView_root;
	private String mRenderName;
	private String mAssertName;
	private WallpaperDaoImpl mWallpaperDaoImpl;
	private WallpaperListRecommendDaoImpl mListRecommendDaoImpl;
	private boolean isBackAppodealShow = false;
	private boolean isFaceBookShow = false;
	private boolean faceBookCallback = false;
	/**
	 * Both fields refer to this activity; context is assigned at field initialisation, mContext
	 * only in onCreate.
	 */
	private Context context = this, mContext;
	private boolean lockState = false;
	private TextView bt_setting;
	private ImageButton pre_back, pre_share;
	private ShareAndDownLoad mShareAndDownLoad;
	private int[] nums;
	private ShareAndDownLoad instance;
	/**
	 * Starts at 50 but is overwritten in init with the current points from ShareAndDownLoad.
	 */
	private int score = 50;
	/**
	 * Mirrors the "diy_showing" preference read in onCreate; setLiveWallPaper sets it to true so
	 * that onDestroy leaves the preference raised.
	 */
	private boolean isDiyWallpaperInstalled = true;
	private DownloadDialog mDownloadDialog;
	private FinalHttp mFinalHttp;
	private HttpHandler mHttpHandler;
	private int mWallpaperId;
	private String mPackageName;
	private String mZipMd5;
	private String mDownloadUrl;
	private String mShortUrl;
	private Timer timer;
	private Uri mSaveUri;
	private int currentPosition;
	private boolean isDownload;
	private int mType;
	private String mPreviewPath;

	public static final int TAG_INSTAGRAM = 0x00;
	private Uri mInstagramUri;
	/**
	 * On TAG_INSTAGRAM the message's Uri is shared to the Instagram package; a null obj falls back
	 * to mSaveUri, while a non-null one is also kept in mInstagramUri.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TAG_INSTAGRAM:
				Uri imgUri = (Uri) msg.obj;
				if (imgUri == null) {
					imgUri = mSaveUri;
				} else {
					mInstagramUri = imgUri;
				}
				IntentUtil.shareImage(LocalDiyPreviewActivity.this, imgUri,
						getString(R.string.rc_instagram_package),
						R.string.m_no_instagram);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setParentContentView(R.layout.activity_preview_diy_setting);
		// Counts every creation of this screen, including recreations the platform performs.
		SharePrefUtil
				.setShowWallpaperCount(this,
						SharePrefUtil.getShowWallpaperCount(this) + 1);
		super.onCreate(savedInstanceState);
		mContext = this;
		// If the flag was false it is raised for the lifetime of this screen; onDestroy lowers it
		// again unless the wallpaper got set.
		isDiyWallpaperInstalled = SharePrefUtil.getBoolean(context,
				"diy_showing");
		if (!isDiyWallpaperInstalled) {
			SharePrefUtil.setBoolean(context, "diy_showing", true);
		}
		mDialog = new ShareDialog(this, R.style.Theme_Dialog_Custom);
		mDialog.setShareClickListener(this);
		// The dialog opens by itself in mode 0 only when the launch extra is true and the
		// "shareType" preference is true (it defaults to true when unset).
		boolean shareType = getSharedPreferences("Share", MODE_PRIVATE)
				.getBoolean("shareType", true);
		boolean isOpen = getIntent().getBooleanExtra("openFromDiyPreviewActivity", false);
		if(isOpen && shareType) {
			mDialog.show();
			mDialog.showType(0);
		}
		boolean isComeFromExplorediy = getIntent().getBooleanExtra("isComeFromExploreDIY", false);
		// Launches from the explore DIY list hide the upload button but keep its layout space.
		if (isComeFromExplorediy) {
			findViewById(R.id.upload).setVisibility(View.INVISIBLE);
		}
	}

	private void share2Instagram() {
		IntentUtil.shareImage(this, mSaveUri,
				getString(R.string.rc_instagram_package),
				R.string.m_no_instagram);
	}

	@Override
	protected void findAllView() {
		surfaceView_root = (RelativeLayout) findViewById(R.id.rl_surfaceView_root);
		bt_setting = (TextView) findViewById(R.id.tv_setting_wallpaper);
		pre_back = (ImageButton) findViewById(R.id.ib_pre_back);
		pre_share = (ImageButton) findViewById(R.id.ib_pre_share);
		findViewById(R.id.upload).setOnClickListener(this);
	}

	@Override
	protected void init() {
		mDownloadDialog = new DownloadDialog(this);
		// Closing the download dialog stops any running transfer; closeDialog repeats the stop,
		// which the null check makes harmless.
		mDownloadDialog.addCallback(new DismissCallback() {
			@Override
			public void onClose() {
				if (mHttpHandler != null) {
					mHttpHandler.stop();
				}
				closeDialog();
			}
		});
		mWallpaperDaoImpl = new WallpaperDaoImpl(this);
		// 初始化向后应用库对象
		mListRecommendDaoImpl = new WallpaperListRecommendDaoImpl(this);
		mAssertName = getIntent().getStringExtra("localDir");
		boolean switchState = SharePrefUtil.getWaterSwitchState(this);
		// For localDir "abc" this gives DIY_CACHE_DIR + "/abc/local_diy_preview.jpg"; a missing
		// extra yields the literal segment "null".
		String previewPath = Constant.DIY_CACHE_DIR + '/' + mAssertName
				+ "/local_diy_preview.jpg";
		// 从 缓存文件夹加载预览图
		if (switchState) {// 是否需要加水印
			// mPreviewPath is assigned only in this branch, so with the switch off the upload
			// screen receives a null previewDir.
			mPreviewPath = previewPath;
			Bitmap originBitmap = BitmapFactory.decodeFile(previewPath);
			// If decoding fails, mSaveUri is not assigned here and the share actions receive null.
			if (originBitmap != null) {
				// The copy is made mutable because a Canvas can only draw into a mutable bitmap.
				Bitmap watermarkBitmap = originBitmap.copy(
						Bitmap.Config.ARGB_8888, true);
				Canvas canvas = new Canvas(watermarkBitmap);
				Bitmap rcWatermark = BitmapFactory.decodeResource(
						getResources(), R.drawable.watermark1);
				watermarkBitmap(canvas, rcWatermark);
				// A single fixed temp file is used, so each watermarked preview overwrites the
				// previous one.
				String savePath = Constant.DIY_CACHE_DIR + '/'
						+ "waterPicTMP.jpg";
				OutputStream os;
				// If the watermarked copy can't be written, the plain preview is shared instead.
				try {
					os = new FileOutputStream(savePath);
					boolean isSaved = watermarkBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							os);
					os.close();
					if (!isSaved) {
						savePath = previewPath;
					}
				} catch (IOException e) {
					e.printStackTrace();
					savePath = previewPath;
				}
				// Both bitmaps can be recycled here because sharing uses the saved file, not the
				// in-memory pixels.
				originBitmap.recycle();
				watermarkBitmap.recycle();
				File file = new File(savePath);
				mSaveUri = Uri.fromFile(file);
			}
		} else {
			File file = new File(previewPath);
			mSaveUri = Uri.fromFile(file);
		}

		mShareAndDownLoad = ShareAndDownLoad.buildInstance(this);
		instance = ShareAndDownLoad.initCredits(this, this, null);
		mRenderName = mAssertName;
		initRenderView();
		score = mShareAndDownLoad.getCurrentPoints();
	}

	/**
	 * Draws the watermark at the bottom-right with a 20 px margin; for a 1080x1920 canvas and a
	 * 200x80 mark it lands at left 860, top 1820. A null or already recycled mark draws nothing,
	 * and the mark is recycled afterwards, so callers must not reuse it.
	 */
	public static void watermarkBitmap(Canvas canvas, Bitmap watermark) {
		if (null == watermark || watermark.isRecycled()) {
			return;
		}

		int ww = watermark.getWidth();
		int wh = watermark.getHeight();
		canvas.drawBitmap(watermark, canvas.getWidth() - ww - 20,
				canvas.getHeight() - wh - 20, null);
		watermark.recycle();
	}

	private void initRenderView() {
		surfaceView = new PreviewGLSurfaceView(context);
		// -101 marks a missing extra, which falls back to type 2, the same value setLiveWallPaper
		// uses for non-explore launches.
		int wallpaperType = this.getIntent().getIntExtra("WallpaperType", -101);
		if (-101 == wallpaperType) {
			surfaceView.initData(mRenderName, 2);
		} else {
			surfaceView.initData(mRenderName, wallpaperType);
		}
		surfaceView_root.addView(surfaceView);

	}

	private void closeDialog() {
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
		}

		if (mHttpHandler != null) {
			mHttpHandler.stop();
		}
	}

	@Override
	protected void setListener() {
		bt_setting.setOnClickListener(this);
		pre_back.setOnClickListener(this);
		pre_share.setOnClickListener(this);

	}

	@Override
	public void onCoinsGeted(int credits, int type) {
		LogUtil.i(TAG, "获得积分：" + credits);
		if (null == mShareAndDownLoad || credits == 0) {
			return;
		}
		if (credits >= 50) {
		    if(type == 1){
		        LockManager.setLockState(context, mRenderName, true);
		    }
		} else {
			mShareAndDownLoad.earnPoints(credits);
		}
	}

	@Override
	public void onDialogClicked() {
		// 什么都不做
	}

	private void setLiveWallPaper() {
		if (isDownload) {
			EventUtil.NEW.setwallpaper(context, currentPosition);
		} else {
			EventUtil.Inside.setwallpaper(context, mAssertName);
		}
		// Type 1 is stored for explore launches and 2 otherwise, next to the render name, under
		// the preference keys below.
		int wallPaperType;
		boolean isComeFromExploreDIY = getIntent().getBooleanExtra("isComeFromExploreDIY", false);
		if(isComeFromExploreDIY){
		    wallPaperType= 1;
		}else{
		    wallPaperType= 2;
		}
		// When a wallpaper from this app's package is already active only a toast is shown;
		// otherwise the system picker is opened. Both branches finish the screen.
		if (isLiveWallpaperRunning(context, getPackageName())) {
			SharePrefUtil.setString(context, "whichWpNew20160623", mRenderName);
			SharePrefUtil.setInt(context, "isdownload20160623", wallPaperType);
			Toast.makeText(context,
					this.getString(R.string.pre_set_uccess),
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			SharePrefUtil.setString(context, "whichWpNew20160623", mRenderName);
			SharePrefUtil.setInt(context, "isdownload20160623", wallPaperType);
			openLiveWallPaper();
			finish();
		}
		// These lines still run, since finish only schedules the close and does not return.
		isDiyWallpaperInstalled = true;
		SharePrefUtil.setSettingWallpaperCount(this,
				SharePrefUtil.getSettingWallpaperCount(this) + 1);
	}


	/**
	 * 打开系统自带的动态壁纸设置对话框
	 */
	public void openLiveWallPaper() {
		Intent i = new Intent();

		// Above API 15 the picker can be opened directly on LiveWallService through the component
		// extra; older versions get the generic live wallpaper chooser.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			i.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			String packageName = getPackageName();// 本程序的包名
			String className = LiveWallService.class.getCanonicalName();
			i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					new ComponentName(packageName, className));
		} else {
			i.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		}
		startActivityForResult(i, 0);

	}

	/**
	 * 判断当前应用是否已经设置成了动态壁纸
	 * 
	 * @param context
	 * @param targetPackageName
	 * @return
	 */

	public static boolean isLiveWallpaperRunning(Context context,
			String targetPackageName) {

		// getWallpaperInfo returns null for a static wallpaper, which counts as not running. Only
		// the package is compared, so any wallpaper service from that package matches.
		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(context);

		WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();

		if (wallpaperInfo != null) {
			String currentLiveWallpaperPakcageName = wallpaperInfo
					.getPackageName();
			if (currentLiveWallpaperPakcageName.equals(targetPackageName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops a transfer left running when the screen leaves view.
		if (mHttpHandler != null) {
			mHttpHandler.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lowers the flag raised in onCreate unless setLiveWallPaper ran.
		if (!isDiyWallpaperInstalled) {
			SharePrefUtil.setBoolean(context, "diy_showing", false);
		}
	}

	private void shareApp() {
		// Uses the share URI of the first entry in the shared wallpaper list; an empty list throws
		// IndexOutOfBoundsException.
		String appRecommandUri = WallpaperInfoManager.getInstance()
				.getWpList().get(0).getWpShareUri();
		String sMsg = context.getResources().getString(R.string.share_text)
				+ appRecommandUri;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
		shareIntent.putExtra(Intent.EXTRA_TEXT, sMsg);
		// setFlags replaces the flags added just above, so only FLAG_ACTIVITY_NEW_TASK remains on
		// shareIntent.
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(shareIntent, getTitle()));
	}

	@Override
	public void onBackPressed() {
		// The ad is requested before the default back handling closes the screen.
		showFullScreenAD();
		super.onBackPressed();
	}

	private void showFullScreenAD() {
		showAD();
	}

	@Override
	public void onClick(View v) {
		Intent intent; 
		switch (v.getId()) {
		case R.id.ib_pre_back:
			showFullScreenAD();
			finish();
			break;
		case R.id.ib_pre_share:
			EventUtil.Diy.Diy_share(this);
			// Points are checked before either share path opens.
			instance.getCountsOnlyFirst();
			boolean isComeFromExploreDIY = getIntent().getBooleanExtra("isComeFromExploreDIY", false);
			if(isComeFromExploreDIY){
				// Explore launches share an app link as text; other launches open the image share
				// dialog in mode 1.
				shareApp();
			}else{
				mDialog.show();
				mDialog.showType(1);
			}
			break;
		case R.id.tv_setting_wallpaper:
			setLiveWallPaper();
			break;
		case R.id.upload:
			// 打开上传页面
			EventUtil.Mine.Mine_uploadbutton(this);
			// The upload screen gets the cache folder name and the watermark source path, which
			// may be null.
			intent = new Intent(this, UploadDiyActivity.class);
			intent.putExtra("localDir", mAssertName);
			intent.putExtra("previewDir", mPreviewPath);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	private void loadfullAd() {
		isBackAppodealShow = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are passed to the GL preview first, then to the default handling, whose result
		// is returned.
		if (surfaceView != null) {
			surfaceView.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void OnShareFaceBook(ShareDialog share) {
		
		// Shares the prepared preview image to the Facebook package, with m_no_facebook as the
		// message resource passed for when that app is absent.
		IntentUtil.shareImage(LocalDiyPreviewActivity.this, mSaveUri,
				getString(R.string.rc_facebbok_package), R.string.m_no_facebook);
		
	}

	@Override
	public void OnShareInstagram(ShareDialog share) {
		share2Instagram();
	}

	@Override
	public void OnShareSystem(ShareDialog share) {
		// No target package is given here, unlike the Facebook and Instagram calls.
		IntentUtil.shareImage(mContext, mSaveUri, null, R.string.slogan);
	}
}
