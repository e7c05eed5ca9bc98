/*
 * Builds the home screen: a RecommendView at the top of a vertical container, followed by one
 * homeItemView per category from a server response. On creation it starts a background request,
 * then at once renders any cached response found in shared preferences, so cached content can
 * appear before the network reply. Both the cached and the fresh result go through requestCallback
 * into addWallpaperView. That method may run on a worker thread and moves all view changes onto
 * the UI thread. A swipe refresh repeats the request and also refreshes the recommendation view.
 */
package com.nordetix.livewp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.google.android.gcm.MetaHelper;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.NetUtil;
import com.nordetix.livewp.utils.SharePrefUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeMainFragment extends Fragment {
    private SwipeRefreshLayout mSwipeLayout;
    private LinearLayout homeFrame;
    private Context context;

    /**
     * Holds only the category views added by addWallpaperView, so they can be removed on the next
     * render while recommendView stays in place.
     */
    private ArrayList<View> homeItemViewList = new ArrayList<>();
    private RecommendView recommendView;

    private static String TAG = HomeMainFragment.class.getSimpleName();
    private static final String CACHE_KEY = TAG + "cache_key";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = View.inflate(getActivity(), R.layout.fragment_home, null);
        context = getActivity();
        mSwipeLayout = (SwipeRefreshLayout) rootview.findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setOnRefreshListener(onRefreshListener);
        homeFrame = (LinearLayout) rootview.findViewById(R.id.ll_home_frame);
        recommendView = new RecommendView(getActivity());
        homeFrame.addView(recommendView);
        // The request starts before the cache is read, so two renders can race; each render
        // removes the views of the one before it, and whichever runs last on the UI thread stays.
        new NetRequsetion(getActivity(), requestCallback).requestInfo();

        String retJson = SharePrefUtil.getString(context, CACHE_KEY);
        // Nothing is rendered from cache when nothing is stored or the stored text does not parse
        // to a Result.
        NetRequsetion.Result result = GsonUtil.jsonToBean(retJson, NetRequsetion.Result.class);
        if (result != null) {
            requestCallback.ding_dong(result);
        }
        return rootview;
    }

    private NetRequsetion.RequestCallback requestCallback = new NetRequsetion.RequestCallback() {
        // Called from NetRequsetion's worker thread as well as from onCreateView on the UI thread.
        @Override public void ding_dong(NetRequsetion.Result result) {
            addWallpaperView(result);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            new NetRequsetion(getActivity(), requestCallback).requestInfo();
            recommendView.refresh();
        }
    };

    public void addWallpaperView(NetRequsetion.Result result) {
        // A fragment that is already detached has no activity, so the response is dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                // The spinner is stopped before the result is checked, so a failed or null
                // response still ends the refresh gesture.
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
        // Stat 10000 is the only value that replaces the category views; anything else leaves the
        // current views in place.
        if (result == null || result.stat != 10000) {

            return;
        }
        final ArrayList<NetRequsetion.Result.Category> categoryList = result.getCategoryList();
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                for (View itemView : homeItemViewList) {
                    homeFrame.removeView(itemView);
                    Log.e("dev","removeView");
                }
                homeItemViewList.clear();
                for (NetRequsetion.Result.Category category : categoryList) {
                    homeItemView itemView = new homeItemView(context).setCategoryInfo(category);
                    homeFrame.addView(itemView);
                    homeItemViewList.add(itemView);
                }
            }
        });
    }


    /**
     * Runs one POST on a new thread and reports the parsed Result, which may be null, to the
     * callback on that same thread.
     */
    public static class NetRequsetion {
        private String requestURL = "https://api.wallpaper-server.example/RcStickerWeb/rose/indexList.do";
        private Context context;
        private RequestCallback requestCallback;

        public NetRequsetion(Context context, RequestCallback requestCallback) {
            this.context = context;
            this.requestCallback = requestCallback;
        }

        public void requestInfo() {
            new Thread() {
                @Override public void run() {
                    JSONObject requestJson = createRequestJson(context, 3);
                    String ret = NetUtil.requestServerData(context, requestURL, requestJson);
                    Log.e("dev", "request== ret: " + ret);
                    Result result = GsonUtil.jsonToBean(ret, Result.class);
                    // The callback runs even for a null or failed result, which lets the fragment
                    // stop its refresh spinner.
                    requestCallback.ding_dong(result);
                    if (result == null || result.stat != 10000) {

                        return;
                    }
                    // The raw response text is cached only after a stat of 10000, and onCreateView
                    // parses this same string on the next launch.
                    SharePrefUtil.setString(context, CACHE_KEY, ret);
                }
            }.start();
        }

        private JSONObject createRequestJson(Context context, int adNum) {
            JSONObject json = new JSONObject();
            try {
                json.put("appId", MetaHelper.getRCAppId(context));

                ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context).getLoginInfo();
                // A logged-in user sends their id and access token; otherwise uid is 0 and token
                // is an empty string.
                if (loginInfo.isLoginSuccess) {
                    json.put("uid", loginInfo.userID);
                    json.put("token", loginInfo.accessToken);
                } else {
                    json.put("uid", 0);
                    json.put("token", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public interface RequestCallback {
            void ding_dong(Result result);
        }

        /**
         * Gson fills these fields from the response keys of the same names; clist supplies the
         * categories rendered on the home screen.
         */
        public static class Result {
            public int stat;
            int mess;
            ArrayList<Category> clist;

            public ArrayList<Category> getCategoryList() {
                return clist;
            }

            public static class Category {
                int cType;
                public String cName;
                ArrayList<Explore> list;

            }
        }
    }

}
