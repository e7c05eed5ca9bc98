/*
 * Callback that receives a file's local path once it is on disk, whether it was just downloaded or
 * already there.
 */
package com.nordetix.livewp.MyImageLoader;

public interface DownloadFinishListener {
    void onFinish(String fileSavePath);
}
