/*
 * A full-width, centered dialog that shows upload progress out of 100 and has a close button. The
 * close button and a cancel, such as the back key, both call the registered DismissCallback's
 * onClose; the close click does not dismiss the dialog itself, so the callback's owner decides
 * what happens. The views are looked up in onCreate, which runs when the dialog is first shown, so
 * updateProgress needs the dialog to have been shown first.
 */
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

public class UploadDialog extends Dialog implements View.OnClickListener {

    private TextView mTvShowProgress;
    private ProgressBar mProgressbar;
    private DismissCallback mDismissCallback;

    public UploadDialog(Context context) {
        super(context, R.style.Theme_Dialog_Custom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_layout);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current window attributes so that only width, height and gravity change.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        findViewById(R.id.iv_close).setOnClickListener(this);
        mProgressbar = (ProgressBar) findViewById(R.id.pb_loading);
        mTvShowProgress = (TextView) findViewById(R.id.tv_show_progress);

        // Outside taps are ignored, but the back key still cancels and so reaches the
        // OnCancelListener below.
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
     * For example, 42 moves the bar to 42 of its maximum 100 and sets the text to "42/100".
     */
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
