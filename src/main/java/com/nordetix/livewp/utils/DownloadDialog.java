/*
 * Shows the background-download dialog and forwards its two buttons to one
 * BackgroundDownloadCallback.
 */
package com.nordetix.livewp.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.BackgroundDownloadCallback;

/**
 * Asks whether the new wallpapers keep downloading in the background or are cancelled.
 */
public class DownloadDialog extends Dialog implements View.OnClickListener {

	private BackgroundDownloadCallback mCallback;

	public DownloadDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_background_download);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_background).setOnClickListener(this);
	}

	public void addCallback(BackgroundDownloadCallback callback) {
		mCallback = callback;
	}

	@Override
	public void onClick(View v) {
		// Either button closes the dialog first, even when no callback is set.
		dismiss();
		if (mCallback == null) {
			return;
		}
		if (v.getId() == R.id.tv_cancel) {
			mCallback.onCancle();
		} else {
			mCallback.onBackgroundDownload();
		}
	}
}
