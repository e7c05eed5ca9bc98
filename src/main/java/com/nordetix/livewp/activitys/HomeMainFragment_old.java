/*
 * Builds the home screen: a two-page ViewPager paired with a horizontal tab strip, each keeping
 * the other's selection in step. On view creation it starts the download service, registers for
 * push messages, runs an app-loading task and registers two broadcast receivers whose actions are
 * prefixed with the package name; one refreshes the tab badge and the other closes the download
 * progress dialog. onDestroy unregisters both receivers, zeroes the stored counters and closes the
 * dialogs. A popup menu offers sharing, rating in Google Play and toggling a stored switch, and
 * onResume may show the rate dialog once per fragment instance.
 */
package com.nordetix.livewp.activitys;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.ServerUtilities;
import com.nordetix.apps.LoadAndroidAppTask;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.BackgroundDownloadCallback;
import com.nordetix.livewp.bean.Recommend;
import com.nordetix.livewp.bean.WallpaperBean;
import com.nordetix.livewp.fragment.ExploreFragment;
import com.nordetix.livewp.fragment.MainFragment;
import com.nordetix.livewp.fragment.RecommandListFragment;
import com.nordetix.livewp.manager.WallpaperInfoManager;
import com.nordetix.livewp.utils.DensityUtil;
import com.nordetix.livewp.utils.DownloadDialog;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.utils.downloadTask.DownLoadService;
import com.nordetix.livewp.widget.RateAppDialog;
import com.nordetix.moreapp.util.RCAppUtils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeMainFragment_old extends Fragment implements MainFragment.ShowDialogListener,
        ExploreFragment.UploadListener {

    private HListView hlNavigate;
    private NavigateAdapter adapter;
    private ViewPager vpWallpaper;
    private List<Fragment> fragments;
    private ArrayList<Recommend> recommends = new ArrayList<Recommend>();
    private DownloadDialog mDownload;
    private ProgressDialog mProgressDialog;
    /**
     * Set once the rate dialog has been shown, so later onResume calls on this instance skip it
     * even if the counters still qualify.
     */
    private boolean isShowedRateDialog = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = View.inflate(getActivity(), R.layout.fragment_home_main, null);
        // Views, the tab adapter and the pager are set up first, because the receivers registered
        // below call adapter.notifyDataSetChanged.
        findAllView(root);
        getActivity().startService(new Intent(getActivity(), DownLoadService.class));
        registerGCMAndLocalPushConig();
        registerDownloadReceiver();
        // Failures from the app-loading task are printed and swallowed, so they never stop the
        // view from being built.
        try {
            LoadAndroidAppTask.getInstance(getActivity()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        registeReveiver();
        mDownload = new DownloadDialog(getActivity());
        mDownload.addCallback(mDownloadCallback);
        mProgressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so it stays up until DownloadCompleteReceiver or onDestroy dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Downloading...");
        root.findViewById(R.id.ib_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh popup anchored to the position-sign view, so the switch
                // icon is re-read from preferences every time.
                PopupMenu popupMenu = new PopupMenu(getActivity(), root.findViewById(R.id.tv_position_sign));
                popupMenu.showMenu();
            }
        });
        return root;
    }

    /**
     * Popup with share, rate and switch entries; this single listener handles all three views and
     * closes the popup after any tap.
     */
    private class PopupMenu implements View.OnClickListener {

        private PopupWindow popupWindow;
        private View view;
        private View parentView;
        private Context context;

        public PopupMenu(Context context, View parentView) {
            this.context = context;
            this.parentView = parentView;
            view = LayoutInflater.from(context).inflate(R.layout.popup_memu, null);
            popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Focusable, outside-touchable and given a background drawable, the window closes when
            // the user touches outside it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            view.findViewById(R.id.tv_share).setOnClickListener(this);
            view.findViewById(R.id.tv_rate).setOnClickListener(this);
            view.findViewById(R.id.iv_switch).setOnClickListener(this);
        }

        public void showMenu() {
            boolean switchState = SharePrefUtil.getWaterSwitchState(context);
            ImageView switchView = (ImageView) view.findViewById(R.id.iv_switch);
            // The icon reflects the stored switch value at the moment the menu opens; a toggle
            // made in this popup shows only on the next open.
            switchView.setBackgroundResource(switchState ? R.drawable.icon_off : R.drawable.icon_on);
            popupWindow.showAsDropDown(parentView, 1000, 0);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_share:
                    EventUtil.Home.Home_Share(context);
                    shareApp();
                    break;
                case R.id.tv_rate:
                    EventUtil.Home.Home_Score(context);
                    RCAppUtils.searchAppInGooglePlay(context, getActivity().getPackageName());
                    break;
                case R.id.iv_switch:
                    // Flips the stored switch, for example true becomes false; the popup is then
                    // dismissed below.
                    boolean state = SharePrefUtil.getWaterSwitchState(context);
                    SharePrefUtil.setWaterSwitchState(context, !state);
                    break;
            }
            popupWindow.dismiss();
        }

        private void shareApp() {
            // The shared link is the share URI of the first wallpaper held by
            // WallpaperInfoManager, appended directly after the share_text string.
            String appRecommandUri = WallpaperInfoManager.getInstance()
                    .getWpList().get(0).getWpShareUri();
            String sMsg = context.getResources().getString(R.string.share_text)
                    + appRecommandUri;
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    getString(R.string.share));
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sMsg);
            // setFlags replaces the read-permission flag added above, so only
            // FLAG_ACTIVITY_NEW_TASK remains on the intent.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(shareIntent, getActivity()
                    .getTitle()));
        }
    }

    private void registerGCMAndLocalPushConig() {
        try {
            // Push registration errors are printed and ignored so the home screen still loads.
            ServerUtilities.register(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载所有View
     */
    protected void findAllView(View view) {
        vpWallpaper = (ViewPager) view.findViewById(R.id.vp_wallpaper);
        hlNavigate = (HListView) view.findViewById(R.id.hl_navigate);
        String tag = getResources().getString(R.string.tag_text);
        // On windows narrower than 500 pixels the first tab gets the short title "Rose" instead of
        // the tag_text string.
        if (DensityUtil.getWindowWidth(getActivity()) < 500) {
            tag = "Rose";
        }
        Recommend recommend0 = new Recommend(tag);
        Recommend recommend1 = new Recommend("More");
        // A view rebuilt for the same fragment starts the tabs afresh.
        recommends.clear();
        recommends.add(recommend0);
        recommends.add(recommend1);
        // Page order must match the tab order in recommends: index 0 is MainFragment and index 1
        // is RecommandListFragment.
        fragments = new ArrayList<Fragment>();
        ExploreFragment exploreFragment = new ExploreFragment();
        fragments.add(new MainFragment());
        fragments.add(new RecommandListFragment());
        exploreFragment.setListener(this);
        vpWallpaper.setAdapter(new FragmentStatePagerAdapter(
                getChildFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        // Keeps the tab strip following swipes: the selected tab is highlighted and scrolled into
        // view.
        vpWallpaper.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                adapter.changeSelect(position);
                hlNavigate.smoothScrollToPosition(position);
                if (position != 3) {
                    // identification is cleared whenever a page other than index 3 is selected,
                    // undoing what setOnUpLoad set.
                    identification = 0;
                }
                // Raised on every page change.
                Constant.ISEXPLORECHANGE = true;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Up to three pages on each side of the current one stay alive instead of being destroyed
        // when swiped away.
        vpWallpaper.setOffscreenPageLimit(3);
        adapter = new NavigateAdapter();
        hlNavigate.setAdapter(adapter);
        // Tab taps drive the pager with a smooth scroll; onPageSelected then repeats the highlight
        // change.
        hlNavigate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.changeSelect(position);
                vpWallpaper.setCurrentItem(position, true);
            }
        });
    }

    /**
     * Handles the package-name-plus "_new_data" broadcast and stores whether the recommend tab
     * should show its red badge.
     */
    class DataChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An extra of 1 clears the flag and 2 sets it; any other value, including a missing
            // extra read as 0, leaves it unchanged, though the tabs are still redrawn.
            int isNewData = intent.getIntExtra("isNewData", 0);
            if (isNewData == 1) {
                SharePrefUtil.setBoolean(context, "rc_new_data", false);
            } else if (isNewData == 2) {
                SharePrefUtil.setBoolean(context, "rc_new_data", true);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 自定义导航选择适配器
    class NavigateAdapter extends BaseAdapter {
        /**
         * Index of the highlighted tab; changeSelect updates it and redraws every item.
         */
        private int currentSelect = 0;

        @Override
        public int getCount() {
            return recommends.size();
        }

        public void changeSelect(int i) {
            currentSelect = i;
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
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.layout_navigate, parent, false);
            }
            RelativeLayout rlContent = (RelativeLayout) convertView
                    .findViewById(R.id.rl_one_item);
            // Each tab takes half the screen width, so the two tabs span it; on a 1080-pixel-wide
            // screen each is 540.
            int widthParams = getResources().getDisplayMetrics().widthPixels / 2;
            LayoutParams params = rlContent.getLayoutParams();
            if (null == params) {
                params = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            params.width = widthParams;
            rlContent.setLayoutParams(params);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            View vNavigate = convertView.findViewById(R.id.v_navigate);
            tvTitle.getPaint().setFakeBoldText(true);
            View prompt = convertView.findViewById(R.id.red_prompt);
            // Reset on every bind because convertView is recycled; only the tab at index 1 shows
            // the badge, and only while rc_new_data is true.
            prompt.setVisibility(View.INVISIBLE);
            if (position == 1 && SharePrefUtil.getBoolean(getActivity(), "rc_new_data")) {
                prompt.setVisibility(View.VISIBLE);
            }
            // The selected tab shows its underline view at full opacity with the selected colour;
            // the others hide it and drop to 0.54 alpha.
            if (position == currentSelect) {
                vNavigate.setVisibility(View.VISIBLE);
                tvTitle.setAlpha(1f);
                tvTitle.setTextColor(getResources().getColor(R.color.navigate_text_color_selected));
            } else {
                vNavigate.setVisibility(View.INVISIBLE);
                tvTitle.setAlpha(0.54f);
                tvTitle.setTextColor(getResources().getColor(R.color.navigate_text_color_normal));
            }
            tvTitle.setText(getItem(position));
            return convertView;
        }
    }

    // 回调
    @Override
    public void showDialog(List<WallpaperBean> downloadListUrl) {
    }

    private DataChangeReceiver mDataChageReceiver;

    private void registeReveiver() {
        // A view rebuilt before onDestroy first drops the receiver made for the last view.
        unregisterReceiver();
        mDataChageReceiver = new DataChangeReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for the package name followed by "_new_data", the action DataChangeReceiver
        // handles.
        filter.addAction(getActivity().getPackageName() + "_new_data");
        getActivity().registerReceiver(mDataChageReceiver, filter);
    }

    private void unregisterReceiver() {
        if (mDataChageReceiver != null) {
            getActivity().unregisterReceiver(mDataChageReceiver);
        }
    }

    private void registerDownloadReceiver(){
        // Drops any receiver left from an earlier view before registering a new one for the
        // package name plus "_download_complete".
        unRegisterDownloadReceiver();
        mDownloadReceiver = new DownloadCompleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getActivity().getPackageName() + "_download_complete");
        getActivity().registerReceiver(mDownloadReceiver,filter);
    }

    private void unRegisterDownloadReceiver(){
        if(mDownloadReceiver!=null){
            getActivity().unregisterReceiver(mDownloadReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        unRegisterDownloadReceiver();
        // Both counters go back to 0, so the rate dialog check in onResume starts from zero for
        // the next instance.
        SharePrefUtil.setSettingWallpaperCount(getActivity(), 0);
        SharePrefUtil.setShowWallpaperCount(getActivity(), 0);
        if (mDownload != null && mDownload.isShowing()) {
            mDownload.dismiss();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Set to 1 by setOnUpLoad and back to 0 whenever the pager settles on a page other than index
     * 3.
     */
    public int identification = 0;

    @Override
    public void setOnUpLoad() {
        Log.e("setOnUpLoad", "setOnUpLoad");
        adapter.changeSelect(3);
        vpWallpaper.setCurrentItem(3, true);
        identification = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        int wallpaperSettingTime = SharePrefUtil.getSettingWallpaperCount(getActivity());
        int previewClickTime = SharePrefUtil.getShowWallpaperCount(getActivity());
        int currentDayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int lastDayOfMonth = SharePrefUtil.getDayOfMonth(getActivity());
        boolean isSameDayOfMonth = (currentDayOfMonth == lastDayOfMonth);
        // Shown when exactly one wallpaper was set or exactly two previews were opened, not yet
        // shown here, and the saved day differs. Example: counts 1 and 0, saved day 14, today 15
        // shows it and saves 15. Only the day number is compared, so a saved 15 also blocks the
        // 15th of a later month.
        if ((1 == wallpaperSettingTime || 2 == previewClickTime) && !isShowedRateDialog && !isSameDayOfMonth) {
            RateAppDialog rd = new RateAppDialog();
            rd.showDialog(getActivity());
            EventUtil.RATE.rateShow(getActivity());
            isShowedRateDialog = true;
            SharePrefUtil.setDayOfMonth(getActivity(), currentDayOfMonth);
        }
    }

    private DownloadCompleteReceiver mDownloadReceiver;

    /**
     * Closes the progress dialog when the package-name-plus "_download_complete" broadcast
     * arrives.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mProgressDialog!=null){
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Given to the download dialog; a cancel is passed to the download task as a broadcast on the
     * package name plus "_downloadTask".
     */
    BackgroundDownloadCallback mDownloadCallback=new BackgroundDownloadCallback() {
        @Override
        public void onCancle()
        {
            Intent cancle=new Intent(getActivity().getPackageName()+"_downloadTask");
            // The cmd extra tells the receiver which command to run, here cancelling the download
            // task list.
            cancle.putExtra("cmd","download_task_list_cancle");
            getActivity().sendBroadcast(cancle);
        }

        @Override
        public void onBackgroundDownload() {

        }
    };
}
