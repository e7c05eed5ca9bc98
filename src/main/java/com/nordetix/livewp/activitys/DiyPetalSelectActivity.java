/*
 * A bottom-anchored panel where the user picks a petal effect and then takes a photo or chooses
 * one from the gallery. The chosen effect's file path is kept in a field and sent to
 * CropperActivity with the image path once either source returns a picture. Camera shots go to a
 * timestamped file under Constant.TEMP_PATH whose Uri is kept in mImageUri and saved across
 * recreation. Opening the gallery first asks for external storage write permission on Android M
 * and later when it is not yet granted.
 */
package com.nordetix.livewp.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.R;
import com.nordetix.livewp.utils.FileSystemUtil;
import com.nordetix.livewp.utils.IntentUtil;
import com.nordetix.livewp.utils.UMengUtil;
import com.nordetix.livewp.zview.DiyPetalSelectView;
import com.nordetix.moreapp.util.RCImageUtils;

import java.io.File;

public class DiyPetalSelectActivity extends Activity implements View.OnClickListener {
    private String TAG = DiyPetalSelectActivity.class.getSimpleName();
    /**
     * Request codes that tell camera results from gallery results in onActivityResult.
     */
    private final int REQUEST_CODE_CAMERA = 1;
    private final int REQUEST_CODE_GALLARY = 2;
    private static final String INSTANCE_KEY_IMAGE_URI = "image_uri";

    /**
     * Stays null until an effect is clicked, and is forwarded as the effectPath extra either way.
     */
    String SelectedEffectFilePath;
    /**
     * Set just before the camera is launched, and read back when the camera returns.
     */
    private Uri mImageUri;
    public static final int CODE_FOR_WRITE_PERMISSION = 123;
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_petal_select);
        initWidget();
        windowLocation();
        // Set after initWidget, which is fine because the effect listener reads it only when a
        // click happens.
        context = this;
        // Restores the photo Uri saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            mImageUri = savedInstanceState.getParcelable(INSTANCE_KEY_IMAGE_URI);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this instance; the photo's path must reach the next one.
        outState.putParcelable(INSTANCE_KEY_IMAGE_URI, mImageUri);
    }

    private void initWidget() {
        findViewById(R.id.iv_open_camera).setOnClickListener(this);
        findViewById(R.id.iv_open_gallary).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        DiyPetalSelectView petalSelectView = (DiyPetalSelectView) findViewById(R.id.ds_effect_select_view);
        petalSelectView.setEffectClickListener(effectClickListener);
    }

    private DiyPetalSelectView.EffectClickListener effectClickListener = new DiyPetalSelectView.EffectClickListener() {
        @Override
        public void onEffectClick(String effectFilePath, int index) {
            SelectedEffectFilePath = effectFilePath;
            // Reports the selected effect's index to analytics.
            UMengUtil.Diy.diy_3deffect_id(context, index);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_open_camera:
                UMengUtil.Diy.diy_camera(this);
                startCamera();
                break;
            case R.id.iv_open_gallary:
                UMengUtil.Diy.diy_gallery(this);
                startAlbum();
                break;
            case R.id.iv_close:
                DiyPetalSelectActivity.this.finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery branch: a missing intent or Uri ends the branch quietly. An empty path or any
        // exception shows the cancel toast instead of opening the cropper.
        if (requestCode == REQUEST_CODE_GALLARY
                && resultCode == RESULT_OK && null != data) {
            try {
                final String picturePath;
                Uri selectedImage = data.getData();
                if (selectedImage == null) {
                    return;
                }
                picturePath = RCImageUtils.getRealPath(this, selectedImage);

                if (!TextUtils.isEmpty(picturePath)) {
                    Intent intent = new Intent(this, CropperActivity.class);
                    intent.putExtra("imagePath", picturePath);
                    intent.putExtra("effectPath", SelectedEffectFilePath);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.cancle_Image), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.cancle_Image), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        // The photo path comes from the Uri stored before the camera started, not from the
        // returned intent.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            if (mImageUri != null) {
                // For a file Uri, getPath yields the plain filesystem path that CropperActivity
                // expects.
                String imagePath = mImageUri.getPath();
                Intent intent = new Intent(this, CropperActivity.class);
                intent.putExtra("imagePath", imagePath);
                intent.putExtra("effectPath", SelectedEffectFilePath);
                startActivity(intent);
            }
        }
    }

    private void startCamera() {
        Intent itent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // getTempFilePath returns null when external storage is not mounted: there is nowhere for
        // the photo, so the camera is not opened.
        String tempFilePath = getTempFilePath();
        // With no path there is nowhere for the photo to go, so the user gets a toast and the
        // camera is not opened.
        if (tempFilePath == null) {
            Toast.makeText(this, "No SD card", Toast.LENGTH_SHORT).show();
            return;
        }
        mImageUri = Uri.fromFile(new File(tempFilePath));
        itent.putExtra("orientation", 0);
        IntentUtil.putCameraOutput(this, itent, new File(tempFilePath));
        startActivityForResult(itent, REQUEST_CODE_CAMERA);
    }

    private void startAlbum() {
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Before Android M the permission is granted at install time, so only M and later need the
        // runtime request. After a request the gallery is not opened in this call.
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_FOR_WRITE_PERMISSION);
        } else {
            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, REQUEST_CODE_GALLARY);
        }
    }

    /**
     * Static, so it can be used without an instance. The file name is the current time in
     * milliseconds with no extension, and the directory is created if missing.
     */
    public static String getTempFilePath() {
        String path = null;
        if (FileSystemUtil.isExternalStorageMounted()) {
            File file = new File(Constant.TEMP_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            path = new File(Constant.TEMP_PATH, String.valueOf(System.currentTimeMillis())).getAbsolutePath();
        }
        return path;
    }

    /**
     * Anchors the window to the bottom edge at full width and content height, with the decor
     * view's padding removed.
     */
    private void windowLocation() {
        Window window = getWindow();
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.gravity = Gravity.BOTTOM;

        window.setAttributes(wmlp);

        Window win = DiyPetalSelectActivity.this.getWindow();

        win.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        win.setAttributes(lp);
    }
}
