/*
 * Shows one explore wallpaper passed in the intent. If its unpacked folder is already in the zip
 * cache it is rendered at once in a GL preview; otherwise it is downloaded and unzipped first.
 * init derives the render name from the download URL, and that name keys the cache folder, the
 * shared preferences and the preview view. Download progress arrives through mDownloadCallback and
 * unzip results through mUnZipHandler, which also posts delayed UI work. The text of bt_setting
 * doubles as state: onClick reads it to choose between downloading and setting the wallpaper.
 */
package com.nordetix.livewp.activitys;

import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.DismissCallback;
import com.nordetix.livewp.bean.DownloadCallback;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.coins.GetCoinsListener;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.coins.RcAd;
import com.nordetix.livewp.coins.ShareAndDownLoad;
import com.nordetix.livewp.db.DatabaseHelpher;
import com.nordetix.livewp.manager.WallpaperInfoManager;
import com.nordetix.livewp.net.ExploreTask;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.FileUtil;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.utils.ZipUtils;
import com.nordetix.livewp.wallService.LiveWallService;
import com.nordetix.livewp.widget.DownloadDialog;
import com.nordetix.livewp.zview.CircleImageView;
import com.nordetix.livewp.zview.PreviewGLSurfaceView;
import com.nordetix.livewp.zview.ReportDialog;

import java.util.Timer;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.HttpHandler;

/**
 * Preview the downloaded wallpaper for explore, including render the wallpaper,
 * and then update appropriate ui state for certain operation user perform like
 * like the wallpaper, set the wallpaper,report the wallpaper and so on
 */
public class ExplorePreviewActivity_bak extends BaseActivity implements
		OnClickListener, GetCoinsListener {
	/**
	 * Intent key under which the caller passes the serialized Explore that init reads.
	 */
	public static final String EXTRA_EXPLORE = "extra_explore";
	private PreviewGLSurfaceView surfaceView;
	private DownloadDialog mDownloadDialog;
	private FinalHttp mFinalHttp;
	/**
	 * Read from the intent extra "type" (default 2) and passed unchanged to ExploreTask.sendLike
	 * and the database like update.
	 */
	private int mType;
	/**
	 * Handle of the running zip download; closeDialog, onStop and the dialog's close callback stop
	 * it through this reference.
	 */
	private HttpHandler mHttpHandler;
	private RelativeLayout surfaceView_root;
	private TextView bt_setting;
	private LinearLayout setting_lockview;
	private ImageButton pre_back, pre_share;
	private boolean isBackAppodealShow = false;
	private Timer timer = new Timer();
	private boolean isFaceBookShow = false;
	private boolean faceBookCallback = false;
	private Context context = this;
	/**
	 * Checked in onClick before setting the wallpaper: when true the wallpaper is set directly,
	 * otherwise the unlock dialog is shown.
	 */
	private boolean lockState = false;
	private PopupWindow popupWindow;
	/**
	 * Holds the point total read from ShareAndDownLoad; init and showDialog refresh it before use.
	 */
	private int score = 50;
	private TextView tvUserName, tvLike, tvLikeAdd;
	private CircleImageView mUserPhoto;
	private RelativeLayout rlLikeAdd;
	private Animation addAnim;
	private ImageView ivLike;
	private Explore mExplore;
	private ShareAndDownLoad mShareAndDownLoad, instance;
	/**
	 * Set to the explore id in init and handed to RcAd.getCoins when points are short.
	 */
	private int currentPosition;
	// download zip file`s md5
	private String mZipMd5;
	// download zip file`s url
	private String mDownloadUrl;
	// this app`render name parsed
	private String mRenderName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is given to BaseActivity before super.onCreate runs, and the preview-open
		// counter in preferences is increased by one on each creation.
		setParentContentView(R.layout.activity_explore_preview);

		int preSetWPUsedCount=SharePrefUtil.getShowWallpaperCount(this);
		SharePrefUtil.setShowWallpaperCount(this,preSetWPUsedCount+1);
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void findAllView() {
		surfaceView_root = (RelativeLayout) findViewById(R.id.rl_surfaceView_root);
		bt_setting = (TextView) findViewById(R.id.tv_setting_wallpaper);
		setting_lockview = (LinearLayout) findViewById(R.id.ll_setting_lockview);
		pre_back = (ImageButton) findViewById(R.id.ib_pre_back);
		pre_share = (ImageButton) findViewById(R.id.ib_pre_share);
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		mUserPhoto = (CircleImageView) findViewById(R.id.iv_user_icon);
		tvLike = (TextView) findViewById(R.id.tv_like);
		tvLikeAdd = (TextView) findViewById(R.id.tv_like_add);
		rlLikeAdd = (RelativeLayout) findViewById(R.id.rl_like_add);
		ivLike = (ImageView) findViewById(R.id.iv_like);
	}

	@Override
	protected void init() {
		// Reset so a cancel from an earlier download does not suppress the network error toast of
		// a new one.
		isStopByUser = false;
		mDownloadDialog = new DownloadDialog(this);
		mDownloadDialog.addCallback(new DismissCallback() {

			@Override
			public void onClose() {
				// The user closing the dialog stops the transfer and marks the stop as user-made,
				// so onFailure later skips its error toast.
				if (mHttpHandler != null) {
					mHttpHandler.stop();
					isStopByUser = true;
				}
				closeDialog();

			}
		});
		Intent intent = ExplorePreviewActivity_bak.this.getIntent();
		mType = intent.getIntExtra("type", 2);
		mExplore = (Explore) intent.getSerializableExtra(EXTRA_EXPLORE);
		// init needs the EXTRA_EXPLORE extra; without it mExplore is null and the calls below
		// throw.
		this.currentPosition = mExplore.getId();
		// check user name
		if (TextUtils.isEmpty(mExplore.getUserName())) {
			tvUserName.setText("Unknown");
		} else {
			tvUserName.setText(mExplore.getUserName());
		}
		LogUtil.e("mExplore.getUserName()==" + mExplore.getUserName());
		// init like info
		setupLikeInfo();
		// init animantion
		addAnim = AnimationUtils.loadAnimation(this, R.anim.like_add_anim);
		// prepare object for score system
		mShareAndDownLoad = ShareAndDownLoad
				.buildInstance(ExplorePreviewActivity_bak.this);
		instance = ShareAndDownLoad
				.initCredits(ExplorePreviewActivity_bak.this,
						ExplorePreviewActivity_bak.this, null);
		boolean isDownloadSucc = false;
		mZipMd5 = mExplore.getMd5();
		mDownloadUrl = mExplore.getDownloadUrl();
		// The render name is the last URL segment without its extension, for example
		// ".../wp/forest.zip" gives "forest"; the segment is expected to contain a dot, since
		// lastIndexOf returning -1 makes substring throw.
		mRenderName = mDownloadUrl.substring(mDownloadUrl.lastIndexOf("/") + 1);
		mRenderName = mRenderName.substring(0, mRenderName.lastIndexOf("."));
		// whether the wallpaper is download to local storage or not
		Log.e(TAG, "是下载的壁纸tag");
		String localDir = Constant.ZIP_CACHE_DIR + "/" + mRenderName + "/";
		// A wallpaper counts as present when its unpacked folder under the zip cache exists, so it
		// renders without any network access.
		if (FileUtil.isWallpaperDownload(localDir)) {
			Log.e(TAG, "本地已经下载了,直接渲染");
			SharePrefUtil.setDownloadState(this, mRenderName, true);
			isDownloadSucc = true;
			initRenderView();
		} else {
			// begin to download the wallpaper
			Log.e(TAG, "本地没有下载,去下载");
			// The zip is written to ZIP_CACHE_DIR/<renderName>.zip; unzip results come back
			// through mUnZipHandler and progress through mDownloadCallback.
			SharePrefUtil.setDownloadPosition(this, 0, mRenderName);
			mDownloadDialog.show();
			mFinalHttp = new FinalHttp();
			mHttpHandler = ZipUtils.downloadZipFile(mFinalHttp, mZipMd5,
					mDownloadUrl, Constant.ZIP_CACHE_DIR + "/" + mRenderName
							+ ".zip", mUnZipHandler,mDownloadCallback);
		}
		score = mShareAndDownLoad.getCurrentPoints();
		// initLockState runs before the check below, so for a wallpaper not yet downloaded the
		// button label it sets is replaced by the download label, and onClick then starts a
		// download instead of setting the wallpaper.
		initLockState();
		if (!isDownloadSucc) {
			setting_lockview.setVisibility(View.INVISIBLE);
			bt_setting.setText(getString(R.string.download_wallpaper));
		}

		// The uploader's avatar is loaded with the default user icon shown while loading, on
		// failure and for an empty URL.
		DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageForEmptyUri(R.drawable.icon_user)
				.showImageOnFail(R.drawable.icon_user)
				.showImageOnLoading(R.drawable.icon_user)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		ImageLoader.getInstance().displayImage(mExplore.getUserUpic(),
				mUserPhoto, mImageOptions);
	}

	/**
	 * Creates a new preview view for the current render name and adds it to the root layout; it is
	 * called once after a local hit or after a successful unzip.
	 */
	private void initRenderView() {
		surfaceView = new PreviewGLSurfaceView(context);
		surfaceView.initData(mRenderName, true);
		surfaceView_root.addView(surfaceView);
	}

	/**
	 * Safe to call repeatedly: the dialog is dismissed only when showing, and the download handle
	 * is stopped whenever it exists.
	 */
	private void closeDialog() {
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
		}
		if (mHttpHandler != null)
			mHttpHandler.stop();
	}

	@Override
	protected void setListener() {
		bt_setting.setOnClickListener(this);
		setting_lockview.setOnClickListener(this);
		pre_back.setOnClickListener(this);
		pre_share.setOnClickListener(this);
		ivLike.setOnClickListener(this);
		findViewById(R.id.ib_pre_report).setOnClickListener(this);
	}
	
    /**
     * Sets lockState to true, then hides the lock view and shows the plain set-wallpaper label.
     */
    public void initLockState() {
        lockState = true;

        if (lockState) {
            setting_lockview.setVisibility(View.GONE);
            bt_setting.setText(getString(R.string.pre_setting));
        } else {
            setting_lockview.setVisibility(View.VISIBLE);
            bt_setting.setText(getString(R.string.pre_setting_lock));
        }
    }

	@Override
	public void onCoinsGeted(int credits, int type) {
		LogUtil.i(TAG, "获得积分：" + credits);
		// Zero credits are ignored. Awards of 50 or more unlock the explore in the database only
		// when type is 1; smaller non-zero awards, for example 20, are added to the user's points.
		if (mShareAndDownLoad != null && credits != 0) {
			if (credits >= 50) {
				if (type == 1) {
					DatabaseHelpher.getInstance(this).changeExploreLockStatus(
							mExplore.getId(), 0);
					initLockState();
				}
			} else {
				mShareAndDownLoad.earnPoints(credits);
			}
		}
	}

	@Override
	public void onDialogClicked() {
	}

	private void setLiveWallPaper() {
		// Both branches store the render name and a download flag under the same preference keys;
		// they differ only in whether the system picker is opened.
		if (isLiveWallpaperRunning(this, this.getPackageName())) {
			SharePrefUtil
					.setString(context, "whichWpNew20160623",
							mRenderName);
			SharePrefUtil.setInt(context,
					"isdownload20160623", 1);
			Toast.makeText(context, getString(R.string.pre_set_uccess),
					Toast.LENGTH_SHORT).show();
			// finish only schedules the close, so the set-wallpaper counter below still increments
			// in both branches.
			finish();
		} else {
			SharePrefUtil
					.setString(context, "whichWpNew20160623",
							mRenderName);
			SharePrefUtil.setInt(context,
					"isdownload20160623", 1);
			openLiveWallPaper();
			finish();
		}
		int setWallpaperUsedCount=SharePrefUtil.getSettingWallpaperCount(this);
		SharePrefUtil.setSettingWallpaperCount(this,setWallpaperUsedCount+1);
	}

	public void openLiveWallPaper() {
		Intent i = new Intent();
		// Above API 15 the picker opens with LiveWallService preselected as the component; older
		// releases get the generic live wallpaper chooser.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			i.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
			String packageName = this.getPackageName(); // 获取壁纸服务包名
			String className = LiveWallService.class.getCanonicalName();
			i.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
					new ComponentName(packageName, className));
		} else {
			i.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		}
		startActivityForResult(i, 0);
	}

	/**
	 * Returns true only when a live wallpaper is active and its package equals the given name; a
	 * null WallpaperInfo, as with a static wallpaper, gives false.
	 */
	public static boolean isLiveWallpaperRunning(Context context,
			String tagetPackageName) {
		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(context);
		WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
		if (wallpaperInfo != null) {
			String currentLiveWallpaperPackageName = wallpaperInfo
					.getPackageName();
			if (currentLiveWallpaperPackageName.equals(tagetPackageName)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public void showDialog() {
		score = mShareAndDownLoad.getCurrentPoints();
		final Dialog dialog;
		// With at least 50 points a confirm dialog shows the balance; confirming spends exactly
		// 50, for example 70 leaves 20, and clears the lock flag for this explore in the database.
		if (score >= 50) {
			dialog = new Dialog(context, R.style.dialog);
			View dialog_view = View.inflate(context, R.layout.consume_dialog_view, null);
			TextView dialog_coins = (TextView) dialog_view.findViewById(R.id.tv_dialog_coins);
			dialog_coins.setText("" + score);
			View dialog_yes = dialog_view.findViewById(R.id.tv_dialog_yes);
			View dialog_no = dialog_view.findViewById(R.id.tv_dialog_no);
			dialog_yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mShareAndDownLoad.reducePoints(50);
					// The unlock ui
					DatabaseHelpher.getInstance(
							ExplorePreviewActivity_bak.this)
							.changeExploreLockStatus(mExplore.getId(), 0);
					initLockState();
					Toast.makeText(ExplorePreviewActivity_bak.this,
							getString(R.string.Unlock_text),
							Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();
				}

			});
			dialog_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(dialog_view);
			// Touches outside do not close the dialog, so only the yes or no buttons end it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			// With fewer than 50 points the flow goes to RcAd.getCoins, with this activity passed
			// as the GetCoinsListener.
			RcAd.getCoins(this, ExplorePreviewActivity_bak.this, true,
					currentPosition, mExplore.getShortUrl(), "");
		}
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
		// Leaving the screen stops any running download.
		if (mHttpHandler != null)
			mHttpHandler.stop();
	}	
	
    /**
     * This handler listener whether unzip wallpaper succ or not
     */
	private Handler mUnZipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// UNZIP_SUCCESS marks the explore as downloaded in the database, attaches the render view and
			// reports the download. UNZIP_FAIL is received and ignored.
			if (msg.what == ZipUtils.UNZIP_SUCCESS) {
				// record download status for Explore, if success download the
				// wallpaper, change its status in the database
				DatabaseHelpher.getInstance(ExplorePreviewActivity_bak.this)
						.changeExploreDownloadStatus(mExplore.getId(),
								Explore.DOWNLOADED);
				initRenderView();
				ExploreTask.sendDownload(ExplorePreviewActivity_bak.this,
						mExplore.getId());
			} else if (msg.what == ZipUtils.UNZIP_FAIL) {
			}
		}
	};

	DownloadCallback mDownloadCallback = new DownloadCallback() {

		@Override
		public void onStart() {
			mDownloadDialog.initDownload(mRenderName);

		}

		@Override
		public void onLoading(long count, long current) {
			// Converts bytes to a whole percent, for example 512 of 2048 gives 25; the multiply is
			// done in long before the cast.
			int percent = (int) (current * 100 / count);

			if (mDownloadDialog != null) {
				mDownloadDialog.updateProgress(percent);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// The dialog is closed on every failure, and the toast appears only if the user did
			// not cancel.
			closeDialog();
			if (!isStopByUser) {
				// The toast is posted through mUnZipHandler so it runs on the thread that owns
				// that handler.
				mUnZipHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ExplorePreviewActivity_bak.this,
								"NetWork Error!", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		@Override
		public void onSuccess() {
			EventUtil.NEW.downloadWallpaperId(ExplorePreviewActivity_bak.this,
					mExplore.getId());
			// Marks the render name as downloaded in preferences; the database flag and the
			// preview are set separately in mUnZipHandler on UNZIP_SUCCESS.
			SharePrefUtil.setDownloadState(ExplorePreviewActivity_bak.this,
					mRenderName, true);
			mUnZipHandler.post(new Runnable() {

				@Override
				public void run() {
					// Restores the set-wallpaper label that init replaced with the download label,
					// so the next tap on the button sets the wallpaper.
					initLockState();
				}
			});
			mUnZipHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The dialog stays open for 500 ms after success before it closes.
					closeDialog();
				}
			}, 500);
			Log.e("onSuccess", "下载完成");
		}
	};
	
	
	/**
	 * Share this app
	 */
	private void shareApp() {

		String sMsg = context.getResources().getString(R.string.share_text);
		// The share text ends with the share URI of the first entry in WallpaperInfoManager's
		// list, so that list must not be empty here.
		sMsg += (WallpaperInfoManager.getInstance().getWpList().get(0))
				.getWpShareUri();

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
		shareIntent.putExtra(Intent.EXTRA_TEXT, sMsg);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(shareIntent, getTitle()));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// A full-screen ad is requested before the default back handling finishes the activity.
		showFullScreenAD();
		super.onBackPressed();
	}

	private void showFullScreenAD() {
		showAD();
	}

	boolean isStopByUser = false;

	private void showPopupWindow(final View parent) {
		// The popup is built once on first use and reused; later calls only show it again below
		// the anchor.
		if (popupWindow == null) {
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.explore_pop, null);
			contentView.findViewById(R.id.tv_report).setOnClickListener(
					new OnClickListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v) {
							boolean openFromHotExplore = getIntent()
									.getBooleanExtra("OpenFromHotExplore",
											false);
							// Entry from the hot list composes a report email; any other entry
							// opens a ReportDialog for this explore.
							if (openFromHotExplore) {
								popupWindow.dismiss();
								EventUtil.ExploreInside.report(
										ExplorePreviewActivity_bak.this,
										mExplore.getId());

								Uri uri = Uri.parse("mailto:report@mail.example");
								Intent intentFeedback = new Intent(
										Intent.ACTION_SENDTO, uri);
								intentFeedback
										.putExtra(Intent.EXTRA_SUBJECT,
												getString(R.string.report_subject));
								Display display = getWindowManager()
										.getDefaultDisplay();
								int width = display.getWidth();
								int height = display.getHeight();

								// The system footer reads user name:app version:model and SDK
								// level run together:width*height:language:language code.
								StringBuilder builder = new StringBuilder();
								builder.append(getString(R.string.report_msg));
								builder.append("\n\n\n\n\n---SYSTEM---\n");
								builder.append(ExplorePreviewActivity_bak.this.mExplore
										.getUserName());
								builder.append(":");
								builder.append(RCAppUtilsV2
										.getVersionName(
												ExplorePreviewActivity_bak.this,
												RCAppUtilsV2
														.getPackageName(ExplorePreviewActivity_bak.this)));
								builder.append(":");
								builder.append(Build.MODEL);
								builder.append(Build.VERSION.SDK_INT);
								builder.append(":");
								builder.append(width).append("*")
										.append(height);
								builder.append(":language:");
								builder.append(RCAppUtilsV2.getLanguage());

								intentFeedback.putExtra(Intent.EXTRA_TEXT,
										builder.toString());
								startActivity(Intent.createChooser(
										intentFeedback,
										getString(R.string.app_name)));
							} else {
								new ReportDialog(
										ExplorePreviewActivity_bak.this,
										mExplore).show();
							}
						}
					});
			popupWindow = new PopupWindow(contentView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			// The interceptor returns false, so every touch reaches the popup's own views
			// unchanged.
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_explore_pop));
		}

		// Shown below the tapped report button, shifted left and down by dimension resources.
		popupWindow.showAsDropDown(
				parent,
				-getResources().getDimensionPixelSize(
						R.dimen.explore_pop_x_offset),
				getResources()
						.getDimensionPixelSize(R.dimen.explore_pop_y_offset));

	}

	private void setupLikeInfo() {
		// Shows the stored like count and picks the pressed or normal heart from the like status.
		tvLike.setText(mExplore.getLikeNum() + "");
		if (mExplore.getLikeStatus() == Explore.LIKED) {
			ivLike.setImageResource(R.drawable.like_pressed);
		} else {
			ivLike.setImageResource(R.drawable.like_normal);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_pre_back:
			showFullScreenAD();
			finish();
			break;
		case R.id.tv_setting_wallpaper:
			// The event logged depends on whether the screen was opened from the hot list.
			boolean openFromHotExplore = getIntent().getBooleanExtra(
					"OpenFromHotExplore", false);
			if(openFromHotExplore){
				EventUtil.Explore.Explore_hot_setWallpaper(this, mExplore.getId());
			}else{
				EventUtil.Explore.Explore_new_setWallpaper(this, mExplore.getId());
			}
		
			String btnContent = bt_setting.getText().toString().toLowerCase();
			// The button text is compared case-insensitively with both set-wallpaper labels; any
			// other text, such as the download label, starts a new download instead.
			if (btnContent.equals(getResources().getString(
					R.string.pre_setting).toLowerCase())
					|| btnContent.equals(getResources().getString(
							R.string.pre_setting_lock).toLowerCase())) {
				if (lockState) {
					setLiveWallPaper();
					// Save database
					DatabaseHelpher.getInstance(this).saveExplores(mExplore);
				} else {
					showDialog();
				}
			} else {
				mDownloadDialog.show();
				mHttpHandler = ZipUtils.downloadZipFile(mFinalHttp, mZipMd5,
						mDownloadUrl, Constant.ZIP_CACHE_DIR + "/"
								+ mRenderName + ".zip",
						mUnZipHandler, mDownloadCallback);
			}
			break;
		case R.id.ll_setting_lockview:
			// The lock area opens the unlock dialog only while the button shows a set-wallpaper
			// label, not during the download state.
			String btnContent2 = bt_setting.getText().toString().toLowerCase();
			if (btnContent2.equals(getResources().getString(
					R.string.pre_setting).toLowerCase())
					|| btnContent2.equals(getResources().getString(
							R.string.pre_setting_lock).toLowerCase()))
				showDialog();
			break;
		case R.id.ib_pre_share:
			EventUtil.ExploreInside.share(this, mExplore.getId());
			// Each share asks ShareAndDownLoad for its first-share reward before the share chooser
			// opens.
			instance.getCountsOnlyFirst();
			shareApp();
			break;
			
		case R.id.ib_pre_report:
			showPopupWindow(v);
			break;

		case R.id.iv_like:
			int likeStatus = mExplore.getLikeStatus();
			// Toggles the like locally. For example, a liked item with 10 likes becomes unliked
			// with 9, shows "like - 1" and sends code 1; liking sends code 0 and adds one.
			if (likeStatus == Explore.LIKED) {
				mExplore.setLikeStatus(Explore.UNLIKED);
				mExplore.setLikeNum(mExplore.getLikeNum() - 1);
				tvLikeAdd.setText("like - 1");
				ExploreTask.sendLike(this, mExplore.getId(), 1,
						mExplore.getUserId(), mType);
			} else {
				mExplore.setLikeStatus(Explore.LIKED);
				mExplore.setLikeNum(mExplore.getLikeNum() + 1);
				tvLikeAdd.setText("like + 1");
				ExploreTask.sendLike(this, mExplore.getId(), 0,
						mExplore.getUserId(), mType);
			}
			rlLikeAdd.setVisibility(View.VISIBLE);
			// The floating like label is hidden again 1500 ms after its animation starts.
			mUnZipHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					rlLikeAdd.setVisibility(View.GONE);
				}
			}, 1500);
			rlLikeAdd.startAnimation(addAnim);
			setupLikeInfo();
			// The changed like status and count are written to the database with the same type
			// value that was sent to the server.
			DatabaseHelpher.getInstance(this).updateExploreLikeInfo(mExplore,
					mType);
			EventUtil.ExploreInside.like(this, mExplore.getId());
			break;
		}
	}
}
