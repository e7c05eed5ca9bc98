/*
 * Shows a GL preview of one item handed over through the intent, with back, share and install
 * buttons on top. init reads the position, package name and title extras, attaches a new
 * PreviewGLSurfaceView to the root layout and loads the score from LockManager. onClick closes the
 * screen on back, opens a plain-text share chooser on share, and on install logs the click and
 * searches the store for the package name. Helper methods check whether a live wallpaper from a
 * given package is active and open the system picker preset to this app's LiveWallService.
 */
package com.nordetix.livewp.activitys;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.livewp.R;
import com.nordetix.livewp.manager.LockManager;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.wallService.LiveWallService;
import com.nordetix.livewp.zview.PreviewGLSurfaceView;
import com.nordetix.moreapp.util.RCAppUtils;

public class PushPreviewActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout surfaceView_root;
	private PreviewGLSurfaceView surfaceView;
	private ImageButton pre_back, pre_share;
	private String mPackageName, title;
	private int currentPosition;
	private Context context = this;
	private int[] nums;
	/*组件*/
	private TextView push_install;
	private final String POSITIONSAVE = "positionsave";
	private boolean lockState = false;
	private int score = 50;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setParentContentView(R.layout.activity_preview_push);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findAllView() {
		surfaceView_root = (RelativeLayout) findViewById(R.id.rl_surfaceView_root);
		pre_back = (ImageButton) findViewById(R.id.ib_pre_back);
		pre_share = (ImageButton) findViewById(R.id.ib_pre_share);
		push_install = (TextView) findViewById(R.id.tv_push_install);
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		// Missing extras fall back to position 0 and null strings; mPackageName and title are read
		// later only when install is clicked.
		currentPosition = intent.getIntExtra("currentPosition", 0);
		mPackageName = intent.getStringExtra("packageName");
		title = intent.getStringExtra("title");

		// The preview view is built in code, not taken from the layout, and is hung under
		// rl_surfaceView_root.
		surfaceView = new PreviewGLSurfaceView(context);
		surfaceView_root.addView(surfaceView);
		// Replaces the field's starting value of 50 with the stored score.
		score = LockManager.getScoreValue(context);
	}

	@Override
	protected void setListener() {
		pre_back.setOnClickListener(this);
		pre_share.setOnClickListener(this);
		push_install.setOnClickListener(this);
	}
	
	
    
    /**
	 * 设置壁纸
	 */
	private void setLiveWallPaper() {
		// Both branches write the same preference value and then finish; they differ only in
		// whether the system picker is opened first, which happens when this package's wallpaper
		// is not the active one.
		if (isLiveWallpaperRunning(context, getPackageName())) {
			SharePrefUtil.setString(context, "whichWpNew20160623", "renderName");

			Toast.makeText(context, getString(R.string.pre_set_uccess), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			SharePrefUtil.setString(context, "whichWpNew20160623", "renderName");
			openLiveWallPaper();
			finish();
		}
	}

	/**
	 * 打开设置系统壁纸
	 */
	public void openLiveWallPaper() {

		Intent intent = new Intent();
		// ICE_CREAM_SANDWICH_MR1 is API 15, so API 16 and up get the change screen with
		// LiveWallService of this package preselected; older systems get the general
		// live-wallpaper list, where the user has to find it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			String packageName = PushPreviewActivity.this.getPackageName();
			String className = LiveWallService.class.getCanonicalName();
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					new ComponentName(packageName, className));
		} else {
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		}
		PushPreviewActivity.this.startActivityForResult(intent, 0);
	}

	public static boolean isLiveWallpaperRunning(Context context, String tagetPackageName) {
		boolean is_live_wallpaper_running = false;
		WallpaperManager wm = WallpaperManager.getInstance(context);
		// getWallpaperInfo returns null while a static image wallpaper is set, which leaves the
		// result false.
		WallpaperInfo info = wm.getWallpaperInfo();
		if (info != null) {
			final String currentLiveWallpaperPackageName = info.getPackageName();
			// Only the package is compared, so any live wallpaper service from the target package
			// counts as running.
			if (currentLiveWallpaperPackageName.equals(tagetPackageName))
				is_live_wallpaper_running = true;
		}
		return is_live_wallpaper_running;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 分享
	 */
	private void shareApp() {
		String sMsg = "";
		Intent share_intent = new Intent(Intent.ACTION_SEND); // 启动分享发送的属性
		share_intent.setType("text/plain"); // 分享发送的数据类型
		// setFlags further down overwrites all flags set so far, so the intent ends up carrying
		// only FLAG_ACTIVITY_NEW_TASK.
		share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		share_intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));// 分享的主题
		share_intent.putExtra(Intent.EXTRA_TEXT, sMsg); // 分享的内容
		share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser uses this activity's title as its heading.
		this.startActivity(Intent.createChooser(share_intent, getTitle())); // 目标应用选择对话框的标题
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_pre_back:
			finish();
			break;

		case R.id.ib_pre_share:
			shareApp();
			break;
		case R.id.tv_push_install:
			// The event is logged with the item title before the store search runs on
			// mPackageName.
			EventUtil.Home.Home_preview_get(context, title);
			RCAppUtils.searchAppInGooglePlay(context, mPackageName);
			break;
		}
	}
}
