/*
 * Shows live wallpapers one at a time in a GL preview, pages through a server-fed list, downloads
 * and unzips each wallpaper's zip when needed, and lets a logged-in user like, report, set,
 * download or send emojis and gifts for the one shown. init takes the starting Explore from
 * GlobalData or the intent extra, seeds NetDataManager with it and starts showNextWallpaper on a
 * worker thread. NetDataManager.hasNext fetches further pages through NetRequsetion when its index
 * reaches the end of the list. showWallpaper either renders a cached wallpaper at once or posts a
 * zip download; DownloadListener drives DownloadDialog, and UnzipHandler switches the renderer
 * only if surfaceView's tag still names that wallpaper. Emoji and gift lists and sends run on
 * plain threads and report back through mHandler's message codes, with isSending blocking
 * overlapping sends and loadCount hiding the loading overlay after both lists arrive.
 */
package com.nordetix.livewp.activitys;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.view.Window;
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
import com.google.android.gcm.MetaHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.NoCategory.DoPostWithLoginCheck;
import com.nordetix.livewp.NoCategory.GlobalData;
import com.nordetix.livewp.NoCategory.MessageDeliverHelper;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.DismissCallback;
import com.nordetix.livewp.bean.DownloadCallback;
import com.nordetix.livewp.bean.EmojiOrGift;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.coins.GetCoinsListener;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.coins.RcAd;
import com.nordetix.livewp.coins.ShareAndDownLoad;
import com.nordetix.livewp.db.DatabaseHelpher;
import com.nordetix.livewp.net.ExploreTask;
import com.nordetix.livewp.net.SimpleNetTask;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.FileUtil;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.utils.NetUtil;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.utils.UMengUtil;
import com.nordetix.livewp.utils.ZipUtils;
import com.nordetix.livewp.wallService.LiveWallService;
import com.nordetix.livewp.widget.DownloadDialog;
import com.nordetix.livewp.zview.CircleImageView;
import com.nordetix.livewp.zview.PreviewGLSurfaceView;
import com.nordetix.livewp.zview.ReportDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the GetCoinsListener handed to ShareAndDownLoad and RcAd, and the one click
 * listener for every button, which onClick routes by view id.
 */
public class PreviewOneByOneActivity extends BaseActivity
        implements View.OnClickListener, GetCoinsListener {
    /**
     * Intent key for a Serializable Explore; init reads it only when GlobalData holds no Explore.
     */
    public static final String EXTRA_EXPLORE = "extra_explore";

    private boolean isBackAppodealShow = false;

    private ShareAndDownLoad mShareAndDownLoad;
    private Explore mExplore;
    private PreviewGLSurfaceView surfaceView;

    private int wp_type;
    private RelativeLayout surfaceView_root;
    private LinearLayout setting_lockview;
    private TextView bt_setting;
    private ImageButton pre_back;
    private ImageButton pre_share;
    private TextView tvUserName;
    private CircleImageView mUserPhoto;
    private TextView tvLike;
    private ImageView ivLike;
    private TextView tvLikeAdd;
    private RelativeLayout rlLikeAdd;

    private Timer timer = new Timer();
    private Animation addAnim;
    private boolean isFaceBookShow = false;
    private boolean faceBookCallback = false;
    /**
     * Set during field initialization to this activity; used as the Context for dialogs,
     * preferences, the GL view and network calls, including from worker threads.
     */
    private Context context = PreviewOneByOneActivity.this;
    /**
     * initLockState and the set-wallpaper click both set this to true before they test it.
     */
    private boolean lockState = false;
    /**
     * Holds the starting Explore's id, passed to RcAd.getCoins by showDialog; paging to other
     * wallpapers does not update it.
     */
    private int currentPosition;
    /**
     * Reloaded from ShareAndDownLoad's points in showDialog; 50 is the unlock price used there and
     * the reward threshold in onCoinsGeted.
     */
    private int score = 50;
    private ShareAndDownLoad instance;
    private PopupWindow popupWindow;

    /**
     * Collects each zip download started by showWallpaper, so closing the download dialog can stop
     * all of them; the download started from the set-wallpaper button is held only in
     * mHttpHandler.
     */
    private ArrayList<HttpHandler> httpHandlerList = new ArrayList<HttpHandler>();

    private RelativeLayout rlLoading;
    private RelativeLayout rlEmojiOrGift;
    private TextView tvTips;
    private GridView gvGift;
    private GridView gvEmoji;
    private Animation animUp;
    private Animation animDown;
    /**
     * Number of list requests still outstanding; loadEmojiAndGift sets it to 2 and onLoadEnd
     * decrements it on the UI thread, hiding rlLoading when it reaches 0.
     */
    private int loadCount;
    /**
     * Filled by parserGift and parserEmoji on worker threads, then wrapped by an adapter once the
     * matching LOADED message reaches mHandler.
     */
    private ArrayList<EmojiOrGift> gifts = new ArrayList<EmojiOrGift>();
    private ArrayList<EmojiOrGift> emojis = new ArrayList<EmojiOrGift>();
    /**
     * Message codes for mHandler: the two LOADED codes come from the list threads in
     * loadEmojiAndGift, the SEND codes from the thread in sendEmojiOrGift.
     */
    private static final int MSG_EMOJIS_LOADED = 10000002;
    private static final int MSG_GIFTS_LOADED = 10000001;
    private static final int MSG_SEND_GIFT_SUCCESS = 10000003;
    private static final int MSG_SEND_GIFT_FAILED = 10000004;
    private static final int MSG_SEND_EMOJI_SUCCESS = 10000005;
    private static final int MSG_SEND_EMOJI_FAILED = 10000006;

    /**
     * Captured once by loadEmojiAndGift on the first resume with a logged-in user; its userID and
     * accessToken sign later requests and its coin field is overwritten with server balances.
     */
    private ClientStandard.LoginInfo mLoginInfo;
    private MyAdapter giftAdapter;
    /**
     * True from the start of a send until mHandler receives its result; while true, new sends and
     * closing the panel are ignored.
     */
    private boolean isSending;
    private MyAdapter emojiAdapter;
    /**
     * Picks the emoji or gift grid, prompt text, request URL and result messages; the emoji and
     * gift buttons set it before toggleEmojiOrGift.
     */
    private boolean isEmoji;

    private String mZipMd5;
    private String mDownloadUrl;
    /**
     * Last path segment of the resource URL without its extension; reused as cache folder name,
     * zip file name, preference value and renderer key.
     */
    private String mRenderName;

    /**
     * Owns the browsed list and the current index; showNextWallpaper locks on it while reading and
     * advancing.
     */
    private NetDataManager netDataManager;
    private FinalHttp mFinalHttp;
    /**
     * Handle of the most recent download; stopped in onStop and closeDialog.
     */
    private HttpHandler mHttpHandler;
    /**
     * Intent extra "type" with default 2, passed on when the like state is written to the
     * database.
     */
    private int mType;
    private ProgressDialog waitProgress;
    private DownloadDialog mDownloadDialog;

    /**
     * netDataManager and waitProgress are built before super.onCreate is called, because init and
     * NetDataManager.hasNext use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setParentContentView(R.layout.activity_explore_onebyone);
        // Each opened preview adds one to this stored count, which showFullScreenAD compares with
        // 2.
        SharePrefUtil.setShowWallpaperCount(this, 1 + SharePrefUtil.getShowWallpaperCount(this));
        netDataManager = new NetDataManager(PreviewOneByOneActivity.this);

        waitProgress = new ProgressDialog(context);
        // The window feature has to be requested before the dialog is first shown, so it is set
        // here at construction.
        waitProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitProgress.setMessage("Loading...");
        waitProgress.setCanceledOnTouchOutside(false);

        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the views and wires the buttons that setListener does not cover; all of them route to
     * onClick.
     */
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

        findViewById(R.id.iv_download).setOnClickListener(this);
        findViewById(R.id.iv_emoji).setOnClickListener(this);
        findViewById(R.id.iv_gift).setOnClickListener(this);

        findViewById(R.id.ib_upload).setOnClickListener(this);
        findViewById(R.id.ib_previous).setOnClickListener(this);
        findViewById(R.id.ib_next).setOnClickListener(this);

        findViewById(R.id.rl_gift_close).setOnClickListener(this);
        findViewById(R.id.iv_gift_send).setOnClickListener(this);

        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        rlEmojiOrGift = (RelativeLayout) findViewById(R.id.rl_gift);
        // onClick has no case for this id, so taps on the panel background are consumed and do not
        // reach the views behind it.
        rlEmojiOrGift.setOnClickListener(this);
        tvTips = (TextView) findViewById(R.id.tv_gift_tips);
        gvGift = (GridView) findViewById(R.id.gv_gift);
        gvEmoji = (GridView) findViewById(R.id.gv_emoji);

        // Slide-in and slide-out animations played by toggleEmojiOrGift when the panel opens and
        // closes.
        animUp = AnimationUtils.loadAnimation(this, R.anim.gift_up);
        animDown = AnimationUtils.loadAnimation(this, R.anim.gift_down);
    }

    /**
     * Created on the main thread, so messages posted from the worker threads are handled on the UI
     * thread, where views and isSending are touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_EMOJIS_LOADED) {
                onLoadEnd();
                fillDataToEmojis();
            } else if (msg.what == MSG_GIFTS_LOADED) {
                onLoadEnd();
                fillDataToGifts();
            } else if (msg.what == MSG_SEND_GIFT_SUCCESS) {
                rlLoading.setVisibility(View.GONE);
                // msg.obj carries the gift's coin price boxed by sendEmojiOrGift; e.g. a price of
                // 20 shows "- 20 coins", a price of 0 shows only the success text.
                int coins = (Integer) msg.obj;
                if (coins > 0) {
                    Toast.makeText(PreviewOneByOneActivity.this, "- " + coins + " coins\nSend gift success",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PreviewOneByOneActivity.this, "Send gift success",
                            Toast.LENGTH_LONG).show();
                }

                isSending = false;
            } else if (msg.what == MSG_SEND_GIFT_FAILED) {
                rlLoading.setVisibility(View.GONE);
                Toast.makeText(PreviewOneByOneActivity.this, "Send gift failed",
                        Toast.LENGTH_LONG).show();
                isSending = false;
            } else if (msg.what == MSG_SEND_EMOJI_SUCCESS) {
                rlLoading.setVisibility(View.GONE);
                Toast.makeText(PreviewOneByOneActivity.this, "Send emoji success",
                        Toast.LENGTH_LONG).show();
                isSending = false;
            } else if (msg.what == MSG_SEND_EMOJI_FAILED) {
                rlLoading.setVisibility(View.GONE);
                Toast.makeText(PreviewOneByOneActivity.this, "Send emoji failed",
                        Toast.LENGTH_LONG).show();
                isSending = false;
            }
        }
    };

    /**
     * Runs after the emoji list thread has finished; builds a new adapter over the shared emojis
     * list, and taps only move the selection highlight.
     */
    private void fillDataToEmojis() {
        emojiAdapter = new MyAdapter(emojis, true);
        gvEmoji.setAdapter(emojiAdapter);
        gvEmoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                emojiAdapter.onItemSelected(position);
            }
        });
    }

    /**
     * Same as fillDataToEmojis, but with gift cells that show a price.
     */
    private void fillDataToGifts() {
        giftAdapter = new MyAdapter(gifts, false);
        gvGift.setAdapter(giftAdapter);
        gvGift.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                giftAdapter.onItemSelected(position);
            }
        });
    }

    /**
     * Resolves the starting Explore, derives its render name, creates the GL view, starts the
     * first showNextWallpaper and fills the maker info.
     */
    @Override
    protected void init() {
        isStopByUser = false;
        mDownloadDialog = new DownloadDialog(this);
        // Closing the download dialog stops every tracked download, marks the stop as the user's
        // so DownloadListener.onFailure skips its rollback and toast, steps the index back with
        // undoNextOperation and dismisses the dialog.
        mDownloadDialog.addCallback(new DismissCallback() {

            @Override
            public void onClose() {
                for (HttpHandler mHttpHandler : httpHandlerList) {
                    mHttpHandler.stop();
                }
                isStopByUser = true;
                undoNextOperation();
                closeDialog();
            }
        });
        Intent intent = getIntent();
        mType = intent.getIntExtra("type", 2);
        // GlobalData's Explore is taken and then cleared, so a later launch without a fresh one
        // falls back to the intent extra.
        mExplore = GlobalData.getInstance().getExplore();
        GlobalData.getInstance().setExplore(null);
        if (mExplore == null) {
            mExplore = (Explore) intent.getSerializableExtra(EXTRA_EXPLORE);
        }
        netDataManager.setExplore(mExplore);

        // wp_type becomes 0 for GIRL and 1 for BOY, and otherwise keeps its default 0; ib_upload
        // passes it on as the upload type.
        if (mExplore != null) {
            if (mExplore.wallpaperType == Constant.WP_TYPE.GIRL) {
                wp_type = 0;
            } else if (mExplore.wallpaperType == Constant.WP_TYPE.BOY) {
                wp_type = 1;
            }
        }
        // HOT wallpapers hide the whole interaction bar, so like, emoji and gift are not offered
        // for them.
        if (mExplore.wallpaperType == Constant.WP_TYPE.HOT) {
            findViewById(R.id.rl_interaction).setVisibility(View.INVISIBLE);
        }
        currentPosition = mExplore.getId();
        LogUtil.e("mExplore.getUserName()==" + mExplore.getUserName());
        setupLikeInfo(mExplore);

        addAnim = AnimationUtils.loadAnimation(this, R.anim.like_add_anim);
        mShareAndDownLoad = ShareAndDownLoad.buildInstance(this);
        instance = ShareAndDownLoad.initCredits(this, this, null);
        mZipMd5 = mExplore.resourceMd5;
        mDownloadUrl = mExplore.resourceUrl;
        if (mDownloadUrl != null) {
            // For a URL ending "/res/wave.zip", lastIndexOf("/") + 1 gives "wave.zip", and cutting
            // at the last "." gives "wave".
            mRenderName = mDownloadUrl.substring(mDownloadUrl.lastIndexOf("/") + 1);
            mRenderName = mRenderName.substring(0, mRenderName.lastIndexOf("."));
        }
        // The GL view must exist before showNextWallpaper, because showWallpaper tags it and
        // switches its renderer.
        initRenderView();
       // When the seeded Explore has a resourceUrl it sits at index 0, so the first getNext
       // returns it; without one, the first fetched page supplies the first wallpaper.
       showNextWallpaper();
        showMakerInfo(mExplore);
    }

    /**
     * Posts to the UI thread because showWallpaper can call it from showNextWallpaper's worker
     * thread; shows likes, the nickname ("UnKnown" when empty) and the avatar, with the user icon
     * for loading, failure and empty URLs.
     */
    private void showMakerInfo(final Explore mExplore) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupLikeInfo(mExplore);

                String s = TextUtils.isEmpty(mExplore.nick) ? "UnKnown" : mExplore.nick;
                tvUserName.setText(s);
                DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .showImageForEmptyUri(R.drawable.icon_user)
                        .showImageOnFail(R.drawable.icon_user)
                        .showImageOnLoading(R.drawable.icon_user)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .build();
                ImageLoader.getInstance().displayImage(mExplore.pic, mUserPhoto, mImageOptions);
            }
        });

    }

    /**
     * Creates the preview view at runtime and adds it into the root layout; passing null data
     * gives no wallpaper until switchWallpaper is called.
     */
    private void initRenderView() {
        surfaceView = new PreviewGLSurfaceView(context);
        surfaceView.initData(null, true);
        surfaceView_root.addView(surfaceView);
    }

    /**
     * Called from the dialog's close callback, from onFailure and 500 ms after onSuccess; does
     * nothing once the activity is finishing.
     */
    private void closeDialog() {
        if (!isFinishing()) {
            if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
                mDownloadDialog.dismiss();
            }
            mHttpHandler.stop();
        }
    }

    /**
     * Wires the buttons not set in findAllView; every one of them is handled in onClick.
     */
    protected void setListener() {
        bt_setting.setOnClickListener(this);
        setting_lockview.setOnClickListener(this);
        pre_back.setOnClickListener(this);
        pre_share.setOnClickListener(this);
        ivLike.setOnClickListener(this);
        findViewById(R.id.ib_pre_report).setOnClickListener(this);
    }

    /**
     * Called after a download succeeds, after an unlock and after a coin reward, to refresh the
     * lock overlay and the button label.
     */
    public void initLockState() {
        // every wallpaper is treated as unlocked
        lockState = true;

        if (lockState) {
            setting_lockview.setVisibility(View.GONE);
            bt_setting.setText(getString(R.string.pre_setting));
        } else {
            setting_lockview.setVisibility(View.VISIBLE);
            bt_setting.setText(getString(R.string.pre_setting_lock));
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A reward of 50 or more unlocks the current wallpaper in the database when the callback's
     * type (which shadows the field) is 1; smaller non-zero rewards are added as points, e.g. 30
     * coins gives earnPoints(30) and 60 coins with type 1 unlocks.
     */
    @Override
    public void onCoinsGeted(int CoinsNumber, int mType) {//观看广告返回币数目回调方法
        LogUtil.i(TAG, "获得积分：" + CoinsNumber);
        if (mShareAndDownLoad != null && CoinsNumber != 0) {
            if (CoinsNumber >= 50) {
                if (mType == 1) {
                    DatabaseHelpher.getInstance(this).changeExploreLockStatus(mExplore.getId(), 0);
                    initLockState();
                }
            } else {
                mShareAndDownLoad.earnPoints(CoinsNumber);
            }
        }
    }

    @Override
    public void onDialogClicked() {
    }

    /**
     * Runs on the UI thread once per finished list; with loadCount starting at 2, only the second
     * call hides the overlay.
     */
    private void onLoadEnd() {
        if (--loadCount == 0) {
            rlLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the render name and a downloaded flag under fixed preference keys, then toasts when
     * this package's live wallpaper is already active or opens the system picker otherwise; finish
     * is requested in both branches, so the setting counter below is still updated.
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
        SharePrefUtil.setSettingWallpaperCount(this, 1 + SharePrefUtil.getSettingWallpaperCount(this));
    }

    /**
     * Above API 15, asks the system to preview LiveWallService directly; older versions only offer
     * the general live wallpaper chooser.
     */
    public void openLiveWallPaper() {
        Intent i = new Intent();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            i.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            String packageName = getPackageName();
            String className = LiveWallService.class.getCanonicalName();
            i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(packageName, className));
        } else {
            i.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }
        startActivityForResult(i, 0);
    }


    /**
     * getWallpaperInfo returns null while a static wallpaper is set, so true comes back only when
     * an active live wallpaper belongs to the given package.
     */
    public static boolean isLiveWallpaperRunning(Context context,
                                                 String tagetPackageName) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        if (null != wallpaperInfo) {
            String currentLiveWallpaperPackageName = wallpaperInfo
                    .getPackageName();
            if (currentLiveWallpaperPackageName.equals(tagetPackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With at least 50 points, asks whether to spend 50 to unlock; otherwise opens the free-coins
     * flow of RcAd.getCoins with this activity as its listener.
     */
    public void showDialog() {
        score = mShareAndDownLoad.getCurrentPoints();
        if (score >= 50) {
            final Dialog dialog = new Dialog(context, R.style.dialog);
            View dialog_view = View.inflate(context, R.layout.consume_dialog_view, null);
            TextView dialog_coins = (TextView) dialog_view.findViewById(R.id.tv_dialog_coins);
            // Shows the current balance, e.g. "80", in the confirm dialog.
            dialog_coins.setText(score + "");
            View dialog_yes = dialog_view.findViewById(R.id.tv_dialog_yes);
            View dialog_no = dialog_view.findViewById(R.id.tv_dialog_no);
            dialog_yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //消耗积分，解锁壁纸
                    mShareAndDownLoad.reducePoints(50);
                    DatabaseHelpher.getInstance(PreviewOneByOneActivity.this).changeExploreLockStatus(mExplore.getId(), 0);
                    initLockState();
                    Toast.makeText(PreviewOneByOneActivity.this, getString(R.string.Unlock_text), Toast.LENGTH_SHORT).show();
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
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } else {
            //获得免费积分
            RcAd.getCoins(this, this, true, currentPosition, mExplore.getShortUrl(), "");
        }
    }

    /**
     * Runs on every resume, but loadEmojiAndGift fetches only the first time a logged-in user is
     * found, so returning from the login screen loads the lists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadEmojiAndGift();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops the latest download when the screen leaves the foreground; downloads held only in
     * httpHandlerList keep running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mHttpHandler != null) {
            mHttpHandler.stop();
        }
    }

    /**
     * Shares a fixed text with the app link through the system chooser, titled with the activity
     * title.
     */
    private void shareApp() {
        String sMsg = context.getResources().getString(R.string.share_text) + "http://share.example/app";
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
        shareIntent.putExtra(Intent.EXTRA_TEXT, sMsg);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, getTitle()));
    }

    /**
     * Same interstitial rule as the back button before the normal back handling.
     */
    @Override
    public void onBackPressed() {
        showFullScreenAD();
        super.onBackPressed();
    }

    /**
     * Shows the interstitial unless this is the first wallpaper setting or the second preview, and
     * always when today's day of month matches the stored one. e.g. counts 1 and 5 on another day
     * give !(true) || false, no ad; counts 3 and 5 give true and the ad is shown.
     */
    private void showFullScreenAD() {
        int wallpaperSettingTime = SharePrefUtil.getSettingWallpaperCount(this);
        int previewClickTime = SharePrefUtil.getShowWallpaperCount(this);
        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        boolean isSameDay;
        if (dayOfMonth == SharePrefUtil.getDayOfMonth(this)) {
            isSameDay = true;
        } else {
            isSameDay = false;
        }
        if (!(1 == wallpaperSettingTime || 2 == previewClickTime) || isSameDay) {
            RcAd.getInstance(this).showBackInterstitialHeyzap(this, true, 2);
        }
    }

    /**
     * The popup is built once and reused; its report item opens an email chooser with device
     * details for HOT wallpapers and a ReportDialog for the rest, dismissing the popup either way.
     */
    private void showPopupWindow(View view) {
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.explore_pop, null);
            contentView.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mExplore.wallpaperType == Constant.WP_TYPE.HOT) {
                        popupWindow.dismiss();
                        EventUtil.ExploreInside.report(PreviewOneByOneActivity.this, mExplore.getId());
                        Uri uri = Uri.parse("mailto:help@support.example");
                        Intent intentFeedback = new Intent(Intent.ACTION_SENDTO, uri);
                        intentFeedback.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_subject));
                        Display defaultDisplay = getWindowManager().getDefaultDisplay();
                        int width = defaultDisplay.getWidth();
                        int height = defaultDisplay.getHeight();
                        // The appended block joins the user name, app version, model plus SDK
                        // level, screen width*height and language with colons, under a marker
                        // line.
                        String message = getString(R.string.report_msg) + "\n\n\n\n\n---SYSTEM---\n" + mExplore.getUserName() + ":"
                                + RCAppUtilsV2.getVersionName(PreviewOneByOneActivity.this, RCAppUtilsV2.getPackageName(PreviewOneByOneActivity.this)) + ":" + Build.MODEL + Build.VERSION.SDK_INT
                                + ":" + width + "*" + height + ":" + "language:" + RCAppUtilsV2.getLanguage();
                        intentFeedback.putExtra(Intent.EXTRA_TEXT, message);
                        startActivity(Intent.createChooser(intentFeedback, getString(R.string.app_name)));
                    } else {
                        new ReportDialog(PreviewOneByOneActivity.this, mExplore).show();
                    }
                    popupWindow.dismiss();
                }
            });
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            // The interceptor returns false, so touches are handled by the popup's own views as
            // usual.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_explore_pop));
        }

        // The negative x offset shifts the popup to the left of the report button; both offsets
        // come from dimension resources.
        popupWindow.showAsDropDown(view, -getResources().getDimensionPixelSize(R.dimen.explore_pop_x_offset), getResources().getDimensionPixelSize(R.dimen.explore_pop_y_offset));
    }


    /**
     * Shows the count and the pressed or normal heart from the Explore's likes and liked fields
     * only.
     */
    private void setupLikeInfo(Explore mExplore) {
        tvLike.setText(mExplore.likes+"");
        boolean likeStatus = mExplore.liked;
        if (likeStatus) {
            ivLike.setImageResource(R.drawable.like_pressed);
        } else {
            ivLike.setImageResource(R.drawable.like_normal);
        }
    }

    /**
     * Forwards touches that reach the activity to the GL preview, then keeps the default handling
     * and its return value.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (surfaceView != null) {
            surfaceView.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_pre_back:
                showFullScreenAD();
                finish();
                break;
            case R.id.ib_pre_share:
                EventUtil.ExploreInside.share(this, mExplore.getId());
                instance.getCountsOnlyFirst();
                shareApp();
                break;
            case R.id.ib_pre_report:
                showPopupWindow(v);
                break;
            case R.id.ll_setting_lockview:
                // The lock view opens the unlock dialog only while the button shows one of the two
                // known labels, compared case-insensitively.
                String btnContent2 = bt_setting.getText().toString().toLowerCase();
                if (btnContent2.equals(getResources().getString(R.string.pre_setting).toLowerCase()) || btnContent2.equals(getResources().getString(R.string.pre_setting_lock).toLowerCase())) {
                    showDialog();
                }
                break;
            case R.id.tv_setting_wallpaper:
                UMengUtil.Charming.charming_setwallpaper(this);
                // Recomputed from the current Explore, because paging may have changed mExplore
                // since init.
                mRenderName = getWallpaperName(mExplore);
                boolean openFromHotExplore = getIntent().getBooleanExtra("OpenFromHotExplore", false);
                if (openFromHotExplore) {
                    EventUtil.Explore.Explore_hot_setWallpaper(this, mExplore.getId());
                } else {
                    EventUtil.Explore.Explore_new_setWallpaper(this, mExplore.getId());
                }
                String btnContent = bt_setting.getText().toString().toLowerCase();
                // A wallpaper already unpacked in the cache is applied at once and saved to the
                // download list and the database; otherwise its zip is downloaded first and the
                // user taps again afterwards.
                if (isResourceDownload(mExplore.resourceUrl)) {
                    lockState = true;
                    if (lockState) {
                        setLiveWallPaper();
                        saveWP2Download(mExplore);
                        DatabaseHelpher.getInstance(this).saveExplores(mExplore);
                    } else {
                        showDialog();
                    }
                } else {
                    if (mExplore != null && mExplore.resourceUrl != null) {

                        mDownloadDialog.show();
                        FinalHttp mFinalHttp = new FinalHttp();
                        UnzipHandler mUnZipHandler = new UnzipHandler(mRenderName);
                        DownloadCallback mDownloadCallback = new DownloadListener(mUnZipHandler);
                        // Writes to the same cache path that showWallpaper uses, so either
                        // download leaves the folder isResourceDownload looks for.
                        mHttpHandler = ZipUtils.downloadZipFile(mFinalHttp, mExplore.resourceMd5, mExplore.resourceUrl, Constant.ZIP_CACHE_DIR + "/" + mRenderName + ".zip",
                                mUnZipHandler, mDownloadCallback);
                    } else {
                        Toast.makeText(this, "operation failed---", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.iv_like:
                // Flips liked and moves the count by one before sending, e.g. 12 likes and not
                // liked becomes 13 and liked; the floating label shows for 1.5 s, then both fields
                // are written to the database.
                if (mExplore.liked) {
                    tvLikeAdd.setText("like - 1");
                } else {
                    tvLikeAdd.setText("like + 1");
                }
                mExplore.likes += mExplore.liked ? -1 : 1;
                mExplore.liked = !mExplore.liked;
                SimpleNetTask.sendLike(this, mExplore, 1);
                rlLikeAdd.setVisibility(View.VISIBLE);
                surfaceView_root.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlLikeAdd.setVisibility(View.GONE);
                    }
                }, 1500);
                rlLikeAdd.startAnimation(addAnim);
                setupLikeInfo(mExplore);
                mExplore.setLikeNum(mExplore.likes);
                mExplore.setLikeStatus(mExplore.liked ? Explore.LIKED : Explore.UNLIKED);
                DatabaseHelpher.getInstance(this).updateExploreLikeInfo(mExplore, mType);
                EventUtil.ExploreInside.like(this, mExplore.getId());
                break;
            case R.id.ib_upload:
                Log.e("dev", "enter ib_upload");
                // Stores the GIRL/BOY type for the upload screen, posts a MY_3D message and closes
                // this screen.
                GlobalData.getInstance().setUploadType(wp_type);
                MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.MY_3D);
                finish();
                break;
            case R.id.iv_download:
                UMengUtil.Charming.charming_download(this);
                // Only adds the preview and resource URLs to the download list; no file is fetched
                // here.
                saveWP2Download(mExplore);
                Toast.makeText(this, "download success", Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_emoji:
                UMengUtil.Charming.charming_emoji(this);
                ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(this).getLoginInfo();
                // A user who is not logged in is sent to UserLoginActivity, and break leaves the
                // switch without opening the panel.
                if (!loginInfo.isLoginSuccess) {
                    Intent intent = new Intent();
                    intent.setClass(this, UserLoginActivity.class);
                    startActivity(intent);
                    break;
                }
                isEmoji = true;
                toggleEmojiOrGift(true);
                break;
            case R.id.iv_gift:
                UMengUtil.Charming.charming_gift(this);
                Log.e("dev", "enter iv_gift");
                ClientStandard.LoginInfo loginInfo1 = ClientManager.getInstance(this).getLoginInfo();
                if (!loginInfo1.isLoginSuccess) {
                    Intent intent = new Intent();
                    intent.setClass(this, UserLoginActivity.class);
                    startActivity(intent);
                    break;
                }
                isEmoji = false;
                toggleEmojiOrGift(true);

                break;
            case R.id.ib_previous:
                // Each previous or next tap counts toward showADOnRightTime. Previous runs on the
                // UI thread because hasPrevious and getPrevious only read the list and index.
                showADOnRightTime();
                if(netDataManager.hasPrevious()){
                    showWallpaper(netDataManager.getPrevious());
                }
                break;

            case R.id.ib_next:
                showADOnRightTime();
                showNextWallpaper();
                break;
            case R.id.rl_gift_close:
                // The panel stays open while a send is in flight, so its result toast is not lost
                // behind a closed panel.
                if (!isSending) {
                    toggleEmojiOrGift(false);
                }
                break;
            case R.id.iv_gift_send:
                if (isEmoji) {
                    // getSelectedItem returns null until a cell is tapped, which sendEmojiOrGift
                    // turns into a prompt toast.
                    sendEmojiOrGift(emojiAdapter.getSelectedItem());
                } else {
                    sendEmojiOrGift(giftAdapter.getSelectedItem());
                }
                break;
        }
    }

    /**
     * Derives the cache folder from the URL the same way as mRenderName and asks FileUtil whether
     * an unpacked wallpaper is there; a null URL gives false.
     */
    private boolean isResourceDownload(String resourceUrl) {
        boolean isDownloaded = false;
        if (resourceUrl != null) {
            String wpName = resourceUrl.substring(resourceUrl.lastIndexOf("/") + 1);
            wpName = wpName.substring(0, wpName.lastIndexOf("."));
            String localDir = Constant.ZIP_CACHE_DIR + "/" + wpName + "/";
            isDownloaded = FileUtil.isWallpaperDownload(localDir);
        }
        return isDownloaded;
    }

    private void saveWP2Download(Explore mExplore) {
        // Uses previewUrl, falling back to the preivewUrl field when it is null.
        String s = mExplore.previewUrl == null ? mExplore.preivewUrl : mExplore.previewUrl;
        GlobalData.getInstance().setDownloadWPList(this, s, mExplore.resourceUrl);
    }

    private int wpScanCount = 0;
    private final int SHOW_AD_TIMES = 5;
    /**
     * Every fifth previous/next tap shows an interstitial: counts 5, 10, 15 give a remainder of 0.
     */
    private void showADOnRightTime() {
        wpScanCount += 1;
        if (wpScanCount % SHOW_AD_TIMES == 0) {
            RcAd.getInstance(this).showBackInterstitialHeyzap(this, true, 2);
        }
    }

    /**
     * Given to RcAd.getMoreCoins when a gift costs more than the balance; rewards of 50 or more
     * are reported as type 0, smaller ones as type 1.
     */
    private GetCoinsListener watchADListener = new GetCoinsListener() {

        @Override
        public void onDialogClicked() {
        }

        @Override
        public void onCoinsGeted(int appPoints, int type) {
            Log.e("dev", "have seen ad: " + appPoints);
            int sendType = appPoints >= 50 ? 0 : 1;
            synCoinNumber(sendType);
        }
    };

    /**
     * Posts the ad type with the stored uid and token on a background thread; on stat 10000,
     * copies the returned coin balance into mLoginInfo, saves it in ClientManager and broadcasts
     * COIN_CHANGE. Other replies and exceptions change nothing.
     */
    private void synCoinNumber(final int adType) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appId", RCAppUtilsV2.getRCAdId(context));
                    ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context)
                            .getLoginInfo();
                    jsonObject.put("uid", loginInfo.userID);
                    jsonObject.put("token", loginInfo.accessToken);
                    jsonObject.put("type", adType);
                    String retstr = NetUtil.requestServerData(context,
                            "https://api.example/StickerWeb/rose/ad/watch.do", jsonObject);
                    LogUtil.i(TAG, "send type:" + adType);
                    LogUtil.i(TAG, "receive:" + retstr);
                    JSONObject retJson = new JSONObject(retstr);
                    if (retJson.optInt("stat") == 10000) {// 成功获取到了币
                        LogUtil.i(TAG, "coins syn success");
                        int coins = retJson.optInt("coin");
                        mLoginInfo.coin = coins;
                        ClientManager.getInstance(context).setLoginInfo(mLoginInfo);
                        MessageDeliverHelper.getInstance().messageGo(
                                MessageDeliverHelper.LabelTag.COIN_CHANGE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Opening shows the grid that matches isEmoji, sets the prompt and slides the panel up;
     * closing hides it and plays the down animation.
     */
    private void toggleEmojiOrGift(boolean isOpen) {
        if (isOpen) {
            if (isEmoji) {
                gvEmoji.setVisibility(View.VISIBLE);
                gvGift.setVisibility(View.GONE);
                tvTips.setText("Send a emoji");
            } else {
                gvEmoji.setVisibility(View.GONE);
                gvGift.setVisibility(View.VISIBLE);
                tvTips.setText("Send a gift");
            }
            rlEmojiOrGift.setVisibility(View.VISIBLE);
            rlEmojiOrGift.startAnimation(animUp);
        } else {
            rlEmojiOrGift.setVisibility(View.GONE);
            rlEmojiOrGift.startAnimation(animDown);
        }
    }

    /**
     * Ignored while a send is running. With a selection, compares the item's price with
     * ClientManager's current coins: a short balance opens the ad flow, otherwise a worker thread
     * posts the item id and the wallpaper owner's uid, then reports back through mHandler.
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
                Toast.makeText(PreviewOneByOneActivity.this, text, Toast.LENGTH_SHORT).show();
            } else {
                // check if has enough coins
                int currCoins = ClientManager.getInstance(PreviewOneByOneActivity.this)
                        .getLoginInfo().coin;
                // e.g. balance 10 and price 20 leads to the ad; balance 30 and price 20 sends.
                if (currCoins < gift.getCoin()) {
                    RcAd.getMoreCoins(this, watchADListener);
                } else {
                    // Set on the UI thread before the thread starts, so a second tap is ignored
                    // until mHandler clears it.
                    isSending = true;
                    rlLoading.setVisibility(View.VISIBLE);
                    new Thread() {
                        @Override
                        public void run() {
                            boolean isSuccess = false;
                            try {
                                JSONObject json = new JSONObject();
                                json.put("appId", RCAppUtilsV2.getRCAdId(PreviewOneByOneActivity.this));
                                json.put("uid", mLoginInfo.userID);
                                json.put("token", mLoginInfo.accessToken);
                                String url;
                                if (isEmoji) {
                                    json.put("faceId", gift.getId());
                                    url = "https://api.example/StickerWeb/rose/sendFace.do";
                                } else {
                                    json.put("giftId", gift.getId());
                                    url = "https://api.example/StickerWeb/rose/sendGift.do";
                                }
                                json.put("uidBy", mExplore.uid);
                                String result = DoPostWithLoginCheck.doPost(PreviewOneByOneActivity.this,
                                        url, json.toString());
                                LogUtil.i(TAG, "sendEmojiOrGift:" + url);
                                LogUtil.i(TAG, "sendEmojiOrGift:" + result);
                                // The reply counts as success only when it is non-empty and its
                                // stat is 10000; parse errors fall through to the failure message.
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int stat = jsonObject.optInt("stat");
                                    if (stat == 10000) {
                                        isSuccess = true;
                                        // Only gifts update the stored coin balance from the
                                        // reply; emojis are sent without touching it.
                                        if (!isEmoji) {
                                            int coins = jsonObject.optInt("coin");
                                            mLoginInfo.coin = coins;
                                            ClientManager.getInstance(context).setLoginInfo(mLoginInfo);
                                            MessageDeliverHelper.getInstance().messageGo(
                                                    MessageDeliverHelper.LabelTag.COIN_CHANGE);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isSuccess) {
                                if (isEmoji) {
                                    mHandler.sendEmptyMessage(MSG_SEND_EMOJI_SUCCESS);
                                } else {
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = MSG_SEND_GIFT_SUCCESS;
                                    // The price is autoboxed to Integer and unboxed in mHandler
                                    // for the success toast.
                                    msg.obj = gift.getCoin();
                                    mHandler.sendMessage(msg);
                                }
                            } else {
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
     * mLoginInfo doubles as a loaded-once flag: it is set before the threads start, so later
     * resumes skip the fetch. Both threads run at once and each posts its LOADED message even
     * after an exception, so loadCount still counts down.
     */
    private void loadEmojiAndGift() {
        ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(this).getLoginInfo();
        if (mLoginInfo == null && loginInfo.isLoginSuccess) {
            mLoginInfo = loginInfo;
            rlLoading.setVisibility(View.VISIBLE);
            loadCount = 2;
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("appId", RCAppUtilsV2.getRCAdId(PreviewOneByOneActivity.this));

                        json.put("uid", mLoginInfo.userID);
                        json.put("token", mLoginInfo.accessToken);
                        String result = DoPostWithLoginCheck.doPost(PreviewOneByOneActivity.this,
                                "https://api.example/StickerWeb/rose/faceList.do", json.toString());
                        LogUtil.i(TAG, "request uid:" + mLoginInfo.userID);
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
                        json.put("appId", RCAppUtilsV2.getRCAdId(PreviewOneByOneActivity.this));

                        json.put("uid", mLoginInfo.userID);
                        json.put("token", mLoginInfo.accessToken);
                        String result = DoPostWithLoginCheck.doPost(PreviewOneByOneActivity.this,
                                "https://api.example/StickerWeb/rose/giftList.do", json.toString());
                        LogUtil.i(TAG, "request uid:" + mLoginInfo.userID);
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
     * Takes items only from the first entry of cList: the reply shape read is stat,
     * cList[0].list[{id, gif1Url}]. Items are appended to emojis, never replacing earlier ones.
     */
    private void parserEmoji(String result) throws JSONException {
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            int stat = jsonObject.optInt("stat");
            if (stat == 10000) {
                JSONArray listArray = jsonObject.optJSONArray("cList");
                if (listArray != null && listArray.length() > 0) {
                    JSONArray emojisArray = listArray.optJSONObject(0).optJSONArray("list");
                    if (emojisArray != null && emojisArray.length() > 0) {
                        for (int i = 0; i < emojisArray.length(); i++) {
                            JSONObject emojiObject = emojisArray.optJSONObject(i);
                            int id = emojiObject.optInt("id");
                            String picUrl = emojiObject.optString("gif1Url");
                            emojis.add(new EmojiOrGift(id, picUrl));
                        }

                    }
                }
            }
        }
    }

    /**
     * Reads stat and list[{id, gif1Url, coin}], appending each entry to gifts as a priced
     * EmojiOrGift.
     */
    private void parserGift(String result) throws JSONException {
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            int stat = jsonObject.optInt("stat");
            if (stat == 10000) {
                JSONArray listArray = jsonObject.optJSONArray("list");
                if (listArray != null && listArray.length() > 0) {
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject giftObject = listArray.optJSONObject(i);
                        int id = giftObject.optInt("id");
                        String picUrl = giftObject.optString("gif1Url");
                        int coin = giftObject.optInt("coin");
                        gifts.add(new EmojiOrGift(id, picUrl, coin));
                    }
                }
            }
        }
    }

    /**
     * Steps the index back one place after a cancelled or failed download, refreshes the arrows on
     * the UI thread and makes the now-current Explore active (index clamped to 0); e.g. index 3
     * after a failed next becomes 2.
     */
    private void undoNextOperation() {
        netDataManager.moveForward();
        final boolean hasNext = netDataManager.hasNext();
        final boolean hasPrevious = netDataManager.hasPrevious();
        surfaceView_root.post(new Runnable() {
            @Override
            public void run() {
                checkBound(hasNext, hasPrevious);
            }
        });
        mExplore = netDataManager.getCurrExplore();
    }
    /**
     * Runs on a new thread because hasNext may block on the page request.
     */
    private void showNextWallpaper(){
        new Thread() {
            @Override
            public void run() {
                // One step at a time: quick taps must not read and move the list and index at once.
                synchronized (netDataManager) {
                    if (netDataManager.hasNext()) {
                        showWallpaper(netDataManager.getNext());
                    }
                }
            }
        }.start();
    }
    /**
     * Enabled arrows get their selector background only on API 16 and above, where setBackground
     * exists; at either end of the list the arrow gets the end image and stops responding.
     */
    private void checkBound(boolean hasNext, boolean hasPrevious) {
        ImageButton nextButton = (ImageButton) findViewById(R.id.ib_next);
        ImageButton preButton = (ImageButton) findViewById(R.id.ib_previous);
        if (hasNext) {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.next_button_selector);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                nextButton.setBackground(drawable);
            }
            nextButton.setClickable(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.heart_right_end);
            nextButton.setClickable(false);
        }
        if (hasPrevious) {
            Drawable drawable = getResources().getDrawable(R.drawable.previous_button_selector);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                preButton.setBackground(drawable);
            }
            preButton.setClickable(true);
        } else {
            preButton.setBackgroundResource(R.drawable.heart_left_end);
            preButton.setClickable(false);
        }
    }

    /**
     * Same name rule as in init; a null URL gives null. e.g. ".../girl01.zip" gives "girl01".
     */
    private String getWallpaperName(Explore explore) {
        String resourceMd5 = explore.resourceMd5;
        String mDownloadUrl = explore.resourceUrl;
        String s;
        if (mDownloadUrl == null) {
            s = null;
        } else {
            s = mDownloadUrl.substring(
                    mDownloadUrl.lastIndexOf("/") + 1);
            s = s.substring(0, s.lastIndexOf("."));
        }
        return s;
    }

    /**
     * Called from showNextWallpaper's worker thread and from the previous button on the UI thread.
     * Sets mExplore and mRenderName and tags surfaceView, then renders from cache or posts a
     * download; an Explore without a resourceUrl changes mExplore and nothing else.
     */
    private void showWallpaper(Explore mExplore){
        this.mExplore = mExplore;
        final String mZipMd5 = mExplore.resourceMd5;
        final String mDownloadUrl = mExplore.resourceUrl;
        if (mDownloadUrl != null) {
            String tmp = mDownloadUrl.substring(mDownloadUrl.lastIndexOf("/") + 1);
            mRenderName = tmp.substring(0, tmp.lastIndexOf("."));
            String localDir = Constant.ZIP_CACHE_DIR + "/" + mRenderName + "/";
            // The tag marks which wallpaper should be on screen; an unzip that finishes after the
            // user has moved on sees a different tag and leaves the view alone.
            surfaceView.setTag(mRenderName);
            // Read here so that the UI-thread runnables use values computed at the time of this
            // call.
            final boolean hasNext = netDataManager.hasNext();
            final boolean hasPrevious = netDataManager.hasPrevious();
            surfaceView_root.post(new Runnable() {
                @Override
                public void run() {
                    checkBound(hasNext, hasPrevious);
                }
            });
            // A cached wallpaper is marked downloaded and switched in directly, with no dialog.
            if (FileUtil.isWallpaperDownload(localDir)) {
                Log.e(TAG, "本地已经下载了,直接渲染");
                SharePrefUtil.setDownloadState(this, mRenderName, true);
                surfaceView.getRender().switchWallpaper(mRenderName);
                showMakerInfo(mExplore);
            } else {
                Log.e(TAG, "本地没有下载,去下载: " + mRenderName);
                SharePrefUtil.setDownloadPosition(this, 0, mRenderName);
                // A later tap may set mRenderName before this runs: the zip keeps this wallpaper's name.
                final String renderName = mRenderName;
                // Posted because the dialog must be shown from the UI thread, and the UnzipHandler
                // made inside then belongs to the main looper.
                surfaceView_root.post(new Runnable() {
                    @Override
                    public void run() {
                        checkBound(hasNext, hasPrevious);
                        mDownloadDialog.show();
                        FinalHttp mFinalHttp = new FinalHttp();
                        UnzipHandler mUnZipHandler = new UnzipHandler(renderName);
                        DownloadCallback mDownloadCallback = new DownloadListener(
                                mUnZipHandler);
                        mHttpHandler = ZipUtils
                                .downloadZipFile(mFinalHttp, mZipMd5,
                                        mDownloadUrl, Constant.ZIP_CACHE_DIR
                                                + "/" + renderName + ".zip",
                                        mUnZipHandler, mDownloadCallback);
                        // Tracked so that closing the dialog can stop this download even after
                        // another has replaced mHttpHandler.
                        httpHandlerList.add(mHttpHandler);
                    }
                });
            }
        }
    }

    private void setWaitingHintVisible(int visibleState) {
        findViewById(R.id.rl_wait_layout).setVisibility(visibleState);
    }

    /**
     * Blocking client for the paged wallpaper list: requestInfo posts appId, login credentials
     * (uid 0 and an empty token when logged out), gender, minId and a page size of 10, and maps
     * the JSON reply onto Result with GsonUtil.
     */
    public static class NetRequsetion {

        /**
         * Gender codes sent in the request; NetDataManager picks girl for GIRL wallpapers and boy
         * for all others.
         */
        public static final int girl = 0, boy = 1;

        private Context context;

        private String requestURL = "https://api.example/StickerWeb/rose/heartList.do";

        private RequestCallback requestCallback;

        public NetRequsetion(Context context) {
            this.context = context;
        }

        public NetRequsetion(Context context, RequestCallback requestCallback) {
            this.context = context;
            this.requestCallback = requestCallback;
        }

        /**
         * Runs on the caller's thread and returns whatever GsonUtil produces for the reply;
         * NetDataManager treats a null result as no next item.
         */
        public Result requestInfo(int minId, int gender) {
            JSONObject requestJson = createRequestJson(context, minId, gender);
            String retJson = NetUtil.requestServerData(context, requestURL, requestJson);

            Log.e("dev", "request== ret: " + retJson);

            Result result = GsonUtil
                    .jsonToBean(retJson, Result.class);

            return result;
        }

        private JSONObject createRequestJson(Context context, int minId, int gender) {
            JSONObject json = new JSONObject();
            try {
                json.put("appId", MetaHelper.getRCAppId(context));
                ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context)
                        .getLoginInfo();
                // Logged-out users still get a list, requested with uid 0 and an empty token.
                if (loginInfo.isLoginSuccess) {
                    json.put("uid", loginInfo.userID);
                    json.put("token", loginInfo.accessToken);
                } else {
                    json.put("uid", 0);
                    json.put("token", "");
                }
                json.put("gender", gender);
                json.put("minId", minId);
                json.put("count", 10);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return json;
        }

        /**
         * Gson fills these fields by name; NetDataManager reads stat, the minId for the next page
         * and the list of Explore items.
         */
        public static class Result {
            public int stat;
            int minId;
            int mess;
            ArrayList<Explore> list;
        }

        public static interface RequestCallback {
            public void ding_dong(Result result);
        }
    }

    /**
     * Grid adapter over one EmojiOrGift list with a single selected position (-1 for none); each
     * tap redraws all cells, so the old highlight clears.
     */
    class MyAdapter extends BaseAdapter {

        private int selectedPosition = -1;
        private ArrayList<EmojiOrGift> mGifts;
        private boolean isEmoji;

        public MyAdapter(ArrayList<EmojiOrGift> gifts, boolean isEmoji) {
            mGifts = gifts;
            this.isEmoji = isEmoji;
        }

        @Override
        public int getCount() {
            return mGifts.size();
        }

        public void onItemSelected(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        /**
         * Returns null while nothing is selected, so callers can tell "no choice" from the first
         * item.
         */
        public EmojiOrGift getSelectedItem() {
            EmojiOrGift g = null;
            if (selectedPosition != -1) {
                g = this.getItem(selectedPosition);
            }
            return g;
        }

        @Override
        public EmojiOrGift getItem(int position) {
            return mGifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses cells through ViewHolder tags. Gift cells show their price, or the free label
         * when the price is 0 or less; emoji cells leave the coin row as inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(PreviewOneByOneActivity.this, R.layout.item_gift,
                        null);
                holder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
                holder.vContainer = convertView.findViewById(R.id.rl_container);
                holder.tvCoin = (TextView) convertView.findViewById(R.id.tv_coin);
                holder.tvFree = (TextView) convertView.findViewById(R.id.tv_free);
                holder.rlCoin = (RelativeLayout) convertView.findViewById(R.id.rl_coin);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            EmojiOrGift gift = this.getItem(position);
            if (!isEmoji) {
                holder.rlCoin.setVisibility(View.VISIBLE);
                int coins = gift.getCoin();
                if (coins > 0) {
                    holder.tvCoin.setText("" + coins);
                    holder.tvCoin.setVisibility(View.VISIBLE);
                    holder.tvFree.setVisibility(View.GONE);
                } else {
                    holder.tvCoin.setVisibility(View.GONE);
                    holder.tvFree.setVisibility(View.VISIBLE);
                }
            }
            Uri uri = Uri.parse(gift.getPicUrl());
            holder.ivPic.setImageURI(uri);

            // Reset on every bind, because a reused cell may still carry the selected background
            // from another position.
            if (position == selectedPosition) {
                holder.vContainer.setBackgroundResource(R.drawable.bg_gift_select);
            } else {
                holder.vContainer.setBackgroundResource(R.drawable.bg_gift_normal);
            }

            return convertView;
        }

        class ViewHolder {
            SimpleDraweeView ivPic;
            TextView tvFree;
            TextView tvCoin;
            View vContainer;
            RelativeLayout rlCoin;
        }
    }

    /**
     * Keeps the browsed wallpapers in wpList, with currentIndex on the one shown (-1 before the
     * first). Pages are appended as the index reaches the end, using the minId of the previous
     * reply; noMoreData stops further page requests at the end of the list.
     */
    private class NetDataManager {
        private int currentIndex = -1;
        private int minId = 0;
        private boolean noMoreData;
        private Explore explore;
        private ArrayList<Explore> wpList = new ArrayList<>();
        public int gender;

        private NetRequsetion netRequsetion;

        public NetDataManager(Context context) {
            netRequsetion = new NetRequsetion(context);
        }

        /**
         * Seeds the list with the starting Explore only when it has a resource URL, and derives
         * gender: GIRL gives 0, any other type gives 1.
         */
        public void setExplore(Explore explore) {
            this.explore = explore;
            if (explore.resourceUrl != null) {
                wpList.add(explore);
            }
            gender = explore.wallpaperType == Constant.WP_TYPE.GIRL ? NetRequsetion.girl : NetRequsetion.boy;
        }

        /**
         * May block on the network and shows waitProgress meanwhile. Since && binds tighter than
         * ||, an empty list fetches even after noMoreData. e.g. size 10 and index 9 give
         * nextPosition 10 and a fetch; a page of 10 makes the size 20 and the answer true.
         */
        public boolean hasNext() {
            int nextPosition = currentIndex + 1;
            boolean isFristData = wpList.size() == 0;
            boolean isPageEnd = nextPosition == wpList.size();
            if (isFristData || isPageEnd && !noMoreData) {//加载下一页
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            waitProgress.show();
                        }

                    }
                });
                NetRequsetion.Result result = netRequsetion.requestInfo(minId, gender);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            waitProgress.dismiss();
                        }
                    }
                });
                if (result == null) {
                    return false;
                }

                // Stat 10004 sets noMoreData and answers false; any stat other than 10000 and
                // 10004 leaves the list as it was and falls through to the bounds check.
                if (10004 == result.stat) {
                    noMoreData = true;
                    return false;
                } else if (10000 == result.stat) {
                    minId = result.minId;
                    wpList.addAll(result.list);
                }
            }
            return nextPosition >= 0 && nextPosition < wpList.size();
        }

        /**
         * Advances and then reads; callers check hasNext first so the index stays inside the list.
         */
        public Explore getNext() {
            return wpList.get(++currentIndex);
        }

        public boolean hasPrevious() {
            return currentIndex - 1 >= 0;
        }

        /**
         * Returns null at the first item and leaves the index where it is.
         */
        public Explore getPrevious() {
            return currentIndex <= 0 ? null : wpList.get(--currentIndex);
        }

        /**
         * Decrements currentIndex by one; undoNextOperation uses it to step back from a wallpaper
         * whose download did not complete.
         */
        public void moveForward() {
            --currentIndex;
        }

        /**
         * Clamps -1 to 0 so a rollback before the first item still returns the first entry.
         */
        public Explore getCurrExplore() {
            return wpList.get(currentIndex < 0 ? 0 : currentIndex);
        }
    }

    /**
     * Reset by init and set by closing the download dialog; once set, onFailure skips the rollback
     * and toast for the rest of this activity.
     */
    boolean isStopByUser = false;

    /**
     * Connects ZipUtils download events to DownloadDialog; rollbacks and state updates are posted
     * through the UnzipHandler so they run on the main thread.
     */
    private class DownloadListener implements DownloadCallback {

        private PreviewOneByOneActivity.UnzipHandler unzipHandler;

        public DownloadListener(PreviewOneByOneActivity.UnzipHandler unzipHandler) {
            this.unzipHandler = unzipHandler;
        }

        @Override
        public void onStart() {
            mDownloadDialog.initDownload(mRenderName);
        }

        @Override
        public void onLoading(long count, long current) {
            // Percent of bytes received, computed in long before the cast; e.g. 512000 of 2048000
            // gives 25.
            int progress = (int) (current * 100 / count);
            if (mDownloadDialog != null) {
                mDownloadDialog.updateProgress(progress);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            closeDialog();
            if (!isStopByUser) {
                unzipHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        undoNextOperation();
                        Toast.makeText(PreviewOneByOneActivity.this, "NetWork Error!817",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onSuccess() {
            // Marks the download state under mRenderName, refreshes the lock state and closes the
            // dialog after 500 ms; database updates and rendering happen later in UnzipHandler
            // once the unzip reports back.
            EventUtil.NEW.downloadWallpaperId(PreviewOneByOneActivity.this, mExplore.getId());
            SharePrefUtil.setDownloadState(PreviewOneByOneActivity.this, mRenderName, true);
            unzipHandler.post(new Runnable() {
                @Override
                public void run() {
                    initLockState();
                }
            });
            unzipHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeDialog();
                }
            }, 500);

            Log.e("onSuccess", "下载完成");
        }
    }

    /**
     * Created on the UI thread, in onClick or in a posted runnable, so its messages and posted
     * runnables run there. Holds the name of the wallpaper its download was started for.
     */
    private class UnzipHandler extends Handler {

        private String wallpaperName;

        public UnzipHandler(String wallpaperName) {
            this.wallpaperName = wallpaperName;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 4353: unzip finished, 4354: unzip failed
            if (msg.what == ZipUtils.UNZIP_SUCCESS) {
                DatabaseHelpher.getInstance(PreviewOneByOneActivity.this).changeExploreDownloadStatus(
                        mExplore.getId(), Explore.DOWNLOADED);
                ExploreTask.sendDownload(PreviewOneByOneActivity.this, mExplore.getId());
                String currentName = (String) surfaceView.getTag();
                if (currentName.equals(wallpaperName)) {
                    surfaceView.getRender().switchWallpaper(wallpaperName);
                    showMakerInfo(mExplore);
                }

            } else if (msg.what == ZipUtils.UNZIP_FAIL) {
            }
        }
    }
}
