/*
 * Lets the user sign in through one of three third-party login clients, or sign out, and registers
 * a successful sign-in with a backend server. onCreate picks the logged-in or login panel from the
 * login info stored in ClientManager. A platform click records platformFlag, takes that platform's
 * client, registers this activity as its result listener and shows the wait panel.
 * onLoginResultListener stores the result and hands it to serverConnection, which posts it on a
 * worker thread through sendLoginInfo2server, sets the activity result and finishes.
 * onActivityResult forwards results to the current client, and onDestroy closes it.
 */
package com.nordetix.livewp.zview;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard.LoginInfo;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard.OnLoginResultListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nordetix.livewp.R;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.moreapp.util.DoPost;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LoginDialogActivity extends FragmentActivity implements OnClickListener, OnLoginResultListener {

    private String TAG = LoginDialogActivity.class.getSimpleName();

    /**
     * Platform codes; the selected one is kept in platformFlag and sent to the server as the tplat
     * field.
     */
    private final int INSTAGRAM = 1;
    private final int FACEBOOK = 2;
    private final int GOOGLE = 3;
    /**
     * Client of the most recently clicked platform; it is null until a platform is clicked, which
     * is why onActivityResult and onDestroy check it before use.
     */
    private ClientStandard.LoginClient loginClient;

    /**
     * Stays INSTAGRAM until a click changes it.
     */
    private int platformFlag = INSTAGRAM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_login);
        findViewById(R.id.ll_facebook).setOnClickListener(this);
        findViewById(R.id.ll_instagram).setOnClickListener(this);
        findViewById(R.id.ll_google).setOnClickListener(this);
        findViewById(R.id.bt_login_out).setOnClickListener(this);
        // A stored successful login shows the panel with the user's photo and name; otherwise the
        // platform choices are shown.
        if (ClientManager.getInstance(this).getLoginInfo().isLoginSuccess) {
            tunUnLoginMode();
        } else {
            tunLoginMode();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoginResultListener(LoginInfo loginInfo) {
        // The client session is ended as soon as a result arrives; the result itself travels on in
        // loginInfo.
        loginClient.loginOut();
        if (loginInfo.isLoginSuccess) {
            // Stored before the server call because sendLoginInfo2server reads it back from
            // ClientManager and overwrites its userID and accessToken; if the server rejects the
            // login, serverConnection clears it again.
            ClientManager.getInstance(LoginDialogActivity.this).setLoginInfo(loginInfo);
            Log.e("yang", "get third part loginInfo, platform: " + platformFlag);
            serverConnection(loginInfo, platformFlag);
        } else {
            // Posted through runOnUiThread so the toast is shown on the main thread whichever
            // thread delivers this callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginDialogActivity.this, "login failed!", Toast.LENGTH_LONG).show();
                }
            });
            // A failed sign-in closes the activity without calling setResult, so the caller gets
            // the default canceled result.
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_facebook:
            // Each platform branch follows the same order: record the flag later sent to the
            // server, log the click, take the client, register this activity as its listener
            // before showing its window, then switch to the wait panel.
            platformFlag = FACEBOOK;
            EventUtil.Login.click_facebook(this);
            loginClient = ClientManager.getInstance(this).getFacebookLoginClient();
            loginClient.setOnLoginResultListener(this);
            loginClient.showLoginWindow();
            tunWaitMode();
            break;
        case R.id.ll_instagram:
            platformFlag = INSTAGRAM;
            EventUtil.Login.Click_instagram(this);
            loginClient = ClientManager.getInstance(this).getInstagramLoginClient();
            loginClient.setOnLoginResultListener(this);
            loginClient.showLoginWindow();
            tunWaitMode();
            break;
        case R.id.ll_google:
            platformFlag = GOOGLE;
            EventUtil.Login.click_google(this);
            // If Play services are unavailable the activity closes without opening a client, and
            // loginClient is left unchanged.
            int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (statusCode != ConnectionResult.SUCCESS) {
                Toast.makeText(this, "No GooglePlayServices Found!", Toast.LENGTH_LONG).show();
                finish();
            } else {
                loginClient = ClientManager.getInstance(this).getGooglePlusLoginClient();
                loginClient.setOnLoginResultListener(this);
                loginClient.showLoginWindow();
                tunWaitMode();
            }
            break;
        case R.id.bt_login_out:
            // Signing out happens only after the user confirms in showConfirmDialog.
            showConfirmDialog();
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("yang", "enter onActivityResult--");
        super.onActivityResult(requestCode, resultCode, data);
        // Login windows that start other activities report back here, and the result is passed on
        // to the current client, if there is one.
        if (loginClient != null) {
            loginClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginClient != null) {
            loginClient.closeClient();
        }
    }

    private void serverConnection(final LoginInfo loginInfo, final int platformNum) {
        // The network request runs on a new thread because Android does not allow network access
        // on the main thread.
        new Thread() {
            public void run() {
                final boolean isLoginSuccess = sendLoginInfo2server(LoginDialogActivity.this, loginInfo, platformNum);
                if (isLoginSuccess) {
                    // On success the caller gets RESULT_OK with the photo URL under UserPhoto; on
                    // failure the stored login is cleared and no result is set.
                    Intent intent = new Intent();
                    intent.putExtra("UserPhoto", loginInfo.userImageURL);
                    setResult(RESULT_OK, intent);
                } else {
                    ClientManager.getInstance(LoginDialogActivity.this).setLoginInfo(null);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginDialogActivity.this, isLoginSuccess ? "login success!" : "login failed!", Toast.LENGTH_LONG).show();
                    }
                });
                // Called after the toast has been posted, so the message still shows while the
                // activity closes.
                finish();
            };
        }.start();
    }

    /**
     * Sends the login info to the server as a JSON string.
     * 
     * @return true if the server accepted the login
     */
    private boolean sendLoginInfo2server(Context context, LoginInfo loginInfo, int platformNum) {
        // Country and language come from the current configuration locale.
        String country = getResources().getConfiguration().locale.getCountry();
        String language = getResources().getConfiguration().locale.getLanguage();
        // The raw offset is converted to whole hours, truncated toward zero: for example, +5:30
        // (19,800,000 ms) gives 5 and -3:30 gives -3.
        long timeZone = TimeUnit.HOURS.convert(TimeZone.getDefault().getRawOffset(), TimeUnit.MILLISECONDS);
        boolean isLoginSuccess = false;
        
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", loginInfo.userID);
            jsonObject.put("appId", RCAppUtilsV2.getRCAdId(context));
            jsonObject.put("tplat", platformNum);
            jsonObject.put("name", loginInfo.userName);
            jsonObject.put("email", "xxxxxxxxxxxx");
            jsonObject.put("gender", 0);
            jsonObject.put("token", loginInfo.accessToken);
            jsonObject.put("birth", System.currentTimeMillis());
            jsonObject.put("pic", loginInfo.userImageURL);
            jsonObject.put("country", country);
            jsonObject.put("lang", language);
            jsonObject.put("timeZone", timeZone);
            jsonObject.put("pushKey", "xxxxxxxxxxxx");
            // The JSON text is posted as the request body, and the reply is parsed as a JSON
            // object, so a reply that is not one throws and is handled by the catch as a failure.
            String result = DoPost.doPost("https://wallpaper.example/RcStickerWeb/rose/login.do", jsonObject.toString());
            JSONObject retJson = new JSONObject(result);
            // Success requires stat to equal 10000; a missing stat throws and also counts as a
            // failure.
            isLoginSuccess = retJson.getInt("stat") == 10000;
            
            if (isLoginSuccess) {
                // Reads back the LoginInfo stored in onLoginResultListener and replaces the
                // third-party ID and token with the server's. The numeric id is turned into a
                // string, so id 42 becomes userID "42".
                LoginInfo loginInfoTMP = ClientManager.getInstance(this).getLoginInfo();
                loginInfoTMP.userID = "" + retJson.getInt("id");
                loginInfoTMP.accessToken = retJson.getString("token");
                ClientManager.getInstance(this).setLoginInfo(loginInfoTMP);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, whether from the network or from parsing, makes the method return
            // false.
            isLoginSuccess = false;
        }
        
        return isLoginSuccess;
    }

    /**
     * The positive button clears the stored login, returns RESULT_OK with isLoginOut set to true
     * and finishes; the negative button only dismisses the dialog.
     */
    private void showConfirmDialog() {
        Builder builder = new Builder(LoginDialogActivity.this);
        builder.setMessage("Are you sure to log out?");
        builder.setTitle(getString(R.string.delete_title));
        builder.setPositiveButton("Log out", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ClientManager.getInstance(LoginDialogActivity.this).setLoginInfo(null);
                Intent intent = new Intent();
                intent.putExtra("isLoginOut", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }).setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * tunWaitMode, tunLoginMode and tunUnLoginMode each show one of rl_wait, rl_login and
     * rl_unlogin and hide the other two.
     */
    private void tunWaitMode() {
        findViewById(R.id.rl_wait).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_login).setVisibility(View.GONE);
        findViewById(R.id.rl_unlogin).setVisibility(View.GONE);
    }

    private void tunLoginMode() {
        findViewById(R.id.rl_login).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_wait).setVisibility(View.GONE);
        findViewById(R.id.rl_unlogin).setVisibility(View.GONE);
    }

    private void tunUnLoginMode() {
        findViewById(R.id.rl_unlogin).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_wait).setVisibility(View.GONE);
        findViewById(R.id.rl_login).setVisibility(View.GONE);
        ImageView imageview = (ImageView) findViewById(R.id.ib_userPhoto);
        Bitmap bitmap = ClientManager.getInstance(this).getLoginInfo().userImage;
        // When no bitmap is stored, the default user_photo drawable is set as the background.
        if (bitmap == null) {
            imageview.setBackgroundResource(R.drawable.user_photo);
        } else {
            imageview.setImageBitmap(bitmap);
        }
        TextView textView = (TextView) findViewById(R.id.tv_userName);
        Log.e("yang", "textView userName: " + ClientManager.getInstance(this).getLoginInfo().userName);
        String name = ClientManager.getInstance(this).getLoginInfo().userName;
        // A null name is replaced with fixed placeholder text.
        if (name == null) {
            textView.setText("nukonwn");
        } else {
            textView.setText(name);
        }
    }

}
