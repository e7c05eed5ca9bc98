/*
 * Manages interstitial, video and rewarded ads from the Smaato and Heyzap SDKs as one shared
 * object, and reports coin awards through a GetCoinsListener when some of those ads close. The
 * first getInstance call builds the Smaato interstitial, starts its first load, starts Heyzap,
 * fetches its three formats and registers every status listener. The show methods try the ready
 * networks in a fixed order; when nothing is ready they arm autoShow with a timestamp so a later
 * Smaato load can still be shown, and they allow at most one reload per AD_TIMEOUT by way of
 * timeOut. Each close or hide callback checks the shared flags isMyBackAd and isUnlockClick and
 * the current mListener before it awards coins. mPosition records the placement last used, so
 * click callbacks can log the matching event.
 */
package com.nordetix.livewp.coins;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;
import com.heyzap.sdk.ads.VideoAd;
import com.nordetix.adnew.listener.InterstitialListener;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.R;
import com.nordetix.livewp.activitys.MainActivity;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.UMengUtil;
import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;
import com.smaato.soma.nativead.NativeAd;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance is shared by all callers; every public entry point reaches the SDKs through the
 * static interstitial and the instance's flags.
 */
public class RcAd {

    /**
     * all ad
     */
    public static final long AD_TIMEOUT = 8000l;
    /**
     * Window in ms after a show request during which a Smaato interstitial that finishes loading
     * is still shown by itself. AD_TIMEOUT is the minimum gap between reloads that the show
     * methods ask for.
     */
    public static final long AD_AUTO_TIMEOUT = 5000l;
    private static final String TAG = "RcAd";
    private LayoutInflater layoutInflater;
    /**
     * Created by the first getInstance call. Later calls return it unchanged and ignore their
     * activity and id arguments.
     */
    private static RcAd instance;
    /**
     * Set by both dialogs and cleared by removeListener. Every coin award checks it for null
     * first, so with no listener nothing is awarded.
     */
    private GetCoinsListener mListener;
    private boolean misHomeInterstitial;
    /**
     * Static and overwritten by the constructor, the dialogs and showHeyzapInterstitialAd. The
     * callbacks use it to log events, to reach the UI thread and to show the home Heyzap
     * interstitial.
     */
    public static Activity mActivity;
    /**
     * When true, no close or hide callback awards coins. The back-ad methods and
     * showHeyzapInterstitialAd set it; showInterstitial, showUnlockAd and both dialogs clear it.
     */
    private boolean isMyBackAd = false;
    /**
     * Only one listener is held, and every forwarded Smaato callback checks it for null first.
     */
    private InterstitialListener mInterstitialListener;

    /**
     * Set by changeAdspaceId and setKey2Init and read through getKey2Init; nothing else in this
     * class reads it.
     */
    private boolean mIsKey2Init = false;

    /**
     * Smaato重新请求
     */
    public long timeOut = 0l;
    /**
     * Time of the request that last armed autoShow. onReadyToShow and onFailedToLoadAd compare it
     * with AD_AUTO_TIMEOUT.
     */
    public long auto_timeOut = 0l;
    /**
     * Shared between the Smaato listener and the Heyzap timer tasks. Whichever of them clears it
     * first is the one that shows an ad, so one request leads to at most one ad.
     */
    private boolean autoShow = false;
    /**
     * Reset to false by both dialogs. While it is true, every coin award in the close and hide
     * callbacks is skipped.
     */
    private boolean isUnlockClick = false;
    /**
     * Created in initAdMain and used only by showBackInterstitialHeyzap to delay its Heyzap
     * displays.
     */
    private Timer tExit = null;


    /**
     * madSpaceId keeps its current static value. The static mActivity must be set before
     * initAdMain, because initSmaato and HeyzapAds.start both read it.
     */
    private RcAd(Activity activity) {
        this.mActivity = activity;
        initAdMain();
    }

    /**
     * The id goes into the static madSpaceId, but initAdMain calls the one-argument initSmaato, so
     * the interstitial starts on DEFAULT_ADSPACEID_ProductionServer. changeAdspaceId can switch it
     * later.
     */
    private RcAd(Activity activity, long madSpaceId) {
        this.madSpaceId = madSpaceId;
        this.mActivity = activity;
        initAdMain();
    }

    /**
     * Lazy creation: only the first call's activity and adspace id are used.
     */
    public static RcAd getInstance(Activity activity, long madSpaceId) {
        if (instance == null) {
            instance = new RcAd(activity, madSpaceId);
        }
        return instance;
    }

    public static RcAd getInstance(Activity activity) {
        if (instance == null) {
            instance = new RcAd(activity);
        }
        return instance;
    }

    /** true until the first getInstance: MainActivity resets the home ad flags then */
    public static boolean isInstanceNull() {
        return instance == null;
    }

    /**
     * Reports readiness of the Smaato interstitial only; Heyzap formats are not considered.
     */
    public boolean isInterstitialAvailable() {
        return interstitial.isInterstitialReady();
    }

    /**
     * When the ad is ready, isMyBackAd is cleared so that closing the ad can award 25 coins. When
     * it is not ready, autoShow is armed so onReadyToShow shows the ad if it loads within 5 s. A
     * new load is asked for only after 8 s. Example: last load at t=0 and a call at t=3000 arms
     * autoShow but does not reload; a call at t=9000 reloads and sets timeOut to 9000.
     */
    public void showInterstitial(Activity activity) {
        if (interstitial != null) {
            if (interstitial.isInterstitialReady()) {
                if (instance != null){
                    instance.setBackAd(false);
                }
                interstitial.show();
            } else {
                autoShow = true;
                auto_timeOut = (System.currentTimeMillis());
                if (interstitial == null) {
                    initSmaato(activity);
                }
                // Throttle: a load started by any path within the last AD_TIMEOUT ms is left to
                // finish instead of being restarted.
                if ((System.currentTimeMillis() - timeOut) > AD_TIMEOUT) {
                    interstitial.asyncLoadNewBanner();
                    timeOut = System.currentTimeMillis();
                    Log.e("smaato", "System.currentTimeMillis()-timeOut showInterstitial 8秒后重新请"
                            + (System.currentTimeMillis() - timeOut));
                } else {
                    Log.e("smaato", "System.currentTimeMillis()-timeOut showInterstitial 8秒后重新请"
                            + (System.currentTimeMillis() - timeOut));
                }
            }
        }
    }

    /**
     * Placement code read by the click callbacks. Values 1 to 4 choose the Smaato click event
     * (home, back, get more, unlock), and 5 and 6 choose the Heyzap click event (get more,
     * unlock). Any other value logs no event.
     */
    private int mPosition;

    /**
     * Marks the request as a back ad, so closing it awards no coins. isBackAd is only logged. The
     * not-ready path arms autoShow and throttles reloads exactly as showInterstitial does.
     */
    public void showBackInterstitial(Activity activity, boolean isBackAd, int position) {
        mPosition = position;
        if (instance != null){
            instance.setBackAd(true);
        }
        if (interstitial != null) {
            Log.e(tag, "isBackAd" + isBackAd);
            Log.e(tag, "isInterstitial:" + interstitial.isInterstitialReady());
            if (interstitial.isInterstitialReady()) {
                interstitial.show();
                EventUtil.NewAd.Display_smaato_back(activity);
            }  else {
                autoShow = true;
                auto_timeOut = (System.currentTimeMillis());
                if (interstitial == null) {
                    initSmaato(activity);
                }
                if ((System.currentTimeMillis() - timeOut) > AD_TIMEOUT) {
                    interstitial.asyncLoadNewBanner();
                    timeOut = System.currentTimeMillis();
                    Log.e("smaato", "System.currentTimeMillis()-timeOut showBackInterstitial 8秒后重新请" + (System.currentTimeMillis() - timeOut));
                } else {
                    Log.e("smaato", "System.currentTimeMillis()-timeOut showBackInterstitial 小于8秒不重新请" + (System.currentTimeMillis() - timeOut));
                }
            }

        }
    }

    /**
     * Smaato is shown at once if ready. Otherwise the first available Heyzap format, in the order
     * rewarded, video, interstitial, is shown after 3 s on the tExit thread, but only if autoShow
     * is still set then. A Smaato ad that loads in that window and is shown by onReadyToShow
     * clears autoShow, so the Heyzap task does nothing. When no Heyzap format is available,
     * autoShow is not armed here.
     */
    public void showBackInterstitialHeyzap(Activity activity, boolean isBackAd, int position) {
        mPosition = position;
        if (instance != null){
            instance.setBackAd(true);
        }
        if (interstitial != null) {
            Log.e(tag, "isBackAd" + isBackAd);
            Log.e(tag, "isInterstitial:" + interstitial.isInterstitialReady());
            if (interstitial.isInterstitialReady()) {
                interstitial.show();
                EventUtil.NewAd.Display_smaato_back(activity);
            } else {
                //heyzap显示
                if (IncentivizedAd.isAvailable()) {
                    autoShow = true;
                    // The 3000 ms delay gives a pending Smaato load the chance to take the slot
                    // first; onWillShow also clears autoShow.
                    tExit.schedule(new TimerTask() {
                        public void run() {
                            if (autoShow) {
                                autoShow = false;
                                IncentivizedAd.display(activity);
                            }
                        }
                    }, 3000L);
                } else if (VideoAd.isAvailable()) {
                    autoShow = true;
                    tExit.schedule(new TimerTask() {
                        public void run() {
                            if (autoShow) {
                                autoShow = false;
                                VideoAd.display(activity);
                            }
                        }
                    }, 3000L);
                } else if (InterstitialAd.isAvailable()) {
                    autoShow = true;
                    tExit.schedule(new TimerTask() {
                        public void run() {
                            if (autoShow) {
                                autoShow = false;
                                InterstitialAd.display(activity);
                            }
                        }
                    }, 3000L);
                }
            }
            // Separate from the branch above, so a Smaato reload is still requested while a Heyzap
            // display is pending. auto_timeOut is refreshed even though autoShow may not be armed.
            if (!interstitial.isInterstitialReady()) {
                auto_timeOut = (System.currentTimeMillis());
                if (interstitial == null) {
                    initSmaato(activity);
                }
                if ((System.currentTimeMillis() - timeOut) > AD_TIMEOUT) {
                    interstitial.asyncLoadNewBanner();
                    timeOut = System.currentTimeMillis();
                    Log.e("smaato", "System.currentTimeMillis()-timeOut showBackInterstitial 8秒后重新请" + (System.currentTimeMillis() - timeOut));
                } else {
                    Log.e("smaato", "System.currentTimeMillis()-timeOut showBackInterstitial 小于8秒不重新请" + (System.currentTimeMillis() - timeOut));
                }
            }
        }

    }


    /**
     * Same flow as showBackInterstitialHeyzap, except that the rewarded and video formats are
     * shown only while Constant.isVideoShow is false. Each delayed display runs on a new Timer
     * instead of tExit.
     */
    public void showBackInterstitialHeyzapVideoOnce(Activity activity, boolean isBackAd, int position) {
        mPosition = position;
        if (instance != null){
            instance.setBackAd(true);
        }
        if (interstitial != null) {
            Log.e(tag, "isBackAd" + isBackAd);
            Log.e(tag, "...showBackInterstitialHeyzapVideoOnce isInterstitial:" + interstitial.isInterstitialReady());


            Log.e(tag, "...... 1 Smaato Constant.isVideoShow="+Constant.isVideoShow);
            Log.e(tag, "...... 2 Smaato IncentivizedAd.isAvailable()="+IncentivizedAd.isAvailable());
            Log.e(tag, "...... 3 Smaato VideoAd.isAvailable()="+VideoAd.isAvailable());


            if (interstitial.isInterstitialReady()) {
                Log.e(tag, "Smaato Interstitial showing");
                interstitial.show();
            } else {
                //heyzap显示
                if (IncentivizedAd.isAvailable() && !Constant.isVideoShow) {
                    autoShow = true;
                    new Timer().schedule(new TimerTask() {
                        public void run() {
                            if (autoShow) {
                                autoShow = false;
                                Log.e(tag, "Heyzap reword video showing");
                                IncentivizedAd.display(activity);
                                // Set only after the display call inside the task. If autoShow was
                                // cleared first, the flag stays false and a video can still be
                                // offered on the next call.
                                Constant.isVideoShow = true;
                            }
                        }
                    }, 3000L);
                } else if (VideoAd.isAvailable() && !Constant.isVideoShow) {
                    autoShow = true;
                    new Timer().schedule(new TimerTask() {
                        public void run() {
                            if (autoShow) {
                                autoShow = false;
                                Log.e(tag, "Heyzap video showing");
                                VideoAd.display(activity);
                                Constant.isVideoShow = true;
                            }
                        }
                    }, 3000L);
                } else if (InterstitialAd.isAvailable()) {
                    autoShow = true;
                    new Timer().schedule(new TimerTask() {
                        public void run() {
                            if (autoShow) {
                                autoShow = false;
                                Log.e(tag, "Heyzap Interstitial showing");
                                InterstitialAd.display(activity);
                            }
                        }
                    }, 3000L);
                }
            }
            // Runs whether or not a Heyzap display was scheduled; it keeps the Smaato reload
            // throttled to one per AD_TIMEOUT.
            if (!interstitial.isInterstitialReady()) {
                auto_timeOut = (System.currentTimeMillis());
                if (interstitial == null) {
                    initSmaato(activity);
                }
                if ((System.currentTimeMillis() - timeOut) > AD_TIMEOUT) {
                    interstitial.asyncLoadNewBanner();
                    timeOut = System.currentTimeMillis();
                    Log.e("smaato", "System.currentTimeMillis()-timeOut showBackInterstitial 8秒后重新请" + (System.currentTimeMillis() - timeOut));
                } else {
                    Log.e("smaato", "System.currentTimeMillis()-timeOut showBackInterstitial 小于8秒不重新请" + (System.currentTimeMillis() - timeOut));
                }
            }
        }

    }

    /**
     * Preference order: rewarded, video, Smaato, Heyzap interstitial. If nothing is available,
     * nothing is shown and autoShow stays untouched.
     */
    public void showUnlockAd(Activity activity) {
        if (instance != null){
            instance.setBackAd(false);
        }
        if (IncentivizedAd.isAvailable()) {
            IncentivizedAd.display(activity);
        } else if (VideoAd.isAvailable()) {
            VideoAd.display(activity);
        } else if (interstitial.isInterstitialReady()) {
            // The ad is known to be ready here, so showInterstitial takes its immediate path: it
            // clears isMyBackAd again and shows the ad.
            showInterstitial(activity);
        } else if (InterstitialAd.isAvailable()) {
            InterstitialAd.display(activity);
        }
    }


    /**
     * If a Heyzap interstitial is available, it is shown as a back ad (no coins) and
     * MainActivity.isHomeInterstitialShow is set. Otherwise only homeHeyzapInterstitialAutoShow is
     * set.
     */
    public void showHeyzapInterstitialAd(Activity activity) {
        this.mActivity = activity;
        if (InterstitialAd.isAvailable()) {
            if (instance != null) {
                instance.setBackAd(true);
            }
            InterstitialAd.display(activity);
            MainActivity.isHomeInterstitialShow = true;
            Log.e("smaato", "showHeyzapInterstitialAd");
        } else {
            homeHeyzapInterstitialAutoShow = true;
        }
    }


    private boolean homeHeyzapInterstitialAutoShow = false;

    /**
     * smaato广告
     */
    private static Interstitial interstitial;
    /**
     * Created at most once, by initSmaatoNative.
     */
    private static NativeAd nativeAd;
    private static String tag = "smaato";


    /**
     * Replaces any previous listener. The Smaato callbacks forward ready, will-show, landing-page,
     * close and load-failure events to it.
     */
    public void setInterstitialListener(InterstitialListener mInterstitialListener) {
        this.mInterstitialListener = mInterstitialListener;
    }



    /**
     * Registered on the interstitial in initAdMain. It decides late auto-shows, starts the next
     * load and awards coins for the Smaato interstitial.
     */
    private InterstitialAdListener interstitialAdListenerMain = new InterstitialAdListener() {
        public void onReadyToShow() {
            // Example: autoShow armed at auto_timeOut=10000 and ready at 13000 gives 3000 < 5000,
            // so the ad is shown; ready at 16000 is too late, and autoShow is only cleared. Both
            // paths clear autoShow, so one request shows at most one ad.
            if (autoShow && (System.currentTimeMillis() - auto_timeOut) < AD_AUTO_TIMEOUT) {
                Log.e(tag, "smaato mainr interstitial onReadyToShow 自动show autoShow" + autoShow);
                interstitial.show();
                autoShow = false;
            } else {
                autoShow = false;
                Log.e(tag, "smaato mainr interstitial onReadyToShow  没自动show autoShow" + autoShow);
            }
            Log.e(tag, "smaato mainr interstitial onReadyToShow");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialReadyToShow();
            }
            Log.e(tag, "smaato mainr 000 RcAd InterstitialListener onInterstitialReadyToShow callback succeed");
        }

        // Clearing autoShow here stops any pending Heyzap timer task. The next load starts at
        // once, and timeOut is set so the show methods do not request another load within 8 s.
        public void onWillShow() {
            Log.e(tag, "smaato mainr interstitial onWillShow");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialWillShow();
            }
            autoShow = false;
            interstitial.asyncLoadNewBanner();
            Log.e(tag, "smaato mainr interstitial Load New");
            timeOut = (System.currentTimeMillis());
        }

        @Override
        public void onWillOpenLandingPage() {
            // mPosition is read when the landing page opens, so it reflects the placement set most
            // recently before the click.
            switch (mPosition) {
                case 1:
                    EventUtil.NewAd.Click_smaato_homepage(mActivity);
                    Log.e(tag, "smaato mainr interstitial onWillOpenLandingPage1");
                    break;
                case 2:
                    EventUtil.NewAd.Click_smaato_back(mActivity);
                    Log.e(tag, "smaato mainr interstitial onWillOpenLandingPage2");
                    break;
                case 3:
                    EventUtil.NewAd.Click_smaato_getmore(mActivity);
                    Log.e(tag, "smaato mainr interstitial onWillOpenLandingPage3");
                    break;
                case 4:
                    EventUtil.NewAd.Click_smaato_unclock(mActivity);
                    Log.e(tag, "smaato mainr interstitial onWillOpenLandingPage4");
                    break;
            }
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialWillOpenLandingPage();
            }
            Log.e(tag, "smaato mainr interstitial onWillOpenLandingPage");
        }

        // Awards 25 coins with type 2 only when the ad was not a back ad, a listener is set and
        // isUnlockClick is false.
        public void onWillClose() {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialWillClose();
            }
            Log.e(tag, "smaato mainr interstitial onWillClose");
            Log.e(tag, "smaato mainr onInterstitialShownisMyBackAd=" + isMyBackAd);
            if (!isMyBackAd && mListener != null) {
                if (!isUnlockClick) {
                    mListener.onCoinsGeted(25, 2);
                }

            }

        }

        // autoShow stays armed if the request is still within AD_AUTO_TIMEOUT, so the retry can
        // still be shown by itself. The retry is started at once unless an ad is already ready,
        // and it sets timeOut, which also holds off reloads from the show methods for 8 s.
        public void onFailedToLoadAd() {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailedToLoadAd();
            }
            if ((System.currentTimeMillis() - auto_timeOut) > AD_AUTO_TIMEOUT) {
                autoShow = false;
            }
            Log.e(tag, "smaato mainr interstitial onFailedToLoadAd");
            if (!interstitial.isInterstitialReady()) {
                interstitial.asyncLoadNewBanner();
                timeOut = (System.currentTimeMillis());
                Log.e(tag, "smaato mainr interstitial Load New");
            } else {
                Log.e(tag, "smaato mainr interstitial not Load New");
            }
        }
    };

    /**
     * Written by the two-argument constructor. The interstitial setup here does not read it, and
     * getSmaatoNative's parameter of the same name shadows it.
     */
    public static long madSpaceId = 0;
    /**
     * The production id is used by the one-argument initSmaato; the build id is used only by
     * initSmaatoNative.
     */
    private static final long DEFAULT_ADSPACEID_ProductionServer = 130166104;
    private static final long DEFAULT_ADSPACEID_BuildServe = 130171567;

    /**
     * Order matters: the Smaato interstitial must exist before asyncLoadNewBanner and
     * setInterstitialAdListener. Heyzap is started before its formats are fetched and their status
     * listeners are attached.
     */
    private void initAdMain() {
        tExit = new Timer();
        initSmaato(mActivity);
        interstitial.asyncLoadNewBanner();
        timeOut = System.currentTimeMillis();
        interstitial.setInterstitialAdListener(interstitialAdListenerMain);

        HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID", mActivity);
        InterstitialAd.fetch();
        VideoAd.fetch();
        IncentivizedAd.fetch();

        // The Heyzap interstitial's hide awards 25 coins with type 2 under the same rule as the
        // Smaato close.
        InterstitialAd.setOnStatusListener(new HeyzapAds.OnStatusListener() {

            @Override
            public void onShow(String s) {
                Log.e(tag, "HeyzapAds Interstitial onShow " + s);
            }

            @Override
            public void onClick(String s) {
            }

            @Override
            public void onHide(String s) {
                if (!isMyBackAd && mListener != null) {
                    if (!isUnlockClick) {
                        mListener.onCoinsGeted(25, 2);
                    }
                }
            }

            @Override
            public void onFailedToShow(String s) {
                Log.e(tag, "HeyzapAds Interstitial onFailedToShow " + s);
            }

            @Override
            public void onAvailable(String s) {
                Log.e(tag, "///HeyzapAds InterstitialAd.isAvailable() " + InterstitialAd.isAvailable());
                // Shows a home interstitial from the first fetch that succeeds while neither home
                // flag is set. homeHeyzapFullScreenShow is set before display, so later fetches do
                // not show another.
                if (!Constant.homeFullScreenShow && !Constant.homeHeyzapFullScreenShow) {
                    Constant.homeHeyzapFullScreenShow = true;
                    Log.e(tag, "HeyzapAds home Interstitial Show " + s);
                    InterstitialAd.display(mActivity);
                }
            }

            @Override
            public void onFailedToFetch(String s) {
                Log.e(tag, "HeyzapAds Interstitial onFailedToFetch " + s);
            }

            @Override
            public void onAudioStarted() {
            }

            @Override
            public void onAudioFinished() {
            }
        });
        // Video clicks log the get-more or unlock event from mPosition 5 or 6. Hides award 50
        // coins with type 1.
        VideoAd.setOnStatusListener(new HeyzapAds.OnStatusListener() {
            @Override
            public void onShow(String s) {
                Log.e(tag, "HeyzapAds Video onShow " + s);

            }

            @Override
            public void onClick(String s) {
                Log.e(tag, "HeyzapAds Video onClick " + s);
                switch (mPosition) {
                    case 5:
                        EventUtil.NewAd.Click_heyzap_getmore(mActivity);
                        Log.e(tag, "HeyzapAds mainr Reward onClick5");
                        break;
                    case 6:
                        EventUtil.NewAd.Click_heyzap_unclock(mActivity);
                        Log.e(tag, "HeyzapAds mainr Reward onClick6");
                        break;
                }
            }

            @Override
            public void onHide(String s) {
                Log.e(tag, "HeyzapAds Video onHide " + s);
                // Only a back ad gives no coins here; the log lines after this check run either
                // way.
                if (!isMyBackAd) {
                    if (mListener != null) {
                        if (mActivity != null) {
                            // The award is posted to mActivity's UI thread. If mActivity is null,
                            // no coins are given. isUnlockClick is read when the Runnable runs,
                            // not when the hide callback fires.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isUnlockClick) {
                                        mListener.onCoinsGeted(50, 1);
                                    }
                                }
                            });
                        }
                    }
                    Log.e(tag, "HeyzapAds mainr 2$$$$$$onVideoFinished  getcoins:50");
                }
                Log.e(tag, "HeyzapAds mainr 3$$$$$$onVideoFinished  getcoins:50");
            }

            @Override
            public void onFailedToShow(String s) {
                Log.e(tag, "HeyzapAds Video onFailedToShow " + s);

            }

            @Override
            public void onAvailable(String s) {
                Log.e(tag, "HeyzapAds Video onAvailable " + s);
                Log.e(tag, "HeyzapAds VideoAd.isAvailable() " + VideoAd.isAvailable());
            }

            @Override
            public void onFailedToFetch(String s) {
                Log.e(tag, "HeyzapAds Video FailedToFetch " + s);

            }

            @Override
            public void onAudioStarted() {
                Log.e(tag, "HeyzapAds Video onAudioStarted");
            }

            @Override
            public void onAudioFinished() {
                Log.e(tag, "HeyzapAds Video onAudioFinished");

            }
        });
        // Rewarded ads follow the same click logging and 50-coin award rules as the video
        // listener.
        IncentivizedAd.setOnStatusListener(new HeyzapAds.OnStatusListener() {
            @Override
            public void onShow(String s) {
                Log.e(tag, "HeyzapAds Reward onShow " + s);
            }

            @Override
            public void onClick(String s) {
                Log.e(tag, "HeyzapAds Reward onClick " + s);
                switch (mPosition) {
                    case 5:
                        EventUtil.NewAd.Click_heyzap_getmore(mActivity);
                        Log.e(tag, "HeyzapAds mainr Reward onClick5");
                        break;
                    case 6:
                        EventUtil.NewAd.Click_heyzap_unclock(mActivity);
                        Log.e(tag, "HeyzapAds mainr Reward onClick6");
                        break;
                }
            }

            @Override
            public void onHide(String s) {
                Log.e(tag, "HeyzapAds Reward onHide " + s);
                if (!isMyBackAd && mListener != null) {
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isUnlockClick) {
                                    mListener.onCoinsGeted(50, 1);
                                }
                            }
                        });
                    }
                    Log.e(tag, "HeyzapAds mainr 2$$$$$$onVideoFinished  getcoins:50");
                }
                Log.e(tag, "HeyzapAds mainr 3$$$$$$onVideoFinished  getcoins:50");
            }

            @Override
            public void onFailedToShow(String s) {
                Log.e(tag, "HeyzapAds Reward onFailedToShow " + s);
            }

            @Override
            public void onAvailable(String s) {
                Log.e(tag, "HeyzapAds IncentivizedAd.isAvailable() " + IncentivizedAd.isAvailable());
            }

            @Override
            public void onFailedToFetch(String s) {
                Log.e(tag, "HeyzapAds Reward onFailedToFetch " + s);
            }

            @Override
            public void onAudioStarted() {
                Log.e(tag, "HeyzapAds R onAudioStarted()");
            }

            @Override
            public void onAudioFinished() {
                Log.e(tag, "HeyzapAds R onAudioFinished()");
            }
        });

        Log.e(tag, "HeyzapAds mainr HeyzapAds 初始化,获取,设置监听...");
        // Only logs network events from every Heyzap network; it changes no state.
        HeyzapAds.setNetworkCallbackListener(new HeyzapAds.NetworkCallbackListener() {

            @Override
            public void onNetworkCallback(String network, String event) {
                Log.e(tag, "HeyzapAds mainr network=" + network + ".......event=" + event);
            }
        });
    }

    /**
     * Clears isUnlockClick and isMyBackAd so that the ad opened from this dialog can award coins
     * to the new listener. The layout is chosen from what is available when the dialog opens: the
     * video layout if a rewarded or video ad is available, otherwise the full-screen layout
     * showing +25 and the current points. Each click handler checks again, because availability
     * may have changed; the dialog is still dismissed and the statistic still logged if nothing is
     * shown.
     */
    private void showGetCoinsDialog(final Activity activity, final GetCoinsListener listener, final boolean isDownload, final int index, final String url, final String assertName) {
        mListener = listener;
        mActivity = activity;
        isUnlockClick = false;
        isMyBackAd = false;
        final Dialog mDialog = new Dialog(activity, R.style.GetCoinsDialog);
        // Cached from the first caller's application context and reused for later dialogs.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(activity.getApplicationContext());
        }
        View vDialog;
        Log.e(tag, "heyzap IncentivizedAd.isAvailable():" + IncentivizedAd.isAvailable());
        Log.e(tag, "smaato aisInterstitial:" + interstitial.isInterstitialReady());
        if (IncentivizedAd.isAvailable()) {
            vDialog = layoutInflater.inflate(R.layout.dialog_vedio, null);
            vDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mListener.onDialogClicked();
                    if (IncentivizedAd.isAvailable()) {
                        // With position 6, a click on the Heyzap ad is logged as the unlock
                        // placement.
                        mPosition = 6;
                        IncentivizedAd.display(activity);
                        EventUtil.NewAd.Display_heyzap_unclock(activity);
                    }
                    mDialog.dismiss();
                    if (!isDownload) {
                        EventUtil.Inside.getCoinsByRewarded(activity, assertName);
                    } else {
                        EventUtil.NEW.getCoinsByRewarded(activity, index);
                    }
                }
            });
        } else if (VideoAd.isAvailable()) {
            vDialog = layoutInflater.inflate(R.layout.dialog_vedio, null);
            vDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDialogClicked();
                    if (VideoAd.isAvailable()) {
                        mPosition = 6;
                        VideoAd.display(activity);
                        EventUtil.NewAd.Display_heyzap_unclock(activity);
                    }
                    mDialog.dismiss();
                    if (!isDownload) {
                        EventUtil.Inside.getCoinsByRewarded(activity, assertName);
                    } else {
                        EventUtil.NEW.getCoinsByRewarded(activity, index);
                    }
                }
            });
        } else {
            Log.e("break", "showGetCoinsDialog");
            setBackAd(false);
            vDialog = layoutInflater.inflate(R.layout.dialog_fullscreen, null);
            TextView tv_coins = (TextView) vDialog.findViewById(R.id.tv_ad_coins);
            tv_coins.setText("  +" + 25);
            // Current point balance, shown next to the 25-coin reward.
            int score = ShareAndDownLoad.buildInstance(activity).getCurrentPoints();
            TextView dialog_coins = (TextView) vDialog.findViewById(R.id.tv_dialog_coins);
            dialog_coins.setText("" + score);
            vDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mListener.onDialogClicked();
                    // When only the Heyzap interstitial is available, mPosition is left as it was.
                    if (interstitial.isInterstitialReady()) {
                        showInterstitial(activity);
                        mPosition = 4;
                        EventUtil.NewAd.Display_smaato_unclock(activity);
                    } else if (InterstitialAd.isAvailable()) {
                        InterstitialAd.display(activity);
                    }
                    mDialog.dismiss();
                    if (!isDownload) {
                        EventUtil.Inside.getCoinsByFullscreenAd(activity, assertName);
                    } else {
                        EventUtil.NEW.getCoinsByFullscreenAd(activity, index);
                    }
                }
            });
        }
        mDialog.show();
        mDialog.setContentView(vDialog);
    }

    /**
     * Clears isMyBackAd and isUnlockClick so that the ad chosen on OK can award coins: 50 for
     * rewarded or video, 25 for either interstitial. The OK handler dismisses the dialog first,
     * then picks in the order rewarded, video, Smaato, Heyzap interstitial, setting mPosition to
     * 5, 5 or 3 for click logging.
     */
    private void showGetMoreDialog(final Activity activity, final GetCoinsListener listener) {
        setBackAd(false);
        mListener = listener;
        mActivity = activity;
        isUnlockClick = false;
        Log.e("break", "showGetMoreDialog");
        final Dialog mDialog = new Dialog(activity, R.style.GetCoinsDialog);
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(activity.getApplicationContext());
        }
        View vDialog = layoutInflater.inflate(R.layout.dialog_get_more_coins, null);
        TextView tv = (TextView) vDialog.findViewById(R.id.tv_video_coins);
        tv.setText("+" + 50);
        TextView ad_tv = (TextView) vDialog.findViewById(R.id.tv_ad_coins);
        ad_tv.setText("  +" + 25);

        Log.e(tag, "heyzap VideoAd.isAvailable():" + VideoAd.isAvailable());

        Log.e(tag, "smaato isInterstitial:" + interstitial.isInterstitialReady());
        vDialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UMengUtil.Home.home_coins_ok(activity);
                mDialog.dismiss();
                if (IncentivizedAd.isAvailable()) {
                    mPosition = 5;
                    IncentivizedAd.display(activity);
                    EventUtil.NewAd.Display_heyzap_getmore(activity);
                } else if (VideoAd.isAvailable()) {
                    mPosition = 5;
                    VideoAd.display(activity);
                    EventUtil.NewAd.Display_heyzap_getmore(activity);
                } else if (interstitial.isInterstitialReady()) {
                    mPosition = 3;
                    showInterstitial(activity);
                    EventUtil.NewAd.Display_smaato_getmore(activity);
                } else if (InterstitialAd.isAvailable()) {
                    InterstitialAd.display(activity);
                }
            }
        });
        mDialog.show();
        mDialog.setContentView(vDialog);
    }

    /**
     * 获取广告币
     *
     * @param activity
     * @param listener
     * @param isDownload 用于统计 下载壁纸或跳转appDetails
     * @param index      用于参数 统计点击的壁纸位置
     * @param url
     * @param assertName 用于参数 统计点击的壁纸名称或App名称
     */
    public static void getCoins(Activity activity, GetCoinsListener listener, boolean isDownload, int index, String url, String assertName) {
        // Does nothing until getInstance has created the instance.
        if (instance != null) {
            instance.showGetCoinsDialog(activity, listener, isDownload, index, url, assertName);
        }
    }

    /**
     * 获取广告币
     *
     * @param activity
     * @param listener
     * @param index    用于参数 统计点击的壁纸位置
     */
    public static void getCoins(Activity activity, GetCoinsListener listener, int index) {
        // Passes isDownload false, so the statistic is logged with a null asset name.
        if (instance != null) {
            instance.showGetCoinsDialog(activity, listener, false, index, null, null);
        }
    }

    /**
     * 获取更多广告币
     *
     * @param activity
     * @param listener
     */
    public static void getMoreCoins(Activity activity, GetCoinsListener listener) {
        if (instance != null) {
            instance.showGetMoreDialog(activity, listener);
        }
    }

    /**
     * Does nothing before getInstance. The madSpaceId argument is not used by initSmaatoNative,
     * which always uses the build adspace id.
     */
    public static void getSmaatoNative(Activity activity, long madSpaceId) {
        if (instance != null) {
            instance.initSmaatoNative(activity, madSpaceId);
        }
    }

    /**
     * 移除监听
     */
    public void removeListener() {
        // After this call, close and hide callbacks award no coins until a dialog sets a new
        // listener.
        mListener = null;
    }

    /**
     * 设置是否为返回广告
     *
     * @param isBackAd
     */
    public void setBackAd(boolean isBackAd) {
        this.isMyBackAd = isBackAd;
    }

    public void setKey2Init(boolean isInitId) {
        this.mIsKey2Init = isInitId;
    }

    public boolean getKey2Init() {
        return mIsKey2Init;
    }

    /**
     * Refetches only the Heyzap video format.
     */
    public void fecchAd() {
        VideoAd.fetch();
    }


    /**
     * An existing interstitial only has its adspace id changed, which takes effect on later loads.
     * The else path creates the interstitial with the given id but neither attaches
     * interstitialAdListenerMain nor starts a load. The flag is set on both paths.
     */
    public void changeAdspaceId(Activity activity, long adspaceId) {
        if (interstitial != null) {
            interstitial.getAdSettings().setAdspaceId(adspaceId);
            mIsKey2Init = true;
        } else {
            initSmaato(activity, adspaceId);
            mIsKey2Init = true;
        }
    }

    /**
     * Runs only while no interstitial exists. It sets the publisher id, the default production
     * adspace id and location updates. The last character of the MAC address is read as a hex
     * digit d from 0 to 15; age is d + 20, and gender is MALE for odd d and FEMALE for even d.
     * Example: last character A gives d = 10, so age 30 and FEMALE. A null or empty address gives
     * MALE and 30.
     */
    private void initSmaato(Activity activity) {
        if (interstitial == null) {
            interstitial = new Interstitial(activity);
            interstitial.getAdSettings().setPublisherId(1100024414);
            interstitial.getAdSettings().setAdspaceId(DEFAULT_ADSPACEID_ProductionServer);
            interstitial.setLocationUpdateEnabled(true);
            //获取分析数据
            String macAddress = RCAppUtilsV2.getMACAddress(activity);
            if (macAddress != null && !macAddress.isEmpty()) {
                Log.e(tag, "88888888888888888888macAddress=" + macAddress);
                String last = macAddress.substring(macAddress.length() - 1);
                Log.e(tag, "88888888888888888888last=" + last);
                int gender = Integer.parseInt(last, 16);
                int age = gender + 20;
                Log.e(tag, "88888888888888888888gender=" + gender);
                // d is never negative, so i is 0 or 1 and one of the two branches always runs.
                int i = gender % 2;
                Log.e(tag, "88888888888888888888i=" + i);
                if (i == 1) {
                    interstitial.getUserSettings().setUserGender(UserSettings.Gender.MALE);
                    interstitial.getUserSettings().setAge(age);
                    Log.e(tag, "MALE i=" + i);
                } else if (i == 0) {
                    interstitial.getUserSettings().setUserGender(UserSettings.Gender.FEMALE);
                    interstitial.getUserSettings().setAge(age);
                    Log.e(tag, "FEMALE i=" + i);
                }
            } else {
                interstitial.getUserSettings().setUserGender(UserSettings.Gender.MALE);
                interstitial.getUserSettings().setAge(30);
            }
        }
    }

    /**
     * Same setup and user settings as initSmaato(Activity), but with the caller's adspace id in
     * place of the default.
     */
    private void initSmaato(Activity activity, long madSpaceId) {
        if (interstitial == null) {
            interstitial = new Interstitial(activity);
            interstitial.getAdSettings().setPublisherId(1100024414);
            interstitial.getAdSettings().setAdspaceId(madSpaceId);
            interstitial.setLocationUpdateEnabled(true);
            //获取分析数据
            String macAddress = RCAppUtilsV2.getMACAddress(activity);
            if (macAddress != null && !macAddress.isEmpty()) {
                Log.e(tag, "88888888888888888888macAddress=" + macAddress);
                String last = macAddress.substring(macAddress.length() - 1);
                Log.e(tag, "88888888888888888888last=" + last);
                int gender = Integer.parseInt(last, 16);
                int age = gender + 20;
                Log.e(tag, "88888888888888888888gender=" + gender);
                int i = gender % 2;
                Log.e(tag, "88888888888888888888i=" + i);
                if (i == 1) {
                    interstitial.getUserSettings().setUserGender(UserSettings.Gender.MALE);
                    interstitial.getUserSettings().setAge(age);
                    Log.e(tag, "MALE i=" + i);
                } else if (i == 0) {
                    interstitial.getUserSettings().setUserGender(UserSettings.Gender.FEMALE);
                    interstitial.getUserSettings().setAge(age);
                    Log.e(tag, "FEMALE i=" + i);
                }
            } else {
                interstitial.getUserSettings().setUserGender(UserSettings.Gender.MALE);
                interstitial.getUserSettings().setAge(30);
            }
        }
    }

    /**
     * Creates the native ad once and starts its load with the build adspace id. No listener is
     * attached here, and later calls do nothing.
     */
    private void initSmaatoNative(Activity activity, long madSpaceId) {
        if (nativeAd == null) {
            nativeAd = new NativeAd(activity);
            nativeAd.getAdSettings().setPublisherId(1100024414);
            nativeAd.getAdSettings().setAdspaceId(DEFAULT_ADSPACEID_BuildServe);
            nativeAd.asyncLoadNewBanner();
        }
    }

}
