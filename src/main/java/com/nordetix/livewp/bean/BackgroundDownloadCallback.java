package com.nordetix.livewp.bean;

/** the buttons of utils.DownloadDialog */
public interface BackgroundDownloadCallback {

	void onCancle();

	void onBackgroundDownload();
}
