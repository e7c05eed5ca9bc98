/*
 * Shows a deprecated two-column grid of hot explore items, with pull-down to reload and pull-up to
 * load the next page. initData posts a request that carries the minId paging cursor, runs on a
 * ZipThreadPool worker, parses the reply, saves it to the database and reports to mHandler. The
 * handler runs on the thread that built the fragment and updates the adapter. parserData also sets
 * the shared fields mStat and mMinId as a side effect, and the pull-up handler reads them to
 * decide whether another page exists. onResume starts the first load whenever the list is empty.
 * Each grid cell has a like button that changes the local count, the server state and the
 * database.
 */
package com.nordetix.livewp.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nordetix.livewp.R;
import com.nordetix.livewp.activitys.ExplorePreviewActivity;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.db.DatabaseHelpher;
import com.nordetix.livewp.net.ExploreTask;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.RequestJson;
import com.nordetix.livewp.utils.ZipThreadPool;
import com.nordetix.moreapp.util.DoPost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class HotExploreFragment extends Fragment implements AdapterView.OnItemClickListener {

    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGv;
    private WpGridViewAdapter mAdapter;
    private Context mContext;
    /**
     * The stat from the last parsed response; the pull-up handler reads it to choose between
     * loading more, showing "No More", or reporting a failure.
     */
    private int mStat;
    /**
     * The paging cursor: 0 asks for the first page, and each successful parse replaces it with the
     * response's minId.
     */
    private int mMinId;

    private View mView;
    /**
     * The fragment's full list across all loaded pages; the adapter keeps its own copy.
     */
    private List<Explore> explores = new ArrayList<>();
    private static final int LOAD_SUCCESS = 1001;
    private static final int LOAD_FAILED = 1002;

    private SwipeRefreshLayout mRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_new_explore, container, false);
        init();

        return mView;
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so worker
     * results are handled there rather than on the pool thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    // arg1 holds the cursor the request was sent with, so 0 marks a pull-down
                    // reload that replaces the list. For example, the first load sends 0 and
                    // replaces the items; if the reply gives minId 57, the next pull-up sends 57
                    // and appends.
                    if (msg.arg1 == 0) {
                        explores.clear();
                    }
                    explores.addAll((List<Explore>) msg.obj);
                    mAdapter.OnRefreshData(explores);
                    mPullRefreshGridView.onRefreshComplete();
                    break;
                case LOAD_FAILED:
                    // Only the failure path checks that the activity is still alive, because it
                    // needs that activity to show a Toast.
                    if (getActivity() == null || getActivity().isFinishing()) return;
                    Toast.makeText(getActivity(), "NetWork Error!", Toast.LENGTH_SHORT).show();
                    mPullRefreshGridView.onRefreshComplete();
                    break;
            }
        }
    };

    private void init() {
        mContext = getActivity();
        mPullRefreshGridView = (PullToRefreshGridView) mView.findViewById(R.id.gv_yh_fragment_wp_hot);
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mGv = mPullRefreshGridView.getRefreshableView();
        // Clears the pull, release and refreshing labels of the bottom (end) loading layout only,
        // leaving the top labels unchanged.
        ILoadingLayout loadingLayoutProxy = mPullRefreshGridView.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setRefreshingLabel("");
        loadingLayoutProxy.setPullLabel("");
        loadingLayoutProxy.setReleaseLabel("");

        mGv.setNumColumns(2);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                Log.e("dev", "enter onpullDownToRefresh");
                mMinId = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                Log.e("dev", "enter onPullUpToRefresh");
                // Loading more requires items already shown and a last stat of 10000; with no
                // items, or any stat other than 10000 or 10004, the pull is reported as a network
                // error.
                if (mAdapter.getCount() > 0) {
                    if (mStat == 10000) {
                        initData();
                    } else if (mStat == 10004) {
                        mPullRefreshGridView.onRefreshComplete();
                        Toast.makeText(getActivity(), "No More", Toast.LENGTH_SHORT).show();
                    } else {
                        mHandler.sendEmptyMessage(LOAD_FAILED);
                        mPullRefreshGridView.onRefreshComplete();
                    }
                } else {
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                    mPullRefreshGridView.onRefreshComplete();
                }
            }
        });
        mAdapter = new WpGridViewAdapter();
        mGv.setAdapter(mAdapter);
        mGv.setOnItemClickListener(this);

    }

    private void initData() {
        // The cursor is copied because parserData overwrites mMinId during this task; without the
        // copy, arg1 would carry the new cursor, and a pull-down reload would append instead of
        // replacing.
        final int minId = mMinId;
        ZipThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    JSONObject json = new JSONObject();
                    json.put("minId", minId);
                    // The JSON object is passed to RequestJson before it is turned into a string,
                    // so anything added to it there is part of the posted body.
                    RequestJson.getInstance().setmTattooRequest(mContext, json);
                    result = DoPost.doPost("http://api.wallpaper-server.example/RcStickerWeb/sticker/getStickerHot.do", json.toString());
                    Log.e("initData", "result" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success needs a non-empty parsed page and a database save that does not throw;
                // an empty page counts as a failure.
                boolean isSuccess = false;
                List<Explore> ex = parserData(result);
                if (ex != null) {
                    try {
                        if (ex.size() > 0) {
                            DatabaseHelpher.getInstance(getActivity()).saveHotExplores(ex);
                            isSuccess = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isSuccess) {
                    mHandler.obtainMessage(LOAD_SUCCESS, minId, 0, ex).sendToTarget();
                } else {
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                }
            }
        });
    }

    private List<Explore> parserData(String result) {
        // Returns the items only when stat is 10000. Any other stat, or a missing or wrong-typed
        // field in any item, returns null for the whole page.
        List<Explore> list = new ArrayList<>();
        try {
            JSONObject js = new JSONObject(result);
            mStat = js.getInt("stat");
            if (mStat == 10000) {
                mMinId = js.getInt("minId");
                JSONArray jsonArray = js.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject ob = jsonArray.getJSONObject(i);
                    Explore cate = new Explore();
                    cate.setId(ob.getInt("sid"));
                    cate.setUserName(ob.getString("uname"));
                    cate.setUserId(ob.getInt("uid"));
                    cate.setUserUpic(ob.getString("upic"));
                    cate.setPreviewUrl(ob.getString("pic"));
                    cate.setSize(ob.getInt("size"));
                    cate.setDownloads(ob.getInt("down"));
                    cate.setDownloadUrl(ob.getString("url"));
                    cate.setMd5(ob.getString("md5"));
                    cate.setLikeStatus(ob.getInt("likeBy"));
                    cate.setLikeNum(ob.getInt("likes"));
                    list.add(cate);
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "=====onResume");
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // The first load happens here, and it is retried on every resume while earlier loads have
        // left the list empty.
        if (explores.size() <= 0) {
            initData();
        }
    }

    private class WpGridViewAdapter extends BaseAdapter {
        private List<Explore> mCates;
        LayoutInflater inflater;

        public WpGridViewAdapter() {
            this.mCates = new ArrayList<>();
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mCates.size();
        }

        @Override
        public Explore getItem(int position) {
            return mCates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holderView;
            if (convertView == null) {
                holderView = new ViewHolder();
                convertView = inflater.inflate(R.layout.explore_item, null);
                holderView.imageView = (SimpleDraweeView) convertView.findViewById(R.id.iv_pre);
                holderView.rlLike = (RelativeLayout) convertView.findViewById(R.id.rl_like);
                holderView.tvLike = (TextView) convertView.findViewById(R.id.tv_like);
                holderView.ivLike = (ImageView) convertView.findViewById(R.id.iv_like);
                convertView.setTag(holderView);
            } else {
                holderView = (ViewHolder) convertView.getTag();
            }
            final Explore explore = getItem(position);
            // Like data is read from the database before binding, with the same type argument 0
            // that the click handler uses when it writes updates.
            DatabaseHelpher.getInstance(getActivity()).getExploreLikeInfo(explore, 0);
            holderView.imageView.setImageURI(Uri.parse(explore.getPreviewUrl()));
            setupLikeInfo(holderView, explore);
            final ViewHolder holder = holderView;
            // The listener is set again on every bind, so a recycled cell acts on the item it now
            // shows and not on the item it showed before.
            holderView.rlLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int likeStatus = explore.getLikeStatus();
                    // 1 = liked, 0 = not liked
                    if (likeStatus == Explore.LIKED) {
                        explore.setLikeStatus(Explore.UNLIKED);
                        explore.setLikeNum(explore.getLikeNum() - 1);
                        // The status and count are changed locally before the request. The request
                        // gets 1 for an unlike and 0 for a like, the reverse of the status values.
                        ExploreTask.sendLike(getActivity(), explore.getId(), 1, explore.getUserId(), 0);
                    } else {
                        explore.setLikeStatus(Explore.LIKED);
                        explore.setLikeNum(explore.getLikeNum() + 1);
                        ExploreTask.sendLike(getActivity(), explore.getId(), 0, explore.getUserId(), 0);
                    }
                    setupLikeInfo(holder, explore);
                    DatabaseHelpher.getInstance(getActivity()).updateExploreLikeInfo(explore, 0);
                    EventUtil.ExploreHome.like(getActivity(), explore.getId());
                }
            });
            // Sets width divided by height to about 0.706, so a cell 360 px wide is drawn about
            // 510 px tall.
            holderView.imageView.setAspectRatio(720.0f / 1020.0f);
            return convertView;
        }

        private void setupLikeInfo(ViewHolder holderView, Explore explore) {
            holderView.tvLike.setText(explore.getLikeNum() + "");
            if (explore.getLikeStatus() == Explore.LIKED) {
                holderView.ivLike.setImageResource(R.drawable.like_pressed_pre);
            } else {
                holderView.ivLike.setImageResource(R.drawable.like_normal_pre);
            }
        }

        /**
         * Copies the given list into the adapter's own list; the handler passes the fragment's
         * explores, so the two lists stay separate.
         */
        public void OnRefreshData(List<Explore> cates) {
            this.mCates.clear();
            this.mCates.addAll(cates);
            this.notifyDataSetChanged();
        }

        private class ViewHolder {
            SimpleDraweeView imageView;
            RelativeLayout rlLike;
            TextView tvLike;
            ImageView ivLike;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Explore explore = mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), ExplorePreviewActivity.class);
        intent.putExtra("extra_explore", explore);
        intent.putExtra("type", 0);
        intent.putExtra("OpenFromHotExplore", true);
        startActivity(intent);
        EventUtil.ExploreHome.itemClick(getActivity(), explore.getId());
    }

    private void refreshStatus(final boolean isOpen) {
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(isOpen);
            }
        });
    }

}
