package com.nordetix.livewp.utils;

import android.content.Context;

public class LanguageUtils {

	/** the device language code ("en", "zh", …), as the other requests send "lang" */
	public static String getLanguageType(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
}
