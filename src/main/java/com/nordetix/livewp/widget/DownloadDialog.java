package com.nordetix.livewp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.DismissCallback;

/**
 * Shows a wallpaper's download progress from 0 to 100, the twin of UploadDialog. The close icon
 * and a cancel only notify the DismissCallback.
 */
public class DownloadDialog extends Dialog implements View.OnClickListener {

    private TextView mTvName;
    private TextView mTvShowProgress;
    private ProgressBar mProgressbar;
    private DismissCallback mDismissCallback;

    public DownloadDialog(Context context) {
        super(context, R.style.Theme_Dialog_Custom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_layout);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        findViewById(R.id.iv_close).setOnClickListener(this);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mProgressbar = (ProgressBar) findViewById(R.id.pb_loading);
        mTvShowProgress = (TextView) findViewById(R.id.tv_show_progress);
        setCanceledOnTouchOutside(false);
        mProgressbar.setMax(100);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mDismissCallback != null) {
                    mDismissCallback.onClose();
                }
            }
        });
    }

    public void addCallback(DismissCallback mDismissCallback) {
        this.mDismissCallback = mDismissCallback;
    }

    /**
     * Views are looked up in onCreate, so this and updateProgress work once the dialog has been
     * shown: a new download of the named wallpaper, at 0.
     */
    public void initDownload(String name) {
        mTvName.setText(name);
        updateProgress(0);
    }

    public void updateProgress(int progress) {
        mProgressbar.setProgress(progress);
        mProgressbar.postInvalidate();
        mTvShowProgress.setText(progress + "/100");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            if (mDismissCallback != null) {
                mDismissCallback.onClose();
            }
        }
    }

}
