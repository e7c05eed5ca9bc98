/*
 * Shows a list of gifts fetched from the server for the current login as a three-column grid of
 * square images, with pull-to-refresh and load-more paging. Each refresh or load-more hands the
 * paging cursor mMinId to NetRequsetion, which posts a JSON request on a new background thread and
 * passes the parsed Result to the callback built in init. The callback updates mMinId and the
 * empty view on that background thread. It then switches to the UI thread to replace or extend
 * gifts, notify MyAdapter and turn both indicators off. A cursor of 0 marks the first page:
 * onRefresh resets it, and each successful reply moves it to the server's minId.
 */
package com.nordetix.livewp.fragment;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gcm.MetaHelper;
import com.nordetix.livewp.MyImageLoader.CustomImageLoader;
import com.nordetix.livewp.R;
import com.nordetix.livewp.utils.DensityUtil;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceivedGiftFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {
    private View mView;
    private Context mContext;
    private SwipeToLoadLayout swipeToLoadLayout;
    private GridView diyGridView;
    private MyAdapter myAdapter;
    /**
     * One square size, computed in init and shared by the image of every grid cell.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private NetRequsetion.RequestCallback requestCallback;
    /**
     * Backing list for MyAdapter; it is only changed inside the callback's UI-thread Runnable,
     * right before the notify.
     */
    private List<NetRequsetion.GiftInfo> gifts = new ArrayList<>();
    private NetRequsetion netRequsetion;
    /**
     * Paging cursor sent as minId, where 0 means the first page; written on the request thread by
     * the callback and read on the UI thread by onRefresh and onLoadMore.
     */
    private int mMinId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_gift, container, false);
        init();
        // Must come after init(), because the constructor stores requestCallback and init is what
        // assigns it; the other order would hand NetRequsetion a null callback.
        netRequsetion = new NetRequsetion(getActivity(), requestCallback);
        // this is simply loading indicator for the first time in the beginning
        swipeToLoadLayout.setRefreshing(true);
        return mView;
    }

    private void init() {
        requestCallback = new NetRequsetion.RequestCallback() {
            @Override
            public void ding_dong(final NetRequsetion.Result result) {
                // Captured before mMinId is overwritten below, so the UI-thread step still knows
                // this was a first-page reply. Example: after onRefresh mMinId is 0; a reply with
                // stat 10000 and minId 57 sets mMinId to 57, but firstPage stays true, so gifts is
                // cleared before the new items are added, and the next onLoadMore sends 57.
                final boolean firstPage = mMinId == 0;
                // 10004: no more data
                if (10004 == result.stat) {
                    Log.e("devlog", "no more data");
                    // Only an empty first page shows the empty view; when later pages run out, the
                    // items already shown stay and the empty view is left as it was.
                    if (mMinId == 0) {
                        setEmptyVisibility(View.VISIBLE);
                    }
                }
                // 10000: success
                if (10000 == result.stat) {
                    mMinId = result.minId;
                    setEmptyVisibility(View.GONE);
                }

                // getActivity() is null once the fragment is detached; then the list, the adapter
                // and indicators are not updated for this response.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list changes here, on the UI thread, together with the notify. A
                            // first-page response (mMinId was 0) replaces the list instead of
                            // appending to it.
                            if (10000 == result.stat) {
                                if (firstPage) {
                                    gifts.clear();
                                }
                                gifts.addAll(result.list);
                            }
                            // Runs for any stat, including the stat-0 Result built when a reply
                            // fails, so the indicators are reset even when the list is unchanged.
                            myAdapter.notifyDataSetChanged();
                            setRefreshState(false);
                        }
                    });
                }
            }
        };

        mContext = getActivity();
        diyGridView = (GridView) mView.findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) mView.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        int windowWidth = DensityUtil.getWindowWidth(getActivity());
        // Three equal square columns: the window width minus three item spacings, divided by 3.
        // Example: a 1080 px window with 12 px spacing gives (1080 - 36) / 3 = 348 px per side,
        // and integer division drops any remainder.
        int imageWidth = (windowWidth - (getResources().getDimensionPixelSize(R.dimen.diy_imageitem_space) * 3)) / 3;
        int imageHeight = imageWidth;
        layoutParams = new RelativeLayout.LayoutParams(imageWidth,
                imageHeight);
        myAdapter = new MyAdapter();
        diyGridView.setAdapter(myAdapter);
        diyGridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Posted to the layout so the change happens on the UI thread; one call sets both refresh and
     * load-more, whichever gesture started the request.
     */
    private void setRefreshState(final Boolean state) {
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(state);
                swipeToLoadLayout.setLoadingMore(state);
            }
        });
    }

    /**
     * Looks up rl_empty inside a post to mView because the callback calls this from the request
     * thread.
     */
    private void setEmptyVisibility(final int visibility) {
        mView.post(new Runnable() {
            @Override
            public void run() {
                mView.findViewById(R.id.rl_empty).setVisibility(visibility);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor asks the server for the first page and also makes the callback
        // replace gifts instead of appending.
        mMinId = 0;
        requestNetData( mMinId);
    }

    @Override
    public void onLoadMore() {
        // Continues from the minId of the last 10000 reply; a 10004 reply leaves mMinId unchanged.
        requestNetData( mMinId);
    }

    private void requestNetData( int minId) {
        netRequsetion.requestInfo(minId);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e("devlog", "enter onItemclick: " + position);
        }
    };

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gifts.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            NetRequsetion.GiftInfo gift = gifts.get(position);
            // A cell's children are looked up once, when it is inflated, and cached in a
            // ViewHolder tag that recycled cells reuse.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.fragment_my_gift_item, null);
                viewHolder = new ViewHolder();
                viewHolder.rlLike = (LinearLayout) convertView.findViewById(R.id.rl_like);
                viewHolder.tvCoin = (TextView) convertView.findViewById(R.id.tv_coins);
                viewHolder.ivLike = (ImageView) convertView.findViewById(R.id.iv_like);
                viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.iv_pre);
                viewHolder.giftCount = (TextView) convertView.findViewById(R.id.iv_giftNum);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Coin, count and image are bound only when the first-level image URL is present; the
            // image gets the shared square layoutParams and is cropped to fill it.
            if (gift.gif1Url != null) {
                viewHolder.tvCoin.setText("" + gift.coin);
                viewHolder.giftCount.setText("X" + gift.count);
                viewHolder.imageView.setLayoutParams(layoutParams);
                viewHolder.imageView.setBackgroundResource(R.drawable.gif_wall_bound);
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                CustomImageLoader.getInstance().loadImage(gift.gif1Url, viewHolder.imageView, true);
            }
            return convertView;
        }

        class ViewHolder {
            SimpleDraweeView imageView;
            LinearLayout rlLike;
            TextView tvCoin;
            TextView giftCount;
            ImageView ivLike;
        }
    }

    public static class NetRequsetion {

        private RequestCallback requestCallback;
        private Context context;
        private String requestURL = "https://api.example/RcStickerWeb/rose/user/giftMineList.do";

        public NetRequsetion(Context context, RequestCallback requestCallback) {
            this.context = context;
            this.requestCallback = requestCallback;
        }

        /**
         * Starts a new thread for each call, so the callback runs on that thread and not on the UI
         * thread; this is why the fragment's callback posts its view work.
         */
        public void requestInfo( final int minId) {
            new Thread() {
                @Override
                public void run() {
                    JSONObject requestJson = createRequestJson(minId);
                    String retJson = NetUtil.requestServerData(context, requestURL, requestJson);

                    Result result = GsonUtil.jsonToBean(retJson, Result.class);
                    // When there is no reply or it cannot be parsed into a Result, the callback
                    // gets an empty Result (stat 0), so the fragment still clears its indicators.
                    if (result == null) {
                        result = new Result();
                    }
                    requestCallback.ding_dong(result);
                }
            }.start();
        }

        /**
         * The body holds the app id from metadata, the user id and access token of a successful
         * login (uid 0 and an empty token otherwise), and the paging minId. A JSONException is
         * only printed, and the partly filled object is still returned.
         */
        private JSONObject createRequestJson(int minId) {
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
                json.put("minId", minId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }


        public interface RequestCallback {
            void ding_dong(Result result);
        }

        /**
         * Filled by GsonUtil from the reply; stat, minId and list are the fields the fragment
         * reads.
         */
        public class Result {
            public int stat;
            int mess;
            int minId;
            ArrayList<GiftInfo> list;
        }

        public  class GiftInfo {
            int id;         //礼物id
            int count;     //礼物数量
            int coin;         //礼物对应coin支付金额
            String gif1Url;       //礼物1级图片url
            String gif1Md5;       //礼物1级图片md5
            int gif1Size;         //礼物1级图片size
            String gif2Ur;       //礼物2级图片url
            String gif2Md5;       //礼物2级图片md5
            int gif2Size;         //礼物2级图片size
            String gif3Url;       //礼物3级图片url
            String gif3Md5;       //礼物3级图片md5
            int gif3Size;         //礼物3级图片size
        }
    }
}
