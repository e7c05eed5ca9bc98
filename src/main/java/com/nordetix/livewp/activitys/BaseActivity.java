/*
 * Base class for this app's screens. A subclass passes its layout to setParentContentView before
 * calling super.onCreate, and onCreate then inflates that layout and calls findAllView, init and
 * setListener in that order. Resume and pause are reported to MobclickAgent analytics. Tablet
 * orientation changes are routed to the onScreenChangePortrait/onScreenChangeLandscape hooks once
 * startScreenChangeSupport has run. Helpers show and dismiss a single waiting dialog and a single
 * two-button alert dialog, whose buttons call the posClick/negClick overrides.
 */
package com.nordetix.livewp.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.nordetix.livewp.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

@SuppressWarnings("deprecation")
public abstract class BaseActivity extends ActionBarActivity {

	/**
	 * Runtime class name, so each subclass gets its own fully qualified tag without declaring one.
	 */
	protected String TAG = this.getClass().getName();
	/**
	 * Static list shared by every subclass; ExitSystem finishes each entry still in it.
	 */
	public static List<Activity> ACTIVITIES = new ArrayList<Activity>();
	/**
	 * Stays 0 unless setParentContentView runs before onCreate, because onCreate passes it
	 * straight to setContentView.
	 */
	private int baseLayoutId;
	private Dialog mWaitingDialog;
	protected AlertDialog mAlertDialog;
	protected abstract void findAllView();
	protected abstract void init();
	protected abstract void setListener();
	private boolean supportScreenChange = false;
	private boolean faceBookCallback = false;
	private Timer timer;

	boolean needAdmobAd;
	boolean needFbAd;
	boolean needRcAd;
	boolean needAppodealAd;
	int fb_timeout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(baseLayoutId);
		// Views are looked up before init so that init can use them, and listeners are attached
		// last, once init has set up state.
		findAllView();
		init();
		setListener();
	}

	/**
	 * Each finish is wrapped on its own, so an exception from one activity does not stop the
	 * others from being finished.
	 */
	protected void ExitSystem() {
		if (ACTIVITIES != null && ACTIVITIES.size() > 0) {
			for (int i = 0; i < ACTIVITIES.size(); i++) {
				try {
					if (!ACTIVITIES.get(i).isFinishing()) {
						ACTIVITIES.get(i).finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setAdmobLayout(View view) {

	}

	/**
	 * Phones always get the portrait hook. Tablets get the hook for their current orientation. The
	 * flag also turns on the hook calls in onConfigurationChanged.
	 */
	protected void startScreenChangeSupport() {
		supportScreenChange = true;
		if (!isTablet()) {
			onScreenChangePortrait();
		} else {
			if (this.isScreenLandscape()) {
				onScreenChangeLandscape();
			} else {
				onScreenChangePortrait();
			}
		}
	}

	private void setScreenPortrait() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected void setParentContentView(int baseLayoutId) {
		this.baseLayoutId = baseLayoutId;
	}

	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissWaitingDialog();
		mWaitingDialog = null;
	}

	/**
	 * Home (the action bar up arrow) calls back(), and the item still goes on to the superclass in
	 * every case.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void back() {
	}

	protected boolean isTablet() {
		// Masks out the screen-size bits, so both LARGE and XLARGE layouts count as tablets.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only tablets that called startScreenChangeSupport react. Orientations other than
		// portrait or landscape fire no hook.
		if (supportScreenChange && this.isTablet()) {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				onScreenChangePortrait();
			} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				onScreenChangeLandscape();
			}
		}
	}

	protected void onScreenChangePortrait() {

	}

	protected void onScreenChangeLandscape() {

	}

	/**
	 * The dialog is built only once and reused. It cannot be cancelled, and its progress content
	 * is replaced by the custom layout after the first show.
	 */
	public void showWaitingDialog() {
		if (mWaitingDialog == null) {
			Dialog dialog = new ProgressDialog(this, R.style.Theme_Dialog_Transparent);
			dialog.setCancelable(false);
			mWaitingDialog = dialog;
			mWaitingDialog.show();
			mWaitingDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_waiting, null));
		}
		// Skips showing while the activity is finishing, when the window can no longer host a
		// dialog.
		if(!isFinishing()) {
			mWaitingDialog.show();
		}

	}

	public void dismissWaitingDialog() {

		// Does nothing when no dialog was ever built or it is already hidden, which lets onDestroy
		// call it unconditionally.
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
		}
	}
	
	public int getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}
	
	public boolean isScreenLandscape() {
		// Phones always return false here, even when held in landscape.
		return isTablet() && getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE;
	}
	/**
	 * Any earlier alert is dismissed and replaced, so at most one is open at a time.
	 */
	protected void showAlertDialog(String message,String pos,String negative) {

		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			 mAlertDialog = null;
		}
		initAlertDialog(message, pos, negative);
		mAlertDialog.show();
	}

	private void initAlertDialog(String message, String pos, String negative) {
		mAlertDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(pos, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						posClick();
					}
				}).setNegativeButton(negative, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						negClick();
					}
				}).create();
	}
	protected void posClick(){};
	protected void negClick(){};

	/**
	 * Tablets only: pins the current orientation. unLockScreenOrientation returns control to the
	 * sensor; phones are left untouched by both.
	 */
	public void lockScreenOrientation() {
		if (isTablet()) {
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
	
	public void unLockScreenOrientation() {
		if (isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	private boolean isHomeAppodealShow = false;
	private boolean isShowHomeAD = false;

	protected void homeADEnable(boolean isEnable) {
		Log.e("break","homeADEnable");
		isShowHomeAD = isEnable;
	}
	protected void showAD() {

	}

	private void loadfullAd() {

	}

}
