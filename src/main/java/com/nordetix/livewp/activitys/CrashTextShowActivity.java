/*
 * Shows a crash report passed in the CRASH_TEXT_FLAG extra as plain text on a full-screen page
 * with no title bar. A long press copies the whole text to the clipboard and shows a short toast.
 * Pressing back kills the app's process instead of returning to an earlier screen.
 */
package com.nordetix.livewp.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.livewp.R;

public class CrashTextShowActivity extends Activity {

	public static final String CRASH_TEXT_FLAG = "crash_text_flag";
	private Context context;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_crash_text_show);
		Intent intent = getIntent();
		final String crashText = intent.getStringExtra(CRASH_TEXT_FLAG);
		TextView text = (TextView) findViewById(R.id.tv_crash_text_wall);
		text.setText(crashText);
		text.setOnLongClickListener(new View.OnLongClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onLongClick(View v) {

				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

				cmb.setText(crashText);

				Toast.makeText(CrashTextShowActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
				// Returning false leaves the long click unconsumed, so other handling of the same
				// press still runs.
				return false;
			}
		});
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// The whole process is killed and exit code 1 is used.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

}
