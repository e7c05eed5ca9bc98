/*
 * Shows a local image handed over by the caller and, once the user is logged in, posts it with a
 * second image and a category number to the server as a multipart request. init reads the category
 * id and both file paths from the launching Intent and previews the first file. onResume chooses
 * between the login and upload buttons each time the screen returns, so coming back from the login
 * screen with a session reveals the upload button. uploadWallpaper2Server opens a progress dialog,
 * builds the request from the login info and keeps the request handle in send, so the dialog's
 * close callback and the back key can cancel it. The request callbacks drive the dialog's
 * progress, dismiss it, and finish the screen only when the response reports stat 10000.
 */
package com.nordetix.livewp.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.livewp.NoCategory.GlobalData;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.DismissCallback;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.utils.Utils;
import com.nordetix.livewp.widget.UploadDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadShuffleActivity extends BaseActivity implements View.OnClickListener {
    private Context context = this;
    private Handler mHandler = new Handler();
    private Context mContext;
    private ImageButton pre_back;
    private ImageView ivLogin;
    private ImageView ivUpload;
    private String imagePath;
    private String sImagePath;
    private ImageView ivPic;
    /**
     * Handle of the upload in flight, assigned only in uploadWallpaper2Server and used by
     * mDismissCallback and onBackPressed to cancel that request.
     */
    HttpHandler<String> send;
    // 图片的分类编号
    private int cId;
    private UploadDialog uploadDialog;
    /**
     * Closing the dialog from its own control both aborts the upload and hides the dialog, so no
     * callback later reports on a request the user dropped.
     */
    private DismissCallback mDismissCallback = new DismissCallback() {

        @Override
        public void onClose() {
            send.cancel();
            uploadDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setParentContentView(R.layout.activity_upload_shuffle);
        // Each creation of this screen adds one to the stored wallpaper show count; the layout and
        // this counter are set before super.onCreate runs.
        SharePrefUtil.setShowWallpaperCount(this, SharePrefUtil.getShowWallpaperCount(this) + 1);
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void findAllView() {
        pre_back = (ImageButton) findViewById(R.id.ib_pre_back);
        ivLogin = (ImageView) findViewById(R.id.iv_login);
        ivUpload = (ImageView) findViewById(R.id.iv_upload);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        // A launching Intent without an "id" extra gives category 0.
        cId = intent.getIntExtra("id", 0);
        imagePath = intent.getStringExtra("imagePath");
        sImagePath = intent.getStringExtra("imagePath2");
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + imagePath, ivPic);
    }

    @Override
    protected void setListener() {
        pre_back.setOnClickListener(this);
        ivLogin.setOnClickListener(this);
        ivUpload.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only at creation, so returning here from UserLoginActivity
        // after a successful login swaps the login button for the upload button.
        if (ClientManager.getInstance(this).getLoginInfo().isLoginSuccess) {
            ivUpload.setVisibility(View.VISIBLE);
            ivLogin.setVisibility(View.GONE);
        } else {
            ivUpload.setVisibility(View.GONE);
            ivLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // While an upload dialog is showing, back cancels the request and keeps the screen open;
        // only a back press with no dialog showing leaves the screen.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            send.cancel();
            uploadDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_pre_back:
                finish();
                break;
            case R.id.iv_upload:
                // The fast double click check keeps a quick second tap from starting a second
                // upload and a second dialog.
                if (!Utils.isFastDoubleClick())
                    uploadWallpaper2Server();
                break;
            case R.id.iv_login:
                if (!Utils.isFastDoubleClick()) {
                    // Uploaded the login to remind the number of clicks
                    EventUtil.Mine.Mine_upload_login(UploadShuffleActivity.this);
                    Intent intent = new Intent();
                    intent.setClass(UploadShuffleActivity.this, UserLoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }


    private void uploadWallpaper2Server() {
        // A new dialog is made for each upload and stored in the field, so onBackPressed and the
        // callbacks below always act on the current one.
        uploadDialog = new UploadDialog(UploadShuffleActivity.this);
        uploadDialog.addCallback(mDismissCallback);
        uploadDialog.show();
        RequestParams params = new RequestParams();

        ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(UploadShuffleActivity.this).getLoginInfo();
        // The checked NameNotFoundException can only come from the app id lookup on the first
        // line, so if it is thrown none of the parameters are added before the request goes out.
        try {
            params.addBodyParameter("appId", String.valueOf(RCAppUtilsV2.getRCAdId(context)));
            params.addBodyParameter("uid", loginInfo.userID);
            params.addBodyParameter("token", loginInfo.accessToken);
            params.addBodyParameter("type", String.valueOf(GlobalData.getInstance().getUploadType()));
            params.addBodyParameter("img", new File(imagePath)); // 文件
            params.addBodyParameter("cId", String.valueOf(cId));    // 图片的分类编号
            // imgS is a second file taken from the "imagePath2" extra, sent next to the full image
            // in img.
            params.addBodyParameter("imgS", new File(sImagePath)); // 文件
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        // All three settings are in milliseconds: 50000 gives 50 seconds for cache expiry, for
        // connecting and for each read.
        http.configCurrentHttpCacheExpiry(50000); // 设置缓存时间
        http.configTimeout(50000); // 设置连接超时时长
        http.configSoTimeout(50000); // 设置读数据超时时长
        send = http.send(HttpRequest.HttpMethod.POST,
                "https://wallpaper-api.example/RcStickerWeb/rose/uploadShuffle.do",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(final long total, final long current, final boolean isUploading) {
                        if (isUploading) {
                            Log.e("upload", "HttpUtilsenter onLoading1: " + total + " " + current);
                            mHandler.post(new Runnable() {
                                public void run() {
                                    uploadDialog.updateProgress((int) (current * 100 / total));
                                }
                            });
                        } else {
                            Log.e("upload", "HttpUtilsenter onLoading2: " + total + " " + current);
                        }

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("upload", "HttpUtilsenter onSuccess: ");
                        uploadDialog.dismiss();
                        boolean isUploaded = false;
                        try {
                            isUploaded = new JSONObject(responseInfo.result).optInt("stat") == 10000;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (isUploaded) {
                            Toast.makeText(UploadShuffleActivity.this, "upload success", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(UploadShuffleActivity.this, "upload failed", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        Log.e("upload", "HttpUtilsenter onFailure: " + s + e.getMessage() + " 　error code:　" + e.getExceptionCode());
                        uploadDialog.dismiss();
                        Toast.makeText(UploadShuffleActivity.this, "upload failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
