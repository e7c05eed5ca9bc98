/*
 * Static helpers that read app and device facts through a Context: manifest meta-data, Wi-Fi
 * connection info, a package's version name, the package name and the default locale's language.
 */
package com.nordetix.livewp.coins;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class RCAppUtilsV2 {

	/** the app's id on the maker's server, the manifest's meta-data RC_APP_ID */
	public static int getRCAdId(Context context) throws PackageManager.NameNotFoundException {
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
		// metaData is null when the manifest declares no meta-data, and an absent key makes getInt
		// return 0.
		return info.metaData.getInt("RC_APP_ID");
	}

	/** the Wi-Fi MAC address, or null */
	public static String getMACAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	public static String getVersionName(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty string instead of an exception.
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getLanguage() {
		// Returns only the language code, such as "en", without the country part.
		return Locale.getDefault().getLanguage();
	}
}
