package com.nordetix.livewp.utils.downloadTask;

/** one background download of DownLoadService: the wallpaper id, its progress 0-100 */
public class TaskInfo {

	private String taskID;
	private int progress;
	private boolean error;

	public String getTaskID() {
		return taskID;
	}

	public int getProgress() {
		return progress;
	}

	public boolean isError() {
		return error;
	}
}
