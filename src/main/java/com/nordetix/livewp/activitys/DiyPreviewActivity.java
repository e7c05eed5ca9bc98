/*
 * Shows a live-wallpaper preview for a DIY edit and saves it on request. init reads a wallpaper
 * name, a background image path and a download flag from the launching intent, builds a
 * PreviewGLSurfaceView from them and adds it to the root layout. Effect picks from the full-screen
 * and touch fragment listeners are forwarded to that view. The save button writes the view's
 * content into a directory from ConfigUtil on a background thread, then opens
 * LocalDiyPreviewActivity with that directory's last path segment and closes this screen.
 */
package com.nordetix.livewp.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.EditEffectData;
import com.nordetix.livewp.fragment.diy.EditAllScreenFragment;
import com.nordetix.livewp.fragment.diy.EditTouchFragment;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.op.ConfigUtil;
import com.nordetix.livewp.zview.PreviewGLSurfaceView;

import java.util.concurrent.Executors;

public class DiyPreviewActivity extends BaseActivity implements View.OnClickListener, EditAllScreenFragment.OnAllScreenItemClickListener, EditTouchFragment.OnTouchItemClickListener {
    private Context context = this;
    private Toolbar toolbar;
    private RelativeLayout surfaceView_root;
    private PreviewGLSurfaceView surfaceView;
    private String imagePath, title;
    private String mPackageName;
    private String currentWallpaperName;
    private RelativeLayout save_diy;
    private final String POSITIONSAVE = "positionsave";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setParentContentView(R.layout.activity_preview_diy);
        super.onCreate(savedInstanceState);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in initActionBar arrives as android.R.id.home and closes the
        // screen; every item is still passed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initActionBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.diy_save_title));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void findAllView() {
        toolbar = (Toolbar) findViewById(R.id.tb_cropper_toolbar);
        surfaceView_root = (RelativeLayout) findViewById(R.id.rl_surfaceView_root);
        save_diy = (RelativeLayout) findViewById(R.id.tv_save_diy);
    }

    @Override
    protected void init() {
        initActionBar();
        Intent intent = getIntent();
        // The "currentPosition" extra holds a wallpaper name, not an index; it goes to initData
        // together with the download flag, sent as 1 for true and 0 for false.
        currentWallpaperName = intent.getStringExtra("currentPosition");
        mPackageName = intent.getStringExtra("packageName");
        imagePath = intent.getStringExtra("imagePath");
        title = intent.getStringExtra("title");

        boolean isDownload = intent.getBooleanExtra("isDownload", false);


        // The surface view is created in code, so surfaceView stays null until init runs; the
        // listener callbacks below check for that.
        surfaceView = new PreviewGLSurfaceView(context);
        surfaceView.initData(currentWallpaperName, isDownload ? 1 : 0);
        surfaceView.setBgPath(imagePath);
        surfaceView_root.addView(surfaceView);
    }


    @Override
    protected void setListener() {
        save_diy.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void startSaveZip() {
        // onPreExecute and onPostExecute run on the main thread, doInBackground on a thread of a
        // new cached pool created for each save.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showWaitingDialog();
                Log.e("yang", "enter showWaitingDialog");
            }

            @Override
            protected String doInBackground(Void... params) {
                Log.e("yang", "enter doInBackground");
                String rootDir = saveZip();
                return rootDir;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.e("yang", "enter onPostExecute");
                dismissWaitingDialog();
                // Keeps only the last path segment: for "/sdcard/diy/abc" lastIndexOf finds the
                // final slash, substring yields "/abc" and removing slashes leaves "abc".
                int indexOf = result.lastIndexOf("/");
                String rootDir = result.substring(indexOf, result.length()).replace("/", "");
                Intent intent = new Intent(context, LocalDiyPreviewActivity.class);
                intent.putExtra("localDir", rootDir);
                startActivity(intent);
                Constant.hasDiySave = true;
                finish();
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Runs on the background thread and returns the same directory path that onPostExecute trims.
     */
    private String saveZip() {
        String rootDir = ConfigUtil.getDir();
        surfaceView.saveZip(rootDir);
        return rootDir;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save_diy:
                EventUtil.Diy.Diy_save(context);

                startSaveZip();
                break;
        }

    }

    @Override
    public void OnAllScreenItemClick(EditEffectData editEffectData) {
        // Effects reach the surface view only once init has created it; an earlier callback is
        // dropped.
        if (surfaceView != null)
            surfaceView.OnAllScreenItemClick(editEffectData);
    }

    @Override
    public void OnTouchItemClick(EditEffectData editEffectData) {
        if (surfaceView != null)
            surfaceView.OnTouchItemClick(editEffectData);

    }
}
