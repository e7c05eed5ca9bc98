package com.nordetix.livewp.coins;

import android.app.Activity;
import android.content.Context;

import com.nordetix.livewp.manager.LockManager;
import com.nordetix.livewp.utils.SharePrefUtil;

/**
 * The local points (LockManager's score, 50 at first) that unlock wallpapers, and the one-time
 * reward for the first share.
 */
public class ShareAndDownLoad {

	/** points the first share grants, once */
	public static final int FIRST_SHARE_POINTS = 20;
	private static final String KEY_FIRST_SHARE = "share_first_counted";

	private Context mContext;
	private GetCoinsListener mListener;

	private ShareAndDownLoad(Context context, GetCoinsListener listener) {
		mContext = context;
		mListener = listener;
	}

	public static ShareAndDownLoad buildInstance(Context context) {
		return new ShareAndDownLoad(context, null);
	}

	/** the third argument is not used: callers pass null */
	public static ShareAndDownLoad initCredits(Activity activity, GetCoinsListener listener, Object unused) {
		return new ShareAndDownLoad(activity, listener);
	}

	public int getCurrentPoints() {
		return LockManager.getScoreValue(mContext);
	}

	public void earnPoints(int points) {
		LockManager.setScoreValue(mContext, getCurrentPoints() + points);
	}

	public void reducePoints(int points) {
		LockManager.setScoreValue(mContext, getCurrentPoints() - points);
	}

	/** the first share ever hands FIRST_SHARE_POINTS to the listener, which earns them */
	public void getCountsOnlyFirst() {
		if (SharePrefUtil.getBoolean(mContext, KEY_FIRST_SHARE)) {
			return;
		}
		SharePrefUtil.setBoolean(mContext, KEY_FIRST_SHARE, true);
		if (mListener != null) {
			mListener.onCoinsGeted(FIRST_SHARE_POINTS, 0);
		}
	}
}
