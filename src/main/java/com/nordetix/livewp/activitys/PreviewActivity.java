/*
 * Previews one live wallpaper in a GL surface view and lets the user unlock it, set it, share it
 * or give it a custom background. The wallpaper is either a built-in asset, or a zip that is
 * downloaded and unzipped before the view can render it. For a zip, init looks up the wallpaper's
 * row, and only fetches the zip when no local folder is recorded; the download callback drives the
 * progress dialog, and the unzip handler stores the folder and builds the view. Unlock state comes
 * from LockManager and sets both the main button's text and the lock view; the click handler reads
 * that text back to choose between downloading, unlocking and setting. Unlocking spends 50 points,
 * or starts the coin-earning flow when the balance is short.
 */
package com.nordetix.livewp.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.DismissCallback;
import com.nordetix.livewp.bean.DownloadCallback;
import com.nordetix.livewp.bean.WallpaperBean;
import com.nordetix.livewp.coins.GetCoinsListener;
import com.nordetix.livewp.coins.RcAd;
import com.nordetix.livewp.coins.ShareAndDownLoad;
import com.nordetix.livewp.dao.WallpaperDaoImpl;
import com.nordetix.livewp.dao.WallpaperListRecommendDaoImpl;
import com.nordetix.livewp.manager.LockManager;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.FileSystemUtil;
import com.nordetix.livewp.utils.FileUtil;
import com.nordetix.livewp.utils.IntentUtil;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.utils.ZipUtils;
import com.nordetix.livewp.wallService.LiveWallService;
import com.nordetix.livewp.widget.DownloadDialog;
import com.nordetix.livewp.zview.PreviewGLSurfaceView;
import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.moreapp.util.RCImageUtils;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.HttpHandler;

/**
 * 壁纸预览
 */

public class PreviewActivity extends BaseActivity implements View.OnClickListener, GetCoinsListener {

    /**
     * Its text doubles as state: the download text while the zip is missing, or one of the two
     * setting texts once it is present. onClick compares this text to choose what a tap does.
     */
    private TextView bt_setting;
    private ImageButton pre_back, pre_share;
    /**
     * The zip's md5 and URL are filled only on the download path, and both are passed to
     * ZipUtils.downloadZipFile.
     */
    private String mZipMd5;
    private String mDownloadUrl;
    /**
     * Row id in the wallpaper DAO, or in the recommend DAO when mType is 1; it defaults to 0 when
     * the extra is absent.
     */
    private int mWallpaperId;
    /**
     * True for wallpapers shipped as zip downloads, false for built-in ones named by mAssertName;
     * it is also passed to the render view and to the cropper.
     */
    private boolean isDownload;
    /**
     * Appended to the share text and handed to the coin-earning flow.
     */
    private String mShortUrl;
    private FinalHttp mFinalHttp;
    /**
     * Handle of the running download: the dialog's close callback, closeDialog and onStop all stop
     * it.
     */
    private HttpHandler mHttpHandler;
    private DownloadDialog mDownloadDialog;
    private WallpaperDaoImpl mWallpaperDaoImpl;
    private WallpaperListRecommendDaoImpl mListRecommendDaoImpl;
    private PreviewGLSurfaceView surfaceView;
    /**
     * Key for this wallpaper in the render view, the lock state, the download-state prefs and the
     * zip cache paths. It is the last URL segment without its extension for downloads, or the
     * asset name for built-ins.
     */
    private String mRenderName;
    private String mAssertName;
    private int currentPosition;//location
    private String mPackageName;
    private ShareAndDownLoad mShareAndDownLoad;
    private int mType; // * source 0 wallpaper 1 googleplay推荐
    private RelativeLayout mSetWallpaperLayout;
    private RelativeLayout mGooglePlayLayout;
    /**
     * A second ShareAndDownLoad, obtained from initCredits and used only by the share button.
     */
    private ShareAndDownLoad instance;
    private RelativeLayout surfaceView_root, addbg_root;
    private LinearLayout setting_lockview;
    private RelativeLayout tip_change;
    private boolean isBackAppodealShow = false;
    private boolean isFaceBookShow = false;
    private boolean faceBookCallback = false;
    private Context context = this;
    /**
     * Refreshed only by initLockState.
     */
    private boolean lockState = false; // false  not unlock   true   unlock
    /**
     * Point balance, reread from mShareAndDownLoad before each unlock decision; 50 is the unlock
     * price used throughout.
     */
    private int score = 50;
    private ImageView ib_addbg, open_camera, open_gallary;
    private GoogleApiClient client;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage and every Runnable posted to it run on the UI thread.
     */
    private Handler mUnZipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On UNZIP_SUCCESS the unzipped folder is recorded in the DAO for the current source type, and
            // only then is the render view built from it; UNZIP_FAIL is received but ignored.
            if (msg.what == ZipUtils.UNZIP_SUCCESS) {
                // update database
                if (mType == 1) {
                    // For render name "3" the stored folder is ZIP_CACHE_DIR + "/3/", the same
                    // folder that init later checks with FileUtil.isWallpaperDownload.
                    mListRecommendDaoImpl.updateWallpaperInfo(mWallpaperId, Constant.ZIP_CACHE_DIR + "/" + mRenderName + "/");
                } else {
                    mWallpaperDaoImpl.updateWallpaperInfo(mWallpaperId, Constant.ZIP_CACHE_DIR + "/" + mRenderName + "/");
                }
                // Each call adds a new render view to surfaceView_root.
                initRenderView();
            } else if (msg.what == ZipUtils.UNZIP_FAIL) {

            }
        }
    };
    /**
     * Set when the user closes the download dialog, so the failure that follows the stop shows no
     * network toast; init resets it at its end.
     */
    boolean isStopByUser = false;
    /**
     * Shared by both places that start a download: init and the main button's tap.
     */
    DownloadCallback mDownloadCallback = new DownloadCallback() {
        @Override
        public void onStart() {
            mDownloadDialog.initDownload(mRenderName);
        }

        @Override
        public void onLoading(long count, long current) {
            // The product is computed in long before the cast, so large sizes do not overflow int;
            // 300 of 1200 bytes gives 25.
            int progress = (int) ((current * 100) / (count));
            if (mDownloadDialog != null) {
                mDownloadDialog.updateProgress(progress);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            // closeDialog also stops the HTTP handler.
            closeDialog();
            if (!isStopByUser) {
                // Posted through the main-thread handler, so the toast is shown on the UI thread
                // whatever thread reports the failure.
                mUnZipHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PreviewActivity.this, "NetWork Error!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onSuccess() {
            EventUtil.NEW.downloadWallpaperId(PreviewActivity.this, mWallpaperId);
            // The download state is saved under the render name. initLockState then replaces the
            // download text with a setting text and shows the lock view again if the wallpaper is
            // still locked.
            SharePrefUtil.setDownloadState(PreviewActivity.this, mRenderName, true);
            mUnZipHandler.post(new Runnable() {
                @Override
                public void run() {
                    initLockState();
                }
            });
            // The dialog is closed 500 ms later rather than at once.
            mUnZipHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeDialog();
                }
            }, 500);
        }
    };

    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private final int REQUEST_CODE_CAMERA = 1;
    private final int REQUEST_CODE_GALLARY = 2;
    /**
     * Used both to request storage permission before opening the gallery and to match its answer
     * in onRequestPermissionsResult.
     */
    public static final int CODE_FOR_WRITE_PERMISSION = 123;
    /**
     * Flipped by setaddBgState on every call. True means the camera/gallery panel is hidden and
     * the next call will show it; callers set it to false first whenever they want the panel
     * hidden.
     */
    private boolean addBgState = false;
    /**
     * Created once by showDiyTip, so the tip timer is scheduled at most once per activity.
     */
    private Timer tExit = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setParentContentView(R.layout.activity_preview);
        // The preview counter is bumped on every creation, including when the activity is
        // recreated.
        SharePrefUtil.setShowWallpaperCount(this, SharePrefUtil.getShowWallpaperCount(this) + 1);
        super.onCreate(savedInstanceState);
        // The App Indexing client is connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void findAllView() {
        surfaceView_root = (RelativeLayout) findViewById(R.id.rl_surfaceView_root);
        bt_setting = (TextView) findViewById(R.id.tv_setting_wallpaper);
        setting_lockview = (LinearLayout) findViewById(R.id.ll_setting_lockview);
        pre_back = (ImageButton) findViewById(R.id.ib_pre_back);
        pre_share = (ImageButton) findViewById(R.id.ib_pre_share);
        mSetWallpaperLayout = (RelativeLayout) findViewById(R.id.rl_set_wallpaper);
        mGooglePlayLayout = (RelativeLayout) findViewById(R.id.rl_googleplay);
        findViewById(R.id.tv_push_install).setOnClickListener(this);
        addbg_root = (RelativeLayout) findViewById(R.id.rl_addbg_root);
        ib_addbg = (ImageView) findViewById(R.id.ib_addbg);
        open_camera = (ImageView) findViewById(R.id.iv_open_camera);
        open_gallary = (ImageView) findViewById(R.id.iv_open_gallary);
        tip_change = (RelativeLayout) findViewById(R.id.iv_tip_change);
        // Kept invisible until init decides whether the DIY tip applies to this source type.
        tip_change.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void init() {
        mDownloadDialog = new DownloadDialog(PreviewActivity.this);
        // Closing the dialog stops the transfer and marks the stop as user-made before the dialog
        // is dismissed.
        mDownloadDialog.addCallback(new DismissCallback() {
            @Override
            public void onClose() {
                if (mHttpHandler != null) {
                    mHttpHandler.stop();
                    isStopByUser = true;
                }
                closeDialog();
            }
        });
        mWallpaperDaoImpl = new WallpaperDaoImpl(this);
        mListRecommendDaoImpl = new WallpaperListRecommendDaoImpl(this);
        Intent intent = getIntent();
        mWallpaperId = intent.getIntExtra("wallpaper_Id", 0);
        isDownload = intent.getBooleanExtra("isDownload", false);
        mShortUrl = intent.getStringExtra("shortUrl");
        currentPosition = intent.getIntExtra("currentPosition", 0);
        mAssertName = intent.getStringExtra("assertName");
        mPackageName = intent.getStringExtra("packageName");

        // Source type 1 shows the store-install layout instead of the set-wallpaper layout and
        // hides the DIY background button.
        mType = intent.getIntExtra("source_type", 0);
        if (mType == 1) {
            mGooglePlayLayout.setVisibility(View.VISIBLE);
            mSetWallpaperLayout.setVisibility(View.INVISIBLE);
            ib_addbg.setVisibility(View.INVISIBLE);
        } else {
            mGooglePlayLayout.setVisibility(View.INVISIBLE);
            mSetWallpaperLayout.setVisibility(View.VISIBLE);
            ib_addbg.setVisibility(View.VISIBLE);
            // The tip appears only until the "isshowdiytip" flag is saved, either by the 4-second
            // timer or by tapping the tip.
            boolean isshowdiytip = SharePrefUtil.getBoolean(context, "isshowdiytip");
            if (!isshowdiytip) {
                tip_change.setVisibility(View.VISIBLE);
                showDiyTip();

            } else {
                tip_change.setVisibility(View.GONE);
            }
        }
        mShareAndDownLoad = ShareAndDownLoad.buildInstance(this);
        instance = ShareAndDownLoad.initCredits(PreviewActivity.this, PreviewActivity.this, null);
        boolean isDownloadSucc = false;
        if (isDownload) {
            // The wallpaper DAO is always queried first, and its row is replaced by the recommend
            // DAO's row for type 1.
            WallpaperBean wb = mWallpaperDaoImpl.getWallpaperInfo(mWallpaperId);
            if (mType == 1) {
                wb = mListRecommendDaoImpl.getWallpaperInfo(mWallpaperId);
            }
            mZipMd5 = wb.getMd5();
            mDownloadUrl = wb.getDownloadUrl();

            // the click flag is kept in the wallpaper table; a recommendation's id is not one of its rows
            if (wb.getIsClick() == 0 && mType != 1) {
                mWallpaperDaoImpl.updateWallpaperInfo(mWallpaperId);
            }
            // The file name in the existing example comments keeps everything after the last "/",
            // then drops everything from the last ".".
            mRenderName = mDownloadUrl.substring(mDownloadUrl.lastIndexOf("/") + 1); //3.jpg
            mRenderName = mRenderName.substring(0, mRenderName.lastIndexOf("."));//3
            Log.e(TAG, "是下载的壁纸tag");
            String localDir = wb.getLocalDir();
            // The local folder is recorded only after a successful unzip, so a recorded, present
            // folder means the wallpaper can render without a download.
            if (FileUtil.isWallpaperDownload(localDir)) {
                Log.e(TAG, "本地已经下载了,直接渲染");
                // Keeps the saved download state in step with the files already on disk.
                SharePrefUtil.setDownloadState(this, mRenderName, true);
                isDownloadSucc = true;
                initRenderView();
            } else {
                Log.e(TAG, "本地没有下载,去下载");
                SharePrefUtil.setDownloadPosition(this, 0, mRenderName);
                mDownloadDialog.show();
                mFinalHttp = new FinalHttp();
                // The zip is saved as ZIP_CACHE_DIR/<render name>.zip; the unzip outcome reaches
                // mUnZipHandler and the transfer events reach mDownloadCallback.
                mHttpHandler = ZipUtils.downloadZipFile(mFinalHttp, mZipMd5, mDownloadUrl, Constant.ZIP_CACHE_DIR + "/" + mRenderName + ".zip", mUnZipHandler,
                        mDownloadCallback);
            }
        } else {
            isDownloadSucc = true;
            // A built-in wallpaper is keyed and rendered by its asset name.
            mRenderName = mAssertName;
            initRenderView();
        }
        score = mShareAndDownLoad.getCurrentPoints();
        // initLockState runs before the check below, so a pending download overrides the text it
        // sets and hides the lock view.
        initLockState();
        if (!isDownloadSucc) {
            setting_lockview.setVisibility(View.INVISIBLE);
            bt_setting.setText(getString(R.string.download_wallpaper));
        }
        isStopByUser = false;
    }

    // 初始化壁纸渲染view
    private void initRenderView() {
        // initData receives the render name and isDownload, which tells the view whether to load
        // the wallpaper from the downloaded folder or from the built-in asset.
        surfaceView = new PreviewGLSurfaceView(context);
        surfaceView.initData(mRenderName, isDownload);
        surfaceView_root.addView(surfaceView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 打开的是图片的返回结果
        if (requestCode == REQUEST_CODE_GALLARY
                && resultCode == Activity.RESULT_OK && null != data) {
            try {
                Uri selectedImage = data.getData();
                if (selectedImage == null) {
                    return;
                }
                // The content Uri from the picker is converted to a file path; an empty result is
                // treated as a cancelled pick.
                final String picturePath = RCImageUtils.getRealPath(this,
                        selectedImage);

                if (!TextUtils.isEmpty(picturePath)) {
                    Intent intent = new Intent(context, CropperActivity.class);
                    intent.putExtra("imagePath", picturePath);
                    // Despite its key, this extra carries the render name string, not a numeric
                    // position.
                    intent.putExtra("currentPosition", mRenderName);
                    intent.putExtra("isDownload", isDownload);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.cancle_Image), Toast.LENGTH_SHORT).show();
                }
                // Setting the flag to false and toggling always leaves the add-background panel
                // hidden.
                addBgState = false;
                setaddBgState();
            } catch (Exception e) {
                Toast.makeText(context, context.getString(R.string.cancle_Image), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        // 相机拍照的返回结果
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK && mImageUri != null) {
            // mImageUri is a file Uri, so getPath yields the absolute file path the camera was
            // told to write.
            String imagePath = mImageUri.getPath();
            Intent intent = new Intent(context, CropperActivity.class);
            intent.putExtra("imagePath", imagePath);
            intent.putExtra("currentPosition", mRenderName);
            intent.putExtra("isDownload", isDownload);
            startActivity(intent);

            addBgState = false;
            setaddBgState();
        }
    }

    private Uri mImageUri; // camera photo Uri

    /**
     * 拍照
     */
    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String tempFilePath = getTempFilePath();
        // null when external storage is not mounted: there is nowhere to put the photo
        if (tempFilePath == null) {
            Toast.makeText(context, "No SD card", Toast.LENGTH_SHORT).show();
            return;
        }
        // The same temp file is used for the camera's output and for the Uri read back in
        // onActivityResult.
        mImageUri = Uri.fromFile(new File(tempFilePath));
        intent.putExtra("orientation", 0);
        IntentUtil.putCameraOutput(this, intent, new File(tempFilePath));
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 选择相片
     */
    private void startAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_GALLARY);
    }

    /**
     * 获取临时文件路径
     */
    public static String getTempFilePath() {
        // Returns null when external storage is not mounted; otherwise it ensures TEMP_PATH exists
        // and names the file after the current time in milliseconds.
        String path = null;
        if (FileSystemUtil.isExternalStorageMounted()) {
            File file = new File(Constant.TEMP_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            path = new File(Constant.TEMP_PATH, System.currentTimeMillis() + "").getAbsolutePath();
        }
        return path;
    }

    /**
     * Toggles the add-background panel: shown means a clickable tinted overlay with the camera and
     * gallery icons, hidden means transparent, not clickable, and with both icons gone.
     */
    private void setaddBgState() {
        if (addBgState) {
            addBgState = false;
            addbg_root.setClickable(true);
            addbg_root.setBackgroundColor(this.getResources().getColor(R.color.addbg_rl_color));
            open_camera.setVisibility(View.VISIBLE);
            open_gallary.setVisibility(View.VISIBLE);

        } else {
            addBgState = true;
            addbg_root.setClickable(false);
            addbg_root.setBackgroundColor(this.getResources().getColor(R.color.transparent));
            open_camera.setVisibility(View.GONE);
            open_gallary.setVisibility(View.GONE);
        }
    }

    /**
     * 定时4秒后隐藏提示框
     */
    private void showDiyTip() {
        // The Timer fires on its own thread, so the view change and the flag write are moved to
        // the UI thread after 4000 ms.
        if (tExit == null) {
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tip_change.setVisibility(View.GONE);
                            // Saving the flag keeps the tip from appearing in later previews.
                            SharePrefUtil.setBoolean(context, "isshowdiytip", true);
                        }
                    });
                }
            }, 4000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target Uri across activity recreation for the camera result branch.
        outState.putParcelable(INSTANCE_KEY_IMAGE_URI, mImageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImageUri = savedInstanceState.getParcelable(INSTANCE_KEY_IMAGE_URI);
    }

    private static final String INSTANCE_KEY_IMAGE_URI = "image_uri";


    /**
     * Called from the dialog's close callback, on download failure and 500 ms after success; it
     * dismisses the dialog only if it is showing, and stops any handler.
     */
    private void closeDialog() {
        if (mDownloadDialog != null) {
            if (mDownloadDialog.isShowing()) {
                mDownloadDialog.dismiss();
            }
        }
        if (mHttpHandler != null) {
            mHttpHandler.stop();
        }
    }

    @Override
    protected void setListener() {
        bt_setting.setOnClickListener(this);
        setting_lockview.setOnClickListener(this);
        pre_back.setOnClickListener(this);
        pre_share.setOnClickListener(this);
        ib_addbg.setOnClickListener(this);
        open_camera.setOnClickListener(this);
        open_gallary.setOnClickListener(this);
        // Tapping the tinted overlay outside the icons closes the panel.
        addbg_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBgState = false;
                setaddBgState();
            }
        });
        tip_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tip_change.setVisibility(View.GONE);
                SharePrefUtil.setBoolean(context, "isshowdiytip", true);
            }
        });
        // The first call runs with the flag false, so it hides the panel and leaves the flag true
        // for the first tap on ib_addbg.
        setaddBgState();
    }

    /**
     * True from LockManager means unlocked: the lock view is hidden and the button offers setting
     * the wallpaper. False shows the lock view and the locked setting text.
     */
    public void initLockState() {
        lockState = LockManager.getLockState(context, mRenderName);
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
        if (mShareAndDownLoad != null && credits != 0) {
            if (credits >= 50) {
                if (type == 1) {
                    LockManager.setLockState(context, mRenderName, true);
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

    /**
     * set LiveWallPager
     */
    private void setLiveWallPaper() {
        // The analytics event differs for built-in wallpapers (by asset name) and downloaded ones
        // (by list position).
        if (!isDownload) { // Statistics inside wallpaper
            EventUtil.Inside.setwallpaper(context, mAssertName);
        } else { // Statistics downloaded wallpaper
            EventUtil.NEW.setwallpaper(context, currentPosition);
        }
        // Both branches save which render name to show and whether it was downloaded. If this
        // app's wallpaper is already running, that is enough and the activity ends; otherwise the
        // system picker is opened first.
        if (isLiveWallpaperRunning(context, getPackageName())) {
            SharePrefUtil.setString(context, "whichWpNew20160623", mRenderName);
            SharePrefUtil.setInt(context, "isdownload20160623", isDownload ? 1 : 0);
            Toast.makeText(context, getString(R.string.pre_set_uccess), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            SharePrefUtil.setString(context, "whichWpNew20160623", mRenderName);
            SharePrefUtil.setInt(context, "isdownload20160623", isDownload ? 1 : 0);
            openLiveWallPaper();
            finish();
        }
        // finish does not return early, so the set counter is still incremented on both paths.
        SharePrefUtil.setSettingWallpaperCount(this, SharePrefUtil.getSettingWallpaperCount(this) + 1);
    }

    /**
     * open SystemWallpager
     */
    public void openLiveWallPaper() {
        Intent i = new Intent();
        // From API 16 on, the system picker opens directly on this app's LiveWallService; earlier
        // versions get the general live wallpaper chooser.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            i.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            String packageName = getPackageName(); // 插件名称
            String className = LiveWallService.class.getCanonicalName(); // 服务名称
            i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(
                    packageName, className));
        } else {
            i.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }
        startActivityForResult(i, 0);
    }

    /**
     * Checks whether the current live wallpaper belongs to the given package.
     *
     * @param tagetPackageName
     * @return true if the running live wallpaper is from tagetPackageName
     */
    public static boolean isLiveWallpaperRunning(Context context, String tagetPackageName) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // getWallpaperInfo returns null when a static image wallpaper is set, which yields false
        // here.
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        if (wallpaperInfo != null) {
            String currentLiveWallpaperPackageName = wallpaperInfo.getPackageName();
            if (currentLiveWallpaperPackageName.equals(tagetPackageName)) {
                return true;
            }
        }
        return false;
    }

    public void showDialog() {
        // With a balance of 50 or more, a confirm dialog shows the balance; otherwise RcAd starts
        // the coin-earning flow, whose result comes back through onCoinsGeted.
        score = mShareAndDownLoad.getCurrentPoints();
        if (score >= 50) {
            final Dialog dialog = new Dialog(context, R.style.dialog);
            View dialog_view = View.inflate(context, R.layout.consume_dialog_view, null);
            TextView dialog_coins = (TextView) dialog_view.findViewById(R.id.tv_dialog_coins);
            dialog_coins.setText("" + score);
            View dialog_yes = dialog_view.findViewById(R.id.tv_dialog_yes);
            View dialog_no = dialog_view.findViewById(R.id.tv_dialog_no);
            // Confirming logs the unlock, spends 50 points, saves the unlocked state under the
            // render name and refreshes the buttons.
            dialog_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDownload) {
                        // 内置壁纸统计
                        EventUtil.Inside.unlockthiswallpaper(context, mAssertName);
                    } else {
                        // 下载的壁纸统计
                        EventUtil.NEW.unlockthiswallpaper(context, currentPosition);
                    }
                    // update coins
                    mShareAndDownLoad.reducePoints(50);
                    // update lockstate
                    LockManager.setLockState(context, mRenderName, true);
                    // update UI 'set wallpapaer'
                    initLockState();
                    // update ui
                    Toast.makeText(PreviewActivity.this, getString(R.string.Unlock_text), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
            dialog_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(dialog_view);
            // The dialog closes only through its yes or no buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            RcAd.getCoins(PreviewActivity.this, PreviewActivity.this, isDownload, currentPosition, mShortUrl, mAssertName);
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
        // Ends the App Indexing view action started in onStart, before the client is disconnected.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Preview Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.nordetix.livewp.activitys/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        // Leaving the screen stops an active download.
        if (mHttpHandler != null) {
            mHttpHandler.stop();
        }
        client.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void shareApp() {
        // The share text is a string resource followed by the wallpaper's short URL.
        String sMsg = context.getResources().getString(R.string.share_text) + mShortUrl;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
        shareIntent.putExtra(Intent.EXTRA_TEXT, sMsg);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, getTitle()));
    }

    @Override
    public void onBackPressed() {
        // The full-screen ad is requested before the default back handling finishes the activity.
        showFullScreenAD();
        super.onBackPressed();
    }

    private void showFullScreenAD() {
        showAD();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CODE_FOR_WRITE_PERMISSION:
                // Only the gallery path is gated on this permission, so a grant goes straight to
                // the picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startAlbum();
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_open_camera:
                EventUtil.Diy.Diy_camera(context);
                startCamera();
                break;
            case R.id.iv_open_gallary:
                EventUtil.Diy.Diy_gallary(context);
                // Runtime permission checks apply from API 23; older versions open the gallery
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasWriteStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PreviewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_FOR_WRITE_PERMISSION);
                    } else { // has been get succ
                        startAlbum();
                    }
                } else {
                    startAlbum();
                }
                break;
            case R.id.ib_pre_back:
                showFullScreenAD();
                finish();
                break;
            case R.id.ib_pre_share:
                EventUtil.Inside.setwallpaper(context, mAssertName);
                instance.getCountsOnlyFirst();
                shareApp();
                break;
            case R.id.ll_setting_lockview:
                // The unlock dialog opens only when the button shows one of the setting texts, so
                // tapping the lock view during the download state does nothing.
                String btnContent2 = bt_setting.getText().toString().toLowerCase();
                if (btnContent2.equals(getResources().getString(R.string.pre_setting).toLowerCase())
                        || btnContent2.equals(getResources().getString(R.string.pre_setting_lock).toLowerCase())) {
                    showDialog();
                }
                break;
            case R.id.tv_setting_wallpaper:
                // lock wallpaper
                String btnContent = bt_setting.getText().toString().toLowerCase();
                // Texts are compared case-insensitively. Any other text means the download state,
                // so the zip download starts again with the same target path and callbacks.
                if (!btnContent.equals(getResources().getString(R.string.pre_setting).toLowerCase())
                        && !btnContent.equals(getResources().getString(R.string.pre_setting_lock).toLowerCase())) {
                    mDownloadDialog.show();
                    mHttpHandler = ZipUtils.downloadZipFile(mFinalHttp, mZipMd5, mDownloadUrl,
                            Constant.ZIP_CACHE_DIR + "/" + mRenderName + ".zip", mUnZipHandler, mDownloadCallback);
                } else if (lockState) {// set wallpaper  start
                    setLiveWallPaper();
                } else {
                    showDialog();
                }
                break;
            case R.id.tv_push_install: // 打开google play 应用
                // The isMoreSkip extra only selects which analytics event records the tap.
                boolean isMoreSkip = getIntent().getBooleanExtra("isMoreSkip", false);
                if (isMoreSkip) {
                    EventUtil.More.More_get_package(PreviewActivity.this, mPackageName);
                } else {
                    EventUtil.NEW.promote_click(PreviewActivity.this, mPackageName);
                }
                // An installed app is launched; otherwise the store is searched for the package.
                if (isAppInstalled(context, mPackageName)) { //启动已安装的应用
                    startApp(context, mPackageName);
                } else {
                    RCAppUtils.searchAppInGooglePlay(context, mPackageName);
                }
                break;
            case R.id.ib_addbg: // open camera or gallery
                // The custom-background panel is available only after unlocking.
                if (lockState) {
                    setaddBgState();
                } else {
                    Toast.makeText(context, "Unlocking can be used", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断应用是否已安装
     *
     * @param context
     * @param packageName the name of the package, without the version tag
     * @return true if installed
     */
    private boolean isAppInstalled(Context context, String packageName) {
        // Scans every installed package and matches the name case-insensitively.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (pn.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 完美启动指定应用程序
     *
     * @param context
     * @param appPackageName
     */
    private void startApp(Context context, String appPackageName) {
        try {
            // Any exception from the lookup or the launch is caught and reported with a toast.
            Intent intent = getPackageManager().getLaunchIntentForPackage(appPackageName);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(PreviewActivity.this, "没有安装", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Touches are forwarded to the render view once it exists, then handled as usual.
        if (surfaceView != null) {
            this.surfaceView.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects the client before starting the view action that onStop ends.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Preview Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.nordetix.livewp.activitys/http/host/path"));
        AppIndex.AppIndexApi.start(client, viewAction);
    }

}
