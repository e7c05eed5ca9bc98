/*
 * Keeps one process-wide list of TaskInfo for the home grid: readers get a copy taken under the
 * list's lock, and the receiver registered while the service lives clears the list under that same
 * lock.
 */
package com.nordetix.livewp.utils.downloadTask;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list of background wallpaper downloads that the home grid shows. The
 * "&lt;package&gt;_downloadTask" broadcast with cmd "download_task_list_cancle" empties it.
 */
public class DownLoadService extends Service {

	/**
	 * Static, so the list outlives any one service instance; every access locks on this object.
	 */
	private static final List<TaskInfo> taskList = new ArrayList<TaskInfo>();

	private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("download_task_list_cancle".equals(intent.getStringExtra("cmd"))) {
				synchronized (taskList) {
					taskList.clear();
				}
			}
		}
	};

	public static List<TaskInfo> getTaskListData() {
		synchronized (taskList) {
			// A copy, so a caller can iterate it while the receiver clears the original.
			return new ArrayList<TaskInfo>(taskList);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(cancelReceiver, new IntentFilter(getPackageName() + "_downloadTask"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(cancelReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
