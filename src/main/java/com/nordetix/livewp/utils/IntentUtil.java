package com.nordetix.livewp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class IntentUtil {

	/**
	 * Shares the image. With no package it opens the system chooser, the string resource being the
	 * text; with a package it goes to that app, and the string resource is the toast shown when the
	 * app is not installed.
	 */
	public static void shareImage(Context context, Uri image, String targetPackage, int stringResId) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, image);
		if (targetPackage == null) {
			intent.putExtra(Intent.EXTRA_TEXT, context.getString(stringResId));
			Intent chooser = Intent.createChooser(intent, null);
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(chooser);
		} else if (SystemUtil.isPackageInstalled(context, targetPackage)) {
			intent.setPackage(targetPackage);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
		}
	}
}
