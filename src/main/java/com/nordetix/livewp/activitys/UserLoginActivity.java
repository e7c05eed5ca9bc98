/*
 * Signs a user in either with email and password or through a third-party login client taken from
 * ClientManager, and reports the outcome with toasts. The email path runs doLoginProcess, which
 * posts to the login endpoint on a worker thread and hands the numeric status to updateUi(int).
 * The third-party path starts in onClick, which picks a client and records platformFlag; the
 * client then calls onLoginResultListener, which passes the returned credentials to
 * serverConnection and the tLogin endpoint. Both paths use updateLoginInfo to store a successful
 * LoginInfo, and the toasts and view changes they make from worker threads are posted with
 * runOnUiThread.
 */
package com.nordetix.livewp.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nordetix.livewp.NoCategory.MessageDeliverHelper;
import com.nordetix.livewp.R;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.manager.Peltal3DEffectInfoManager;
import com.nordetix.livewp.net.SimpleNetTask;
import com.nordetix.livewp.utils.EventUtil;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.utils.Md5Util;
import com.nordetix.livewp.utils.UMengUtil;
import com.nordetix.moreapp.util.DoPost;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class UserLoginActivity extends FragmentActivity implements View.OnClickListener,
        ClientStandard.OnLoginResultListener {

    private final String TAG = UserLoginActivity.class.getSimpleName();

    private LinearLayout llLoginWatting;

    private LinearLayout llThirdLogin;

    /**
     * These values are sent as "tplat" in the third-party request, so the server reads them as
     * platform codes.
     */
    private final int INSTAGRAM = 1;
    private final int FACEBOOK = 2;
    private final int GOOGLE = 3;

    /**
     * Set in onClick before the login window opens and read when the callback arrives, so it names
     * the button that started the current login.
     */
    private int platformFlag = INSTAGRAM;

    /**
     * Holds the client of the last third-party button pressed; it stays null until one is pressed,
     * which is why onActivityResult and onDestroy check it.
     */
    private ClientStandard.LoginClient loginClient;

    /**
     * Used only on the third-party path; the email path shows progress with showWaiting instead.
     */
    private ProgressDialog waitProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_login);

        initViews();

        // Runs before any get*LoginClient call in onClick can happen.
        ClientManager.getInstance(this).loginInit();

        waitProgress = new ProgressDialog(this);
        waitProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitProgress.setMessage("loading...");
        waitProgress.setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        llLoginWatting = (LinearLayout)findViewById(R.id.ll_login_watting);
        llThirdLogin = (LinearLayout)findViewById(R.id.ll_third_login);

        findViewById(R.id.btn_facebook).setOnClickListener(this);
        findViewById(R.id.btn_googleplus).setOnClickListener(this);
        findViewById(R.id.btn_instagram).setOnClickListener(this);

        findViewById(R.id.iv_register).setOnClickListener(this);
        findViewById(R.id.tv_forger_password).setOnClickListener(this);
        findViewById(R.id.iv_login).setOnClickListener(this);
    }

    @Override
    public void onLoginResultListener(ClientStandard.LoginInfo loginInfo) {
        // The third-party session is closed on every result, success or not; the server call
        // afterwards needs only the fields already copied into loginInfo.
        loginClient.loginOut();

        if (loginInfo.isLoginSuccess) {
            Log.e("tester", "get third part loginInfo, platform: " + platformFlag);
            serverConnection(loginInfo, platformFlag);
        } else {
            // isSuccess is false here, so the waiting row is hidden and the screen stays open for
            // another try.
            updateUi("login failed!", false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_facebook:
                UMengUtil.Mine.login_setting_facebook(this);
                platformFlag = FACEBOOK;
                EventUtil.Login.click_facebook(this);
                loginClient = ClientManager.getInstance(this).getFacebookLoginClient();
                // The listener is set before showLoginWindow so that the result comes back to
                // onLoginResultListener.
                loginClient.setOnLoginResultListener(this);
                loginClient.showLoginWindow();
                break;

            case R.id.btn_instagram:
                UMengUtil.Mine.login_setting_instagram(this);
                platformFlag = INSTAGRAM;
                EventUtil.Login.Click_instagram(this);
                loginClient = ClientManager.getInstance(this).getInstagramLoginClient();
                loginClient.setOnLoginResultListener(this);
                loginClient.showLoginWindow();

                break;

            case R.id.btn_googleplus:
                UMengUtil.Mine.login_setting_google(this);

                platformFlag = GOOGLE;

                EventUtil.Login.click_google(this);
                // On any status other than SUCCESS the activity shows a toast and closes without
                // creating a client, so loginClient keeps whatever value it had before.
                int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
                if (statusCode != ConnectionResult.SUCCESS) {

                    Toast.makeText(this, "No GooglePlayServices Found!", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    loginClient = ClientManager.getInstance(this).getGooglePlusLoginClient();
                    loginClient.setOnLoginResultListener(this);
                    loginClient.showLoginWindow();
                }
                break;

            case R.id.tv_forger_password:
                Intent intent1 = new Intent();
                intent1.setClass(this, UserForgetPwdActivity.class);
                startActivity(intent1);

                break;
            case R.id.iv_register:
                Intent intent = new Intent();
                intent.setClass(this, UserSignUpActivity.class);
                startActivity(intent);

                break;
            case R.id.iv_login:
                doLoginProcess();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the active third-party client so that its login window can
        // complete.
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

    /**
     * Checks email first and then password, and shows only the first problem. For example, a
     * filled email with an empty password gives "Password can't be empty" and sends no request.
     * The request starts only when both are non-empty.
     */
    private void doLoginProcess() {

        EditText mailBoxView = (EditText)findViewById(R.id.et_email);
        EditText passWordView = (EditText)findViewById(R.id.et_password);

        final String email = mailBoxView.getText().toString();
        final String password = passWordView.getText().toString();

        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, "Mailbox can't be empty", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "Password can't be empty", Toast.LENGTH_SHORT).show();
        } else {

            showWaiting(true);

            new Thread() {

                public void run() {
                    ClientStandard.LoginInfo loginInfo = new ClientStandard.LoginInfo();

                    int code = sendLoginInfo2server(UserLoginActivity.this, email, password,
                            loginInfo);

                    // Stores the login before updateUi runs, so it is already in place when the
                    // status-change message is sent and the screen closes.
                    updateLoginInfo(loginInfo);
                    updateUi(code);
                };
            }.start();

        }
    }

    /**
     * Maps the status from the email request. 10000 sends LOGIN_STATUS_CHANGE and closes the
     * screen, 10006 and 10007 get their own messages, and anything else, including -1 from a
     * failed request, shows "Login failed!".
     */
    private void updateUi(final int code) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showWaiting(false);

                if (code == 10000) {
                    MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.LOGIN_STATUS_CHANGE);
                    Toast.makeText(UserLoginActivity.this, "Login  success!", Toast.LENGTH_LONG)
                            .show();
                    finish();
                } else if (code == 10006) {
                    Toast.makeText(UserLoginActivity.this, "Mailbox or password incorrect!",
                            Toast.LENGTH_LONG).show();
                } else if (code == 10007) {
                    Toast.makeText(UserLoginActivity.this, "User not exist!", Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(UserLoginActivity.this, "Login  failed!", Toast.LENGTH_LONG)
                            .show();
                }

            }
        });

    }

    /**
     * Used by the third-party path. It closes the screen only when isSuccess is true.
     */
    private void updateUi(final String text, final boolean isSuccess) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showWaiting(false);
                Toast.makeText(UserLoginActivity.this, text, Toast.LENGTH_LONG).show();
                if (isSuccess) {
                    finish();
                }
            }
        });
    }

    /**
     * Swaps the third-party button row for the waiting row, so those buttons are hidden while a
     * request runs.
     */
    private void showWaiting(boolean isShow) {
        if (isShow) {
            llThirdLogin.setVisibility(View.GONE);
            llLoginWatting.setVisibility(View.VISIBLE);
        } else {
            llThirdLogin.setVisibility(View.VISIBLE);
            llLoginWatting.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a JSON body from the app id, the MD5 of the password, the email, the locale and the
     * time zone, then posts it on the calling thread. It fills loginInfo in place from the reply's
     * id, token and stat and returns stat. If posting, parsing or any required key fails, it
     * returns -1.
     */
    private int sendLoginInfo2server(Context context, String email, String password,
            ClientStandard.LoginInfo loginInfo) {
        String loginURL = "https://api.wallpaper.example/RcStickerWeb/rose/login.do";

        String country = getResources().getConfiguration().locale.getCountry();
        String language = getResources().getConfiguration().locale.getLanguage();
        // Converts the raw UTC offset to whole hours, truncating the fraction. For example,
        // 19,800,000 ms (UTC+5:30) becomes 5, and -28,800,000 ms becomes -8. Daylight saving is
        // not included in the raw offset.
        long timeZone = TimeUnit.HOURS.convert(TimeZone.getDefault().getRawOffset(),
                TimeUnit.MILLISECONDS);

        int stat;
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("appId", RCAppUtilsV2.getRCAdId(context));
            jsonObject.put("pass", Md5Util.stringToMD5(password));
            jsonObject.put("email", email);
            jsonObject.put("country", country);
            jsonObject.put("lang", language);
            jsonObject.put("timeZone", timeZone);
            jsonObject.put("pushKey", "xxxxxxxxxxxx");

            String result = DoPost.doPost(loginURL, jsonObject.toString());
            JSONObject retJson = new JSONObject(result);

            LogUtil.e(TAG, "sent json- ret :" + jsonObject.names());
            LogUtil.e(TAG, "receive json ret :" + retJson.optInt("stat"));
            // id and token are read before stat, so a reply missing either one ends in the catch
            // block and returns -1 even if stat is present.
            loginInfo.userID = retJson.getInt("id") + "";
            loginInfo.accessToken = retJson.getString("token");
            stat = retJson.getInt("stat");

            // Success means the same 10000 code that updateUi(int) treats as success.
            loginInfo.isLoginSuccess = stat == 10000;

            // sendCoin is required; getBoolean throws when it is missing.
            boolean isSendCoin = retJson.getBoolean("sendCoin");
            if (loginInfo.isLoginSuccess && isSendCoin) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(UserLoginActivity.this,
                                "   +100 Coins\r\nLogin success",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            stat = -1;
        }

        return stat;
    }

    /**
     * On a worker thread, it shows the progress dialog, calls the third-party overload of
     * sendLoginInfo2server, dismisses the dialog, stores the result and reports it.
     */
    private void serverConnection(final ClientStandard.LoginInfo loginInfo, final int platformNum) {
        new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        waitProgress.show();
                    }
                });
                boolean isLoginSuccess = sendLoginInfo2server(UserLoginActivity.this, loginInfo,
                        platformNum);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        waitProgress.dismiss();
                    }
                });

                updateLoginInfo(loginInfo);
                updateUi(isLoginSuccess ? "login success!" : "login failed!", isLoginSuccess);

                // Runs after every attempt, so listeners hear about failures as well as successes.
                MessageDeliverHelper.getInstance().messageGo(MessageDeliverHelper.LabelTag.LOGIN_STATUS_CHANGE);
            };

        }.start();
    }

    /**
     * Does nothing unless isLoginSuccess is set. On success it passes the login to SimpleNetTask,
     * stores it in ClientManager and resyncs the effect data. Both login paths call it from a
     * worker thread.
     */
    private void updateLoginInfo(ClientStandard.LoginInfo loginInfo) {
        if (loginInfo.isLoginSuccess) {
            SimpleNetTask.updateUserInfo(UserLoginActivity.this, loginInfo);
            ClientManager.getInstance(UserLoginActivity.this).setLoginInfo(loginInfo);
            // update net data
            Peltal3DEffectInfoManager.getInstance(this).syncNetData();
        }
    }

    /**
     * Sends the third-party user id, token, platform code, name and picture URL with the same
     * locale and time zone fields. gender and birth are always sent as 0.
     */
    private boolean sendLoginInfo2server(Context context, ClientStandard.LoginInfo loginInfo, int platformNum) {

        String loginURL = "https://api.wallpaper.example/RcStickerWeb/rose/tLogin.do";

        String country = getResources().getConfiguration().locale.getCountry();
        String language = getResources().getConfiguration().locale.getLanguage();
        long timeZone = TimeUnit.HOURS.convert(TimeZone.getDefault().getRawOffset(),
                TimeUnit.MILLISECONDS);

        boolean loginSucceeded = false;
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("appId", RCAppUtilsV2.getRCAdId(context));
            jsonObject.put("tuid", loginInfo.userID);
            jsonObject.put("ttoken", loginInfo.accessToken);
            jsonObject.put("tplat", platformNum);
            jsonObject.put("name", loginInfo.userName);
            jsonObject.put("email", "xxxxxxxxxxxx");
            jsonObject.put("gender", 0);
            jsonObject.put("birth", 0);
            jsonObject.put("pic", loginInfo.userImageURL);

            jsonObject.put("country", country);
            jsonObject.put("lang", language);
            jsonObject.put("timeZone", timeZone);

            jsonObject.put("pushKey", "xxxxxxxxxxxx");

            String result = DoPost.doPost(loginURL, jsonObject.toString());
            JSONObject retJson = new JSONObject(result);

            LogUtil.e(TAG, "sent json ret :" + jsonObject.names());
            LogUtil.e(TAG, "receive json ret :" + retJson.optInt("stat"));

            // Overwrites the third-party id and token with the server's own, so the LoginInfo
            // stored later holds the server's credentials.
            loginInfo.userID = retJson.getInt("id") + "";
            loginInfo.accessToken = retJson.getString("token");
            loginInfo.isLoginSuccess = retJson.getInt("stat") == 10000;

            boolean isSendCoin = retJson.getBoolean("sendCoin");
            if (loginInfo.isLoginSuccess && isSendCoin) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(UserLoginActivity.this,
                                "   +100 Coins\r\nLogin success",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Assigned only after every read has succeeded, so any exception leaves the result
            // false.
            loginSucceeded = loginInfo.isLoginSuccess;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return loginSucceeded;
    }

}
