/*
 * Queues file downloads and runs them on a fixed thread pool, skipping any file already present in
 * the target directory. A background looper thread gets one message per queued task, and its
 * handler hands the next task from the queue to the pool. The handler then takes a permit from a
 * semaphore sized to the thread count, so once the permits run out, later tasks wait in
 * mTaskQueue, where FIFO or LIFO order picks the next one. A second semaphore makes addTask wait
 * until the looper thread has created its handler. Each task downloads to a ".tmp" file, renames
 * it on success, reports the final path and releases its permit.
 */
package com.nordetix.livewp.MyImageLoader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class CustomFileDownloader {
	
	private static final String TAG = "ImageLoader";
	
	/**默认线程个数*/
	private static final int DEAFULT_THREAD_COUNT = 3;
	
	//单例
	private static CustomFileDownloader mInstance;
	
	//任务队列
	private LinkedList<Runnable> mTaskQueue;
	
	//创建线程池
	private ExecutorService mThreadPool;
	
	//后台轮询线程
	private Thread mPoolThread;
	/**
	 * Created on mPoolThread inside run(), so it stays null for a short time after the constructor
	 * returns; addTask waits on mSemaphorePoolThreadHandler for that case.
	 */
	private Handler mPoolThreadHandler;
	
	//队列的调度方式
	private Type mType = Type.LIFO;
	
	//信号量
	private Semaphore mSemaphorePoolThreadHandler = new Semaphore(0);
	/**
	 * Starts with threadCount permits. The handler takes one after each hand-off and each task
	 * gives one back when it ends.
	 */
	private Semaphore mSemaphoreThreadPool;
	
	/**
	 * FIFO runs the oldest queued task next, LIFO the most recently added one.
	 */
	public enum Type{
		FIFO,LIFO
	}
	
	/**
	 * 构造方法，初始化资源
	 * @param threadCount
	 * @param type
	 */
	private CustomFileDownloader(int threadCount, Type type){
		init(threadCount,type);
	}
	
	/**
	 * 初始化之前给的数据
	 * @param threadCount
	 * @param type
	 */
	private void init(int threadCount, Type type) {
		
		//1、后台轮询线程
		initBackThread();
		
		//2、线程池
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		
		//3、任务队列
		mTaskQueue = new LinkedList<Runnable>();
		
		//4、任务调度方式
		mType = type;
		
		// With 3 threads, the first three messages pass straight through. The fourth hands off its
		// task and then blocks the looper until a running task releases a permit.
		mSemaphoreThreadPool = new Semaphore(threadCount);
	}

	/**
	 * 初始化后台轮询线程
	 */
	private void initBackThread() {
		mPoolThread = new Thread(){
			@Override
			public void run() {
				// Looper.prepare must run before the Handler is built so the handler binds to this
				// thread's queue instead of the caller's.
				Looper.prepare();
				mPoolThreadHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						//线程池取出一个线程执行任务
						mThreadPool.execute(getTask());
						//进行线程同步
						try {
							mSemaphoreThreadPool.acquire();
						} catch (InterruptedException e) {
						}
					}
				};
				//释放一个信号量
				mSemaphorePoolThreadHandler.release();
				// Blocks here dispatching messages for the life of the thread.
				Looper.loop();
			};
		};
		
		mPoolThread.start();
	}
	
	//单例模式
	public static CustomFileDownloader getInstance(){

		// Double-checked locking: only the first caller builds the instance with 3 threads and
		// LIFO order.
		if (mInstance == null) {
			synchronized (CustomFileDownloader.class) {
				if (mInstance == null) {
					mInstance = new CustomFileDownloader(DEAFULT_THREAD_COUNT,Type.LIFO);
				}
			}
		}
		return mInstance;
	}

	public void downloadFile(final String path, final String localSaveDir, final DownloadFinishListener listener){
		File outDir = new File(localSaveDir);
		if (!outDir.exists()){
			outDir.mkdirs();
		}
		// Everything after the last slash becomes the file name, so a path ending in "/img/b.jpg"
		// gives "b.jpg".
		String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
		// Adds a separator only when the directory lacks a trailing slash, so "dir" and "dir/"
		// both give "dir/b.jpg".
		final String localSavePath = (localSaveDir.endsWith("/") ? (localSaveDir + fileName) : (localSaveDir + "/" + fileName));
		File localFile = new File(localSavePath);
		boolean isAlreadyDownload = localFile.exists();
		// An existing file counts as done: the listener runs at once on the caller's thread and no
		// task is queued.
		if (isAlreadyDownload){
			listener.onFinish(localSavePath);
			return;
		}

		addTask(buildTask(path, localSavePath, listener));
	}

	private Runnable buildTask(final String path, final String localSavePath, final DownloadFinishListener listener) {
		return new Runnable() {
			@Override
			public void run() {
				// Writing to a temporary name keeps a partly written file from passing the exists
				// check in downloadFile.
				String tmpFile =  localSavePath + ".tmp";
				File tmp = new File(tmpFile);
				boolean downloadState = DownloadImgUtils.downloadImgByUrl(path, new File(localSavePath+".tmp"));
				if (downloadState){
					if (tmp != null && tmp.exists()){
						tmp.renameTo(new File(localSavePath));
					}
					listener.onFinish(localSavePath);
				}
				// Runs whether or not the download succeeded; on failure the listener is simply
				// not called.
				mSemaphoreThreadPool.release();
			}
		};
	}

	/**
	 * 从任务队列取出一个方法
	 * @return
	 */
	private synchronized Runnable getTask() {
		// Synchronized with addTask on this instance, so the queue is never changed by both at
		// once.
		if(mType == Type.FIFO){
			return mTaskQueue.removeFirst();
		}else if(mType == Type.LIFO){
			return mTaskQueue.removeLast();
		}
		return null;
	}

	/**
	 * 添加一个任务
	 * @param runnable
	 */
	private synchronized void addTask(Runnable runnable) {
		mTaskQueue.add(runnable);
		try {
			// Only the first add before the handler exists waits, taking the single permit the
			// looper thread releases.
			if(mPoolThreadHandler==null)
				mSemaphorePoolThreadHandler.acquire();
		} catch (InterruptedException e) {
		}
		// Sends one message per task. The handler ignores the message code and just takes the next
		// task in queue order.
		mPoolThreadHandler.sendEmptyMessage(0x110);
	}

	
	
}
