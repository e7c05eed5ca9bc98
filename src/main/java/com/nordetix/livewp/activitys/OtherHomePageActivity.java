/*
 * Shows another user's profile: their counts, nick, photo and received gifts, plus a wallpaper
 * fragment given the same uid. The uid comes from the "people_uid" intent extra and is sent by
 * NetRequsetion on a worker thread along with the viewer's own login or zero placeholders. The
 * reply is parsed into Result; when its stat is 10000, the callback appends the gifts to giftList
 * on the main thread and showPersonInfo fills the header. PeltalListAdapter draws giftList as a
 * horizontal strip.
 */
package com.nordetix.livewp.activitys;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.google.android.gcm.MetaHelper;
import com.nordetix.livewp.MyImageLoader.CustomImageLoader;
import com.nordetix.livewp.NoCategory.DoPostWithLoginCheck;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.fragment.OtherWallpaprShowFragment;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.zview.CircleImageView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看其他用户信息的界面
 */
public class OtherHomePageActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Intent extra key for the uid of the profile to show.
     */
    public static String PEOPLE_UID = "people_uid";
    Fragment fragment;
    private TextView uploadView, likeView, friendView, nickView;
    private ImageView photoView;
    private PeltalListAdapter giftAdapter;
    private Context context;
    private ArrayList<NetRequsetion.Gift> giftList = new ArrayList<NetRequsetion.Gift>();

    private int otherUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_homepage);

        findViewById(R.id.iv_back).setOnClickListener(this);
        uploadView = (TextView) findViewById(R.id.tv_upload2);
        friendView = (TextView) findViewById(R.id.tv_friend);
        likeView = (TextView) findViewById(R.id.tv_like);
        nickView = (TextView) findViewById(R.id.tv_name);
        photoView = (CircleImageView) findViewById(R.id.iv_user_photo);

        HListView hl_buttom = (HListView) findViewById(R.id.edit_hl_part);
        giftAdapter = new PeltalListAdapter();
        hl_buttom.setAdapter(giftAdapter);

        // Defaults to 0 when the extra is missing, and 0 is then sent as the ouid.
        otherUid = getIntent().getIntExtra(PEOPLE_UID, 0);

        // The fragment in R.id.navigation_drawer must be an OtherWallpaprShowFragment, or the
        // casts here and in showPersonInfo throw.
        fragment = getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        ((OtherWallpaprShowFragment) fragment).setPersonUid(otherUid);

        new NetRequsetion(this, requestCallback).requestInfo(otherUid);

        // Assigned after the request starts but still in time: results only reach the adapter
        // through runOnUiThread, which cannot run before onCreate returns, and context is set by
        // then.
        context = this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;

        default:
            break;
        }
    }

    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void ding_dong(final NetRequsetion.Result result) {
            // The stat check repeats the one in requestInfo.
            if (result.stat == 10000) {
                // The list backs the adapter: it changes on the main thread, with the notice.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.glist != null) {
                            // Gifts are appended, so each successful reply adds to whatever the
                            // list already holds; a null glist only triggers a redraw.
                            giftList.addAll(result.glist);
                        }
                        giftAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    public interface RequestCallback {
        public void ding_dong(NetRequsetion.Result result);
    }

    /**
     * Shows each gift's first image, its count and its coin value; getItem and getItemId are not
     * used for data.
     */
    private class PeltalListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return giftList.size();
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
            final NetRequsetion.Gift gift = giftList.get(position);
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.itemlist_gift, null);
            }

            ImageView img_peltal = (ImageView) convertView.findViewById(R.id.edit_preview_img);
            CustomImageLoader.getInstance().loadImage(gift.gif1Url, img_peltal, true);

            TextView giftNumView = (TextView) convertView.findViewById(R.id.tv_gift_num);
            TextView coinView = (TextView) convertView.findViewById(R.id.tv_coin_num);

            // A gift with count 3 shows as "X3".
            giftNumView.setText("X" + gift.count);
            coinView.setText("" + gift.coin);
            return convertView;
        }

    }

    /**
     * Inner class, so it carries a reference to this activity along with its own context and
     * callback.
     */
    public class NetRequsetion {
        private String requestURL = "https://livewp.server.example/RcStickerWeb/rose/user/otherIndex.do";
        private Context context;
        private RequestCallback requestCallback;

        public NetRequsetion(Context context, RequestCallback requestCallback) {
            this.context = context;
            this.requestCallback = requestCallback;
        }

        /**
         * 请求服务器获取对应uid的信息
         *
         * @param ouid
         */
        public void requestInfo(final int ouid) {
            // The request runs off the main thread, so every view change it triggers has to be
            // posted back to the UI thread.
            new Thread() {
                @Override
                public void run() {
                    JSONObject requestJson = createRequestJson(context, ouid);
                    String retJson = null;
                    try {
                        // If the post throws, retJson stays null and still goes to GsonUtil; only
                        // a non-null Result with stat 10000 goes any further.
                        retJson = DoPostWithLoginCheck.doPost(context, requestURL, requestJson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("devlog", "request== ret: " + retJson);
                    Result result = GsonUtil.jsonToBean(retJson, Result.class);
                    if (result != null && 10000 == result.stat) {
                        // Both calls run on this worker thread; each one posts its own view
                        // updates.
                        requestCallback.ding_dong(result);
                        showPersonInfo(result);
                    }
                }
            }.start();
        }

        /**
         * 创建请求的json对象
         *
         * @param context
         * @param ouid
         * @return
         */
        private JSONObject createRequestJson(Context context, int ouid) {
            // A logged-out viewer is sent as uid 0 with an empty token. If put throws
            // JSONException, the partly filled object is still returned.
            JSONObject json = new JSONObject();
            try {
                json.put("appId", MetaHelper.getRCAppId(context));
                ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context).getLoginInfo();
                // 此处判断是否已经登录
                if (loginInfo.isLoginSuccess) {
                    json.put("uid", loginInfo.userID);
                    json.put("token", loginInfo.accessToken);
                } else {
                    json.put("uid", 0);
                    json.put("token", "");
                }
                json.put("ouid", ouid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Filled by GsonUtil from the reply, so the field names have to match the reply's keys.
         */
        public class Result {
            public int stat;
            public String nick;
            public String pic;
            public String country;
            public String name;
            public int uid;
            public int coin; // 金币
            public int upload; // 上传数量
            public int friends; // 用户朋友数
            public int likes; // 获得的like数
            public int mess; // 消息数
            public int minId;
            int mindId;
            ArrayList<Explore> plist;
            ArrayList<Gift> glist;
        }

        /**
         * Holds three image variants, each with its own MD5 and size; the adapter only reads
         * gif1Url, count and coin.
         */
        public class Gift {
            int id;
            int count;
            int coin;
            String gif1Url, gif2Url, gif3Url;
            String gif1Md5, gif2Md5, gif3Md5;
            int gif1Size, gif2Size, gif3Size;
        }
    }

    /**
     * The fragment setters are called directly on the calling thread, while the header views are
     * updated through runOnUiThread. The "" + prefix turns a null nick into the text "null".
     */
    private void showPersonInfo(final NetRequsetion.Result result) {
        ((OtherWallpaprShowFragment) fragment).setUserName(result.nick);
        ((OtherWallpaprShowFragment) fragment).setUserPic(result.pic);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                uploadView.setText("" + result.upload);
                friendView.setText("" + result.friends);
                likeView.setText("" + result.likes);
                nickView.setText("" + result.nick);
                CustomImageLoader.getInstance().loadImage(result.pic, photoView, true);
            }
        });

    }
}
