/*
 * Shows a two-column, pull-to-refresh grid of wallpapers that a remote list endpoint serves one
 * page at a time, with a like toggle on each cell and a tap that opens the preview screen.
 * onCreateView first fills the grid from the last successful response kept in shared preferences,
 * then starts a refresh. onRefresh and onLoadMore pass the paging cursor mMinId to NetRequsetion,
 * which posts JSON on a background thread and hands the parsed Result to requestCallback. The
 * callback switches to the UI thread to merge the page into explores, which MyAdapter reads
 * directly, and to stop both indicators; a successful response also overwrites the cache.
 */
package com.nordetix.livewp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gcm.MetaHelper;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.MyImageLoader.CustomImageLoader;
import com.nordetix.livewp.NoCategory.GlobalData;
import com.nordetix.livewp.NoCategory.MessageDeliverHelper;
import com.nordetix.livewp.R;
import com.nordetix.livewp.activitys.ExplorePreviewActivity;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.net.SimpleNetTask;
import com.nordetix.livewp.utils.DensityUtil;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.NetUtil;
import com.nordetix.livewp.utils.SharePrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewExploreFragment_new extends Fragment implements OnRefreshListener, OnLoadMoreListener {

    private View mView;
    /**
     * Static so that the static nested NetRequsetion can use it when it writes the cache;
     * LikeListener also uses it when sending a like. It is set in init, so it is null until
     * onCreateView has run.
     */
    private static Context mContext;
    private static String TAG = NewExploreFragment_new.class.getSimpleName();
    /**
     * Built from the simple class name, giving "NewExploreFragment_newcache_key".
     */
    private static final String CACHE_KEY = TAG + "cache_key";
    private GridView diyGridView;
    private SwipeToLoadLayout swipeToLoadLayout;

    /**
     * Backing list for the grid. Only UI-thread code changes it, and adapter positions and click
     * positions index it directly.
     */
    private List<Explore> explores = new ArrayList<>();

    private View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MessageDeliverHelper.getInstance().messageGo(
                    MessageDeliverHelper.LabelTag.MY_3D);
        }
    };
    private RelativeLayout.LayoutParams layoutParams;
    private MyAdapter myAdapter;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Log.e("dbg", "enter onItemclick: " + position);
            // The position maps straight into explores because getCount returns that list's size.
            showWallpaper(explores.get(position));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_new_explore1, container, false);
        init();
        // Created before the refresh indicator is switched on, because the refresh listener sends
        // its request through this object.
        netRequsetion = new NetRequsetion(getActivity(), requestCallback);
        swipeToLoadLayout.setRefreshing(true);
        // show the cached list until fresh data arrives
        String retJson = SharePrefUtil.getString(getActivity(), CACHE_KEY);
        NetRequsetion.Result result = GsonUtil.jsonToBean(retJson, NetRequsetion.Result.class);
        if (result != null) {
            // Only a cached response with stat 10000 is shown. mMinId is still 0 here, so the list
            // is replaced. The cursor is not taken from the cache, so it stays 0 and the first
            // network page also replaces these cached items.
            if (10000 == result.stat) {
                if (mMinId == 0) {
                    explores.clear();
                }
                explores.addAll(result.list);
                myAdapter.notifyDataSetChanged();
            }
        }
        return mView;
    }

    private void init() {
        mContext = getActivity();
        mView.findViewById(R.id.ib_upload).setOnClickListener(uploadClickListener);
        diyGridView = (GridView) mView.findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) mView.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        int windowWidth = DensityUtil.getWindowWidth(getActivity());
        float resolutionRatio = (float) 1.4166666;
        // Two columns separated by three gaps (left, middle, right). For example, a 1080 px window
        // with a 12 px gap gives (1080 - 36) / 2 = 522 px of width and (int)(522 * 1.4166666) =
        // 739 px of height. Every cell shares this one params object.
        int realImageWidth = (windowWidth - (getResources().getDimensionPixelSize(R.dimen.diy_imageitem_space))
                * 3) / 2;
        int realImageHeight = (int) (realImageWidth * resolutionRatio);
        layoutParams = new RelativeLayout.LayoutParams(realImageWidth, realImageHeight);
        myAdapter = new MyAdapter();
        diyGridView.setAdapter(myAdapter);
        diyGridView.setOnItemClickListener(itemClickListener);
    }

    //打开showactivity
    private void showWallpaper(Explore explore) {
        // The type is set before the item is stored in GlobalData and packed into the intent, so
        // both of them carry it.
        explore.wallpaperType = Constant.WP_TYPE.NEW;
        GlobalData.getInstance().setExplore(explore);
        Intent intent = new Intent(getActivity(), ExplorePreviewActivity.class);
        intent.putExtra("extra_explore", explore);
        intent.putExtra("OpenFromHotExplore", true);
        startActivity(intent);
    }

    ////////网络请求

    private NetRequsetion netRequsetion;
    /**
     * Paging cursor. 0 means the first page; after each successful page it holds the minId that
     * the server returned, and the next load-more sends that value.
     */
    private int mMinId;

    /**
     * This runs on the thread started in requestInfo; the list change, the adapter notify and the
     * indicator reset go to the UI thread.
     */
    private NetRequsetion.RequestCallback requestCallback = new NetRequsetion.RequestCallback() {
        @Override
        public void ding_dong(final NetRequsetion.Result result) {
            if (result != null) {
                if (10004 == result.stat) {
                    Log.e("dbg", "no more data");
                }
            }
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure or a non-10000 stat the list is kept, but the notify and the
                        // indicator reset below still run, so the spinner never stays on.
                        if (result != null && 10000 == result.stat) {
                            // The first page replaces the list and later pages append. For
                            // example, a refresh sets the cursor to 0; if the page returns minId
                            // 120 with 10 items, the list holds 10 and the next load-more sends
                            // 120.
                            if (mMinId == 0) {
                                explores.clear();
                            }
                            mMinId = result.minId;
                            explores.addAll(result.list);
                        }
                        myAdapter.notifyDataSetChanged();
                        setRefreshState(false);
                    }
                });
            }
        }
    };

    /**
     * The change is posted through the layout, so it runs on the UI thread after pending work.
     * Passing false clears both indicators, whichever one the user started.
     */
    private void setRefreshState(Boolean isStart) {
        final Boolean finalState = isStart;
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(finalState);
                swipeToLoadLayout.setLoadingMore(finalState);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor to 0 makes the callback clear the list before adding the first
        // page.
        mMinId = 0;
        requestNetData(mMinId);
    }

    @Override
    public void onLoadMore() {
        requestNetData(mMinId);
    }

    private void requestNetData(int minId) {
        netRequsetion.requestInfo(minId);
    }

    @Override
    public void onResume() {
        Log.e("dbg", "NewExplore onResume");
        // Rebinds the visible rows from the current Explore objects when the fragment comes back,
        // so changes made to those shared objects while it was hidden show up.
        myAdapter.notifyDataSetChanged();
        super.onResume();
    }

    public static class NetRequsetion {

        public interface RequestCallback {
            void ding_dong(Result result);
        }

        private String requestURL = "https://wallpaper-api.example/StickerWeb/rose/newList.do";
        private Context context;
        private RequestCallback requestCallback;

        public NetRequsetion(Context context, RequestCallback requestCallback) {
            this.context = context;
            this.requestCallback = requestCallback;
        }

        /**
         * Each call starts its own thread. The callback receives the parsed result, null included,
         * before anything is cached. Any page with stat 10000 then overwrites the cached JSON, so
         * the cache can hold a load-more page rather than the first page.
         */
        public void requestInfo(final int minId) {
            new Thread() {
                @Override
                public void run() {
                    JSONObject requestJson = createRequestJson(minId);
                    String retJson = NetUtil.requestServerData(context, requestURL, requestJson);
                    Result result = GsonUtil.jsonToBean(retJson, Result.class);

                    requestCallback.ding_dong(result);
                    if (result != null) {
                        if (10000 == result.stat) {
                            SharePrefUtil.setString(mContext, CACHE_KEY, retJson);
                        }
                    }
                }
            }.start();
        }

        /**
         * Builds the request body: the app id, the caller's identity, the cursor and a fixed page
         * size of 10. A logged-out caller sends uid 0 and a blank token. A JSONException is only
         * printed, and the object is returned with whatever fields were already set.
         */
        private JSONObject createRequestJson(int minId) {
            JSONObject json = new JSONObject();
            try {
                json.put("appId", MetaHelper.getRCAppId(context));

                ClientManager clientManager = ClientManager.getInstance(context);
                ClientStandard.LoginInfo loginInfo = clientManager.getLoginInfo();
                if (loginInfo.isLoginSuccess) {   //登录成功
                    json.put("uid", loginInfo.userID);
                    json.put("token", loginInfo.accessToken);
                } else {   //未登录
                    json.put("uid", 0);
                    json.put("token", "");
                }
                json.put("minId", minId);
                json.put("count", 10);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Gson parses the response into this class. The callback reads stat, minId and list from
         * it.
         */
        public class Result {
            public int stat;
            int minId;
            int mess;
            ArrayList<Explore> list;
        }
    }

    //Adapter

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return explores.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final Explore explore = explores.get(i);
            // The holder is stored in the row's tag, so a recycled row skips the findViewById
            // lookups.
            ViewHolder holder;
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.new_explore_item, null);
                holder = new ViewHolder();
                holder.rlLike = (RelativeLayout) view.findViewById(R.id.rl_like);
                holder.tvLike = (TextView) view.findViewById(R.id.tv_like);
                holder.ivLike = (ImageView) view.findViewById(R.id.iv_like);
                holder.imageView = (SimpleDraweeView) view.findViewById(R.id.iv_pre);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Without a preview URL, a recycled row's old image is cleared.
            if (explore.preivewUrl != null) {
                holder.imageView.setLayoutParams(layoutParams);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                CustomImageLoader.getInstance().loadImage(explore.preivewUrl, holder.imageView, true);
            } else {
                holder.imageView.setTag(null);
                holder.imageView.setImageDrawable(null);
            }
            // The like views are rebound on every call, and the listener is replaced, so a
            // recycled row acts on its current item and not on an item it showed earlier.
            setupLikeInfo(holder, explore);
            holder.rlLike.setOnClickListener(new LikeListener(holder, explore));
            return view;
        }

        private void setupLikeInfo(ViewHolder holder, Explore explore) {
            holder.tvLike.setText(explore.likes + "");
            if (explore.liked) {
                holder.ivLike.setImageResource(R.drawable.like_pressed_pre);
            } else {
                holder.ivLike.setImageResource(R.drawable.like_normal_pre);
            }

        }

        private class LikeListener implements View.OnClickListener {
            private ViewHolder viewHolder;
            private Explore explore;

            public LikeListener(ViewHolder viewHolder, Explore explore) {
                this.viewHolder = viewHolder;
                this.explore = explore;
            }

            @Override
            public void onClick(View v) {
                // An optimistic toggle: with likes 5 and not liked, one click gives 6 and liked,
                // and a second click gives 5 and not liked. The cell redraws before the like is
                // sent.
                explore.likes += explore.liked ? -1 : 1;
                explore.liked = !explore.liked;
                setupLikeInfo(viewHolder, explore);

                SimpleNetTask.sendLike(mContext, explore, SimpleNetTask.WP_LIKE_TYPE_NEW);
            }
        }

        class ViewHolder {
            RelativeLayout rlLike;
            TextView tvLike;
            ImageView ivLike;

            SimpleDraweeView imageView;
        }
    }
}
