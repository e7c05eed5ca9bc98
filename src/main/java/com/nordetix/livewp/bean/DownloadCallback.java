package com.nordetix.livewp.bean;

/** events of a wallpaper zip download (ZipUtils.downloadZipFile) */
public interface DownloadCallback {

	void onStart();

	void onLoading(long count, long current);

	void onFailure(Throwable t, int errorNo, String strMsg);

	void onSuccess();
}
