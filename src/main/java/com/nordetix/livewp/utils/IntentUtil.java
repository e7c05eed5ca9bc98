package com.nordetix.livewp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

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

	/**
	 * Tells the camera where to write its photo. Android 7 and later refuse a file link handed to
	 * another app, so there the camera gets a content link to the same file from the FileProvider,
	 * with the right to write it.
	 */
	public static void putCameraOutput(Context context, Intent intent, File photo) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context,
					context.getPackageName() + ".fileprovider", photo));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		}
	}
}
