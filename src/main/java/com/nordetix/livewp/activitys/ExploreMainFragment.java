/*
 * Hosts the Explore screen as a fragment: a horizontal HListView of three tab titles above a
 * ViewPager holding the Hot, New and Shuffle child fragments, with each kept in step with the
 * other through NavigateAdapter.changeSelect. onCreateView builds both views, starts the download
 * service, registers for push, and wires two broadcast receivers plus a MessageDeliverHelper
 * listener that are removed again in onDestroy. Broadcasts flip the stored "rc_new_data" flag that
 * drives the red badge on the New tab, or dismiss the download progress dialog. onResume may show
 * a rate-app dialog at most once per stored day of month.
 */
package com.nordetix.livewp.activitys;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.ServerUtilities;
import com.nordetix.apps.LoadAndroidAppTask;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.NoCategory.MessageDeliverHelper;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.BackgroundDownloadCallback;
import com.nordetix.livewp.bean.Recommend;
import com.nordetix.livewp.bean.WallpaperBean;
import com.nordetix.livewp.fragment.ExploreFragment;
import com.nordetix.livewp.fragment.HotExploreFragment_new;
import com.nordetix.livewp.fragment.MainFragment;
import com.nordetix.livewp.fragment.NewExploreFragment_new;
import com.nordetix.livewp.fragment.ShuffleItemFragment;
import com.nordetix.livewp.utils.DensityUtil;
import com.nordetix.livewp.utils.DownloadDialog;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.utils.UMengUtil;
import com.nordetix.livewp.utils.downloadTask.DownLoadService;
import com.nordetix.livewp.widget.RateAppDialog;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// 显示一个指示器，里面有一个HListView，有几个item（列举）；下面一个横向的ViewPager,几个item里面有相对布局
public class ExploreMainFragment extends Fragment implements MainFragment.ShowDialogListener, ExploreFragment.UploadListener {

	/**
	 * Tab titles in pager order; NavigateAdapter reads its item count and labels from this list,
	 * so it must stay the same length as fragments.
	 */
	private ArrayList<Recommend> recommends = new ArrayList<Recommend>();

	private ViewPager vpWallpaper;
	private HListView hlNavigate;

	// 存放的是HotExploreFragment_new、NewExploreFragment_new、ShuffleItemFragment
	private List<Fragment> fragments;

	/**
	 * Created in findAllView, which onCreateView calls first, so the message listener, page
	 * listener and receivers assume it is non-null once the view exists.
	 */
	private NavigateAdapter adapter;

	private DataChangeReceiver mDataChageReceiver;
	private DownloadCompleteReceiver mDownloadReceiver;
	private DownloadDialog mDownload;
	private ProgressDialog mProgressDialog;

	/**
	 * Lets other parts of the app switch this screen to a tab: HOT maps to page 0 and NEW to page
	 * 1, and any other tag is ignored.
	 */
	private MessageDeliverHelper.OnMessageListener messageListener = new MessageDeliverHelper.OnMessageListener() {

		@Override
		public boolean ding_dong(MessageDeliverHelper.LabelTag labelTag) {
			if (MessageDeliverHelper.LabelTag.HOT == labelTag || MessageDeliverHelper.LabelTag.NEW == labelTag) {
				int whichPage = 0;
				if (MessageDeliverHelper.LabelTag.HOT == labelTag) {
					whichPage = 0;
				} else {
					whichPage = 1;
				}
				adapter.changeSelect(whichPage);
				vpWallpaper.setCurrentItem(whichPage, true);
			}

			// Always reports false for every tag, including HOT and NEW.
			return false;
		}
	};
	/**
	 * Cancelling in the download dialog is forwarded as a broadcast on the package-scoped
	 * "_downloadTask" action with cmd "download_task_list_cancle".
	 */
	BackgroundDownloadCallback mDownloadCallback = new BackgroundDownloadCallback() {


			@Override
			public void onCancle() {
				Intent cancle = new Intent(getActivity().getPackageName() + "_downloadTask");
				cancle.putExtra("cmd", "download_task_list_cancle");
				getActivity().sendBroadcast(cancle);
			}

			@Override
			public void onBackgroundDownload() {

			}
		};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with no parent, so the container's layout params are not applied to
		// the root.
		View superview = View.inflate(getActivity(), R.layout.fragment_explore_main, null);
		findAllView(superview);

		Intent it = new Intent(getActivity(), DownLoadService.class);
		getActivity().startService(it);
		registerGCMAndLocalPushConig();
		registerDownloadReceiver();
		// A failure to start the app-loading task is only logged, so the fragment still shows.
		try {
			LoadAndroidAppTask.getInstance(getActivity()).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both receivers are registered on the Activity here and removed in onDestroy. Every
		// registration needs a matching unregister, so a view rebuilt before onDestroy first drops
		// the ones made for the last view.
		registeReveiver();
		// Removing before adding keeps exactly one registration of this listener when onCreateView
		// runs again for a rebuilt view.
		MessageDeliverHelper.getInstance().removeListener(messageListener);
		MessageDeliverHelper.getInstance().addListener(messageListener);

		mDownload = new DownloadDialog(getActivity());
		mDownload.addCallback(mDownloadCallback);

		mProgressDialog = new ProgressDialog(getActivity());
		// Not cancelable, so it stays up until DownloadCompleteReceiver or onDestroy dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Downloading...");

		return superview;
	}

	/**
	 * Push registration errors are caught and printed so they never abort view creation.
	 */
	private void registerGCMAndLocalPushConig() {
		try {
			ServerUtilities.register(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	protected void findAllView(View view) {
		vpWallpaper = (ViewPager) view.findViewById(R.id.vp_wallpaper);
		hlNavigate = (HListView) view.findViewById(R.id.hl_navigate);

		getResources().getString(R.string.tag_text);

		if (DensityUtil.getWindowWidth(getActivity()) < 500) {
		}

		Recommend hot = new Recommend("Hot");
		Recommend newL = new Recommend("New");
		Recommend shuffle = new Recommend("Shuffle");
		// A view rebuilt for the same fragment starts the tabs afresh.
		recommends.clear();
		recommends.add(hot);
		recommends.add(newL);
		recommends.add(shuffle);

		fragments = new ArrayList<Fragment>();
		ExploreFragment oldFragment = new ExploreFragment();
		fragments.add(new HotExploreFragment_new());
		fragments.add(new NewExploreFragment_new());
		fragments.add(new ShuffleItemFragment());
		oldFragment.setListener(this);

		// Child fragments belong to this fragment's child manager; getItem hands out the same
		// instances built above instead of creating new ones per position.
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

		vpWallpaper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab strip in step when the user swipes, highlighting and scrolling to
				// the new page's tab.
				adapter.changeSelect(position);
				hlNavigate.smoothScrollToPosition(position);
				if (3 != position) {
					ExploreMainFragment.this.identification = 0;
				}
				// Set on every page change, whichever page is chosen.
				Constant.ISEXPLORECHANGE = true;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// With three pages, a limit of 2 keeps all of them alive from any position, e.g. from page
		// 0 both 1 and 2 stay attached.
		vpWallpaper.setOffscreenPageLimit(2);

		adapter = new NavigateAdapter();
		hlNavigate.setAdapter(adapter);
		hlNavigate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap moves the highlight and the pager, then logs the choice; swiping reaches
				// onPageSelected but not this analytics call.
				adapter.changeSelect(position);
				vpWallpaper.setCurrentItem(position, true);
				sendData2Umeng(position);
			}
		});
	}

	/**
	 *  position 代表当前的位置
	 * @param position  0：hot 1：new 2：shuffle
	 */
	private void sendData2Umeng(int position) {
		// Positions outside 0 to 2 send no event.
		if(position == 0){
			UMengUtil.Explore.explore_hot(getActivity());
		}
		if(1==position){
			UMengUtil.Explore.explore_new(getActivity());
		}
		if(2==position){
			UMengUtil.Explore.explore_shuffle(getActivity());
		}
	}

	/**
	 * Draws each tab at an equal share of the screen width, with the selected one underlined and
	 * fully opaque.
	 */
	class NavigateAdapter extends BaseAdapter {

		/**
		 * Index of the highlighted tab; changeSelect replaces it and redraws every row.
		 */
		private int currentSelect = 0;

		@Override
		public int getCount() {
			return recommends.size();
		}

		public void changeSelect(int position) {
			currentSelect = position;
			notifyDataSetChanged();
		}

		@Override
		public String getItem(int position) {
			return recommends.get(position).getTitle();
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_navigate, parent, false);
			}
			RelativeLayout content = (RelativeLayout) convertView
					.findViewById(R.id.rl_one_item);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Screen width split evenly across tabs: 1080 pixels over three titles gives 360 per
			// tab, integer division dropping any remainder.
			int w = dm.widthPixels / recommends.size();
			LayoutParams param = content.getLayoutParams();
			// A freshly inflated row may have no params yet, so a fallback is built before the
			// width is forced.
			if (param == null) {
				param = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
			}
			param.width = w;
			content.setLayoutParams(param);

			TextView title = (TextView) convertView.findViewById(R.id.tv_title);
			View linebtm = convertView.findViewById(R.id.v_navigate);

			title.getPaint().setFakeBoldText(true);

			View redView = convertView.findViewById(R.id.red_prompt);
			redView.setVisibility(View.INVISIBLE);

			// Only the New tab can show the red badge, and only while the stored "rc_new_data"
			// flag is true; the badge is reset to invisible first because rows are recycled.
			if (position == 1) {
				if (SharePrefUtil.getBoolean(getActivity(),
						"rc_new_data")) {
					redView.setVisibility(View.VISIBLE);
				}
			}

			// Recycled rows are always fully restyled here, since a reused view may carry the
			// opposite state.
			if (position == currentSelect) {
				linebtm.setVisibility(View.VISIBLE);
				title.setAlpha(1);
				title.setTextColor(getResources().getColor(R.color.navigate_text_color_selected));
			} else {
				linebtm.setVisibility(View.INVISIBLE);
				title.setAlpha(0.54f);
				title.setTextColor(Color.rgb(255, 255, 255));
			}
			title.setText(getItem(position));

			return convertView;
		}

	}

	@Override
	public void showDialog(List<WallpaperBean> downloadListUrl) {

	}


	/** 上传请求后为 1，切到其他页面时重置为 0 */
	public int identification = 0;
	
	//setOnUploadlistener
	@Override
	public void setOnUpLoad() {
		// The cast requires the host activity to be MainActivity; any other host throws
		// ClassCastException here.
		Log.e("setOnUpLoad", "setOnUpLoad");
		adapter.changeSelect(3);
		vpWallpaper.setCurrentItem(3, true);
		((MainActivity) getActivity()).identification = 1;
	}
	
	
	
	
	
	
	/*  引导评分*/
	@Override
	public void onResume() {
		super.onResume();
		// The rate dialog needs either counter at its trigger value (set count 1 or show count 2)
		// and a stored day of month different from today's: stored 14 and today 15 shows it and
		// stores 15, so another resume on the 15th does not.
		int wallpaperCount = SharePrefUtil
				.getSettingWallpaperCount(getActivity());
		int showWallPaper = SharePrefUtil
				.getShowWallpaperCount(getActivity());
		
		Calendar cl = Calendar.getInstance();
		int dayOfMonth = cl.get(Calendar.DAY_OF_MONTH);
		boolean isFetchForDay = (dayOfMonth == SharePrefUtil.getDayOfMonth(getActivity()));
		if (1 == wallpaperCount || 2 == showWallPaper) {
			if(!isFetchForDay){
				RateAppDialog dialog = new RateAppDialog();
				dialog.showDialog(getActivity());
				EventUtil.RATE.rateShow(getActivity());
				SharePrefUtil.setDayOfMonth(getActivity(), dayOfMonth);
			}
		}
			}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
		unRegisterDownloadReceiver();
		// Both counters go back to 0, so the rate prompt needs fresh counts after this screen is
		// destroyed.
		SharePrefUtil.setSettingWallpaperCount(getActivity(), 0);
		SharePrefUtil.setShowWallpaperCount(getActivity(), 0);

		// The download dialog is dismissed only if showing, while the progress dialog is dismissed
		// whenever it exists.
		if (mDownload != null && mDownload.isShowing()) {
			mDownload.dismiss();
		}

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		MessageDeliverHelper.getInstance().removeListener(messageListener);
	}

	class DataChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Value 1 clears the badge flag, 2 sets it, and any other value, including a missing
			// extra read as 0, leaves it unchanged; the tabs are redrawn in every case.
			int isNewData = intent.getIntExtra("isNewData", 0);
			if (isNewData == 1) {
				SharePrefUtil
						.setBoolean(context, "rc_new_data", false);
			} else if (isNewData == 2) {
				SharePrefUtil
						.setBoolean(context, "rc_new_data", true);
			}
			// Guards against a broadcast arriving before findAllView has created the adapter.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void registeReveiver() {
		// Drops any receiver left from an earlier view before a new one is registered.
		unregisterReceiver();
		mDataChageReceiver = new DataChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(this.getActivity().getPackageName()
				+ "_new_data");
		this.getActivity().registerReceiver(mDataChageReceiver, intentFilter);
	}

	private void unregisterReceiver() {
		// A null field means nothing was registered yet, so there is nothing to remove.
		if (null != mDataChageReceiver) {
			this.getActivity().unregisterReceiver(mDataChageReceiver);
		}
	}

	/**
	 * Listens on the package-scoped "_download_complete" action, handled by
	 * DownloadCompleteReceiver.
	 */
	private void registerDownloadReceiver() {
		unRegisterDownloadReceiver();
		mDownloadReceiver = new DownloadCompleteReceiver();
		IntentFilter intent = new IntentFilter();
		intent.addAction(this.getActivity().getPackageName() + "_download_complete");
		getActivity().registerReceiver(mDownloadReceiver, intent);
	}

	/**
	 * Skipped while no receiver has been created.
	 */
	private void unRegisterDownloadReceiver() {
		if (mDownloadReceiver != null) {
			getActivity().unregisterReceiver(mDownloadReceiver);
		}
	}

	/**
	 * Any broadcast on the download-complete action ends the modal progress dialog, with no check
	 * on which download finished.
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}

	}

}
