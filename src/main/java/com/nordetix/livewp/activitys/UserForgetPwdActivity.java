/*
 * Lets a user ask for a password reset by email. A tap on the retrieve button checks that the
 * field is non-empty and matches emailPattern, shows a waiting panel, and calls the server on a
 * background thread. The stat code it returns is turned into a toast on the UI thread, where the
 * waiting panel is hidden again. sendEmail2server returns -1 when the request or its parsing
 * fails, which falls into the "Reset failed!" message.
 */
package com.nordetix.livewp.activitys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordetix.livewp.NoCategory.DoPostWithLoginCheck;
import com.nordetix.livewp.R;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.utils.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UserForgetPwdActivity extends Activity implements View.OnClickListener {
    private final String TAG = UserForgetPwdActivity.class
            .getSimpleName();

    private Pattern emailPattern;
    private EditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_forget_pwd);
        emailPattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        initViews();
    }

    private void initViews() {
        etEmail = (EditText) findViewById(R.id.et_email);
        // llWaitting must be found here before any tap, because showWaiting uses it without a null
        // check.
        llWaitting = (LinearLayout) findViewById(R.id.ll_watting);
        findViewById(R.id.iv_retrieve_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_retrieve_pwd:
                final String email = etEmail.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(UserForgetPwdActivity.this, "Email can't be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                Matcher matcher = emailPattern.matcher(email);
                if (!matcher.matches()) {
                    Toast.makeText(UserForgetPwdActivity.this, "Please input a real email", Toast.LENGTH_SHORT).show();
                    return;
                }
                showWaiting(true);
                // The network call runs off the main thread; its result is brought back with
                // runOnUiThread because toasts and view visibility are changed there.
                new Thread() {
                    @Override
                    public void run() {
                        final int code = sendEmail2server(UserForgetPwdActivity.this, email);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String text;
                                // 10000 is taken as success and 10007 as an unknown address; any
                                // other code, including the -1 from a failed request, shows the
                                // generic failure text.
                                switch (code) {
                                    case 10000:
                                        text = "Password has been sent to your mailbox, please find";
                                        break;
                                    case 10007:
                                        text = "Email not exist";
                                        break;
                                    default:
                                        text = "Reset failed!";
                                        break;

                                }

                                Toast.makeText(UserForgetPwdActivity.this, text, Toast.LENGTH_LONG).show();
                                showWaiting(false);
                            }
                        });
                    }
                }.start();
                break;
            default:
                break;
        }
    }

    private LinearLayout llWaitting;
    private void showWaiting(boolean isShow) {
        if (isShow)
            llWaitting.setVisibility(View.VISIBLE);
        else
            llWaitting.setVisibility(View.GONE);
    }


    /**
     * Sends the app id and email as one JSON string to the sendEmail endpoint and returns the
     * integer stat from the reply. getInt throws when stat is missing or not a number, and that,
     * like a network or parse error, is caught so the method returns -1.
     */
    private int sendEmail2server(Context context, String email) {
        int stat = -1;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appId", RCAppUtilsV2.getRCAdId(context));
            jsonObject.put("email", email);
            String result = DoPostWithLoginCheck.doPost(this, "http://wallpaper-api.example/RcStickerWeb/rose/user/sendEmail.do", jsonObject.toString());
            JSONObject retJson = new JSONObject(result);
            // The logs are written only after the reply has parsed as JSON, so a non-JSON reply is
            // never logged.
            LogUtil.e(TAG, "sent json ret :" + jsonObject);
            LogUtil.e(TAG, "receive json ret :" + result);
            stat = retJson.getInt("stat");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stat;
    }
}
