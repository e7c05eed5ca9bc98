/*
 * Shows a two-column grid of hot wallpapers that the server sends in pages, and first fills it
 * from the last successful response saved in shared preferences. A pull-to-refresh sends minId 0,
 * and a load-more sends the stored mMinId. NetRequsetion runs each request on a new thread, parses
 * the JSON into a Result and hands it to requestCallback. The callback then moves to the UI
 * thread: it clears the list when mMinId is 0, appends the page, stores the page's minId and stops
 * the spinners. Tapping a cell opens its preview, and tapping a like area toggles the like locally
 * and reports it.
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

public class HotExploreFragment_new extends Fragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Also prefixes CACHE_KEY, so the cached page is stored under a key built from the class name.
     */
    private static String TAG = HotExploreFragment_new.class.getSimpleName();
    private SwipeToLoadLayout swipeToLoadLayout;
    private View mView;
    private List<Explore> explores = new ArrayList<>();
    private RelativeLayout.LayoutParams layoutParams;
    private GridView diyGridView;
    private NetRequsetion netRequsetion;
    private MyAdapter myAdapter;
    /**
     * Paging cursor shared by the two listeners and the callback; 0 means the next successful page
     * replaces the list rather than extending it.
     */
    private int mMinId;
    private static Context mContext;
    private static final String CACHE_KEY = TAG + "cache_key";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run before the request object exists and before the cache is read, because
        // both need myAdapter and swipeToLoadLayout.
        mView = inflater.inflate(R.layout.fragment_new_explore1, container, false);
        init();
        netRequsetion = new NetRequsetion(getActivity(), requestCallback);
        swipeToLoadLayout.setRefreshing(true);
        // show the cached list until the first request returns
        String retJson = SharePrefUtil.getString(getActivity(), CACHE_KEY);
        NetRequsetion.Result result = GsonUtil.jsonToBean(retJson, NetRequsetion.Result.class);
        // Only a cached response whose stat equals 10000 is shown; a missing or unparsable cache
        // yields null and leaves the grid empty. The cached page does not set mMinId.
        if (result != null && 10000 == result.stat) {
            // mMinId is still 0 on the first creation, so the cache replaces the list; if the view
            // is rebuilt after paging, the cached entries are appended instead.
            if (mMinId == 0) {
                explores.clear();
            }
            explores.addAll(result.list);
            myAdapter.notifyDataSetChanged();
        }
        return mView;
    }

    private void init() {
        mContext = getActivity();
        mView.findViewById(R.id.ib_upload).setVisibility(View.INVISIBLE);
        swipeToLoadLayout = (SwipeToLoadLayout) mView.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        int windowWidth = DensityUtil.getWindowWidth(getActivity());
        float ratio = 1.4166666F;
        // Two columns share the width left after three item spaces; e.g. windowWidth 1080 and a
        // space of 12 give (1080 - 36) / 2 = 522 wide and (int)(522 * 1.4166666) = 739 high.
        int width = (windowWidth - 3 * getResources().getDimensionPixelSize(R.dimen.diy_imageitem_space)) / 2;
        int height = (int) (width * ratio);
        // One LayoutParams instance is built here and reused for every image cell in getView.
        layoutParams = new RelativeLayout.LayoutParams(width, height);
        diyGridView = (GridView) mView.findViewById(R.id.swipe_target);
        myAdapter = new MyAdapter();
        diyGridView.setAdapter(myAdapter);

        diyGridView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e("devlog", "enter onItemclick: " + position);
            // The position indexes explores directly, because the adapter shows that list in the
            // same order.
            showWallpaper(explores.get(position));
        }
    };

    private void showWallpaper(Explore explore) {
        // Marks the entry itself, so the same object kept in GlobalData and put in the intent
        // carries the HOT type.
        explore.wallpaperType = Constant.WP_TYPE.HOT;
        GlobalData.getInstance().setExplore(explore);
        Intent intent = new Intent(getActivity(), ExplorePreviewActivity.class);
        intent.putExtra("extra_explore", explore);
        intent.putExtra("OpenFromHotExplore", true);
        startActivity(intent);
    }

    private void setRefreshState(final Boolean state) {
        // Posting to the layout's queue applies the change after any pending layout work. Both
        // flags are set together, so whichever gesture started the request, its indicator stops.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(state);
                swipeToLoadLayout.setLoadingMore(state);
            }
        });

    }

    @Override
    public void onRefresh() {
        // Resetting before the request makes the callback clear the list when the fresh first page
        // arrives.
        mMinId = 0;
        requestNetData(mMinId);
    }

    @Override
    public void onLoadMore() {
        // Sends the minId that the last successful page returned.
        requestNetData(mMinId);
    }

    private void requestNetData(int minId) {
        netRequsetion.requestInfo(minId);
    }

    private NetRequsetion.RequestCallback requestCallback = new NetRequsetion.RequestCallback() {
        @Override
        public void ding_dong(final NetRequsetion.Result result) {

            // Any stat other than 10000, including this one, only logs here; the UI step below
            // still redraws and stops the spinners without changing the list.
            if (result != null && 10004 == result.stat) {
                //没有数据了
                Log.e("devlog", "no more data");
            }
            // This callback runs on the request's worker thread, so the list is changed and the
            // adapter told about it on the UI thread. When the fragment is detached, getActivity()
            // is null and nothing is changed or redrawn.
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && 10000 == result.stat) {
                            if (mMinId == 0) {
                                explores.clear();
                            }
                            // The next load-more request sends this minId, while a refresh resets it
                            // to 0 so the following success replaces the list instead of appending.
                            mMinId = result.minId;
                            explores.addAll(result.list);
                        }
                        // Runs on failure too, so a null or rejected result still ends the refresh
                        // or load-more state.
                        myAdapter.notifyDataSetChanged();
                        setRefreshState(false);
                    }
                });
        }
    };

    public static class NetRequsetion {
        private Context context;
        private RequestCallback requestCallback;
        private String requestURL = "https://wallpapers.example/StickerWeb/rose/hotList.do";

        public NetRequsetion(Context context, RequestCallback requestCallback) {
            this.context = context;
            this.requestCallback = requestCallback;
        }

        public void requestInfo(final int minId) {
            // Each call starts its own thread, and overlapping refreshes or load-mores are not
            // serialised. Their callbacks apply in whatever order the responses finish.
            new Thread() {
                @Override
                public void run() {
                    JSONObject requestJson = createRequestJson(minId);
                    String retJson = NetUtil.requestServerData(context, requestURL, requestJson);
                    Result result = GsonUtil.jsonToBean(retJson, Result.class);
                    // The callback is called before the raw response is cached, so the UI update
                    // does not wait on the preference write.
                    requestCallback.ding_dong(result);
                    if (result != null && 10000 == result.stat) {
                        // Only the raw JSON of a page whose stat equals 10000 is saved, and each
                        // save overwrites the last, so the cache holds the most recent successful
                        // page.
                        SharePrefUtil.setString(mContext, CACHE_KEY, retJson);
                    }
                }
            }.start();
        }

        private JSONObject createRequestJson(int minId) {
            JSONObject json = new JSONObject();
            try {
                json.put("appId", MetaHelper.getRCAppId(context));
                ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context).getLoginInfo();
                // Without a successful login the request is sent with uid 0 and an empty token.
                if (loginInfo.isLoginSuccess) {
                    json.put("uid", loginInfo.userID);
                    json.put("token", loginInfo.accessToken);
                } else {
                    json.put("uid", 0);
                    json.put("token", "");
                }
                json.put("minId", minId);
                // Each page asks for ten entries, starting from the minId cursor.
                json.put("count", 10);
            } catch (JSONException e) {
                // On a JSONException the object is returned with whatever fields were put before
                // the failure.
                e.printStackTrace();
            }
            return json;
        }

        public interface RequestCallback {
            void ding_dong(Result result);
        }

        /**
         * Filled by Gson from fields matching the response's JSON keys; stat, minId and list are
         * read by the fragment's callback.
         */
        public class Result {
            public int stat;
            int mess;
            int minId;

            ArrayList<Explore> list;
        }
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The grid size follows explores directly, so every change to that list must be
            // followed by notifyDataSetChanged on the UI thread.
            return explores.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Explore explore = explores.get(position);
            ViewHolder viewHolder;
            // A new cell is inflated only when there is none to recycle; its child views are
            // looked up once and kept in the tag for reuse.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.new_explore_item, null);
                viewHolder = new ViewHolder();
                viewHolder.rlLike = (RelativeLayout) convertView.findViewById(R.id.rl_like);
                viewHolder.tvLike = (TextView) convertView.findViewById(R.id.tv_like);
                viewHolder.ivLike = (ImageView) convertView.findViewById(R.id.iv_like);
                viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.iv_pre);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Only entries with a preview URL get their image loaded; a recycled cell without one
            // is cleared, and every entry gets its own like count and like listener.
            if (explore.preivewUrl != null) {
                viewHolder.imageView.setLayoutParams(layoutParams);
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                CustomImageLoader.getInstance().loadImage(explore.preivewUrl, viewHolder.imageView, true);
            } else {
                viewHolder.imageView.setTag(null);
                viewHolder.imageView.setImageDrawable(null);
            }

            setupLikeInfo(viewHolder, explore);

            // A new listener is set on each binding, so a recycled cell's like area acts on the
            // entry it now shows, not the one it showed before.
            viewHolder.rlLike.setOnClickListener(new LikeListener(viewHolder, explore));

            return convertView;
        }

        private void setupLikeInfo(ViewHolder viewHolder, Explore explore) {
            viewHolder.tvLike.setText(explore.likes + "");
            if (explore.liked) {
                viewHolder.ivLike.setImageResource(R.drawable.like_pressed_pre);
            } else {
                viewHolder.ivLike.setImageResource(R.drawable.like_normal_pre);
            }
        }

        class ViewHolder {
            RelativeLayout rlLike;
            TextView tvLike;
            ImageView ivLike;
            SimpleDraweeView imageView;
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
                // The sign is chosen from the old liked flag before it is flipped; e.g. likes 5
                // with liked false becomes 6 and true, and a second tap returns it to 5 and false.
                explore.likes += explore.liked ? -1 : 1;
                explore.liked = !explore.liked;
                // Redraws only this cell's count and icon without rebinding the whole grid, then
                // sends the new state.
                setupLikeInfo(viewHolder, explore);
                SimpleNetTask.sendLike(mContext, explore, SimpleNetTask.WP_LIKE_TYPE_HOT);
            }
        }
    }

    @Override
    public void onResume() {
        Log.e("devlog", "HotExplore onResume");
        // Rebinds every visible cell from the current explores entries, so any change made to
        // those objects while the fragment was not resumed shows up.
        myAdapter.notifyDataSetChanged();
        super.onResume();
    }

}
