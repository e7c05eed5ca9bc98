/*
 * Lists the logged-in user's friends. onCreate takes the access token and user id from the login
 * info, then loadFriends shows a loading overlay and, on a worker thread, posts a request for up
 * to 500 friends and parses the reply into the shared friends list. The thread then sends mHandler
 * a message; handleMessage runs on the main thread, hides the overlay, attaches a FriendAdapter
 * over that same list, and shows a network error toast when the message is 1. Tapping a friend's
 * photo opens OtherHomePageActivity for that friend's uid.
 */
package com.nordetix.livewp.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.livewp.NoCategory.DoPostWithLoginCheck;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.Friend;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.zview.CircleImageView;
import com.nordetix.livewp.zview.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFriendsActivity extends Activity implements View.OnClickListener {
    private final String TAG = UserFriendsActivity.class.getSimpleName();
    private RelativeLayout rlLoading;
    private String token;
    private String loginUserId;
    private EmptyRecyclerView rvFriends;
    private FriendAdapter mAdapter;
    /**
     * Filled by the worker thread before the handler message is sent, then wrapped by the adapter
     * as the same list object, so parsing and display share one instance.
     */
    private List<Friend> friends = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_friends);
        ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(this).getLoginInfo();
        token = loginInfo.accessToken;
        loginUserId = loginInfo.userID;
        // initViews has to run before loadFriends, which shows rlLoading at once.
        initViews();
        loadFriends();
    }

    private void fillDataToView() {
        rlLoading.setVisibility(View.GONE);
        // The layout manager and adapter are attached only once loading ends, success or not, so a
        // failed load still shows an empty list.
        rvFriends.setLayoutManager(new LinearLayoutManager(this));
        rvFriends.setAdapter(mAdapter = new FriendAdapter(friends));
    }
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fillDataToView();
            // 1 is sent for an empty reply or any exception; a reply with a stat other than 10000
            // counts as 0, giving an empty list with no toast.
            if (msg.what == 1) {
                Toast.makeText(UserFriendsActivity.this, "NetWork Error!", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private void loadFriends(){
        rlLoading.setVisibility(View.VISIBLE);
        new Thread(){
            @Override
            public void run() {
                // 1 tells the handler that the list could not be had
                int what = 1;
                try {
                    JSONObject json = new JSONObject();
                    json.put("appId", RCAppUtilsV2.getRCAdId(UserFriendsActivity.this));
                    json.put("uid", loginUserId);
                    json.put("token", token);
                    // minId 0 with count 500 asks for one page of at most 500 friends; no later
                    // page is requested.
                    json.put("minId", 0);
                    json.put("count", 500);
                    String result = DoPostWithLoginCheck.doPost(UserFriendsActivity.this, "https://wallpaper-api.example/RcStickerWeb/rose/user/friend.do", json.toString());
                    // the request carries the access token, so only the user id is logged
                    LogUtil.i(TAG, "request uid:" + loginUserId);
                    LogUtil.i(TAG, "result:" + result);
                    // Parsing comes before what is set, so if the reply is not valid JSON the
                    // exception skips that assignment and what stays 1.
                    parserFriends(result);
                    what = TextUtils.isEmpty(result) ? 1 : 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(what);
            }
        }.start();
    }
    /**
     * Appends to friends without clearing it, and adds entries only when stat is 10000 and list is
     * a non-empty array. Missing fields fall back through the opt getters, to 0 for uid and "" for
     * the strings, so such a friend still appears with blank text.
     */
    private void parserFriends(String result) throws JSONException {
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            int stat = jsonObject.optInt("stat");
            if (stat == 10000) {
                JSONArray listArray = jsonObject.optJSONArray("list");
                if (listArray != null && listArray.length() > 0) {
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject friendObject = listArray.optJSONObject(i);
                        int userId = friendObject.optInt("uid");
                        String userName = friendObject.optString("name");
                        String nikeName = friendObject.optString("nick");
                        String photoUrl = friendObject.optString("pic");
                        Friend friend = new Friend(userId, userName, nikeName, photoUrl);
                        friends.add(friend);
                    }
                }
            }
        }
    }

    private void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        rvFriends = (EmptyRecyclerView) findViewById(R.id.rv_friends);
        View vEmpty = findViewById(R.id.tv_empty);
        rvFriends.setEmptyView(vEmpty);
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);

        // The listener makes the overlay clickable, so while loading it takes touches itself;
        // onClick has no case for it, so the taps do nothing.
        rlLoading.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.tv_back:
                finish();
                break;
        }
    }
    class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.AdapterViewHolder> {
        private List<Friend> mFriends;

        public FriendAdapter(List<Friend> friends) {
            mFriends = friends;
        }

        @Override
        public FriendAdapter.AdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            FriendAdapter.AdapterViewHolder holder = new FriendAdapter.AdapterViewHolder(LayoutInflater.from(UserFriendsActivity.this).inflate(R.layout.item_friend, viewGroup, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(FriendAdapter.AdapterViewHolder adapterViewHolder, int position) {
            // Binds only positions inside the list; anything past its end leaves the row as it
            // was.
            if (null == mFriends || position <= mFriends.size() - 1) {
                Friend friend = mFriends.get(position);
                adapterViewHolder.tvName.setText(friend.getName());
                // The default photo is set first so a recycled row does not show the previous
                // friend's picture while the new one loads.
                adapterViewHolder.ivPhoto.setImageResource(R.drawable.mine_photo);
                ImageLoader.getInstance().displayImage(friend.getPhotoUrl(), adapterViewHolder.ivPhoto);
                // The uid is read from the outer friends list, the same object the adapter holds,
                // and fixed in a new listener at each bind.
                adapterViewHolder.ivPhoto.setOnClickListener(new PhotoClickListener(friends.get(position).getId()));
            }
        }

        @Override
        public int getItemCount() {
            return mFriends.size();
        }

        class AdapterViewHolder extends RecyclerView.ViewHolder {
            CircleImageView ivPhoto;
            TextView tvName;

            public AdapterViewHolder(View view) {
                super(view);
                ivPhoto = (CircleImageView) view.findViewById(R.id.iv_photo);
                tvName = (TextView) view.findViewById(R.id.tv_name);
            }
        }
    }
    /**
     * Holds one friend's uid and passes it to OtherHomePageActivity under the PEOPLE_UID extra.
     */
    private class PhotoClickListener implements View.OnClickListener {
        private int uid;
        public PhotoClickListener(int uid) {
            this.uid = uid;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.putExtra(OtherHomePageActivity.PEOPLE_UID, uid);
            intent.setClass(UserFriendsActivity.this, OtherHomePageActivity.class);
            startActivity(intent);
        }
    }
}
