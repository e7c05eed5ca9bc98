/*
 * Shows a horizontal strip of petal effects from Peltal3DEffectInfoManager and reports a tapped
 * effect's file path to an EffectClickListener, unlocking locked, unbought effects first.
 * Unlocking checks login, then checks coins on a worker thread: with at least 50 coins it sends
 * the unlock request, otherwise it shows a coin ad through RcAd, reports the watch to the server
 * and then sends the same request. A reply stat of 10000 refreshes effect and user data,
 * broadcasts a coin change and reports the click. currSelectedIndex and the effect list are shared
 * between the UI thread and these worker threads.
 */
package com.nordetix.livewp.zview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.google.android.gcm.MetaHelper;
import com.nordetix.livewp.MyImageLoader.CustomImageLoader;
import com.nordetix.livewp.NoCategory.MessageDeliverHelper;
import com.nordetix.livewp.R;
import com.nordetix.livewp.activitys.UserLoginActivity;
import com.nordetix.livewp.coins.GetCoinsListener;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.coins.RcAd;
import com.nordetix.livewp.manager.Peltal3DEffectInfoManager;
import com.nordetix.livewp.manager.Peltal3DEffectInfoManager.DataChangeListener;
import com.nordetix.livewp.manager.Peltal3DEffectInfoManager.PeltalEffectData;
import com.nordetix.livewp.net.SimpleNetTask;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.utils.NetUtil;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.AdapterView.OnItemClickListener;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyPetalSelectView extends RelativeLayout {

    private String TAG = DiyPetalSelectView.class.getSimpleName();
    private Context context = null;
    /**
     * Must be set before the first tap: the click handler and the unlock callback call it without
     * a null check.
     */
    EffectClickListener effectClickListener;
    ArrayList<PeltalEffectData> peltalEffectList = new ArrayList<PeltalEffectData>();
    private PeltalListAdapter adapter;
    /**
     * Path of the last tapped effect, refreshed from the list when an unlock reply succeeds.
     */
    String SelectedEffectFilePath;
    private ProgressDialog waitProgress;


    public DiyPetalSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.view_diy_petal_select, this);
        initData();
        initWidget();

        // Builds the wait dialog; a later setContext call replaces both the context and the
        // dialog. The context must be an Activity for the ad step, which casts it.
        setContext(context);

    }

    public DiyPetalSelectView(Context context) {
        this(context, null);


    }

    public void setEffectClickListener(EffectClickListener effectClickListener) {
        this.effectClickListener = effectClickListener;
    }

    public void setContext(Context context) {
        this.context = context;
        waitProgress = new ProgressDialog(context);
        // The no-title feature has to be requested before the dialog is first shown.
        waitProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitProgress.setMessage("Loading...");
        waitProgress.setCanceledOnTouchOutside(true);
    }


    private void initData() {
        // A copy: the manager changes its own list on worker threads. It is replaced wholesale
        // whenever the manager reports a change.
        peltalEffectList = new ArrayList<PeltalEffectData>(Peltal3DEffectInfoManager.getInstance(context).getPeltalEffectList());
        Peltal3DEffectInfoManager.getInstance(context).setDataChangeListener(dataChangeListener);
    }

    private void initWidget() {
        HListView hl_buttom = (HListView) findViewById(R.id.edit_hl_part);
        adapter = new PeltalListAdapter();
        hl_buttom.setAdapter(adapter);
        hl_buttom.setOnItemClickListener(hListViewItemClickListener);
    }

    DataChangeListener dataChangeListener = new DataChangeListener() {
        @Override
        public void ding_dong(ArrayList<PeltalEffectData> categoryList) {
            // May arrive off the UI thread. A copy of the list is taken at once; it replaces the
            // adapter's list on the UI thread, together with the notify.
            final ArrayList<PeltalEffectData> changedList = new ArrayList<PeltalEffectData>(categoryList);
            post(new Runnable() {
                @Override
                public void run() {
                    peltalEffectList = changedList;
                    adapter.notifyDataSetChanged();
                }
            });

        }
    };

    /*  When : Item on hListView Clicked  */
    OnItemClickListener hListViewItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions index the list as the adapter currently shows it.
            PeltalEffectData oneEffect = peltalEffectList.get(position);
            SelectedEffectFilePath = oneEffect.effectFilePath;
            currSelectedIndex = position;
            Log.e(TAG, "SelectedEffectFilePath-: " + SelectedEffectFilePath);
            // Item 0 is reported with an empty path and index 0 whatever its lock flags, matching
            // the adapter, which always draws it unlocked from a local image.
            if (position == 0) {
                effectClickListener.onEffectClick("", 0);
            } else if (oneEffect.lock && !oneEffect.buy) {
                unlockProcess(position);
            } else {
                effectClickListener.onEffectClick(oneEffect.effectFilePath, position);
            }
        }
    };

    private void unlockProcess(final int position) {
        /** 解锁该特效 */
        ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context).getLoginInfo();
        // Without a login the user is sent to UserLoginActivity and the tap ends there; tapping
        // again after logging in restarts the flow.
        if (!loginInfo.isLoginSuccess) {
            Intent intent = new Intent();
            intent.setClass(context, UserLoginActivity.class);
            context.startActivity(intent);
        } else {
            waitProgress.show();

            // The coin check is a blocking network call, so it runs on a worker thread while the
            // wait dialog is shown.
            new Thread() {
                public void run() {
                    int coinNum = SimpleNetTask.checkCoin(context);
                    // For example, a balance of 50 goes straight to the unlock request, while 49
                    // falls through to the ad.
                    if (coinNum >= 50) {
                        new NetRequsetion(netRequestCallback).requestInfo(peltalEffectList.get(currSelectedIndex).id);
                    } else {
                        // The ad UI is started on the UI thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                RcAd.getInstance((Activity) context);
                                RcAd.getCoins((Activity) context, watchADListener, position);
                            }
                        });

                    }
                }


            }.start();
        }
    }

    private int currSelectedIndex;

    private GetCoinsListener watchADListener = new GetCoinsListener() {

        @Override
        public void onDialogClicked() {


        }

        // Runs the server sync and the unlock request on a new thread, since both block. The sync
        // type follows the credits: 60 gives type 0, 30 gives type 1. synCoinNumber catches its
        // own failures, so the unlock request is sent either way.
        @Override
        public void onCoinsGeted(final int credits, int type) {
            Log.e("yang", "enter onConinsGeted");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synCoinNumber(credits >= 50 ? 0 : 1);
                    new NetRequsetion(netRequestCallback).requestInfo(peltalEffectList.get(currSelectedIndex).id);
                }
            }).start();
        }
    };


    public interface NetRequestCallback {
        void ding_dong(NetRequsetion.Result result);
    }

    private NetRequestCallback netRequestCallback = new NetRequestCallback() {
        @Override
        public void ding_dong(final NetRequsetion.Result result) {
            // Runs on the NetRequsetion worker thread, so everything here, including
            // onEffectClick, is called off the UI thread. Any stat other than 10000 changes
            // nothing; only the wait dialog is dismissed afterwards.
            if (result.stat == 10000) {
                Log.e("yang", "unlock successs");
                SelectedEffectFilePath = peltalEffectList.get(currSelectedIndex).effectFilePath;
                Peltal3DEffectInfoManager.getInstance(context).syncNetData();

                // Refreshes the stored login info from the server and broadcasts COIN_CHANGE
                // through MessageDeliverHelper.
                ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context).getLoginInfo();
                if (loginInfo.isLoginSuccess) {
                    SimpleNetTask.updateUserInfo(context, loginInfo);
                    ClientManager.getInstance(context).setLoginInfo(loginInfo);
                    MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.COIN_CHANGE);
                }
                effectClickListener.onEffectClick(SelectedEffectFilePath, currSelectedIndex);

            }
        }
    };

    /**
     * -----------------    请求服务器网络链接进行参数传递   --------------------
     */

    public class NetRequsetion {

        private NetRequestCallback requestCallback;
        private String requestURL = "https://api.example/web/rose/unlockEffect.do";

        public NetRequsetion(NetRequestCallback requestCallback) {
            this.requestCallback = requestCallback;
        }

        /**
         * Each call starts its own thread for the blocking request, then hands the parsed reply to
         * the callback.
         */
        public void requestInfo(final int effectId) {
            new Thread() {
                public void run() {

                    JSONObject requestJson = createRequestJson(context, effectId);
                    String retJson = NetUtil.requestServerData(context, requestURL, requestJson);
                    Log.e("yang", "request== ret: " + retJson);

                    // A reply that does not parse gives null, and the callback is then skipped.
                    Result result = (Result) GsonUtil.jsonToBean(retJson, Result.class);
                    if (result != null) {
                        requestCallback.ding_dong(result);
                    }

                    // Posted after the callback returns, whether or not the reply parsed, so the
                    // wait dialog opened in unlockProcess gets closed.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            waitProgress.dismiss();
                        }
                    });
                }
            }.start();
        }

        /**
         * Without a login the request carries uid 0 and an empty token. On a JSONException the
         * fields put so far are kept and the object is still returned.
         */
        private JSONObject createRequestJson(Context context, int effectId) {
            JSONObject json = new JSONObject();
            try {
                json.put("appId", MetaHelper.getRCAppId(context));
                ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context).getLoginInfo();
                if (loginInfo.isLoginSuccess) {
                    json.put("uid", loginInfo.userID);
                    json.put("token", loginInfo.accessToken);
                } else {
                    json.put("uid", 0);
                    json.put("token", "");
                }
                json.put("eId", effectId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Only stat is read, by the unlock callback.
         */
        public class Result {
            public int stat;
            int mess;
        }
    }

    /**
     * Blocking; called only from the ad callback's worker thread. Reports an ad watch of the given
     * type and, on a stat of 10000, stores the returned coin balance in the login info and
     * broadcasts COIN_CHANGE.
     */
    private void synCoinNumber(int adType) {

        try {
            JSONObject obj = new JSONObject();
            obj.put("appId", RCAppUtilsV2.getRCAdId(context));
            ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context).getLoginInfo();
            obj.put("uid", loginInfo.userID);
            obj.put("token", loginInfo.accessToken);
            obj.put("type", adType);
            String retstr = NetUtil.requestServerData(context, "https://api.example/web/rose/ad/watch.do", obj);
            LogUtil.i(TAG, "send: type=" + adType);
            LogUtil.i(TAG, "receive:" + retstr);


            // A null or malformed reply throws here and is caught below, leaving the stored
            // balance unchanged.
            JSONObject retJson = new JSONObject(retstr);
            if (retJson.optInt("stat") == 10000) {
                LogUtil.i(TAG, "coins syn success--");
                // optInt yields 0 when the reply has no coin field, and that 0 is then stored.
                int coins = retJson.optInt("coin");
                loginInfo.coin = coins;
                ClientManager.getInstance(context).setLoginInfo(loginInfo);
                MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.COIN_CHANGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //-----------------------------------------------  定制适用于HListView的适配器   -------------------------------------------------------------
    private class PeltalListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return peltalEffectList.size();
        }

        /**
         * getItem and getItemId return placeholders; the click handler reads the list by position
         * instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PeltalEffectData oneEffect = peltalEffectList.get(position);

            // Row views are recycled, so the lock icon and spinner are set on every call rather
            // than only when a row is inflated.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.itemlist_effect3d, null);
            }
            ImageView img_lock = (ImageView) convertView.findViewById(R.id.iv_lock);

            if (oneEffect.lock && !oneEffect.buy) {
                img_lock.setVisibility(VISIBLE);
            } else {
                img_lock.setVisibility(INVISIBLE);
            }

            ImageView img_peltal = (ImageView) convertView.findViewById(R.id.edit_preview_img);
            if (position == 0) {
                img_peltal.setImageResource(oneEffect.previewPhotoID);
                img_lock.setVisibility(INVISIBLE);
            } else {
                CustomImageLoader.getInstance().loadImage(oneEffect.previewUrl, img_peltal, true);
                ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.pb_waiting);
                Log.e("yang", "oneEffect.isResourceDownload: " + oneEffect.isResourceDownload);
                // The spinner stays visible until the effect's resource is marked downloaded.
                if (oneEffect.isResourceDownload) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                }
            }

            return convertView;
        }
    }

    //----------------------------------------------------   接口回调定义   --------------------------------------------------------------

    public interface EffectClickListener {
        /**
         * Receives the effect file path and the tapped list position.
         */
        void onEffectClick(String EffectFilePath, int effectSERIALIndex);
    }


}
