/*
 * Shows one explore wallpaper full screen and lets the user set it as the live wallpaper, like it,
 * report it, copy it to downloads, and send an emoji or gift to its maker. init takes the explore
 * from GlobalData or the intent extra. For a RequestDetail it plays the request's GIF and then
 * opens the reply panel. Otherwise it renders cached resources at once, or starts a zip download
 * whose unzip result comes back through mHandler. Background threads that load the emoji and gift
 * lists, send a reply or sync coins report back only through mHandler messages, which update the
 * views and settle the shared isSending and loadCount state on the main thread.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.MyImageLoader.CustomImageLoader;
import com.nordetix.livewp.NoCategory.DoPostWithLoginCheck;
import com.nordetix.livewp.NoCategory.GlobalData;
import com.nordetix.livewp.NoCategory.MessageDeliverHelper;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.DismissCallback;
import com.nordetix.livewp.bean.DownloadCallback;
import com.nordetix.livewp.bean.EmojiOrGift;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.bean.RequestDetail;
import com.nordetix.livewp.coins.GetCoinsListener;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.coins.RcAd;
import com.nordetix.livewp.coins.ShareAndDownLoad;
import com.nordetix.livewp.db.DatabaseHelpher;
import com.nordetix.livewp.net.ExploreTask;
import com.nordetix.livewp.net.SimpleNetTask;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.FileUtil;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.utils.Md5Util;
import com.nordetix.livewp.utils.NetUtil;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.utils.UMengUtil;
import com.nordetix.livewp.utils.ZipUtils;
import com.nordetix.livewp.wallService.LiveWallService;
import com.nordetix.livewp.widget.DownloadDialog;
import com.nordetix.livewp.zview.CircleImageView;
import com.nordetix.livewp.zview.CircularProgress;
import com.nordetix.livewp.zview.PreviewGLSurfaceView;
import com.nordetix.livewp.zview.ReportDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The GetCoinsListener callbacks on this activity receive coin results from
 * ShareAndDownLoad.initCredits and RcAd.getCoins, since both are handed this as their listener;
 * coin syncing after an ad goes through the separate watchADListener instead.
 */
public class ExplorePreviewActivity extends BaseActivity implements View.OnClickListener, GetCoinsListener {
    /**
     * Intent extra key for a Serializable Explore; init reads it only when GlobalData holds no
     * explore.
     */
    public static final String EXTRA_EXPLORE = "extra_explore";
    private RelativeLayout surfaceView_root;
    private PreviewGLSurfaceView surfaceView;
    private TextView bt_setting;
    private LinearLayout setting_lockview;
    private ImageButton pre_back;
    private ImageButton pre_share;
    private TextView tvUserName;
    private boolean isBackAppodealShow = false;
    private CircleImageView mUserPhoto;
    /**
     * Read from the intent extra "type" with 2 as default, and passed unchanged to
     * updateExploreLikeInfo when the like state is saved.
     */
    private int mType;

    private Timer timer = new Timer();
    private HttpHandler mHttpHandler;
    private boolean isFaceBookShow = false;
    private boolean faceBookCallback = false;

    private ShareAndDownLoad mShareAndDownLoad;
    /**
     * Credits helper from initCredits; the share button calls getCountsOnlyFirst on it.
     */
    private ShareAndDownLoad instance;
    private TextView tvLike, tvLikeAdd;
    private ImageView ivLike;
    private RelativeLayout rlLikeAdd, rlLoading;
    private Animation addAnim;
    private DownloadDialog mDownloadDialog;

    private Explore mExplore;
    private Context context = ExplorePreviewActivity.this;

    /**
     * Checked by the set-wallpaper click, which sets the wallpaper while this is true and
     * otherwise opens the unlock dialog; initLockState is its only writer.
     */
    private boolean lockState = false;
    /**
     * Cached point balance from mShareAndDownLoad; showDialog refreshes it and compares it with
     * the unlock cost of 50.
     */
    private int score = 50;
    /**
     * Base name of the resource file, taken from mDownloadUrl in init: a URL ending in
     * /files/rain.zip gives "rain". It names the cache folder, the zip file, the download-state
     * preference and the data loaded into the GL preview.
     */
    private String mRenderName;
    /**
     * Non-null only when the explore is a RequestDetail; playGif reads its GIF URL and MD5.
     */
    private RequestDetail mRequestDetail;
    private GifImageView ivGif;
    private RelativeLayout rlGif, rlEmojiOrGift;
    private TextView tvTips;
    private GridView gvGift, gvEmoji;
    private MyAdapter giftAdapter, emojiAdapter;
    private CircularProgress pbGif;
    private FinalHttp mFinalHttp;
    /**
     * Holds the explore id; showDialog passes it to RcAd.getCoins.
     */
    private int currentPosition;
    private String mDownloadUrl = null;
    private Animation animUp, animDown;
    /**
     * Both lists are appended to by the parsers on the loading threads and later wrapped by the
     * adapters, which share these same list objects.
     */
    private ArrayList<EmojiOrGift> gifts = new ArrayList<>();
    private ArrayList<EmojiOrGift> emojis = new ArrayList<>();
    /**
     * Message codes handled in mHandler next to ZipUtils.UNZIP_SUCCESS and UNZIP_FAIL.
     */
    private static final int MSG_GIFTS_LOADED = 10000001, MSG_EMOJIS_LOADED = 10000002;
    /**
     * Set to 2 just before the two list-loading threads start; each loaded message decrements it
     * through onLoadEnd.
     */
    private int loadCount;
    /**
     * Filled in loadEmojiAndGift on the first resume with a successful login; the send and
     * coin-sync threads read the user id and token from it and write the new coin balance back
     * into it.
     */
    private ClientStandard.LoginInfo mLoginInfo;
    /**
     * Decides which grid the reply panel shows, its tip text, the endpoint and field used when
     * sending, and which result message is posted.
     */
    private boolean isEmoji;
    private static final int MSG_SEND_GIFT_SUCCESS = 10000003, MSG_SEND_GIFT_FAILED = 10000004;
    private static final int MSG_SEND_EMOJI_SUCCESS = 10000005, MSG_SEND_EMOJI_FAILED = 10000006;
    /**
     * True from the start of a send thread until its result message is handled; while set,
     * sendEmojiOrGift does nothing and the panel cannot be closed.
     */
    private boolean isSending;
    /**
     * Recycled by closeGif once the overlay has been hidden.
     */
    private GifDrawable gifDrawable;
    private PopupWindow popupWindow;
    /**
     * Expected MD5 of the zip, handed to ZipUtils.downloadZipFile with the URL.
     */
    private String mZipMd5;

    /**
     * Runs once per loaded message, so the overlay hides only after both lists are back, in either
     * order: 2 goes to 1 after the first message and to 0 after the second.
     */
    private void onLoadEnd() {
        loadCount--;
        if (loadCount == 0) { // 表示加载完成
            rlLoading.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setParentContentView(R.layout.activity_explore_preview);
        // Counts each time the preview opens; showFullScreenAD reads it as previewClickTime.
        SharePrefUtil.setShowWallpaperCount(this, SharePrefUtil.getShowWallpaperCount(this) + 1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findAllView() {
        // Besides binding views, it routes taps on the download, emoji, gift, upload, panel-close
        // and send buttons to onClick. The GIF overlay and panel background are registered too,
        // but onClick has no case for their ids, so their taps only fall to the default branch
        // after the analytics call.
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
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        ivLike = (ImageView) findViewById(R.id.iv_like);
        findViewById(R.id.iv_download).setOnClickListener(this);
        findViewById(R.id.iv_emoji).setOnClickListener(this);
        findViewById(R.id.iv_gift).setOnClickListener(this);
        findViewById(R.id.ib_upload).setOnClickListener(this);
        findViewById(R.id.rl_gift_close).setOnClickListener(this);
        findViewById(R.id.iv_gift_send).setOnClickListener(this);
        rlGif = (RelativeLayout) findViewById(R.id.rl_gif);
        rlGif.setOnClickListener(this);
        ivGif = (GifImageView) findViewById(R.id.iv_gif);
        pbGif = (CircularProgress) findViewById(R.id.pb_gif);
        rlEmojiOrGift = (RelativeLayout) findViewById(R.id.rl_gift);
        rlEmojiOrGift.setOnClickListener(this);
        tvTips = (TextView) findViewById(R.id.tv_gift_tips);
        gvGift = (GridView) findViewById(R.id.gv_gift);
        gvEmoji = (GridView) findViewById(R.id.gv_emoji);
        // The slide animations that toggleEmojiOrGift plays when opening and closing the panel.
        animUp = AnimationUtils.loadAnimation(this, R.anim.gift_up);
        animDown = AnimationUtils.loadAnimation(this, R.anim.gift_down);
    }

    /**
     * Caches the GIF under Constant.GIF_DIR, joined directly with the last path segment of its
     * URL: a URL ending in /gifs/hello.gif is stored as GIF_DIR followed by hello.gif. A cached
     * file is shown at once; otherwise it is downloaded, checked against the expected MD5 and then
     * shown.
     */
    private void playGif() {
        rlGif.setVisibility(View.VISIBLE);
        File gifDir = new File(Constant.GIF_DIR);
        if (!gifDir.exists()) {
            gifDir.mkdirs();
        }
        final String gifUrl = mRequestDetail.getGifUrl();
        String saveName = gifUrl.substring(gifUrl.lastIndexOf("/") + 1);
        final String path = Constant.GIF_DIR + saveName;
        final File gif = new File(path);
        // An existing file is used without an MD5 check; only a fresh download is checked.
        if (gif.exists()) {
            try {
                gifDrawable = new GifDrawable(gif);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // When decoding throws, gifDrawable keeps its earlier value, so the null and recycled
            // checks stop a stale or missing drawable from being shown.
            if (gifDrawable != null && !gifDrawable.isRecycled()) {
                ivGif.setImageDrawable(gifDrawable);
            }
            pbGif.setVisibility(View.GONE);
            // Every branch ends in closeGif, so the overlay closes and the reply panel opens after
            // five seconds even when nothing could be shown.
            closeGif();
        } else { // 没有下载过，则去下载
            pbGif.setVisibility(View.VISIBLE);
            FinalHttp http = new FinalHttp();
            http.download(gifUrl, path, false, new AjaxCallBack<File>() {
                @Override
                public void onSuccess(File file) {
                    super.onSuccess(file);
                    LogUtil.i(TAG, "onSuccess");
                    String md5 = Md5Util.getMd5(file.getAbsolutePath());
                    String gifMd5 = mRequestDetail.getGifMd5();
                    // On a mismatch the file is deleted, so the exists check in the next playGif
                    // does not take a bad download as cached.
                    if (gifMd5.equals(md5)) {
                        try {
                            gifDrawable = new GifDrawable(file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (gifDrawable != null && !gifDrawable.isRecycled()) {
                            ivGif.setImageDrawable(gifDrawable);
                        }
                    } else {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    pbGif.setVisibility(View.GONE);
                    closeGif();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    LogUtil.i(TAG, "onFailure:" + errorNo + ":" + strMsg);
                    // The partial file is removed for the same reason: a later playGif must
                    // download again rather than decode a broken cache.
                    if (gif.exists()) {
                        gif.delete();
                    }
                    pbGif.setVisibility(View.GONE);
                    closeGif();
                }

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                    LogUtil.i(TAG, "onLoading: " + count + " : " + current);
                }
            });
        }
    }

    /**
     * After 5000 ms it hides the overlay, opens the panel in reply mode with the kind init chose
     * (request type 1 gives gifts, 2 gives emojis), and only then recycles the drawable, so the
     * view is no longer showing it.
     */
    private void closeGif() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                rlGif.setVisibility(View.GONE);
                // 关闭Gif之后，显示回复表情或礼物的面板
                toggleEmojiOrGift(true, true);
                if (gifDrawable != null && !gifDrawable.isRecycled()) {
                    gifDrawable.recycle();
                }
            }
        }, 5000);
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it runs on the
     * main looper; the background threads send their results here so all view changes happen on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // UNZIP_SUCCESS and UNZIP_FAIL come through the handler that init hands to
            // ZipUtils.downloadZipFile. On UNZIP_SUCCESS the explore is marked with download status 1 in
            // the database, the GL preview is built, and the download is reported to the server.
            // UNZIP_FAIL is ignored.
            if (msg.what == ZipUtils.UNZIP_SUCCESS) {
                DatabaseHelpher.getInstance(ExplorePreviewActivity.this).changeExploreDownloadStatus(mExplore.getId(), Explore.DOWNLOADED);
                initRenderView();
                ExploreTask.sendDownload(ExplorePreviewActivity.this, mExplore.getId());

            } else if (msg.what == ZipUtils.UNZIP_FAIL) {
            } else if (msg.what == MSG_EMOJIS_LOADED) {
                // Each loaded message counts one finished thread, then builds an adapter over the
                // list that thread filled; a failed request still sends its message, leaving an
                // empty list.
                onLoadEnd();
                fillDataToEmojis();
            } else if (msg.what == MSG_GIFTS_LOADED) {
                onLoadEnd();
                fillDataToGifts();
            } else if (msg.what == MSG_SEND_GIFT_SUCCESS) {
                rlLoading.setVisibility(View.GONE);
                // obj is the gift's coin price, boxed by sendEmojiOrGift; a price of 0 shows the
                // plain success text.
                int coins = (int) msg.obj;
                if (coins > 0) {
                    Toast.makeText(ExplorePreviewActivity.this, "- " + coins + " coins\nSend gift success", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ExplorePreviewActivity.this, "Send gift success", Toast.LENGTH_LONG).show();
                }
                // Clearing the flag lets the panel close and allows another send.
                isSending = false;
            } else if (msg.what == MSG_SEND_GIFT_FAILED) {
                rlLoading.setVisibility(View.GONE);
                Toast.makeText(ExplorePreviewActivity.this, "Send gift failed", Toast.LENGTH_LONG).show();
                isSending = false;
            } else if (msg.what == MSG_SEND_EMOJI_SUCCESS) {
                rlLoading.setVisibility(View.GONE);
                Toast.makeText(ExplorePreviewActivity.this, "Send emoji success", Toast.LENGTH_LONG).show();
                isSending = false;
            } else if (msg.what == MSG_SEND_EMOJI_FAILED) {
                rlLoading.setVisibility(View.GONE);
                Toast.makeText(ExplorePreviewActivity.this, "Send emoji failed", Toast.LENGTH_LONG).show();
                isSending = false;
            }
        }
    };
    /**
     * Set when the user closes the download dialog while a transfer exists; the failure callback
     * that the stop produces then skips the network error toast.
     */
    boolean isStopByUser = false;
    /**
     * Passed to both calls of ZipUtils.downloadZipFile; it drives the progress dialog, while the
     * GL view is built only on UNZIP_SUCCESS in mHandler.
     */
    DownloadCallback mDownloadCallback = new DownloadCallback() {

        @Override
        public void onStart() {
            mDownloadDialog.initDownload(mRenderName);
        }

        @Override
        public void onLoading(long count, long current) {
            // The product is taken in long before dividing, so large sizes do not overflow and
            // small ratios do not truncate to 0 first: current 3,000,000 of count 12,000,000 gives
            // 300,000,000 / 12,000,000 = 25.
            int progress = (int) ((current * 100) / count);
            if (mDownloadDialog != null) {
                mDownloadDialog.updateProgress(progress);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            // closeDialog also stops the transfer handler.
            closeDialog();
            if (!isStopByUser) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(ExplorePreviewActivity.this, "NetWork Error!--", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onSuccess() {
            // Marks the render name as downloaded in preferences and records the download event.
            EventUtil.NEW.downloadWallpaperId(ExplorePreviewActivity.this, mExplore.getId());
            SharePrefUtil.setDownloadState(ExplorePreviewActivity.this, mRenderName, true);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Posted to mHandler so that the relabelling of the button runs on the main
                    // thread, whatever thread calls back.
                    initLockState();
                }
            });
            // The dialog closes 500 ms later, after the progress has been shown.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    closeDialog();
                }
            }, 500);

            Log.e("onSuccess", "下载完成");

        }
    };

    @Override
    protected void init() {
        isStopByUser = false;
        mDownloadDialog = new DownloadDialog(this);
        // Closing the dialog by the user stops any running transfer and marks the stop as
        // user-made before the dialog is dismissed.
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
        Intent intent = getIntent();
        mType = intent.getIntExtra("type", 2);

        // The explore held in GlobalData takes precedence over the one passed in the intent extra.
        // It is taken once: screens that pass only the extra must not get an earlier explore.
        mExplore = GlobalData.getInstance().getExplore();
        GlobalData.getInstance().setExplore(null);
        if (mExplore == null) {
            mExplore = (Explore) intent.getSerializableExtra(EXTRA_EXPLORE);
        }

        // Request type 1 plays the GIF and replies with a gift, type 2 with an emoji; any other
        // type plays nothing.
        if (mExplore instanceof RequestDetail) {
            mRequestDetail = (RequestDetail) mExplore;
            switch (mRequestDetail.getRequestType()) {
                case 1:
                    isEmoji = false;
                    playGif();
                    break;
                case 2:
                    isEmoji = true;
                    playGif();
                    break;
                default:
                    break;
            }

			// For request types 1 and 3 a static preview image is loaded and the set-wallpaper
			// button is hidden.
			if(mRequestDetail.getType()== 1||mRequestDetail.getType()== 3){
				ImageView shuffleView = (ImageView) findViewById(R.id.iv_shuffle_pic);
				CustomImageLoader.getInstance().loadImage(mRequestDetail.previewUrl,shuffleView,true);
				findViewById(R.id.tv_setting_wallpaper).setVisibility(View.GONE);
			}
        }
        // HOT explores hide the interaction area and the upload button.
        if (mExplore.wallpaperType == Constant.WP_TYPE.HOT) {
            findViewById(R.id.rl_interaction).setVisibility(View.GONE);
            findViewById(R.id.ib_upload).setVisibility(View.GONE);
        }
        currentPosition = mExplore.getId();

        LogUtil.e("mExplore.getUserName()==" + mExplore.getUserName());
        setupLikeInfo(mExplore);
        addAnim = AnimationUtils.loadAnimation(this, R.anim.like_add_anim);

        // mShareAndDownLoad supplies the point balance used for unlocking; instance receives this
        // activity as its coin listener.
        mShareAndDownLoad = ShareAndDownLoad.buildInstance(this);
        instance = ShareAndDownLoad.initCredits(this, this, null);
        initLockState();

        showMakerInfo();

        // A shuffle explore needs no download: the preview is built from the explore's local
        // background and effect paths, and the set-wallpaper button is hidden.
        if (mExplore.wallpaperType == Constant.WP_TYPE.SHUFFLE) {
            surfaceView = new PreviewGLSurfaceView(context);

            surfaceView.initData(mRenderName, true);
            surfaceView.setBgPath(mExplore.shuffleBGPath);    //这里传入背景,以及粒子效果的路径
            surfaceView.getRender().addEffect(
                mExplore.shuffleEffectPath);
            surfaceView_root.addView(surfaceView);
            findViewById(R.id.tv_setting_wallpaper).setVisibility(View.GONE);

        } else { // 说明是绑定为Live wallpaper
            // NEW shows the upload button; OTHER keeps its space but hides it.
            if (mExplore.wallpaperType == Constant.WP_TYPE.NEW) {
                findViewById(R.id.ib_upload).setVisibility(View.VISIBLE);
            }
            if (mExplore.wallpaperType == Constant.WP_TYPE.OTHER) {
                findViewById(R.id.ib_upload).setVisibility((View.INVISIBLE));
            }
            boolean isDownloadSucc = false;

            mZipMd5 = mExplore.resourceMd5;
            mDownloadUrl = mExplore.resourceUrl;
            // The name is taken only when the URL has both a slash and a dot; the substring then
            // cuts at the last slash and the last dot.
            if (mDownloadUrl != null && mDownloadUrl.contains("/") && mDownloadUrl.contains(".")) {
                mRenderName = mDownloadUrl.substring(mDownloadUrl.lastIndexOf("/") + 1);
                mRenderName = mRenderName.substring(0, mRenderName.lastIndexOf("."));
            }
            Log.e(TAG, "是下载的壁纸tag");

            // Unpacked resources live in ZIP_CACHE_DIR/<name>/, e.g. ZIP_CACHE_DIR + "/rain/"; the
            // zip itself is downloaded to ZIP_CACHE_DIR/<name>.zip.
            String localDir = Constant.ZIP_CACHE_DIR + "/" + mRenderName + "/";
            // Already unpacked: it renders at once. Otherwise, with a usable URL, it resets the
            // stored download position, shows the progress dialog and starts the download; unzip
            // success later builds the preview through mHandler.
            if (FileUtil.isWallpaperDownload(localDir)) {
                // 该资源已经下载过
                Log.e(TAG, "本地已经下载了,直接渲染");
                SharePrefUtil.setDownloadState(this, mRenderName, true);
                isDownloadSucc = true;
                initRenderView();
            } else if (mDownloadUrl != null && mDownloadUrl.contains("/") && mDownloadUrl.contains(".")) {
                Log.e(TAG, "本地没有下载,去下载");
                SharePrefUtil.setDownloadPosition(this, 0L, mRenderName);
                mDownloadDialog.show();
                mFinalHttp = new FinalHttp();
                mHttpHandler = ZipUtils.downloadZipFile(mFinalHttp, mZipMd5, mDownloadUrl, Constant.ZIP_CACHE_DIR + "/" + mRenderName + ".zip", mHandler,
                    mDownloadCallback);
            }
            score = mShareAndDownLoad.getCurrentPoints();
            // Until the resource is present, the lock view is hidden and the button reads
            // download_wallpaper. That label matches neither setting text, so the next tap on it
            // downloads instead of setting the wallpaper; initLockState restores the setting label
            // after a download.
            if (!isDownloadSucc) {
                setting_lockview.setVisibility(View.INVISIBLE);
                bt_setting.setText(getString(R.string.download_wallpaper));
            }
        }
    }

    /**
     * Falls back to "UnKnown" for an empty nick; the avatar uses icon_user while loading, for an
     * empty URI and on failure.
     */
    private void showMakerInfo() {
        String name = TextUtils.isEmpty(mExplore.nick) ? "UnKnown" : mExplore.nick;
        tvUserName.setText(name);
        DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .showImageForEmptyUri(R.drawable.icon_user)
            .showImageOnFail(R.drawable.icon_user)
            .showImageOnLoading(R.drawable.icon_user)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();
        ImageLoader.getInstance().displayImage(mExplore.pic, mUserPhoto, mImageOptions);
    }

    /**
     * Adds a new GL view on each call; it is reached from init when the resource is cached and
     * from UNZIP_SUCCESS after a download.
     */
    private void initRenderView() {
        surfaceView = new PreviewGLSurfaceView(ExplorePreviewActivity.this);
        surfaceView.initData(mRenderName, true);
        surfaceView_root.addView(surfaceView);
    }

    /**
     * Does nothing once the activity is finishing; otherwise it dismisses the dialog if shown and
     * stops any transfer.
     */
    private void closeDialog() {
        if (!isFinishing()) {
            if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
                mDownloadDialog.dismiss();
            }
            if (mHttpHandler != null) {
                mHttpHandler.stop();
            }
        }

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
     * Sets lockState to true before the test, so the lock view is hidden and the button shows
     * pre_setting, the label onClick reads as ready to set.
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

        if (mShareAndDownLoad != null && credits != 0) {
            if (credits >= 50) {
                if (type == 1) {
                    // Unlock success
                    DatabaseHelpher.getInstance(this).changeExploreLockStatus(mExplore.getId(), 0);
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
     * Stores the chosen render name and the download flag under fixed preference keys in both
     * branches. If this app's live wallpaper is already active it only shows a toast; otherwise it
     * opens the system picker. Either way the activity finishes, and the setting counter read by
     * showFullScreenAD is still incremented, since finish does not return from the method.
     */
    private void setLiveWallPaper() {
        if (isLiveWallpaperRunning(context, getPackageName())) {
            SharePrefUtil.setString(context, "whichWpNew20160623", mRenderName);
            SharePrefUtil.setInt(context, "isdownload20160623", 1);

            Toast.makeText(context, getString(R.string.pre_set_uccess), Toast.LENGTH_SHORT).show();
            finish();

        } else {
            SharePrefUtil.setString(context, "whichWpNew20160623", mRenderName);
            SharePrefUtil.setInt(context, "isdownload20160623", 1);
            openLiveWallPaper();
            finish();

        }
        SharePrefUtil.setSettingWallpaperCount(this, SharePrefUtil.getSettingWallpaperCount(this) + 1);
    }

    /**
     * 调用系统activity去设置动态壁纸
     */
    public void openLiveWallPaper() {
        Intent intent = new Intent();
        // From API 16 on, the change-live-wallpaper action opens the preview of LiveWallService
        // directly; older systems get the general live wallpaper chooser.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            String packageName = getPackageName();
            String className = LiveWallService.class.getCanonicalName();
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
        } else {
            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }
        startActivityForResult(intent, 0);
    }

    /**
     * 是否已是某个packageName的动态壁纸
     *
     * @param tagetPackageName
     */
    public static boolean isLiveWallpaperRunning(Context context, String tagetPackageName) {
        // getWallpaperInfo returns null when the current wallpaper is not a live one, which gives
        // false.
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

    /**
     * With 50 or more points it offers to spend 50 to unlock; with fewer it goes to RcAd.getCoins,
     * whose result comes back to onCoinsGeted. A balance of 50 shows the dialog, 49 the coin
     * offer.
     */
    public void showDialog() {

        // 如果score大于等于50那么弹出对话框，提示使用50个coin来解锁这个内容
        // 否则显示广告
        score = mShareAndDownLoad.getCurrentPoints();
        if (score >= 50) {
            final Dialog dialog = new Dialog(context, R.style.dialog);

            View dialog_view = View.inflate(context, R.layout.consume_dialog_view, null);
            TextView dialog_coins = (TextView) dialog_view.findViewById(R.id.tv_dialog_coins);

            dialog_coins.setText(score + "");
            View dialog_yes = dialog_view.findViewById(R.id.tv_dialog_yes);
            View dialog_no = dialog_view.findViewById(R.id.tv_dialog_no);
            dialog_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deducts 50 points, marks the explore unlocked in the database, then
                    // refreshes the button.
                    mShareAndDownLoad.reducePoints(50);
                    DatabaseHelpher.getInstance(ExplorePreviewActivity.this).changeExploreLockStatus(mExplore.getId(), 0);
                    initLockState();
                    Toast.makeText(ExplorePreviewActivity.this, getString(R.string.Unlock_text), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();

                }
            });
            dialog_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(dialog_view);
            // The dialog can only be left through yes or no.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } else {
            RcAd.getCoins(this, this, true, currentPosition, mExplore.getShortUrl(), "");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but loadEmojiAndGift works only the first time a logged-in user is
        // seen, so coming back from UserLoginActivity after logging in loads the lists.
        loadEmojiAndGift();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops any running zip download.
        if (mHttpHandler != null) {
            mHttpHandler.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the share chooser with the app's share text.
     */
    private void shareApp() {
        // Shares the app's share text plus a short link through the system chooser, titled with
        // the activity title.
        String sMsg = context.getResources().getString(R.string.share_text) + "http://bit.ly/25nBME9";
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

        // The back-screen ad check runs before super.onBackPressed finishes the activity.
        showFullScreenAD();

        super.onBackPressed();
    }

    /**
     * Skips the ad only when the setting count is exactly 1 or the preview count exactly 2 and the
     * stored day of month differs from today. For example, a first wallpaper set on day 5 with day
     * 4 stored shows no ad; the same on day 4 does.
     */
    private void showFullScreenAD() {
        int wallpaperSettingTime = SharePrefUtil.getSettingWallpaperCount(this);
        int previewClickTime = SharePrefUtil.getShowWallpaperCount(this);
        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        boolean isSameDay;
        if (dayOfMonth == SharePrefUtil.getDayOfMonth(this)) {
            isSameDay = true; // 同一天
        } else {
            isSameDay = false;
        }

        if ((1 == wallpaperSettingTime || 2 == previewClickTime) && !isSameDay) { // 那么不显示第二套方案的背屏广告
        } else {
            RcAd.getInstance(this).showBackInterstitialHeyzap(this, true, 2);
        }

    }

    /**
     * The popup is built on first use and reused. Its report item sends HOT explores to a feedback
     * email with device details, and opens a ReportDialog for all others.
     */
    private void showPopupWindow(View attachedView){
        if(popupWindow == null){
            View contentView = LayoutInflater.from(this).inflate(R.layout.explore_pop, null);
            contentView.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (ExplorePreviewActivity.this.mExplore.wallpaperType == Constant.WP_TYPE.HOT) {
                        popupWindow.dismiss();
                        EventUtil.ExploreInside.report(ExplorePreviewActivity.this,ExplorePreviewActivity.this.mExplore.getId());

                        Uri uri = Uri.parse("mailto:feedback@support.example");
                        Intent intentFeedback = new Intent(Intent.ACTION_SENDTO, uri);
                        intentFeedback.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_subject));
                        Display defaultDisplay = ExplorePreviewActivity.this.getWindowManager().getDefaultDisplay();
                        int width = defaultDisplay.getWidth();
                        int height = defaultDisplay.getHeight();
                        // The mail body is the report text followed by a system block: user name
                        // and app version, model and SDK level, screen size such as 1080*1920, and
                        // the language.
                        String message = getString(R.string.report_msg)
                            + "\n\n\n\n\n---SYSTEM---\n"
                            + ExplorePreviewActivity.this.mExplore.getUserName()+":"+RCAppUtilsV2.getVersionName(ExplorePreviewActivity.this,RCAppUtilsV2.getPackageName(ExplorePreviewActivity.this)) + ":"
                            + Build.MODEL + Build.VERSION.SDK_INT + ":" + width + "*" + height
                            + ":" + "language:" + RCAppUtilsV2.getLanguage();
                        intentFeedback.putExtra(Intent.EXTRA_TEXT, message);
                        startActivity(Intent.createChooser(intentFeedback, getString(R.string.app_name)));
                    } else {
                        new ReportDialog(ExplorePreviewActivity.this, ExplorePreviewActivity.this.mExplore).show();
                    }
                    popupWindow.dismiss();
                }
            });
            // The fourth argument makes the popup focusable; the background drawable set below
            // gives it its frame.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            // Returning false lets every touch reach the popup's own handling.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_explore_pop));
        }
        // Shown below the report button, moved left by the x-offset dimension and down by the
        // y-offset dimension.
        popupWindow.showAsDropDown(attachedView, -getResources().getDimensionPixelSize(R.dimen.explore_pop_x_offset), getResources()
            .getDimensionPixelSize(R.dimen.explore_pop_y_offset));
    }

    /**
     * Writes the like count and picks the pressed or normal heart from liked.
     */
    private void setupLikeInfo(Explore mExplore) {
        tvLike.setText(mExplore.likes + "");
        boolean likeStatus = mExplore.liked;
        if (likeStatus) {
            ivLike.setImageResource(R.drawable.like_pressed);
        } else {
            ivLike.setImageResource(R.drawable.like_normal);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the activity reach the GL preview first, when one exists, and then the
        // default handling.
        if (surfaceView != null) {
            surfaceView.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {

        // The analytics event is sent for every click before the id is dispatched.
        sendData2Umeng(view.getId());
        switch (view.getId()) {

            // 退回操作
            case R.id.ib_pre_back:
                showFullScreenAD();
                finish();
                break;

            // 用于分享至其他方式
            case R.id.ib_pre_share:
                EventUtil.ExploreInside.share(this, mExplore.getId());
                instance.getCountsOnlyFirst();
                shareApp();
                break;

            case R.id.ib_pre_report:
                showPopupWindow(view);
                break;

            case R.id.ll_setting_lockview:
                // Opens the unlock flow only while the button shows one of the two setting labels,
                // compared case-insensitively.
                String btnContent2 = bt_setting.getText().toString().toLowerCase();
                if (btnContent2.equals(getResources().getString(R.string.pre_setting).toLowerCase())
                    || btnContent2.equals(getResources().getString(R.string.pre_setting_lock).toLowerCase())) {
                    showDialog();
                }
                break;

            case R.id.tv_setting_wallpaper:

                // The set-wallpaper event goes to the hot or new bucket according to the
                // OpenFromHotExplore extra.
                boolean openFromHotExplore = getIntent().getBooleanExtra("OpenFromHotExplore", false);

                if (openFromHotExplore) {
                    EventUtil.Explore.Explore_hot_setWallpaper(this, mExplore.getId());
                } else {
                    EventUtil.Explore.Explore_new_setWallpaper(this, mExplore.getId());
                }

                // The button label decides the action: a setting label sets the wallpaper when
                // unlocked and otherwise opens the unlock dialog; the download label starts the
                // download.
                String btnContent = bt_setting.getText().toString().toLowerCase();
                if (btnContent.equals(getResources().getString(R.string.pre_setting).toLowerCase())
                    || btnContent.equals(getResources().getString(R.string.pre_setting_lock).toLowerCase())) {
                    if (lockState) {
                        setLiveWallPaper();
                        saveWP2Download(mExplore);
                        DatabaseHelpher.getInstance(ExplorePreviewActivity.this).saveExplores(mExplore);
                    } else {
                        showDialog();
                    }
                } else {
                    // Getting here with a usable URL means init's download branch ran, and that
                    // branch created mFinalHttp, which is reused here for the new transfer.
                    if (mDownloadUrl != null && mDownloadUrl.contains("/") && mDownloadUrl.contains(".")) {
                        mDownloadDialog.show();
                        // 开始下载
                        mHttpHandler = ZipUtils.downloadZipFile(mFinalHttp, mZipMd5, mDownloadUrl, Constant.ZIP_CACHE_DIR + "/" + mRenderName + ".zip",
                            mHandler, mDownloadCallback);

                    }
                }
                break;
            case R.id.iv_like:
                // Toggles the like locally first: 10 likes not liked becomes 11 liked with "like +
                // 1" shown, and the reverse shows "like - 1". The server type follows the
                // wallpaper type, staying 0 for OTHER. The +1 badge shows for 1.5 s, and the new
                // state is written to the explore and the database.
                if (mExplore.liked) {
                    tvLikeAdd.setText("like - 1");
                } else {
                    tvLikeAdd.setText("like + 1");
                }
                mExplore.likes = mExplore.likes + (mExplore.liked ? (-1) : 1);
                mExplore.liked = !mExplore.liked;
                int type = 0;
                if (mExplore.wallpaperType == Constant.WP_TYPE.HOT) {
                    type = SimpleNetTask.WP_LIKE_TYPE_HOT;
                } else if (mExplore.wallpaperType == Constant.WP_TYPE.NEW) {
                    type = SimpleNetTask.WP_LIKE_TYPE_NEW;
                }else if (mExplore.wallpaperType == Constant.WP_TYPE.SHUFFLE) {
                    type = SimpleNetTask.WP_LIKE_TYPE_SHUFFLE;
                }
                SimpleNetTask.sendLike(this, mExplore, type);
                rlLikeAdd.setVisibility(View.VISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlLikeAdd.setVisibility(View.GONE);
                    }
                }, 1500);
                rlLikeAdd.startAnimation(addAnim);
                setupLikeInfo(mExplore);
                mExplore.setLikeNum(mExplore.likes);
                mExplore.setLikeStatus(mExplore.liked ? Explore.LIKED : Explore.UNLIKED);
                DatabaseHelpher.getInstance(ExplorePreviewActivity.this).updateExploreLikeInfo(mExplore, mType);
                EventUtil.ExploreInside.like(this, mExplore.getId());
                break;
            case R.id.ib_upload:
                Log.e("yang","enter ib_upload");
                // Sends the MY_3D message, sets the upload type to -1 and closes the preview.
                MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.MY_3D);
                GlobalData.getInstance().setUploadType(-1);
                finish();
                break;

            case R.id.iv_download:

                // Request explores cannot be copied to downloads.
                if(mExplore instanceof RequestDetail) {
                    Toast.makeText(this,"operation failed",Toast.LENGTH_SHORT).show();
                    break;
                }
                // 复制到下载区
                if(mExplore.wallpaperType == Constant.WP_TYPE.SHUFFLE){

                    // A shuffle preview is saved by the GL view into a new folder named by the
                    // current milliseconds, and that folder is registered with the path
                    // local_diy_preview.jpg inside it as the preview; other explores register
                    // their preview and resource URLs. The success toast shows in both cases.
                    String saveFolderPath = Constant.ZIP_CACHE_DIR + "/" + System.currentTimeMillis();
                    File file = new File(saveFolderPath);
                    if(!file.exists()) file.mkdirs();
                    surfaceView.saveZip(saveFolderPath);

                    String previewPhotoPath = saveFolderPath + "/" + "local_diy_preview.jpg";
                    GlobalData.getInstance().setDownloadWPList(this, previewPhotoPath, saveFolderPath);

                }else {
                    saveWP2Download(mExplore);
                }

                Toast.makeText(this, "download success", Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_emoji:
                // Emoji and gift replies need a login; without one the login screen opens and the
                // panel stays closed.
                ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(this).getLoginInfo();
                if (!loginInfo.isLoginSuccess) {
                    Intent intent = new Intent();
                    intent.setClass(this, UserLoginActivity.class);
                    this.startActivity(intent);
                } else {
                    isEmoji = true;
                    toggleEmojiOrGift(true, false);
                }
                break;
            case R.id.iv_gift: //按钮打开gift面板
                Log.e("yang","enter iv_gift");
                loginInfo = ClientManager.getInstance(this).getLoginInfo();
                if (!loginInfo.isLoginSuccess) {
                    Intent intent = new Intent();
                    intent.setClass(this, UserLoginActivity.class);
                    this.startActivity(intent);
                } else {
                    isEmoji = false;
                    toggleEmojiOrGift(true, false);
                }

                break;
            case R.id.rl_gift_close: //关闭gift面板
                // Closing is ignored while a send is in progress.
                if (!isSending) {
                    toggleEmojiOrGift(false, false);
                }
                break;
            case R.id.iv_gift_send:
                // The reply panel also opens for a logged-out user, whose lists were never loaded:
                // sending needs a login, as the emoji and gift buttons do.
                loginInfo = ClientManager.getInstance(this).getLoginInfo();
                if (!loginInfo.isLoginSuccess) {
                    Intent intent = new Intent();
                    intent.setClass(this, UserLoginActivity.class);
                    this.startActivity(intent);
                } else if (isEmoji) {
                    sendEmojiOrGift(emojiAdapter.getSelectedItem());
                } else {
                    sendEmojiOrGift(giftAdapter.getSelectedItem());
                }
                break;
            default:
                break;
        }

    }

    // 保存这个hot或new壁纸到下载区域
    private void saveWP2Download(Explore mExplore) {
        String s = mExplore.previewUrl == null ? mExplore.preivewUrl : mExplore.previewUrl;
        GlobalData.getInstance().setDownloadWPList(this, s, mExplore.resourceUrl);
    }

    /**
     * Sends analytics events for upload, download, emoji, gift and set-wallpaper clicks, split by
     * wallpaper type; other ids and types send nothing.
     */
    private void sendData2Umeng(int id) {

        if (R.id.ib_upload == id) {      // 上传
            UMengUtil.Explore.explore_new_upload(this);
        }

        if (R.id.iv_download == id) { //下载
            if (mExplore.wallpaperType == Constant.WP_TYPE.NEW) {
                UMengUtil.Explore.explore_new_download(this);
            }
            if (mExplore.wallpaperType == Constant.WP_TYPE.SHUFFLE) {
                UMengUtil.Explore.explore_shuffle_download(this);
            }
        }


        if (R.id.iv_emoji == id) { //表达一下
            if (mExplore.wallpaperType == Constant.WP_TYPE.NEW) {
                UMengUtil.Explore.explore_new_emoji(this);

            }
            if (mExplore.wallpaperType == Constant.WP_TYPE.SHUFFLE) {
                UMengUtil.Explore.explore_shuffle_emoji(this);

            }
        }


        if (R.id.iv_gift == id) { //送礼物
            if (mExplore.wallpaperType == Constant.WP_TYPE.NEW) {
                UMengUtil.Explore.explore_new_gift(this);

            }

            if (mExplore.wallpaperType == Constant.WP_TYPE.SHUFFLE) {
                UMengUtil.Explore.explore_shuffle_gift(this);
            }
        }

        if (R.id.tv_setting_wallpaper == id) { //设置壁纸
            if (mExplore.wallpaperType == Constant.WP_TYPE.NEW) {
                UMengUtil.Explore.explore_new_setwallpaper(this);
            }

            if (mExplore.wallpaperType == Constant.WP_TYPE.HOT) {
                UMengUtil.Explore.explore_hot_setwallpaper(this);
            }
        }

        if (mExplore.wallpaperType == Constant.WP_TYPE.HOT) { //热门 预览
        }

    }

    /**
     * Does nothing while a send runs and asks for a selection when none is made. If the stored
     * coin balance is below the item's price it offers an ad through watchADListener; otherwise it
     * posts the reply on a background thread. For example, 30 coins against a 50-coin gift gives
     * the ad.
     */
    private void sendEmojiOrGift(final EmojiOrGift gift) {
        if (!isSending) {
            if (gift == null) {
                String text;
                if (isEmoji) {
                    text = "You must select one emoji";
                } else {
                    text = "You must select one gift";
                }
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            } else {
                ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(this).getLoginInfo();
                int currCoins = loginInfo.coin;
                if (currCoins < gift.getCoin()) {
                    RcAd.getMoreCoins(this,watchADListener);
                } else {
                    isSending = true;
                    rlLoading.setVisibility(View.VISIBLE);
                    new Thread() {
                        @Override
                        public void run() {
                            boolean isSuccess = false;
                            try {
                                JSONObject json = new JSONObject();
                                json.put("appId", RCAppUtilsV2.getRCAdId(ExplorePreviewActivity.this));
                                json.put("uid", mLoginInfo.userID);
                                json.put("token", mLoginInfo.accessToken);
                                String url;
                                if (isEmoji) { // 如果是Emoji
                                    // The kind decides both the id field, faceId or giftId, and
                                    // the endpoint; the maker's uid goes in uidBy.
                                    json.put("faceId", gift.getId());
                                    url = "https://api.wallpaper.example/RcStickerWeb/rose/sendFace.do";
                                } else { // 如果是礼物
                                    json.put("giftId", gift.getId());
                                    url = "https://api.wallpaper.example/RcStickerWeb/rose/sendGift.do";
                                }
                                json.put("uidBy", mExplore.uid);
                                String result = DoPostWithLoginCheck.doPost(ExplorePreviewActivity.this, url, json.toString());
                                // 日志中不输出token
                                JSONObject logJson = new JSONObject(json.toString());
                                logJson.remove("token");
                                LogUtil.i(TAG, "sendEmojiOrGift:https://api.wallpaper.example/RcStickerWeb/rose/sendGift.do:" + logJson.toString());
                                LogUtil.i(TAG, "sendEmojiOrGift:" + result);
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // A stat of 10000 counts as success. Only a gift returns a new
                                    // balance, which is saved to the login info and announced with
                                    // COIN_CHANGE so other screens refresh.
                                    if (jsonObject.optInt("stat") == 10000) {
                                        isSuccess = true;
                                        if (!isEmoji) { // 需要记录下剩余的金币数量

                                            int coins = jsonObject.optInt("coin");
                                            mLoginInfo.coin = coins;
                                            ClientManager.getInstance(context).setLoginInfo(mLoginInfo);
                                            // 对内容面板的数字进行刷新
                                            MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.COIN_CHANGE);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any network or JSON failure leaves isSuccess false, so every run
                                // sends exactly one result message and isSending is always
                                // cleared.
                                e.printStackTrace();
                            }
                            if (isSuccess) { // 如果发送成功
                                if (isEmoji) {
                                    mHandler.sendEmptyMessage(MSG_SEND_EMOJI_SUCCESS);
                                } else {
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = MSG_SEND_GIFT_SUCCESS;
                                    // The gift's price travels in obj for the success toast.
                                    msg.obj = gift.getCoin();
                                    mHandler.sendMessage(msg);
                                }
                            } else { // 如果发送失败
                                if (isEmoji) {
                                    mHandler.sendEmptyMessage(MSG_SEND_EMOJI_FAILED);
                                } else {
                                    mHandler.sendEmptyMessage(MSG_SEND_GIFT_FAILED);
                                }
                            }
                        }
                    }.start();
                }

            }
        }
    }

    /**
     * After an ad, credits of 50 or more sync with ad type 0 and smaller amounts with type 1: 60
     * gives 0, 20 gives 1.
     */
    private GetCoinsListener watchADListener =new GetCoinsListener() {
        @Override
        public void onCoinsGeted(int credits, int type) {
            Log.e("yang","have seen ad: "+credits);
            synCoinNumber(credits>=50?0:1);
        }

        @Override public void onDialogClicked() {

        }
    };

    /**
     * Reports the watched ad to the server on a background thread and, on a stat of 10000, stores
     * the returned coin balance in mLoginInfo and announces COIN_CHANGE. Any failure, including a
     * response that cannot be parsed, is only printed.
     */
    private void synCoinNumber(final int adType) {
        new Thread() {
            @Override public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appId", RCAppUtilsV2.getRCAdId(context));
                    ClientStandard.LoginInfo loginInfo =
                        ClientManager.getInstance(context).getLoginInfo();
                    jsonObject.put("uid", loginInfo.userID);
                    jsonObject.put("token", loginInfo.accessToken);
                    jsonObject.put("type", adType);
                    String retstr = NetUtil.requestServerData(context,
                        "https://api.wallpaper.example/RcStickerWeb/rose/ad/watch.do", jsonObject);
                    // 日志中不输出token
                    JSONObject logJson = new JSONObject(jsonObject.toString());
                    logJson.remove("token");
                    LogUtil.i(TAG, "send:" + logJson.toString());
                    LogUtil.i(TAG, "receive:" + retstr);
                    JSONObject retJson = new JSONObject(retstr);

                    if (retJson.optInt("stat") == 10000) {

                        LogUtil.i(TAG, "coins syn success");
                        int coins = retJson.optInt("coin");
                        mLoginInfo.coin = coins;
                        ClientManager.getInstance(context).setLoginInfo(mLoginInfo);
                        // 对内容面板的数字进行刷新
                        MessageDeliverHelper.getInstance()
                            .messageGo(MessageDeliverHelper.LabelTag.COIN_CHANGE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }.start();

    }

    /**
     * Opening shows the grid chosen by isEmoji, sets "Send" or "Reply" tip text from isReply, and
     * slides the panel up; closing hides it and plays the down animation.
     */
    private void toggleEmojiOrGift(boolean isOpen, boolean isReply) {
        if (isOpen) { //此时点击了这个按钮
            if(isEmoji){ //如果这个面板里面装表情
                gvEmoji.setVisibility(View.VISIBLE);
                gvGift.setVisibility(View.GONE);
                if(isReply){
                    tvTips.setText("Reply a emoji");
                }else{
                    tvTips.setText("Send a emoji");
                }
            }else{ //如果这个面板里面装礼物
                gvEmoji.setVisibility(View.GONE);
                gvGift.setVisibility(View.VISIBLE);
                if(isReply){
                    tvTips.setText("Reply a gift");
                }else{
                    tvTips.setText("Send a gift");
                }
            }
            rlEmojiOrGift.setVisibility(View.VISIBLE);
            rlEmojiOrGift.startAnimation(animUp);
        } else {
            rlEmojiOrGift.setVisibility(View.GONE);
            rlEmojiOrGift.startAnimation(animDown);
        }
    }

    private void fillDataToEmojis() {
        // The adapter wraps the shared emojis list, and taps only move the selection; sending
        // reads it later through getSelectedItem.
        emojiAdapter = new MyAdapter(emojis, true);
        gvEmoji.setAdapter(emojiAdapter);
        gvEmoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                emojiAdapter.onItemSelected(position);
            }
        });
    }

    private void fillDataToGifts() {
        // Same as for emojis, over the gifts list, where cells also show a price.
        giftAdapter = new MyAdapter(gifts, false);
        gvGift.setAdapter(giftAdapter);
        gvGift.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                giftAdapter.onItemSelected(position);
            }
        });
    }

    /**
     * Runs only when no login info has been captured yet and the user is logged in, so the lists
     * load once per activity. Both lists load on parallel threads, and each thread sends its
     * loaded message even after an exception, so loadCount always reaches 0.
     */
    private void loadEmojiAndGift() {
        ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(this).getLoginInfo();
        if (mLoginInfo == null && loginInfo.isLoginSuccess) { // 如果用户未登录就不去检测礼物与表情情况
            mLoginInfo = loginInfo;
            rlLoading.setVisibility(View.VISIBLE);
            loadCount = 2;
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("appId", RCAppUtilsV2.getRCAdId(ExplorePreviewActivity.this));
                        json.put("uid", mLoginInfo.userID);
                        json.put("token", mLoginInfo.accessToken);
                        String result = DoPostWithLoginCheck.doPost(ExplorePreviewActivity.this, "https://api.wallpaper.example/RcStickerWeb/rose/faceList.do", json.toString());
                        // 日志中不输出token
                        JSONObject logJson = new JSONObject(json.toString());
                        logJson.remove("token");
                        LogUtil.i(TAG, "request:" + logJson.toString());
                        LogUtil.i(TAG, "result:" + result);
                        parserEmoji(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(MSG_EMOJIS_LOADED);
                }
            }.start();

            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("appId", RCAppUtilsV2.getRCAdId(ExplorePreviewActivity.this));
                        json.put("uid", mLoginInfo.userID);
                        json.put("token", mLoginInfo.accessToken);
                        String result = DoPostWithLoginCheck.doPost(ExplorePreviewActivity.this, "https://api.wallpaper.example/RcStickerWeb/rose/giftList.do", json.toString());
                        // 日志中不输出token
                        JSONObject logJson = new JSONObject(json.toString());
                        logJson.remove("token");
                        LogUtil.i(TAG, "request:" + logJson.toString());
                        LogUtil.i(TAG, "result:" + result);
                        parserGift(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(MSG_GIFTS_LOADED);
                }
            }.start();
        }
    }

    /**
     * Reads only the first entry of cList and takes id and gif1Url from each item in its list. A
     * missing id becomes 0 through optInt, and a stat other than 10000 leaves the list unchanged.
     */
    private void parserEmoji(String result) throws JSONException {
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optInt("stat") == 10000) { // 请求成功
                JSONArray listArray = jsonObject.optJSONArray("cList");
                if (listArray != null && listArray.length()>0) { // 分类
                    JSONArray emojisArray = listArray.optJSONObject(0).optJSONArray("list"); // 只能解析 第0 个分类
                    if (emojisArray != null && emojisArray.length()>0) { // 分类中的表情
                        for (int i=0;i<emojisArray.length();i++) {
                            JSONObject emojiObject = emojisArray.optJSONObject(i);
                            int id = emojiObject.optInt("id");
                            String picUrl = emojiObject.optString("gif1Url");
                            emojis.add(new EmojiOrGift(id,picUrl));
                        }
                    }
                }
            }
        }
    }

    /**
     * Gifts come from a flat list; each item also carries its coin price, with 0 meaning free.
     */
    private void parserGift(String result) throws JSONException {
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optInt("stat") == 10000) { // 请求成功
                JSONArray listArray = jsonObject.optJSONArray("list");
                if (listArray != null && listArray.length()>0) {
                    for (int i=0;i<listArray.length();i++) {
                        JSONObject giftObject = listArray.optJSONObject(i);
                        int id = giftObject.optInt("id");
                        String picUrl = giftObject.optString("gif1Url");
                        int coin = giftObject.optInt("coin");
                        gifts.add(new EmojiOrGift(id,picUrl,coin));
                    }
                }
            }
        }
    }

    /**
     * One adapter per grid; selectedPosition is -1 until a cell is tapped.
     */
    class MyAdapter extends BaseAdapter {
        private ArrayList<EmojiOrGift> mGifts;
        private int selectedPosition = -1;
        private boolean isEmoji;

        public MyAdapter(ArrayList<EmojiOrGift> gifts,boolean isEmoji) {
            mGifts = gifts;
            this.isEmoji = isEmoji;
        }

        @Override
        public int getCount() {
            return mGifts.size();
        }

        /**
         * Redrawing the grid moves the highlight to the new cell.
         */
        public void onItemSelected(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        /**
         * Returns null while nothing is selected, which sendEmojiOrGift turns into a prompt.
         */
        public EmojiOrGift getSelectedItem(){
            EmojiOrGift egift = null;
            if(selectedPosition!=-1){
                egift = getItem(selectedPosition);
            }
            return egift;
        }

        @Override
        public EmojiOrGift getItem(int i) {
            return mGifts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(ExplorePreviewActivity.this, R.layout.item_gift, null);
                holder.ivPic = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
                holder.vContainer = view.findViewById(R.id.rl_container);
                holder.tvCoin = (TextView) view.findViewById(R.id.tv_coin);
                holder.tvFree = (TextView) view.findViewById(R.id.tv_free);
                holder.rlCoin = (RelativeLayout) view.findViewById(R.id.rl_coin);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            EmojiOrGift gift = getItem(i);
            if (!isEmoji) {
                holder.rlCoin.setVisibility(View.VISIBLE);
                int coins = gift.getCoin();
                if (coins > 0) { // 收 Coins
                    holder.tvCoin.setText(coins + "");
                    holder.tvCoin.setVisibility(View.VISIBLE);
                    holder.tvFree.setVisibility(View.GONE);
                } else { // 免费
                    holder.tvCoin.setVisibility(View.GONE);
                    holder.tvFree.setVisibility(View.VISIBLE);
                }
            }
            Uri uri = Uri.parse(gift.getPicUrl());
            holder.ivPic.setImageURI(uri);

            // The highlight is set on every bind, so a reused cell never keeps an old selection.
            if(i == selectedPosition){
                holder.vContainer.setBackgroundResource(R.drawable.bg_gift_select);
            }else{
                holder.vContainer.setBackgroundResource(R.drawable.bg_gift_normal);
            }
            return view;
        }

        /**
         * Holds the cell's views so a reused cell needs no findViewById calls.
         */
        class ViewHolder {
            SimpleDraweeView ivPic;
            View vContainer;
            TextView tvCoin,tvFree;
            RelativeLayout rlCoin;
        }
    }


}
