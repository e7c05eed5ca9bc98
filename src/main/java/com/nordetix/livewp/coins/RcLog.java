package com.nordetix.livewp.coins;

import android.content.Context;

import com.nordetix.livewp.utils.LogUtil;

/**
 * Stand-in for the maker's install-info upload (analytics): the app reports its start on the
 * splash screen's worker thread, and this only logs what would be sent.
 */
public class RcLog {

	public static void uploadInfo(Context context) {
		LogUtil.i("RcLog", "start: " + context.getPackageName() + " " + RCAppUtilsV2.getLanguage());
	}
}
