/*
 * Shows a two-column grid of explore items loaded page by page from the server, with a
 * pull-from-bottom gesture for the next page and a like toggle on each cell. initData runs the
 * request on ZipThreadPool. parserData turns the reply into Explore objects and, as a side effect,
 * updates the mStat and mMinId state. Successful pages are saved to the database and appended to
 * explores. The worker then signals mHandler, which copies explores into the adapter and ends the
 * pull animation on the main thread, while onResume starts a load whenever explores is still
 * empty.
 */
package com.nordetix.livewp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.nordetix.livewp.utils.LanguageUtils;
import com.nordetix.livewp.utils.RequestJson;
import com.nordetix.livewp.utils.ZipThreadPool;
import com.nordetix.moreapp.util.DoPost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class NewExploreFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Message codes the worker thread sends to mHandler to report the outcome of a load.
     */
    private final static int LOAD_SUCCESS = 1001;
    private final static int LOAD_FAILED = 1002;
    private WpGridViewAdapter mAdapter;
    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGv;
    private View mView;
    /**
     * minId cursor sent with the next request; parserData sets it from each reply whose stat is
     * 10000.
     */
    private int mMinId;
    /**
     * stat of the last reply that parsed that far; the pull handler reads it to decide whether
     * another page may be requested.
     */
    private int mStat;
    private Context mContext;
    private List<Explore> explores = new ArrayList<>();
    /**
     * Built with the no-argument constructor, so it handles messages on the thread that creates
     * the fragment, normally the main thread, where the adapter and the pull view must be updated.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:

                    Log.e("initData", "result" + explores.size());
                    mAdapter.OnRefreshData(explores);
                    mPullRefreshGridView.onRefreshComplete();
                    break;
                case LOAD_FAILED:
                    // Only the failure path checks the activity here, since it needs one for the
                    // toast.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    Toast.makeText(getActivity(), "NetWork Error!", Toast.LENGTH_SHORT).show();
                    mPullRefreshGridView.onRefreshComplete();
                    Log.e("initData", "result" + explores.size());
                    // Feeding explores to the adapter on failure as well keeps the pages already
                    // loaded on screen.
                    mAdapter.OnRefreshData(explores);
                    mPullRefreshGridView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_new_explore, container, false);
        init();
        return mView;
    }

    private void init() {
        mContext = getActivity();
        mPullRefreshGridView = (PullToRefreshGridView) mView.findViewById(R.id.gv_yh_fragment_wp_hot);
        // Only the bottom pull is enabled, so a pull asks for the next page; the labels of that
        // end's loading layout are blanked.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mGv = mPullRefreshGridView.getRefreshableView();
        ILoadingLayout mILoadingLayout = mPullRefreshGridView.getLoadingLayoutProxy(false, true);
        mILoadingLayout.setRefreshingLabel("");
        mILoadingLayout.setPullLabel("");
        mILoadingLayout.setReleaseLabel("");
        mGv.setNumColumns(2);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // A pull loads more only when something is already shown and the last reply had
                // stat 10000; after a 10004 reply it shows "No More", and in any other state,
                // including a failed first load, it just ends the pull. An empty grid is retried
                // from onResume.
                if (mAdapter.getCount() > 0) {
                    if (mStat == 10000) {
                        initData();
                    } else if (mStat == 10004) {
                        mPullRefreshGridView.onRefreshComplete();
                        Toast.makeText(getActivity(), "No More", Toast.LENGTH_SHORT).show();
                    } else {
                        mPullRefreshGridView.onRefreshComplete();
                    }
                } else {
                    mPullRefreshGridView.onRefreshComplete();
                }
            }
        });
        mAdapter = new WpGridViewAdapter();
        mGv.setAdapter(mAdapter);
        mGv.setOnItemClickListener(this);
    }

    private void initData() {
        ZipThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // Stays null if building or posting the request throws; parserData then cannot
                // parse it and returns null, which leads to LOAD_FAILED.
                String result = null;
                try {
                    JSONObject json = new JSONObject();
                    json.put("minId", mMinId);
                    RequestJson.getInstance().setmTattooRequest(mContext, json);
                    result = DoPost.doPost("https://api.example/RcStickerWeb/discovery/getStickerNew.do",
                            json.toString());
                    Log.e("initData", "result" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean isSuccess = false;
                List<Explore> ex = parserData(result);
                try {
                    Log.e("initData", "result==========" + ex);
                    // A success reply with an empty list counts as a failure here and shows the
                    // network error toast.
                    if (ex != null && ex.size() > 0) {
                        DatabaseHelpher.getInstance(getActivity()).saveNewExplores(ex);
                        isSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("initData", e.getMessage());
                }
                if (isSuccess) {
                    // explores is appended on the worker thread, while the adapter keeps its own
                    // copy, which mHandler replaces on the main thread.
                    explores.addAll(ex);
                    Log.e("initData", "result" + explores.size());

                    mHandler.sendEmptyMessage(LOAD_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                }

            }
        });
    }

    /**
     * Returns a list only for stat 10000; any other stat, a missing field or unparseable text
     * (including null) gives null. mStat is written before the stat check and mMinId only on
     * success, so a 10004 reply leaves the cursor where it was and later pulls show "No More".
     */
    private List<Explore> parserData(String result) {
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
                    cate.setId(ob.getInt("did"));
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
        if (mAdapter != null) {
            // Redrawing re-runs getView, which asks the database helper for each visible item's
            // like info again.
            mAdapter.notifyDataSetChanged();
        }
        Log.e("onResume", "onResume");
        // Loads the first page while nothing has been loaded yet, which also retries after a
        // failed first load.
        if (explores.size() <= 0) {
            initData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter's own copy, whose positions match the cells on screen.
        Explore explore = mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), ExplorePreviewActivity.class);
        intent.putExtra("extra_explore", explore);
        intent.putExtra("type", 1);
        startActivity(intent);
        EventUtil.ExploreHome.itemClick(getActivity(), explore.getId());
    }

    private void getJsonString(JSONObject json) throws JSONException, PackageManager.NameNotFoundException {
        json.put("id", 13);
        json.put("token", "123456");
        json.put("count", 10);
        json.put("appId", 16062);
        json.put("lang", LanguageUtils.getLanguageType(mContext));
    }

    private class WpGridViewAdapter extends BaseAdapter {
        private List<Explore> mCates = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(mContext);

        public WpGridViewAdapter() {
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
            // final so the like click listener created below can update this cell's views.
            final ViewHolder holderView;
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
            // Called before binding so that any like state and count this call sets on explore are
            // the ones shown.
            DatabaseHelpher.getInstance(getActivity()).getExploreLikeInfo(explore, 1);
            holderView.imageView.setImageURI(Uri.parse(explore.getPreviewUrl()));
            setupLikeInfo(holderView, explore);
            // A new listener on each bind ties the recycled cell to its current item. Example: a
            // liked item with 5 likes becomes unliked with 4 and sends 1 as the third sendLike
            // argument; tapping again makes it liked with 5 and sends 0. The views are refreshed
            // first, then the database copy is updated.
            holderView.rlLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int likeStatus = explore.getLikeStatus();
                    if (likeStatus == Explore.LIKED) {
                        explore.setLikeStatus(Explore.UNLIKED);
                        explore.setLikeNum(explore.getLikeNum() - 1);
                        ExploreTask.sendLike(getActivity(), explore.getId(), 1, explore.getUserId(), 1);
                    } else {
                        explore.setLikeStatus(Explore.LIKED);
                        explore.setLikeNum(explore.getLikeNum() + 1);
                        ExploreTask.sendLike(getActivity(), explore.getId(), 0, explore.getUserId(), 1);
                    }

                    setupLikeInfo(holderView, explore);
                    DatabaseHelpher.getInstance(getActivity()).updateExploreLikeInfo(explore, 1);
                    EventUtil.ExploreHome.like(getActivity(), explore.getId());
                }
            });
            holderView.imageView.setAspectRatio(0.7058824F);
            return convertView;
        }

        private void setupLikeInfo(ViewHolder holderView, Explore explore) {
            // The count is shown as plain text, and the icon picks the pressed drawable only for
            // LIKED; any other status shows the normal one.
            holderView.tvLike.setText(explore.getLikeNum() + "");
            if (explore.getLikeStatus() == Explore.LIKED) {
                holderView.ivLike.setImageResource(R.drawable.like_pressed_pre);
            } else {
                holderView.ivLike.setImageResource(R.drawable.like_normal_pre);
            }
        }

        /**
         * Replaces the adapter's list with a copy of the given one, so later changes to explores
         * appear only after the next call.
         */
        public void OnRefreshData(List<Explore> cates) {
            mCates.clear();
            mCates.addAll(cates);
            Log.e("initData", "result" + mCates.size());
            notifyDataSetChanged();
        }

        private class ViewHolder {
            RelativeLayout rlLike;
            TextView tvLike;
            SimpleDraweeView imageView;
            ImageView ivLike;
        }
    }

}
