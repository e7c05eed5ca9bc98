/*
 * Shows shuffle categories as a vertical stack of ShuffleItemView rows. onCreateView starts a
 * network fetch and then at once renders the last response cached in shared preferences, so cached
 * data shows first and is replaced when fresh data arrives. NetRequsetion posts on a worker
 * thread, passes categories to the callback when stat is 10000, and stores the raw JSON as the new
 * cache. The fragment also listens on MessageDeliverHelper for SHUFFLE_DATA_CHANGE to refetch, and
 * stops listening in onDestroy.
 */
package com.nordetix.livewp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.google.android.gcm.MetaHelper;
import com.nordetix.livewp.NoCategory.MessageDeliverHelper;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.NetUtil;
import com.nordetix.livewp.utils.SharePrefUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShuffleItemFragment extends Fragment {

    private static String TAG = ShuffleItemFragment.class.getSimpleName();

    /**
     * Built from TAG when the class loads; onCreateView reads this key and requestInfo writes it.
     */
    private static final String CACHE_KEY = TAG + "cache_key";

    private LinearLayout shuffFrame;

    private MessageDeliverHelper.OnMessageListener onMessageListener = new MessageDeliverHelper.OnMessageListener() {

        @Override
        public boolean ding_dong(MessageDeliverHelper.LabelTag label) {
            // Any other label is ignored; the listener returns false in every case.
            if (label == MessageDeliverHelper.LabelTag.SHUFFLE_DATA_CHANGE) {
                new NetRequsetion(getActivity(), requestCallback).requestInfo();
            }

            return false;
        }
    };

    private NetRequsetion.RequestCallback requestCallback = new NetRequsetion.RequestCallback() {
        @Override
        public void ding_dong(final ArrayList<NetRequsetion.Result.Category> categories) {
            // Called on the worker thread for network results and on the main thread for cached
            // ones; a detached fragment gets no update.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each result replaces the rows rather than adding to them.
                        shuffFrame.removeAllViews();

                        for (NetRequsetion.Result.Category category : categories) {
                            ShuffleItemView itemView = new ShuffleItemView(getActivity()).setCategory(category);
                            shuffFrame.addView(itemView);
                        }
                    }
                });

            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = View.inflate(getActivity(), R.layout.fragment_shuffle, null);
        shuffFrame = (LinearLayout) root.findViewById(R.id.ll_shuffle_frame);

        new NetRequsetion(getActivity(), requestCallback).requestInfo();

        String retJson = SharePrefUtil.getString(getActivity(), CACHE_KEY);

        NetRequsetion.Result result = GsonUtil.jsonToBean(retJson, NetRequsetion.Result.class);
        // Only a cached response with stat 10000 is rendered; otherwise the frame stays empty
        // until the fetch succeeds.
        if (result != null && 10000 == result.stat) {
            requestCallback.ding_dong(result.cList);
        }

        MessageDeliverHelper.getInstance().addListener(onMessageListener);

        return root;
    }

    @Override
    public void onDestroy() {
        MessageDeliverHelper.getInstance().removeListener(onMessageListener);
        super.onDestroy();
    }

    public static class NetRequsetion {
        private String requestURL =
                "https://api.example/RcStickerWeb/rose/shuffleCategory.do";
        private Context context;
        private RequestCallback requestCallback;

        public interface RequestCallback {
            void ding_dong(ArrayList<NetRequsetion.Result.Category> categories);
        }

        public NetRequsetion(Context context, RequestCallback requestCallback) {
            this.context = context;
            this.requestCallback = requestCallback;
        }

        /**
         * When the result is null or its stat is not 10000, nothing follows: no callback is made
         * and the cache is left as it was.
         */
        public void requestInfo() {
            new Thread() {
                @Override
                public void run() {
                    JSONObject requestJson = createRequestJson(context);
                    String retJson = NetUtil.requestServerData(context, requestURL, requestJson);

                    Log.e("devlog", "request== ret: " + retJson);

                    Result result = GsonUtil.jsonToBean(retJson, Result.class);

                    if (result != null && 10000 == result.stat) {
                        requestCallback.ding_dong(result.cList);
                        // Written after the callback. It stores the raw text, which onCreateView
                        // later parses into the same Result class.
                        SharePrefUtil.setString(context, CACHE_KEY, retJson);
                    }
                }

            }.start();
        }

        /**
         * A JSONException is only printed, so the caller may get a partly filled object.
         */
        private JSONObject createRequestJson(Context context) {
            JSONObject json = new JSONObject();
            try {
                json.put("appId", MetaHelper.getRCAppId(context));

                ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context).getLoginInfo();
                if (loginInfo.isLoginSuccess) {
                    json.put("uid",loginInfo.userID);
                    json.put("token", loginInfo.accessToken);
                }else {// 如果用户未登录，传0
                    json.put("uid",0);
                    json.put("token","");
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            return json;
        }

        /**
         * Filled by GsonUtil.jsonToBean from the response text, so the field names are the keys it
         * reads; stat 10000 is the only value treated as success.
         */
        public static class Result {
            public int stat;
            int mess;
            ArrayList<Category> cList;

            public ArrayList<Category> getCategoryList() {
                return cList;
            }

            public static class Category {
                public int cId;
                public String cName;
                public int using;
                public int minId;
                ArrayList<Explore> list;
            }
        }
    }

}
