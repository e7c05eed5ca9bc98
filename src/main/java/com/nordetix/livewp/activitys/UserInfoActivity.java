/*
 * Lets a logged-in user view and edit their name, gender and photo, then upload the changes.
 * onCreate takes a UserInfo from the launching intent, and initViews fills the labels from it. The
 * name and gender dialogs and the gallery-then-cropper flow change only the in-memory mUserInfo.
 * Each edit also reveals the submit button. submitModify posts those values with the stored login
 * credentials as a multipart form; on success it refreshes the stored login info off the UI
 * thread, broadcasts USER_INFO_CHANGE and closes. Logout clears the login state, broadcasts
 * LOGIN_STATUS_CHANGE and closes.
 */
package com.nordetix.livewp.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.livewp.NoCategory.MessageDeliverHelper;
import com.nordetix.livewp.R;
import com.nordetix.livewp.bean.UserInfo;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.manager.Peltal3DEffectInfoManager;
import com.nordetix.livewp.net.SimpleNetTask;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.utils.UMengUtil;
import com.nordetix.livewp.zview.CircleImageView;
import com.nordetix.moreapp.util.RCImageUtils;

import java.io.File;
import java.util.Locale;

public class UserInfoActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key under which the caller must put a Serializable UserInfo; onCreate casts it
     * directly.
     */
    public static final String EXTRA_USER_INFO = "extra_user_info";
    private final String TAG = UserInfoActivity.class.getSimpleName();
    private TextView tvName, tvSex;
    private CircleImageView ivPhoto;
    private ImageView ivSubmit, ivModifyName, ivModifySex;
    /**
     * Working copy of the profile: the dialogs and crop result write into it, and submitModify
     * reads every uploaded field from it.
     */
    private UserInfo mUserInfo;
    private ClientStandard.LoginInfo mUserInfo_new;
    /**
     * Both dialogs and their layouts are built on first use and reused on later opens, so their
     * views keep listeners attached once.
     */
    private Dialog nameDialog, sexDialog;
    private View nameDialogLayout, sexDialogLayout;
    private EditText etName;
    private LayoutInflater inflater;
    private RadioGroup rgSex;
    /**
     * Loading overlay shown while the update request is in flight and hidden on success or
     * failure.
     */
    private RelativeLayout rlLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView installs the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_info);
        mUserInfo = (UserInfo) getIntent().getSerializableExtra(EXTRA_USER_INFO);
        inflater = LayoutInflater.from(this);
        initViews();
    }

    private void initViews() {
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        ivPhoto = (CircleImageView) findViewById(R.id.iv_user_photo);
        ivSubmit = (ImageView) findViewById(R.id.iv_submit);
        ivModifyName = (ImageView) findViewById(R.id.iv_modify_name);
        ivModifySex = (ImageView) findViewById(R.id.iv_modify_sex);
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        ivPhoto.setOnClickListener(this);
        ivSubmit.setOnClickListener(this);
        ivModifyName.setOnClickListener(this);
        ivModifySex.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);

        findViewById(R.id.iv_logout).setOnClickListener(this);
        // Populate photo, name and gender from mUserInfo once the views are found.
        updatePhoto();
        updateName();
        updateSex();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_user_photo:
                // The submit button is revealed as soon as an edit starts, even if the user then
                // backs out of the picker or dialog.
                UMengUtil.Mine.login_setting_edit_photo(this);
                startAlbum();
                ivSubmit.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_submit:
                submitModify();
                break;
            case R.id.iv_modify_name:
                UMengUtil.Mine.login_setting_edit_name(this);
                modifyName();
                ivSubmit.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_modify_sex:
                UMengUtil.Mine.login_setting_edit_gender(this);
                modifySex();
                ivSubmit.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_logout:
                UMengUtil.Mine.login_setting_logout(this);
                // Logout order: sync effect data, clear the stored login state and info, then
                // notify listeners before closing.
                Peltal3DEffectInfoManager.getInstance(this).syncNetData();
                ClientManager.getInstance(this).setLoginState(false);
                ClientManager.getInstance(this).setLoginInfo(null);
                MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.LOGIN_STATUS_CHANGE);
                finish();
                break;
        }
    }

    private void submitModify() {
        rlLoading.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // Credentials come from the shared ClientManager login, not from mUserInfo.
        ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(this).getLoginInfo();
        try {
            // getRCAdId can throw NameNotFoundException; the catch below then skips the parameters
            // after that point, yet the request is still sent.
            params.addBodyParameter("appId", RCAppUtilsV2.getRCAdId(this) + "");
            params.addBodyParameter("uid", loginInfo.userID);
            params.addBodyParameter("token", loginInfo.accessToken);
            // The same name value is sent as both name and nick.
            params.addBodyParameter("name", mUserInfo.getName());
            params.addBodyParameter("nick", mUserInfo.getName());
            String nativePath = mUserInfo.getNativePath();
            // The pic file part is only attached when a cropped image path has been set; otherwise
            // the form carries no picture.
            if (!TextUtils.isEmpty(nativePath)) {
                params.addBodyParameter("pic", new File(nativePath));
            }
            // Gender is sent as the number used by the dialogs: 1 for male, 0 for female.
            params.addBodyParameter("gender", mUserInfo.getSex() + "");
            params.addBodyParameter("birth", mUserInfo.getBirthday() + "");
            // Country is taken from the device locale's country code (for example "US" for en_US),
            // not from mUserInfo.
            final Locale locale = getResources().getConfiguration().locale;
            String country = locale.getCountry();
            params.addBodyParameter("country", country);
            params.addBodyParameter("sign", "");
            LogUtil.i(TAG, "appId:" + RCAppUtilsV2.getRCAdId(this) + ";uid:" + loginInfo.userID + ";name:" + mUserInfo.getName()
                    + ";nick:" + mUserInfo.getNickName() + ";gender:" + mUserInfo.getSex() + ";birth:" + mUserInfo.getBirthday() + ";country:" + mUserInfo.getCountry() + ";sign:" + mUserInfo.getSign());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        // Cache expiry and both timeouts are 50 seconds (50000 ms).
        http.configCurrentHttpCacheExpiry(50000L);

        http.configTimeout(50000);

        http.configSoTimeout(50000);

        http.send(HttpRequest.HttpMethod.POST, "https://livewp.example/RcStickerWeb/rose/user/updateInformation.do", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // xUtils reports upload progress with isUploading true and download
                        // progress with it false; both are only logged.
                        if (isUploading) {
                            Log.e(TAG, "HttpUtilsenter onLoading1: " + total + " " + current);
                        } else {
                            Log.e(TAG, "HttpUtilsenter onLoading2: " + total + " " + current);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e(TAG, "HttpUtilsenter onSuccess: " + responseInfo.reasonPhrase);
                        // The login refresh runs on a plain background thread, and the UI work is
                        // posted back with runOnUiThread. The same LoginInfo object is fetched,
                        // passed to SimpleNetTask.updateUserInfo and then stored again in
                        // ClientManager.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(UserInfoActivity.this).getLoginInfo();
                                SimpleNetTask.updateUserInfo(UserInfoActivity.this, loginInfo);
                                ClientManager.getInstance(UserInfoActivity.this).setLoginInfo(loginInfo);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Back on the UI thread: hide the overlay, tell listeners
                                        // the profile changed, and close the screen.
                                        rlLoading.setVisibility(View.GONE);
                                        MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.USER_INFO_CHANGE);
                                        ClientStandard.LoginInfo loginInfo = ClientManager.getInstance(UserInfoActivity.this).getLoginInfo();
                                        Log.e("tester", "login url: " + loginInfo.userImageURL);
                                        finish();
                                    }
                                });
                            }
                        }).start();

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        // On failure the screen stays open with the edits still in mUserInfo and
                        // the submit button visible, so the user can retry.
                        rlLoading.setVisibility(View.GONE);
                        Log.e(TAG, "HttpUtilsenter onFailure: " + s + e.getMessage() + " \u3000error code:\u3000" + e.getExceptionCode());
                        Toast.makeText(UserInfoActivity.this, "Modify failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void modifyName() {
        // First open inflates the name layout and wires its OK button; the Dialog itself is
        // created after the layout.
        if (nameDialog == null) {
            nameDialogLayout = inflater.inflate(R.layout.layout_modify_name, null);
            etName = (EditText) nameDialogLayout.findViewById(R.id.et_name);
            nameDialogLayout.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newName = etName.getText().toString();
                    // TextUtils.isEmpty only rejects null or zero-length text, so a name of only
                    // spaces is accepted.
                    if (TextUtils.isEmpty(newName)) {
                        Toast.makeText(UserInfoActivity.this, "Name can't be empty!", Toast.LENGTH_SHORT).show();
                    } else {
                        nameDialog.dismiss();
                        // The new name is applied to mUserInfo and the label only; nothing is sent
                        // until submit.
                        mUserInfo.setName(newName);
                        updateName();
                    }
                }
            });
            nameDialog = new Dialog(this, R.style.dialog_transparent_notitle);
        }
        if (!isFinishing()) {
            // Prefill the current name and place the cursor at its end, e.g. after "Alex" the
            // cursor sits at index 4.
            etName.setText(mUserInfo.getName());
            Editable etext = etName.getText();
            if (etext instanceof Spannable) {
                Spannable spanText = etext;
                Selection.setSelection(spanText, etext.length());
            }
            // The dialog is shown first and then given the prepared layout as its content.
            nameDialog.show();
            nameDialog.setContentView(nameDialogLayout);
        }
    }

    private void modifySex() {
        if (sexDialog == null) {
            sexDialogLayout = inflater.inflate(R.layout.layout_modify_sex, null);
            rgSex = (RadioGroup) sexDialogLayout.findViewById(R.id.rg_sex);
            // check() in the block below also fires this listener when it changes the selection.
            // In that case it stores the value already held and dismisses a dialog not yet shown.
            rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    sexDialog.dismiss();
                    // Male maps to 1, and any other checked button maps to 0.
                    if (rgSex.getCheckedRadioButtonId() == R.id.rb_male) {
                        mUserInfo.setSex(1);
                    } else {
                        mUserInfo.setSex(0);
                    }
                    updateSex();
                }
            });

            sexDialog = new Dialog(this, R.style.dialog_transparent_notitle);
        }
        if (!isFinishing()) {
            // Sex 0 selects female, and any other value selects male, matching updateSex.
            if (mUserInfo.getSex() == 0) {
                rgSex.check(R.id.rb_female);
            } else {
                rgSex.check(R.id.rb_male);
            }
            sexDialog.show();
            sexDialog.setContentView(sexDialogLayout);
        }
    }

    private void updateSex() {
        // Only 0 reads as Female; every other value is shown as Male.
        if (mUserInfo.getSex() == 0) {
            tvSex.setText("Female");
        } else {
            tvSex.setText("Male");
        }
    }

    private void updateName() {
        tvName.setText(mUserInfo.getName());
    }

    private void updatePhoto() {
        // A locally cropped image takes priority over the remote picture URL. If neither is set,
        // the view keeps whatever it showed.
        if (mUserInfo != null) {
            String nativePath = mUserInfo.getNativePath();
            if (!TextUtils.isEmpty(nativePath)) {
                ImageLoader.getInstance().displayImage("file://" + nativePath, ivPhoto);
            } else if (!TextUtils.isEmpty(mUserInfo.getPicUrl())) {
                ImageLoader.getInstance().displayImage(mUserInfo.getPicUrl(), ivPhoto);
            }
        }
    }

    /**
     * Request code passed with the storage permission request.
     */
    private static int CODE_FOR_WRITE_PERMISSION = 123;

    private void startAlbum() {
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // On Android 6.0 and later a missing grant triggers a runtime request, and this call then
        // returns without opening the picker. Earlier versions grant the permission at install and
        // go straight to the gallery.
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED
                && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CODE_FOR_WRITE_PERMISSION);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_GALLARY);
        }
    }

    /**
     * Request codes that tell onActivityResult whether a result came from the gallery or from the
     * cropper.
     */
    private final int REQUEST_CODE_GALLARY = 1;
    private final int REQUEST_CODE_CROP = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery step: only a successful pick that carries data continues into the cropper.
        if (requestCode == REQUEST_CODE_GALLARY && resultCode == RESULT_OK && null != data) {
            try {
                Uri selectedImage = data.getData();
                if (selectedImage == null)
                    return;
                // The content URI is turned into a file path for the cropper; an empty path, or
                // any exception along the way, shows the cancel message instead.
                String picturePath = RCImageUtils.getRealPath(this, selectedImage);
                if (!TextUtils.isEmpty(picturePath)) {
                    Intent intent = new Intent(this, CropperActivity.class);
                    intent.putExtra("imagePath", picturePath);
                    // Tells CropperActivity it was opened from the profile editor.
                    intent.putExtra(CropperActivity.EXTRA_WHERE_FROM, CropperActivity.FROM_MODIFY_INFO);
                    startActivityForResult(intent, REQUEST_CODE_CROP);
                } else {
                    Toast.makeText(UserInfoActivity.this, getString(R.string.cancle_Image),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(UserInfoActivity.this, getString(R.string.cancle_Image),
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        // Crop step: the cropper returns the cropped file path in the "imagePath" extra.
        if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK) {
            String imagePath = data.getExtras().getString("imagePath");
            // The path is stored on mUserInfo and previewed right away; it is uploaded as the pic
            // part on the next submit.
            mUserInfo.setNativePath(imagePath);
            updatePhoto();
        }

    }

}
