/*
 * Builds the signed-in user's profile tab: a header with name, counts, coins and photo, above a
 * pager of three child fragments kept in step with a three-tab horizontal strip. Taps on the
 * header and coins either open the login screen or go to the matching profile, friends or coin
 * screen, depending on the current login info. The fragment is registered with
 * MessageDeliverHelper from onCreateView until onDestroy; ding_dong switches tabs or refreshes the
 * header. Watching a coin ad starts synCoinNumber, which posts to the server on a worker thread
 * and broadcasts COIN_CHANGE, and that message comes back through ding_dong.
 */
package com.nordetix.livewp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.MyImageLoader.CustomImageLoader;
import com.nordetix.livewp.NoCategory.MessageDeliverHelper;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.Recommend;
import com.nordetix.livewp.bean.UserInfo;
import com.nordetix.livewp.coins.GetCoinsListener;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.coins.RcAd;
import com.nordetix.livewp.fragment.ExploreDiyFragment;
import com.nordetix.livewp.fragment.My3DdiyFragment;
import com.nordetix.livewp.fragment.MyReceivedGiftFragment;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.utils.NetUtil;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.utils.UMengUtil;
import com.nordetix.livewp.zview.CircleImageView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MineMainFragment extends Fragment implements View.OnClickListener, MessageDeliverHelper.OnMessageListener {

    private static final String TAG = "MineMainFragment";

    private ViewPager vpWallpaper;
    private List<Fragment> fragments;

    private TextView tvName, tvUpload, tvFriend, tvLike, tvCoins;
    private CircleImageView ivPhoto;

    private HListView hlNavigate;
    private NavigateAdapter adapter;
    private View rootView;
    /**
     * Tab titles shown by NavigateAdapter; entry i is the title for page i in fragments, so both
     * lists must keep the same order and length.
     */
    private ArrayList<Recommend> recommends = new ArrayList<Recommend>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_mine_main, null);
        findAllView(rootView);
        // onDestroy removes it once, so a rebuilt view must not add it twice.
        MessageDeliverHelper.getInstance().removeListener(this);
        MessageDeliverHelper.getInstance().addListener(this);
        return rootView;
    }

    /**
     * Rebuilt on each logged-in photo or settings tap and sent to UserInfoActivity as the
     * "extra_user_info" extra.
     */
    private UserInfo mUserInfo;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_coins:
                // Logged out opens the login screen; logged in offers an ad through RcAd, whose
                // result comes back in watchADListener.
                ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(getActivity()).getLoginInfo();
                if (!loginInfo.isLoginSuccess) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserLoginActivity.class);
                    startActivity(intent);
                } else {
                    UMengUtil.Home.home_coins(getActivity());
                    RcAd.getMoreCoins(getActivity(), watchADListener);
                }
                break;

            case R.id.iv_user_photo:
                userPhotoClick();
                break;

            case R.id.tv_friend:
                // Called on every tap, logged in or not, unlike the coins case where the UMengUtil
                // call comes only after the login check.
                UMengUtil.Mine.mine_friend(getActivity());
                loginInfo = ClientManager.getInstance(getActivity()).getLoginInfo();
                if (!loginInfo.isLoginSuccess) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserLoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserFriendsActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.iv_settings:
                // The settings icon leads to the same place as the photo, through userPhotoClick.
                UMengUtil.Mine.login_setting(getActivity());
                userPhotoClick();
                break;
            default:
                break;
        }

    }

    /**
     * Receives the outcome of the ad offered from the coins tap and turns it into a server sync.
     */
    private GetCoinsListener watchADListener = new GetCoinsListener() {
        @Override
        public void onCoinsGeted(int credits, int type) {
            Log.e("devlog", "have seen ad: " + credits);
            // The credit amount picks the ad type sent to the server: for example 50 or more
            // credits sends type 0, and 49 sends type 1.
            synCoinNumber(credits >= 50 ? 0 : 1);
        }

        @Override
        public void onDialogClicked() {
        }
    };

    /**
     * Login info is read afresh on every tap, so a login or logout made elsewhere is picked up
     * without a refresh.
     */
    private void userPhotoClick() {
        ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(getActivity()).getLoginInfo();
        if (!loginInfo.isLoginSuccess) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), UserLoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), UserInfoActivity.class);
            mUserInfo = new UserInfo();
            // userName fills both the name and the nick name of the UserInfo passed on.
            mUserInfo.setName(loginInfo.userName);
            mUserInfo.setSex(loginInfo.sex);
            mUserInfo.setNickName(loginInfo.userName);
            mUserInfo.setPicUrl(loginInfo.userImageURL);
            intent.putExtra("extra_user_info", mUserInfo);
            startActivity(intent);
        }
    }

    /**
     * Wires the header, the pager and the tab strip. The page-change listener uses adapter, which
     * is only assigned further down; this works because no page event fires until after this
     * method returns.
     */
    protected void findAllView(View view) {
        vpWallpaper = (ViewPager) view.findViewById(R.id.vp_wallpaper);
        hlNavigate = (HListView) view.findViewById(R.id.hl_navigate);

        ivPhoto = (CircleImageView) view.findViewById(R.id.iv_user_photo);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvUpload = (TextView) view.findViewById(R.id.tv_upload);
        tvFriend = (TextView) view.findViewById(R.id.tv_friend);
        tvLike = (TextView) view.findViewById(R.id.tv_like);
        tvCoins = (TextView) view.findViewById(R.id.tv_coins);
        tvCoins.setOnClickListener(this);
        view.findViewById(R.id.iv_settings).setOnClickListener(this);

        View rl_top = view.findViewById(R.id.rl_top);
        rl_top.setOnClickListener(this);

        tvFriend.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);

        Recommend my3D = new Recommend("My 3D");
        Recommend download = new Recommend("Download");
        Recommend myGift = new Recommend("My Gift");
        // A view rebuilt for the same fragment starts the tabs afresh.
        recommends.clear();
        recommends.add(my3D);
        recommends.add(download);
        recommends.add(myGift);

        // Page order matches recommends: 0 My 3D, 1 Download, 2 My Gift.
        fragments = new ArrayList<Fragment>();
        fragments.add(new My3DdiyFragment());
        fragments.add(new ExploreDiyFragment());
        fragments.add(new MyReceivedGiftFragment());
        // Uses the child fragment manager because the pages are nested inside this fragment.
        // getItem hands back the same instances stored in fragments rather than new ones.
        vpWallpaper.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        vpWallpaper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping moves the tab highlight and scrolls the strip so the selected tab is in
                // view.
                adapter.changeSelect(position);
                hlNavigate.smoothScrollToPosition(position);
                // Set on every page change, whichever page is chosen.
                Constant.ISEXPLORECHANGE = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A limit of 3 is at least the page count, so all three child pages stay alive while
        // switching.
        vpWallpaper.setOffscreenPageLimit(3);
        adapter = new NavigateAdapter();
        hlNavigate.setAdapter(adapter);
        hlNavigate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Each tab position has its own UMengUtil call before the shared selectItem.
                if (position == 0) {
                    UMengUtil.Mine.mine_my3D(getActivity());
                }
                if (1 == position) {
                    UMengUtil.Mine.mine_download(getActivity());
                }
                if (2 == position) {
                    UMengUtil.Mine.mine_mygift(getActivity());
                }
                selectItem(position);
            }
        });
    }

    @Override
    public void onResume() {
        Log.e("devlog", "mineMainFragment onResume");
        // The header is refreshed on every resume, so returning from the login or profile screens
        // shows current data.
        updateUserInfo();
        super.onResume();
    }

    private void updateUserInfo() {
        // Skipped when the fragment is detached. Because the work is posted to the UI thread, a
        // call that arrives off the main thread, such as a COIN_CHANGE message sent while the coin
        // sync is running, still touches the views on the main thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(getActivity()).getLoginInfo();
                    if (!loginInfo.isLoginSuccess) {
                        // When logged out, every header field is reset to its placeholder, so
                        // nothing from a previous account stays on screen.
                        tvName.setText("Login");
                        tvUpload.setText("Upload  0");
                        tvFriend.setText("Friend  0");
                        tvLike.setText("Like  0");
                        tvCoins.setText("0");
                        ivPhoto.setImageResource(R.drawable.mine_photo);
                    } else {
                        tvName.setText(loginInfo.userName);
                        tvUpload.setText("Upload  " + loginInfo.upload);
                        tvFriend.setText("Friend  " + loginInfo.friend);
                        tvLike.setText("Like  " + loginInfo.like);
                        tvCoins.setText("" + loginInfo.coin);

                        Log.e("devlog", "userImageurl: " + loginInfo.userImageURL);
                        // An empty URL or the literal string "null" both fall back to the default
                        // drawable.
                        if (TextUtils.isEmpty(loginInfo.userImageURL) || (loginInfo.userImageURL).equals("null")) {
                            ivPhoto.setImageResource(R.drawable.mine_photo);
                        } else {
                            CustomImageLoader.getInstance().loadImage(loginInfo.userImageURL, ivPhoto, true);
                        }
                    }
                }
            });
        }
    }

    @Deprecated
    private void updateInfo(UserInfo info) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageDeliverHelper.getInstance().removeListener(this);
        LogUtil.i(TAG, "onDestroy");
    }

    /**
     * Draws the three tab titles and highlights the one whose index matches currentSelect.
     */
    class NavigateAdapter extends BaseAdapter {
        private int currentSelect = 0;

        @Override
        public int getCount() {
            return recommends.size();
        }

        public void changeSelect(int index) {
            currentSelect = index;
            // The whole list is redrawn so the old tab loses its highlight and the new one gains
            // it.
            notifyDataSetChanged();
        }

        @Override
        public String getItem(int position) {
            return recommends.get(position).getTitle();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused, so every property set below has to be set again for each
            // position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_navigate, parent, false);
            }

            RelativeLayout rl_one_item = (RelativeLayout) convertView.findViewById(R.id.rl_one_item);
            // Each tab gets a third of the screen width; on a 1080 px wide screen that is 360 px
            // per tab, and the three tabs fill the strip.
            int widthParams = getResources().getDisplayMetrics().widthPixels / 3;

            ViewGroup.LayoutParams params = rl_one_item.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            params.width = widthParams;
            rl_one_item.setLayoutParams(params);

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            View vNavigate = convertView.findViewById(R.id.v_navigate);
            tvTitle.getPaint().setFakeBoldText(true);
            View redPrompt = convertView.findViewById(R.id.red_prompt);
            // Hidden first so a reused row doesn't keep the dot; only position 1 (Download) can
            // show it, and only when the "rc_new_data" preference is true.
            redPrompt.setVisibility(View.INVISIBLE);
            if (position == 1) {
                if (SharePrefUtil.getBoolean(getActivity(), "rc_new_data")) {
                    redPrompt.setVisibility(View.VISIBLE);
                }
            }
            // The selected tab shows its underline at full opacity; the other tabs hide the
            // underline and drop to 0.54 alpha.
            if (position == currentSelect) {
                vNavigate.setVisibility(View.VISIBLE);
                tvTitle.setAlpha(1);
                tvTitle.setTextColor(getResources().getColor(R.color.navigate_text_color_selected));
            } else {
                vNavigate.setVisibility(View.INVISIBLE);
                tvTitle.setAlpha((float) 0.54);
                tvTitle.setTextColor(getResources().getColor(R.color.navigate_text_color_normal));
            }
            tvTitle.setText(getItem(position));
            return convertView;
        }
    }

    /**
     * Moves the strip highlight and the pager together. The pager's onPageSelected then sets the
     * same index again and scrolls the strip, which does no harm.
     */
    private void selectItem(final int position) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.changeSelect(position);
                    vpWallpaper.setCurrentItem(position, true);
                }
            });
        }
    }

    @Override
    public boolean ding_dong(MessageDeliverHelper.LabelTag tag) {
        if (tag == MessageDeliverHelper.LabelTag.MY_3D) {
            selectItem(0);
        } else if (tag == MessageDeliverHelper.LabelTag.LOGIN_STATUS_CHANGE
                || tag == MessageDeliverHelper.LabelTag.USER_INFO_CHANGE) {
            updateUserInfo();
        } else if (tag == MessageDeliverHelper.LabelTag.COIN_CHANGE) {
            updateUserInfo();
        }
        LogUtil.i(TAG, "ding_dong:" + tag);
        return false;
    }

    /**
     * Runs on its own thread because it makes a network request. It sends appId, uid, token and
     * adType, and on a reply with stat 10000 it stores the returned coin count in the login info,
     * then broadcasts COIN_CHANGE so the header updates.
     */
    private void synCoinNumber(final int adType) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appId", RCAppUtilsV2.getRCAdId(getActivity()));
                    ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(getActivity()).getLoginInfo();
                    jsonObject.put("uid", loginInfo.userID);
                    jsonObject.put("token", loginInfo.accessToken);
                    jsonObject.put("type", adType);
                    String retstr = NetUtil.requestServerData(getActivity(),
                            "https://livewp.server.example/RcStickerWeb/rose/ad/watch.do", jsonObject);
                    // the request carries the access token, so only the ad type is logged
                    LogUtil.i(TAG, "send type:" + adType);
                    LogUtil.i(TAG, "receive:" + retstr);
                    JSONObject retJson = new JSONObject(retstr);
                    // optInt gives 0 when a key is missing, so a reply without "stat" is treated
                    // as a failure, and a success reply without "coin" would store 0 coins.
                    if (retJson.optInt("stat") == 10000) {
                        LogUtil.i(TAG, "coins syn success");
                        int coins = retJson.optInt("coin");
                        // The login state is checked again on the object read before the request,
                        // so the coins are only written for a session that is logged in.
                        if (loginInfo.isLoginSuccess) {
                            loginInfo.coin = coins;
                            ClientManager.getInstance(getActivity()).setLoginInfo(loginInfo);
                            MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.COIN_CHANGE);
                        }
                    }

                } catch (Exception e) {
                    // A network or JSON failure, including a reply that is not valid JSON, is
                    // printed and dropped; no coins change and no message is sent.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
