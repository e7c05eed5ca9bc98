/*
 * Previews a user-made wallpaper from its cache folder and lets a logged-in user upload it. init
 * zips that folder into a sibling .zip, builds a GL preview from the same folder name and reads
 * the current points. onResume shows either the upload button or the login button, depending on
 * login state. An upload posts the zip, a preview image and the login credentials as a multipart
 * request, showing progress in a dialog. A server stat of 10000 records the zip name, so the same
 * file is refused next time. The class also holds helpers for setting the wallpaper, sharing and
 * coin callbacks.
 */
package com.nordetix.livewp.activitys;

import android.annotation.SuppressLint;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.NoCategory.GlobalData;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.DismissCallback;
import com.nordetix.livewp.coins.GetCoinsListener;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.coins.ShareAndDownLoad;
import com.nordetix.livewp.dao.WallpaperDaoImpl;
import com.nordetix.livewp.dao.WallpaperListRecommendDaoImpl;
import com.nordetix.livewp.manager.LockManager;
import com.nordetix.livewp.manager.WallpaperInfoManager;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.IntentUtil;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.utils.Utils;
import com.nordetix.livewp.utils.ZipUtil;
import com.nordetix.livewp.wallService.LiveWallService;
import com.nordetix.livewp.widget.DownloadDialog;
import com.nordetix.livewp.widget.UploadDialog;
import com.nordetix.livewp.zview.PreviewGLSurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadDiyActivity extends BaseActivity implements View.OnClickListener, GetCoinsListener {
    private Context context = this;
    private ImageButton pre_back;
    private ImageView ivLogin;
    private ImageView ivUpload;
    private int currentPosition;
    private boolean isDownload;
    private RelativeLayout surfaceView_root;

    private Uri mSaveUri;
    private Context mContext;

    private String mAssertName;
    private String mPackageName;
    private int mType;
    private boolean lockState = false;
    private int score = 50;
    private WallpaperDaoImpl mWallpaperDaoImpl;
    private String mZipMd5;
    private WallpaperListRecommendDaoImpl mListRecommendDaoImpl;

    private FinalHttp mFinalHttp;
    private HttpHandler mHttpHandler;

    private int mWallpaperId;
    private boolean isStopUpload = false;
    /**
     * Starts true but is replaced in onCreate from the "diy_showing" preference. It decides
     * whether onDestroy clears that preference again.
     */
    private boolean isDiyWallpaperInstalled = true;
    private PreviewGLSurfaceView surfaceView;
    private String mRenderName;

    private ShareAndDownLoad instance;
    private String mDownloadUrl;
    private UploadDialog uploadDialog;
    private File mZipfile;
    private String mPriviewDir;
    private String mShortUrl;
    private int[] nums;
    private Timer timer;
    private boolean isBackAppodealShow = false;
    private boolean isFaceBookShow = false;
    private boolean faceBookCallback = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setParentContentView(R.layout.activity_upload_diy);

        // Counts each opening of this screen in preferences. The count is read and written back,
        // so it grows by one per onCreate.
        SharePrefUtil.setShowWallpaperCount(this, SharePrefUtil.getShowWallpaperCount(this) + 1);

        super.onCreate(savedInstanceState);
        mContext = this;

        // If "diy_showing" was not already true, it is set now and this field stays false.
        // Example: on a first visit the flag goes to true, and onDestroy resets it to false unless
        // setLiveWallPaper has set the field true first.
        isDiyWallpaperInstalled = SharePrefUtil.getBoolean(context, "diy_showing");
        if (!isDiyWallpaperInstalled) {
            SharePrefUtil.setBoolean(context, "diy_showing", true);
        }
    }

    @Override
    protected void findAllView() {

        surfaceView_root = (RelativeLayout) findViewById(R.id.rl_surfaceView_root);
        pre_back = (ImageButton) findViewById(R.id.ib_pre_back);
        ivLogin = (ImageView) findViewById(R.id.iv_login);
        ivUpload = (ImageView) findViewById(R.id.iv_upload);
        ivLogin.setOnClickListener(this);
        ivUpload.setOnClickListener(this);

    }

    private DownloadDialog mDownloadDialog;

    @Override
    protected void init() {
        mDownloadDialog = new DownloadDialog(this);
        // Closing the download dialog also stops any running download handler, so no transfer
        // outlives the dialog.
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
        mListRecommendDaoImpl = new WallpaperListRecommendDaoImpl(this);
        Intent intent = getIntent();
        mAssertName = intent.getStringExtra("localDir");
        mPriviewDir = intent.getStringExtra("previewDir");
        // The preview sent as "imgB" is expected inside the wallpaper's own cache folder. For
        // example, localDir "abc" gives DIY_CACHE_DIR/abc/local_diy_preview.jpg.
        mPriviewDir = Constant.DIY_CACHE_DIR+"/"+mAssertName+"/"+"local_diy_preview.jpg";
        File file = new File(Constant.DIY_CACHE_DIR, mAssertName);
        // The zip sits beside the folder as name + ".zip", for example abc.zip. Its file name is
        // the key for the repeat-upload check.
        mZipfile = new File(Constant.DIY_CACHE_DIR, mAssertName + ".zip");
        Log.e("init", file.getAbsolutePath());
        // An IOException while zipping is only printed, so the activity still opens and the upload
        // uses whatever is at mZipfile.
        try {
            ZipUtil.zipFiles(file.listFiles(), mZipfile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mShareAndDownLoad = ShareAndDownLoad.buildInstance(this);
        instance = ShareAndDownLoad.initCredits(this, this, null);

        mRenderName = mAssertName;
        initRenderView();
        // Points are read after initCredits and the preview are set up. The value is kept in
        // score.
        score = mShareAndDownLoad.getCurrentPoints();
    }

    private void initRenderView() {
        surfaceView = new PreviewGLSurfaceView(context);
        surfaceView.initData(mRenderName, 2);
        surfaceView_root.addView(surfaceView);
    }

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
        pre_back.setOnClickListener(this);
    }

    @Override
    public void onCoinsGeted(int credits, int type) {
        LogUtil.i(TAG, "获得积分：" + credits);
        if (mShareAndDownLoad != null) {
            if (credits != 0) {
                if (credits >= 50) {
                    if (type == 1) {
                        LockManager.setLockState(context, mRenderName, true);
                    }
                } else {
                    mShareAndDownLoad.earnPoints(credits);
                }
            }
        }
    }


    @Override
    public void onDialogClicked() {
    }


    /**
     * Logs an event that depends on isDownload, then stores the render name and state 2 in
     * preferences on both branches. If this app's live wallpaper already runs, the activity only
     * toasts and finishes. Otherwise it opens the system picker first. Either way the DIY flag is
     * kept and the setting count rises by one.
     */
    private void setLiveWallPaper() {
        if (!isDownload) {
            EventUtil.Inside.setwallpaper(context, mAssertName);
        } else {
            EventUtil.NEW.setwallpaper(context, currentPosition);
        }
        // 先判断壁纸是不是我们的壁纸，如果是则不改变壁纸
        if (isLiveWallpaperRunning(context, getPackageName())) {
            SharePrefUtil.setString(context, "whichWpNew20160623", mRenderName);
            // 设置壁纸成功
            SharePrefUtil.setInt(context, "isdownload20160623", 2);// 最终壁纸使用

            Toast.makeText(context, getString(R.string.pre_set_uccess), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            SharePrefUtil.setString(context, "whichWpNew20160623", mRenderName);
            SharePrefUtil.setInt(context, "isdownload20160623", 2);// 点击设置后，设置为最终壁纸
            openLiveWallPaper();
            finish();
        }
        isDiyWallpaperInstalled = true;
        SharePrefUtil.setSettingWallpaperCount(this, SharePrefUtil.getSettingWallpaperCount(this) + 1);
    }

    @SuppressLint("NewApi")
    public void openLiveWallPaper() {
        Intent i = new Intent();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            i.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            String packageName = getPackageName();
            String className = LiveWallService.class.getCanonicalName();
            i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
        } else {
            i.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }
        startActivityForResult(i, 0);
    }

    /**
     * Compares the package of the current live wallpaper with the given name. A static wallpaper
     * yields null info and so returns false.
     */
    public static boolean isLiveWallpaperRunning(Context context, String tagetPackageName) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();

        if (wallpaperInfo != null) {
            String currentLiveWallpaperPackageName = wallpaperInfo.getPackageName();
            if (currentLiveWallpaperPackageName.equals(tagetPackageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from UserLoginActivity after logging in swaps
        // the login button for the upload button.
        if (ClientManager.getInstance(this).getLoginInfo().isLoginSuccess) {
            ivUpload.setVisibility(View.VISIBLE);
            ivLogin.setVisibility(View.GONE);
        } else {
            ivUpload.setVisibility(View.GONE);
            ivLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops a running download when the screen is no longer visible. The upload request is not
        // touched here.
        if (mHttpHandler != null) {
            mHttpHandler.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only undoes the "diy_showing" flag that onCreate set, and only when no wallpaper was set
        // from this screen.
        if (!isDiyWallpaperInstalled) {
            SharePrefUtil.setBoolean(context, "diy_showing", false);
        }
    }

    private void shareApp() {
        // Shares the link of the first wallpaper in the list. An empty list makes get(0) throw.
        String appRecommandUri = WallpaperInfoManager.getInstance().getWpList()
                .get(0).getWpShareUri();
        String sMsg = context.getResources().getString(R.string.share_text) + appRecommandUri;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
        shareIntent.putExtra(Intent.EXTRA_TEXT, sMsg);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, getTitle()));
    }

    @Override
    public void onBackPressed() {
        // While the upload dialog is open, Back cancels the request and closes the dialog instead
        // of leaving the screen.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            send.cancel();
            uploadDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ib_pre_back://返回
                finish();
                break;

            case R.id.iv_upload:
                // isFastDoubleClick filters rapid repeat taps, so one tap starts one upload.
                if (!Utils.isFastDoubleClick()) {
                    startUploadProcess();
                }
                break;
            case R.id.iv_login:
                if (!Utils.isFastDoubleClick()) {
                    EventUtil.Mine.Mine_upload_login(this);

                    Intent intent = new Intent();
                    intent.setClass(this, UserLoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    private void startUploadProcess() {
        // The stored state is keyed by the zip file name, so a folder already uploaded under the
        // same name is refused with a toast.
        boolean isAlreadyUpload = SharePrefUtil.getWallpaperUploadState(this, mZipfile.getName());
        if (isAlreadyUpload) {
            Toast.makeText(this, "Can't upload wallpaper repeatedly", Toast.LENGTH_LONG).show();
        } else {
            uploadWallpaper2Server();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the GL preview first, then follow normal activity handling.
        if (surfaceView != null) {
            surfaceView.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Used as the upload dialog's close action. It cancels the pending request and hides the
     * dialog.
     */
    private DismissCallback mDismissCallback = new DismissCallback() {
        @Override
        public void onClose() {
            send.cancel();
            uploadDialog.dismiss();
        }
    };
    com.lidroid.xutils.http.HttpHandler<String> send;

    private void uploadWallpaper2Server() {
        // A new dialog is created for each upload and kept in uploadDialog, which onBackPressed
        // and the callbacks use.
        uploadDialog = new UploadDialog(this);
        uploadDialog.addCallback(mDismissCallback);
        uploadDialog.show();

        RequestParams params = new RequestParams();
        ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(this).getLoginInfo();
        // All fields share one try. If getRCAdId throws, none of the later fields are added and
        // the request still goes out.
        try {
            params.addBodyParameter("appId", String.valueOf(RCAppUtilsV2.getRCAdId(context)));
            params.addBodyParameter("uid", loginInfo.userID);
            params.addBodyParameter("token", loginInfo.accessToken);
            params.addBodyParameter("type", String.valueOf(GlobalData.getInstance().getUploadType()));
            params.addBodyParameter("imgB", new File(mPriviewDir));
            params.addBodyParameter("resource", mZipfile);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils(); //为防止ANR发生，内部默认开启了异步运算，即调用send之后，就立刻返回上面你的顺序代码
        // Cache expiry, connect timeout and socket timeout are each 50000 ms, that is 50 seconds.
        http.configCurrentHttpCacheExpiry(50000);
        http.configTimeout(50000);
        http.configSoTimeout(50000);
        // send returns at once with a handle that is kept in send so Back or the dialog can cancel
        // it. The callbacks below report the result.
        send = http.send(
                HttpRequest.HttpMethod.POST,
                "https://wallpaper-upload.example/StickerWeb/rose/uploadWp.do",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(final long total, final long current, boolean isUploading) {
                        // Only upload progress moves the dialog. The percent is current * 100 /
                        // total in long arithmetic, so 2,500,000 of 10,000,000 gives 25. It is
                        // posted through mHandler to reach the UI thread.
                        if (isUploading) {
                            Log.e("devlog", "HttpUtilsenter onLoading1: " + total + " " + current);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    uploadDialog.updateProgress((int) (current * 100 / total));
                                }
                            });
                        } else {
                            Log.e("devlog", "HttpUtilsenter onLoading2: " + total + " " + current);
                        }

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("devlog", "HttpUtilsenter onSuccess: ");
                        uploadDialog.dismiss();
                        boolean isUploaded = false;
                        try {
                            // Success requires the JSON field "stat" to be 10000. A body that is
                            // not JSON leaves isUploaded false and counts as failure.
                            isUploaded = new JSONObject(responseInfo.result).optInt("stat") == 10000;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (isUploaded) {
                            //Upload succeeded: the server took it.
                            Toast.makeText(UploadDiyActivity.this, "upload success", Toast.LENGTH_SHORT).show();
                            // Recording the zip name makes startUploadProcess refuse this file
                            // from now on. A failed upload records nothing, so it can be retried.
                            SharePrefUtil.setWallpaperUploadState(UploadDiyActivity.this, mZipfile.getName(), true);
                        } else {
                            Toast.makeText(UploadDiyActivity.this, "upload failed", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        Log.e("devlog", "HttpUtilsenter onFailure: " + s + e.getMessage() + " 　error code:　" + e.getExceptionCode());
                        uploadDialog.dismiss();
                        Toast.makeText(UploadDiyActivity.this, "upload failed", Toast.LENGTH_SHORT).show();
                    }
                });


    }

    public static final int TAG_INSTAGRAM = 0;
    private ShareAndDownLoad mShareAndDownLoad;
    private Uri mInstagramUri;
    /**
     * Handles TAG_INSTAGRAM messages by sharing an image Uri to the app whose package name is in
     * rc_instagram_package. A null Uri falls back to mSaveUri, and a non-null one is kept in
     * mInstagramUri.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TAG_INSTAGRAM:
                    Uri uri = (Uri) msg.obj;
                    if (uri == null) {
                        uri = mSaveUri;
                    } else {
                        mInstagramUri = uri;
                    }
                    IntentUtil.shareImage(UploadDiyActivity.this, uri, getString(R.string.rc_instagram_package), R.string.m_no_instagram);
                    break;
                default:
                    break;
            }

        }
    };


}
