package com.nordetix.livewp.utils;

import android.os.Handler;

import com.nordetix.livewp.bean.DownloadCallback;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	/** sent to the unzip handler when the zip is downloaded, checked and unzipped */
	public static final int UNZIP_SUCCESS = 4353;
	/** sent to the unzip handler when the MD5 is wrong or the zip can't be unzipped */
	public static final int UNZIP_FAIL = 4354;

	public interface UnzipDoneListener {
		void ding_dong(String targetDir);
	}

	/**
	 * Downloads the zip of a wallpaper to zipPath ("…/name.zip"), checks its MD5 and unzips it into
	 * "…/name/" on the zip thread. The handler then gets UNZIP_SUCCESS and the callback onSuccess,
	 * or, for a wrong MD5 (the zip is deleted) or a bad zip, UNZIP_FAIL and onFailure.
	 */
	public static HttpHandler<File> downloadZipFile(FinalHttp finalHttp, final String md5, String url,
			final String zipPath, final Handler unzipHandler, final DownloadCallback callback) {
		return finalHttp.download(url, zipPath, false, new AjaxCallBack<File>() {
			@Override
			public void onStart() {
				super.onStart();
				callback.onStart();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				callback.onLoading(count, current);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callback.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(final File file) {
				super.onSuccess(file);
				ZipThreadPool.getInstance().addTask(new Runnable() {
					@Override
					public void run() {
						String error = null;
						if (md5 == null || !md5.equalsIgnoreCase(Md5Util.getMd5(file.getAbsolutePath()))) {
							file.delete();
							error = "md5 mismatch";
						} else {
							try {
								unzip(file, zipPath.substring(0, zipPath.length() - ".zip".length()));
							} catch (IOException e) {
								error = e.toString();
							}
						}
						unzipHandler.sendEmptyMessage(error == null ? UNZIP_SUCCESS : UNZIP_FAIL);
						if (error == null) {
							callback.onSuccess();
						} else {
							LogUtil.e("ZipUtils", zipPath + ": " + error);
							callback.onFailure(new IOException(error), UNZIP_FAIL, error);
						}
					}
				});
			}
		});
	}

	/** unzips into targetDir, then tells the listener that folder; a bad zip is only logged */
	public static void Unzip(String zipPath, UnzipDoneListener listener, String targetDir) {
		try {
			unzip(new File(zipPath), targetDir);
			listener.ding_dong(targetDir);
		} catch (IOException e) {
			LogUtil.e("ZipUtils", "unzip " + zipPath + " failed: " + e);
		}
	}

	private static void unzip(File zip, String targetDir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File out = new File(targetDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					FileUtil.copy(in, os);
				} finally {
					os.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
