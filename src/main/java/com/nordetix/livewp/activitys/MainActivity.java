package com.nordetix.livewp.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.google.android.gcm.ServerUtilities;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.NoCategory.CrashHandler;
import com.nordetix.livewp.NoCategory.DoPostWithLoginCheck;
import com.nordetix.livewp.NoCategory.GlobalData;
import com.nordetix.livewp.NoCategory.MessageDeliverHelper;
import com.nordetix.livewp.R;
import com.nordetix.livewp.coins.GetCoinsListener;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.coins.RcAd;
import com.nordetix.livewp.fragment.CharmingFragment;
import com.nordetix.livewp.fragment.HomeMainFragment;
import com.nordetix.livewp.net.SimpleNetTask;
import com.nordetix.livewp.utils.FragmentUtil;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.utils.UMengUtil;
import com.nordetix.livewp.utils.Utils;
import com.nordetix.livewp.utils.WallpaperUtil;
import com.nordetix.moreapp.util.DoPost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener{

	private Activity activity;
	private Context context;
	public static boolean isHomeInterstitialShow = false;
	private int j;
	private RelativeLayout titleView;

	private TextView tvMsgCount;
	private  TextView tvCoins;
	private ImageView ivMsgNew;

	@Deprecated
	public int identification = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content view is set, so this line must
		// stay ahead of setParentContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏
		setParentContentView(R.layout.activity_main);
		context = this;
		initAd();

		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);
		super.onCreate(savedInstanceState);
	}
	private void initAd(){

		// When the ad singleton is first created, the home full-screen flags are reset. Every
		// later creation of this activity shows the back interstitial instead.
		if (RcAd.isInstanceNull()) {
			Constant.homeFullScreenShow = false;
			Constant.homeHeyzapFullScreenShow = false;
			RcAd.getInstance(this);
		}else {
			RcAd.getInstance(this).showBackInterstitialHeyzap(this, true, 0);

		}


		Log.e("smaato", "main RcAd.initCoins1");

	}

	private int smaatoFailCount = 0;

	private void getMsgCount(){
		final ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(this).getLoginInfo();
		// When the user is not logged in, the badge is hidden without a network call.
		if(!loginInfo.isLoginSuccess){
			updateMsgCount(0);
		}else{
			// The request runs on a worker thread. updateMsgCount posts its view changes back to
			// the UI thread.
			new Thread(){
				@Override
				public void run() {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("appId", RCAppUtilsV2.getRCAdId(MainActivity.this));
						jsonObject.put("uid", loginInfo.userID);
						jsonObject.put("token", loginInfo.accessToken);

						String result = DoPostWithLoginCheck.doPost(MainActivity.this, "https://api.wallpaper.example/RcStickerWeb/rose/user/unReadMessageCount.do", jsonObject.toString());

						JSONObject retJson=new JSONObject(result);
						LogUtil.e(TAG, "sent json ret : uid="+ loginInfo.userID);
						LogUtil.e(TAG, "receive json ret :"+result);
						// Only a stat of 10000 updates the badge and coins. Any other reply, or a
						// parse failure, leaves the views as they were.
						if(retJson.optInt("stat") == 10000){
							int msgCount = retJson.optInt("unRead");
							updateMsgCount(msgCount);
							// A fresh copy of the login info is read, passed to updateUserInfo,
							// and stored back. COIN_CHANGE then makes this activity redraw the
							// coin count.
							ClientStandard.LoginInfo loginInfo1 = ClientManager.getInstance(context).getLoginInfo();
							SimpleNetTask.updateUserInfo(context, loginInfo1);
							ClientManager.getInstance(context).setLoginInfo(loginInfo1);
							MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.COIN_CHANGE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();


		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		getMsgCount();
	}

	private void updateMsgCount(final int msgCount){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A count of zero or less hides both the number and the new-message icon.
				if(msgCount > 0){
					tvMsgCount.setText(msgCount+"");
					tvMsgCount.setVisibility(View.VISIBLE);
					ivMsgNew.setVisibility(View.VISIBLE);
				}else{
					tvMsgCount.setVisibility(View.INVISIBLE);
					ivMsgNew.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	protected void findAllView() {
		/*
         * 导入标题布局
         */
		titleView =(RelativeLayout) findViewById(R.id.rl_title);
		tvMsgCount = (TextView) findViewById(R.id.tv_msg_count);
		tvCoins = (TextView) findViewById(R.id.tv_coins);
		ivMsgNew = (ImageView) findViewById(R.id.iv_msg_new);
		initCoins();
	}

	@Override
	protected void init() {//判断权限 android 6.0

		// The permission callbacks are empty, so granting or denying does not change what init
		// does next.
		new PermissionChecking().check(this);

		registerGCMAndLocalPushConig();

		// Explore is switched in first and Home second, in the same container. Home ends up as the
		// visible and selected tab.
		switchLabel(R.id.rb_tab_explore, ExploreMainFragment.class, "tag_explore", R.id.frame_menu);
		switchLabel(R.id.rb_tab_wallpaper, HomeMainFragment.class, "tag_home", R.id.frame_menu);
		MessageDeliverHelper.getInstance().addListener(messageListener);



	}

	@Override
	protected void setListener() {
		findViewById(R.id.rb_tab_wallpaper).setOnClickListener(this);
		findViewById(R.id.rb_tab_explore).setOnClickListener(this);
		findViewById(R.id.rb_tab_random).setOnClickListener(this);
		findViewById(R.id.rb_tab_me).setOnClickListener(this);
		findViewById(R.id.iv_diy).setOnClickListener(this);
		findViewById(R.id.iv_sidebar).setOnClickListener(this);
		findViewById(R.id.ll_score).setOnClickListener(this);
		findViewById(R.id.ll_news).setOnClickListener(this);
	}

	//成功监听
	private GetCoinsListener watchADListener = new GetCoinsListener() {
		@Override
		public void onCoinsGeted(int credits, int type) {
			Log.e("yang","have seen ad--: " + credits);
			// Ad rewards of 50 credits or more are reported as type 0, anything less as type 1.
			// For example, 60 credits sends type 0 and 20 sends type 1.
			synCoinNumber(credits >= 50 ? 0 : 1);
		}

		@Override
		public void onDialogClicked() {
		}
	};

	@Override
	public void onClick(View v) {
		// Every click resets the upload type to -1, including clicks that only open the drawer.
		GlobalData.getInstance().setUploadType(-1);
		switch (v.getId()) {
			case R.id.iv_sidebar:
				DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
				drawerLayout.openDrawer(Gravity.LEFT);
				break;
			case R.id.ll_score:
				//壁纸送钻
				Log.e("yang","enter R.id.ll_score");
				ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(this).getLoginInfo();
				if(!loginInfo.isLoginSuccess){
					Intent login1 = new Intent();
					login1.setClass(MainActivity.this, UserLoginActivity.class);
					startActivity(login1);
					return;
				}
				UMengUtil.Home.home_coins(this);
				RcAd.getMoreCoins(this, watchADListener);

			break;
			case R.id.ll_news:
				//消息

				ClientStandard.LoginInfo loginInfo1 = ClientManager.getInstance(this).getLoginInfo();
				if(!loginInfo1.isLoginSuccess){
					Intent login = new Intent();
					login.setClass(MainActivity.this, UserLoginActivity.class);
					startActivity(login);
					return;
				}
				UMengUtil.Message.message_click(this);
				Intent intentMsg = new Intent(this, MessageActivity.class);
				startActivity(intentMsg);
				// The badge is hidden right away. onResume fetches the count again when the user
				// comes back.
				tvMsgCount.setVisibility(View.INVISIBLE);
				ivMsgNew.setVisibility(View.INVISIBLE);
				break;
			case R.id.rb_tab_wallpaper:

				turn2Home();

				break;
			case R.id.rb_tab_explore:
				turn2Explore();
				break;
			case R.id.rb_tab_random:
				turn2Charming();
				break;
			case R.id.rb_tab_me:
				turn2Mine();
				break;
			case R.id.iv_diy:

				// These figures are in megabytes and used only for the log. For example, 268435456
				// bytes logs as 256M.
				int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024/1024;
				long totalMemory = (int) Runtime.getRuntime().totalMemory() / 1024/1024;
				long freeMemory = (int) Runtime.getRuntime().freeMemory() / 1024/1024;
				Log.e("yang","---> maxMemory="+maxMemory+"M,totalMemory="+totalMemory+"M,freeMemory="+freeMemory+"M");
				Intent intent = new Intent();
				intent.setClass(this,DiyPetalSelectActivity.class);
				startActivity(intent);

				break;
		}
	}



	private void showNormalDialog(){
		AlertDialog.Builder normalDialog =
				new AlertDialog.Builder(this);
		normalDialog.setTitle("Hint");
		normalDialog.setMessage("你要点击哪一个按钮呢?");
		normalDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		normalDialog.setNegativeButton("关闭",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// 显示
		normalDialog.show();
	}


	/*点击底部tab的tag处理*/
	/**
	 * @param retID      切换控件ID
	 * @param toFragment 对应跳转的Fragment
	 * @param tag        根据tag查找Fragment
	 */
	private void switchLabel(int retID, Class<? extends Fragment> toFragment, String tag, int fragmentid) {
		View ret = findViewById(retID);
		// Tapping the tab that is already selected does nothing, so its fragment is not switched
		// in again.
		if (ret.isSelected())
			return;
		FragmentUtil.turnToFragment(getSupportFragmentManager(), toFragment, tag, null, fragmentid);
		// All four tabs are cleared before the target is marked, so only one tab is ever selected.
		findViewById(R.id.rb_tab_wallpaper).setSelected(false);
		findViewById(R.id.rb_tab_explore).setSelected(false);
		findViewById(R.id.rb_tab_random).setSelected(false);
		findViewById(R.id.rb_tab_me).setSelected(false);
		ret.setSelected(true);

	}

	/**
	 * GCM和本地推送相关的注册信息
	 */
	private void registerGCMAndLocalPushConig() {
		// 注册GCM
		try {
			// A registration failure is caught and logged, so init still goes on to set up the
			// tabs.
			ServerUtilities.register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void turn2Home() {
		((TextView) titleView.findViewById(R.id.tv_title_name)).setText("Live Wallpaper");
		switchLabel(R.id.rb_tab_wallpaper, HomeMainFragment.class, "tag_home", R.id.frame_menu);
	}
	private void turn2Explore() {
		((TextView) titleView.findViewById(R.id.tv_title_name)).setText("Explore");
		switchLabel(R.id.rb_tab_explore, ExploreMainFragment.class, "tag_explore", R.id.frame_menu);
	}
	private void turn2Charming() {
		((TextView) titleView.findViewById(R.id.tv_title_name)).setText("Charming");
		switchLabel(R.id.rb_tab_random, CharmingFragment.class, "tag_charming", R.id.frame_menu);
	}
	private void turn2Mine() {
		// The Mine tab uses a different container (frame_menu2) and leaves the title text
		// unchanged, unlike the other three tabs.
		switchLabel(R.id.rb_tab_me, MineMainFragment.class, "tag_mine", R.id.frame_menu2);
	}

	private void synCoinNumber(final int adType){
		new Thread(){
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("appId", RCAppUtilsV2.getRCAdId(MainActivity.this));

					final ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(context).getLoginInfo();
					jsonObject.put("uid", loginInfo.userID);
					jsonObject.put("token", loginInfo.accessToken);
					jsonObject.put("type", adType);

					String retstr = DoPost.doPost("https://api.wallpaper.example/RcStickerWeb/rose/ad/watch.do", jsonObject.toString());
					LogUtil.i(TAG, "send: uid=" + loginInfo.userID + ", type=" + adType);
					LogUtil.i(TAG, "receive:" + retstr);
					JSONObject retJson = new JSONObject(retstr);
					if (retJson.optInt("stat") == 10000) {
						LogUtil.i(TAG, "coins syn success");
						int coins = retJson.optInt("coin");
						// The coin value is written only if the login info read at the start of
						// this thread says the user is logged in.
						if(loginInfo.isLoginSuccess){
							loginInfo.coin = coins;
							ClientManager.getInstance(context).setLoginInfo(loginInfo);
							MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.COIN_CHANGE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// the watched ad's coins did not reach the server: tell the user
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainActivity.this, "NetWork Error!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	private void initCoins(){
		// This can run off the UI thread, because synCoinNumber and getMsgCount broadcast
		// COIN_CHANGE from worker threads and the listener calls this method. The text update is
		// therefore posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(MainActivity.this).getLoginInfo();
				if(loginInfo.isLoginSuccess){
					tvCoins.setText(loginInfo.coin+"");
				}else{
					tvCoins.setText("0");
				}
			}
		});

	}


	private void switchWallpaper_debug(Context mContext) {


		// The value is a colon-separated list. Both branches below store the same value and reset
		// the download flag, and the activity finishes either way.
		String wp = "rose08:/sdcard/bgs/fantacy3_bg.jpg:/sdcard/bgs/heart4_bg.jpg:/sdcard/bgs/heart5_bg.jpg:/sdcard/bgs/leaves4_bg.jpg";

		// If this app's live wallpaper is already running, only a toast is shown. Otherwise the
		// live wallpaper picker is opened.
		if (WallpaperUtil.isLiveWallpaperRunning(mContext,
				MainActivity.this.getPackageName())
				) {
			SharePrefUtil.setString(mContext, "whichWpNew20160623", wp);
			SharePrefUtil.setInt(mContext, "isdownload20160623", 0);
			Toast.makeText(mContext,
					getString(R.string.pre_set_uccess), Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			SharePrefUtil.setString(mContext, "whichWpNew20160623", wp);
			SharePrefUtil.setInt(mContext, "isdownload20160623", 0);
			WallpaperUtil.openLiveWallPaper(mContext);
			finish();
		}
	}


	@Override
	public void onBackPressed() {
		boolean isBackProcessed = MessageDeliverHelper.getInstance()
				.messageGo(
						MessageDeliverHelper.LabelTag.BACK_PRESSED);
		// The back press goes to registered listeners first. The double-press exit only runs when
		// none of them reports it as handled.
		if(!isBackProcessed){
			Utils.exitBy2Click(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This removes the listener that init registered with the shared helper.
		MessageDeliverHelper.getInstance()
				.removeListener(messageListener);
	}

	private MessageDeliverHelper.OnMessageListener messageListener
			= new MessageDeliverHelper.OnMessageListener() {
		@Override
		public boolean ding_dong(MessageDeliverHelper.LabelTag type) {
			if (type == MessageDeliverHelper.LabelTag.MY_3D) {
				turn2Mine();
			} else if (type== MessageDeliverHelper.LabelTag.HOT || type == MessageDeliverHelper.LabelTag.NEW){
				turn2Explore();
			} else if(type == MessageDeliverHelper.LabelTag.COIN_CHANGE){
				initCoins();
			}else if(type == MessageDeliverHelper.LabelTag.LOGIN_STATUS_CHANGE){
				initCoins();
			}
			// This listener never consumes a message. Because it returns false, a BACK_PRESSED
			// broadcast is never handled here, and onBackPressed falls through to exitBy2Click
			// unless some other listener claims it.
			return false;
		}
	};


	private class PermissionChecking {
		private Context context;

		private final String[] MULTI_PERMISSIONS = {
				Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};

		public void check(Context context){
			this.context = context;
			new TedPermission(context)
					.setPermissionListener(permissionlistener)
					.setDeniedMessage("Permission need explanation (" +
									getExplanation()
							+ ")" + "\n\n" + "Please turn on permissions at [Setting] > [Permission]")
					.setPermissions(MULTI_PERMISSIONS)
					.check();
		}

		PermissionListener permissionlistener = new PermissionListener() {
			@Override
			public void onPermissionGranted() {

			}

			@Override
			public void onPermissionDenied(ArrayList<String> deniedPermissions) {

			}
		};

        /* help method
          * */
		private String getExplanation(){
			// The explanation lists only the permissions not yet granted when check runs, one per
			// line. It is empty when all of them are granted.
			String[] neededPermission = declinedPermissions(context, MULTI_PERMISSIONS);
			// The capacity is only an initial size hint and does not limit the length.
			StringBuilder builder = new StringBuilder(neededPermission.length);
			if(neededPermission.length > 0) {
				for(String permission : neededPermission) {
					builder.append(permission).append("\n");
				}
			}

			return builder.toString();
		}

		/**
		 * check unhandled permissions.
		 */
		private String[] declinedPermissions(@NonNull Context context, @NonNull String[] permissions){

			List<String> permissionsNeeded = new ArrayList<>();

			for(String permission : permissions){
				if( ActivityCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED)
					continue;

				permissionsNeeded.add(permission);
			}

			// The result keeps the order of the input array and leaves out granted permissions.
			return permissionsNeeded.toArray(new String[permissionsNeeded.size()]);
		}
	}
}
