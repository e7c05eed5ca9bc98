/*
 * Starts downloads of a list of remote files into Constant.SHUFFLE_CACHE_DIR through the shared
 * CustomFileDownloader and reports progress. Each finished file's local path is added to doList,
 * and that same list object is passed to the registered DownloadProcessListener. startTask clears
 * both lists first. The listener must be set before startTask, because files already on disk
 * report completion during startTask itself.
 */
package com.nordetix.livewp.NoCategory;

import android.content.Context;
import android.util.Log;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.MyImageLoader.CustomFileDownloader;
import com.nordetix.livewp.MyImageLoader.DownloadFinishListener;

import java.util.ArrayList;

public class BGDownloadHelper {

    private ArrayList<String> undoList = new ArrayList<>();
    private ArrayList<String> doList = new ArrayList<>();
    private DownloadProcessListener downloadProcessListener;

    private static BGDownloadHelper downloadHelper;
    private static Context context;

    private BGDownloadHelper() {
    }


    public static BGDownloadHelper getInstance(Context ctx) {
        context = ctx;
        if (downloadHelper == null) {
            synchronized (BGDownloadHelper.class) {
                if (downloadHelper == null) downloadHelper = new BGDownloadHelper();
            }
        }
        return downloadHelper;
    }


    public void setListener(DownloadProcessListener downloadProcessListener) {
        this.downloadProcessListener = downloadProcessListener;
    }

    public synchronized void startTask(ArrayList<String> list) {
        doList.clear();
        undoList.clear();
        this.undoList.addAll(list);
        for (String netFilePath : undoList) {
            Log.e("yang", "list size: " + undoList.size() + " cotent: " + netFilePath);
            CustomFileDownloader.getInstance().downloadFile(netFilePath, Constant.SHUFFLE_CACHE_DIR, new DownloadListener());
        }
    }

    private class DownloadListener implements DownloadFinishListener {
        @Override
        public void onFinish(final String localSavedPath) {
            // Locks the outer instance, as startTask does, so callbacks from pool threads and
            // synchronous ones from inside startTask run one at a time and never interleave with a
            // list reset.
            synchronized (BGDownloadHelper.this) {
                doList.add(localSavedPath);
                downloadProcessListener.ding_dong(doList);
            }
        }
    }

    public interface DownloadProcessListener {
        void ding_dong(ArrayList<String> doneList);
    }


}
