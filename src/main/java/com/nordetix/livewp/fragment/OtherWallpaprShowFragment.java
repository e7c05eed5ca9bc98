/*
 * Shows a grid of wallpapers that belong to one other user, paged from a remote endpoint keyed by
 * that user's id. The host passes in the uid, name and picture through setters. Each request sends
 * the uid as "ouid", and a tap copies all three values onto the chosen item before opening the
 * preview. Paging works through the mMinId cursor: each request runs on its own thread, and the
 * callback switches to the UI thread to merge the page into explores and stop the indicators.
 * Nothing is cached, and the cells have no like control.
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

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gcm.MetaHelper;
import com.nordetix.livewp.MyImageLoader.CustomImageLoader;
import com.nordetix.livewp.R;
import com.nordetix.livewp.activitys.ExplorePreviewActivity;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.utils.DensityUtil;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of one user's wallpapers. setPersonUid must be called before the refresh that onCreateView
 * starts runs, because that refresh sends the first request.
 */
public class OtherWallpaprShowFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {

    private View mView;
    private Context mContext;
    private GridView diyGridView;
    private SwipeToLoadLayout swipeToLoadLayout;

    /**
     * Backing list read by the adapter and by the click listener; only UI-thread code changes it.
     */
    private List<Explore> explores = new ArrayList<>();
    private RelativeLayout.LayoutParams layoutParams;
    private MyAdapter myAdapter;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Log.e("dbg", "enter onItemclick: " + position);
            // The owner fields set by the host are written onto the tapped item, so the preview
            // receives them. They stay null, or 0 for the uid, if the matching setter was never
            // called.
            explores.get(position).nick=userName;
            explores.get(position).pic=userPic;
            explores.get(position).uid=personUid;
            showWallpaper(explores.get(position));
        }
    };

    /**
     * Both values are null until the host calls the setters; they are read only when an item is
     * tapped.
     */
    String userName;
    String userPic;
    /**
     * Holds 0 until setPersonUid is called. Every request sends the current value as "ouid".
     */
    private int personUid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_other_wallpaper, container, false);
        init();
        netRequsetion = new NetRequsetion(getActivity(), requestCallback);
        // The refresh it starts requests the first page once the host has set the uid.
        swipeToLoadLayout.setRefreshing(true);

        return mView;
    }
    public void setPersonUid(int uid) {
        personUid = uid;

    }
    public void setUserName(String nick) {
        userName = nick;

    }
    public void setUserPic(String pic) {
        userPic = pic;

    }

    private void init() {
        mContext = getActivity();
        swipeToLoadLayout = (SwipeToLoadLayout) mView.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        int windowWidth = DensityUtil.getWindowWidth(getActivity());
        float resolutionRatio = (float) 1.4166666;
        // Two columns separated by three gaps. For example, a 720 px window with an 8 px gap gives
        // (720 - 24) / 2 = 348 px of width, and the cast truncates 348 * 1.4166666 = 492.99... to
        // a height of 492 px.
        int realImageWidth = (windowWidth - (getResources().getDimensionPixelSize(R.dimen.diy_imageitem_space))
                * 3) / 2;
        int realImageHeight = (int) (realImageWidth * resolutionRatio);
        layoutParams = new RelativeLayout.LayoutParams(realImageWidth, realImageHeight);
        diyGridView = (GridView) mView.findViewById(R.id.swipe_target);
        myAdapter = new MyAdapter();
        diyGridView.setAdapter(myAdapter);
        diyGridView.setOnItemClickListener(itemClickListener);
    }

    //打开showactivity
    private void showWallpaper(Explore explore) {
        Intent intent = new Intent(getActivity(), ExplorePreviewActivity.class);



        intent.putExtra("extra_explore", explore);
        intent.putExtra("OpenFromHotExplore", true);
        intent.putExtra("extra_explore", explore);
        startActivity(intent);
    }

    ////////网络请求

    private NetRequsetion netRequsetion;
    /**
     * Paging cursor: 0 asks for the first page, and after each successful page it holds the minId
     * the server returned.
     */
    private int mMinId;

    /**
     * This runs on the request thread, with a null result when the request or its parsing fails;
     * the list change, the adapter notify and the indicator reset go to the UI thread.
     */
    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void ding_dong(final NetRequsetion.Result result) {
            if (result != null && 10004 == result.stat) {
                Log.e("dbg", "no more data");
            }
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only stat 10000 changes the list. With the cursor at 0 the list is
                        // replaced; otherwise the new page is appended. The notify and the
                        // indicator reset run in every case.
                        if (result != null && 10000 == result.stat) {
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
     * Posted through the layout so it runs on the UI thread; false stops both the refresh
     * indicator and the load-more indicator.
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
        // Resetting the cursor to 0 makes the callback replace the list rather than append to it.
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

    /**
     * Declared on the fragment, and requestCallback above implements it; it receives the parsed
     * page.
     */
    public interface RequestCallback {
        void ding_dong(NetRequsetion.Result results);
    }

    /**
     * A non-static inner class, so createRequestJson reads personUid at the moment each request is
     * built; changing the uid affects the requests that follow.
     */
    public class NetRequsetion {

        private String requestURL = "https://wallpaper-api.example/StickerWeb/rose/user/otherIndexPaper.do";
        private Context context;
        private RequestCallback requestCallback;

        public NetRequsetion(Context context, RequestCallback requestCallback) {
            this.context = context;
            this.requestCallback = requestCallback;
        }

        public void requestInfo(final int minId) {
            new Thread() {
                @Override
                public void run() {
                    JSONObject requestJson = createRequestJson(minId);
                    String retJson = NetUtil.requestServerData(context, requestURL, requestJson);
                    Result result = GsonUtil.jsonToBean(retJson, Result.class);
                    // A null result reaches the callback too, so the indicators still stop.
                    requestCallback.ding_dong(result);
                }
            }.start();
        }

        /**
         * Builds the body: the app id, the caller's identity (uid 0 and a blank token when logged
         * out), the user being viewed, the cursor and a page size of 10. A JSONException is only
         * printed.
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
                json.put("ouid", personUid);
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
            // Rows are recycled through the holder kept in the view's tag; only the preview image
            // is bound.
            final Explore explore = explores.get(i);
            ViewHolder holder;
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.item_other_wallpaper, null);
                holder = new ViewHolder();
                holder.imageView = (SimpleDraweeView) view.findViewById(R.id.iv_pre);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Without a preview URL, a recycled row's old image is cleared.
            if (explore.previewUrl != null) {
                holder.imageView.setLayoutParams(layoutParams);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                CustomImageLoader.getInstance().loadImage(explore.previewUrl, holder.imageView, true);
            } else {
                holder.imageView.setTag(null);
                holder.imageView.setImageDrawable(null);
            }
            return view;
        }

        class ViewHolder {
            SimpleDraweeView imageView;

        }
    }
}
