/*
 * A lazily created singleton: init must run once before crashes are routed here, because
 * uncaughtException starts the activity from the context that init stores.
 */
package com.nordetix.livewp.NoCategory;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.nordetix.livewp.activitys.CrashTextShowActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The default uncaught-exception handler: it shows the stack trace in CrashTextShowActivity, in a
 * new task, and ends the crashed process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// The application context is kept instead of the caller's, so a finished activity is not
		// held.
		mContext = context.getApplicationContext();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter text = new StringWriter();
		// Writes the whole trace, causes included, into a string so it can travel as an intent
		// extra.
		ex.printStackTrace(new PrintWriter(text));
		Intent intent = new Intent(mContext, CrashTextShowActivity.class);
		intent.putExtra(CrashTextShowActivity.CRASH_TEXT_FLAG, text.toString());
		// NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
		// drops the task's old activities.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mContext.startActivity(intent);
		Process.killProcess(Process.myPid());
	}
}
