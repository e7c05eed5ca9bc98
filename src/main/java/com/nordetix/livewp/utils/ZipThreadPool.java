/*
 * Runs tasks one at a time, in submission order, on one shared background thread.
 */
package com.nordetix.livewp.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ZipThreadPool {
	private static ZipThreadPool pool = new ZipThreadPool();
	/**
	 * The scheduled pool is a ThreadPoolExecutor subclass, so this cast holds.
	 */
	private ThreadPoolExecutor mExecutor = (ThreadPoolExecutor) Executors
			.newScheduledThreadPool(1);

	public static synchronized ZipThreadPool getInstance() {
		return pool;
	}

	public synchronized void addTask(Runnable runnable) {
		mExecutor.execute(runnable);
	}
}
