/*
 * Singleton event bus: listeners register, and messageGo calls each one in registration order with
 * a LabelTag. It also stores per-user coin counts in shared preferences and broadcasts COIN_CHANGE
 * when they are updated.
 */
package com.nordetix.livewp.NoCategory;

import android.content.Context;

import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.utils.SharePrefUtil;

import java.util.ArrayList;

public class MessageDeliverHelper {

	public enum LabelTag {
		HOT, NEW, MY_3D, COIN_CHANGE, USER_INFO_CHANGE, LOGIN_STATUS_CHANGE, BACK_PRESSED, SHUFFLE_DATA_CHANGE
	}

	private static MessageDeliverHelper messageDeliverHelper;
	private ArrayList<OnMessageListener> listenerList = new ArrayList<OnMessageListener>();

	public static MessageDeliverHelper getInstance() {
		if (messageDeliverHelper == null) {
			synchronized (MessageDeliverHelper.class) {
				if (messageDeliverHelper == null) {
					messageDeliverHelper = new MessageDeliverHelper();
				}
			}
		}
		return messageDeliverHelper;
	}

	public void addListener(OnMessageListener listener) {
		listenerList.add(listener);
	}

	public void removeListener(OnMessageListener listener) {
		listenerList.remove(listener);
	}

	/**
	 * Calls every listener even after one returns true, then reports whether any did; with no
	 * listeners it returns false. A listener that adds or removes listeners during dispatch makes
	 * the for-each throw ConcurrentModificationException.
	 */
	public boolean messageGo(LabelTag tag) {
		boolean retBoolean;
		ArrayList<Boolean> retBooleanList = new ArrayList<Boolean>();
		for (OnMessageListener listener : listenerList) {
			LogUtil.i("MineMainFragment", "messageGo:"+tag);
			retBoolean = listener.ding_dong(tag);
			retBooleanList.add(retBoolean);
		}
		return retBooleanList.contains(true);
	}

	public interface OnMessageListener {
		public boolean ding_dong(LabelTag tag);
	}

	private static final String KEY_COINS = "key_coins";

	public void updateCoins(Context context, String userId, int coins) {
		// The key joins the prefix and the user id, so user "42" is stored under "key_coins42".
		SharePrefUtil.setInt(context, KEY_COINS + userId, coins);
		messageGo(LabelTag.COIN_CHANGE);
	}

	public int getCoins(Context context, String userId) {
		return SharePrefUtil.getInt(context, KEY_COINS + userId);
	}
}
