package com.nordetix.livewp.widget;

import android.content.Context;
import android.widget.TextView;

import com.nordetix.livewp.R;

/**
 * Shows a wallpaper's download progress from 0 to 100: the UploadDialog with the wallpaper's name.
 */
public class DownloadDialog extends UploadDialog {

    public DownloadDialog(Context context) {
        super(context);
    }

    /**
     * Views are looked up in onCreate, so this works once the dialog has been shown: a new download
     * of the named wallpaper, at 0.
     */
    public void initDownload(String name) {
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        updateProgress(0);
    }
}
