/*
 * Registers a new account from a nickname, email, password and sex choice. onClick checks the
 * inputs in a fixed order, then posts them to the register endpoint on a worker thread and turns
 * the returned status into a toast on the UI thread; status 10000 closes the screen. The same
 * click handler also switches the password field between masked and visible text.
 */
package com.nordetix.livewp.activitys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nordetix.livewp.R;
import com.nordetix.livewp.coins.RCAppUtilsV2;
import com.nordetix.livewp.utils.LogUtil;
import com.nordetix.livewp.utils.Md5Util;
import com.nordetix.moreapp.util.DoPost;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UserSignUpActivity extends Activity implements View.OnClickListener {
    private final String TAG = UserSignUpActivity.class.getSimpleName();

    private EditText etPwd;
    private EditText etEmail;
    private EditText etNickName;

    private LinearLayout llWatting;

    private ImageView ivOpenPwd;
    private RadioGroup rgSex;

    /**
     * Starts false. Each tap of iv_open_pwd flips it and sets the icon and the field's
     * transformation to match.
     */
    private boolean isOpenPwd;

    /**
     * Compiled once in onCreate and reused on every register click.
     */
    private Pattern emailPattern;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_signup);

        String emailReg = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)" +
                "|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";//$NON-NLS-1$
        emailPattern = Pattern.compile(emailReg);

        initViews();
    }

    private void initViews() {

        ivOpenPwd = (ImageView)findViewById(R.id.iv_open_pwd);
        etPwd = (EditText)findViewById(R.id.et_password);
        rgSex = (RadioGroup)findViewById(R.id.rg_sex);

        etEmail = (EditText)findViewById(R.id.et_email);
        etNickName = (EditText)findViewById(R.id.et_nickname);

        llWatting = (LinearLayout)findViewById(R.id.ll_watting);

        ivOpenPwd.setOnClickListener(this);
        findViewById(R.id.iv_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_register:
                // The checks run in order (nickname, email present, email pattern, password
                // length), and only the first failure is shown. For example, a valid name and
                // email with the 5-character password "abc12" gives the six-character message.
                // Input is not trimmed, so spaces count toward the length.
                final SignUpInfo signUpInfo = getInputData();
                if (TextUtils.isEmpty(signUpInfo.nickName)) {
                    Toast.makeText(this, "UserName can't be empty", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(signUpInfo.mailBox)) {
                    Toast.makeText(this, "Email can't be empty", Toast.LENGTH_SHORT).show();
                } else if (!emailPattern.matcher(signUpInfo.mailBox).matches()) {
                    Toast.makeText(this, "Please input a real email", Toast.LENGTH_SHORT).show();
                } else if (signUpInfo.passWord.length() < 6) {
                    Toast.makeText(this, "Password must at least six characters",
                            Toast.LENGTH_SHORT).show();
                } else {
                    showWaiting(true);
                    signUpInfo.debug_show_content();
                    new Thread() {
                        public void run() {
                            final int code = sendRegisterInfo2server(UserSignUpActivity.this, signUpInfo);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showWaiting(false);
                                    // 10000 closes the screen and 10005 reports that the email is
                                    // taken; any other code, including -1 from a failed request,
                                    // shows "Sign up failed!".
                                    if (code == 10000) {
                                        Toast.makeText(UserSignUpActivity.this, "Sign up  success!",
                                                Toast.LENGTH_LONG).show();
                                        finish();
                                    } else if (code == 10005) {
                                        Toast.makeText(UserSignUpActivity.this,
                                                "This email is used to sign up!",
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(UserSignUpActivity.this, "Sign up  failed!",
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        };
                    }.start();
                }
                break;
            case R.id.iv_open_pwd:
                // Switching the transformation method redraws the text, and the selection is set
                // again below.
                if (isOpenPwd) {
                    isOpenPwd = false;
                    ivOpenPwd.setImageResource(R.drawable.icon_pwd_close);
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isOpenPwd = true;
                    ivOpenPwd.setImageResource(R.drawable.icon_pwd_open);
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                // set cursor to the end.

                CharSequence charSequence = etPwd.getText();
                // Selection.setSelection needs a Spannable; placing the selection at length() puts
                // the cursor after the last character.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable)charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Hides the sex choice while the request runs and shows it again afterwards.
     */
    private void showWaiting(boolean isShow) {
        if (isShow) {
            rgSex.setVisibility(View.GONE);
            llWatting.setVisibility(View.VISIBLE);
        } else {
            rgSex.setVisibility(View.VISIBLE);
            llWatting.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the nickname, the MD5 of the password, the email, the gender and the locale and time
     * zone fields, and returns the reply's stat. Because stat starts at -1, any failure in
     * posting, parsing or reading stat returns -1. Only stat is read from the reply.
     */
    private int sendRegisterInfo2server(Context context, SignUpInfo signUpInfo) {
        String registerURL = "https://api.wallpaper.example/RcStickerWeb/rose/register.do";

        String country = getResources().getConfiguration().locale.getCountry();
        String language = getResources().getConfiguration().locale.getLanguage();
        long timeZone = TimeUnit.HOURS.convert(TimeZone.getDefault().getRawOffset(),
                TimeUnit.MILLISECONDS);

        int stat = -1;
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("appId", RCAppUtilsV2.getRCAdId(context));
            jsonObject.put("name", signUpInfo.nickName);
            jsonObject.put("pass", Md5Util.stringToMD5(signUpInfo.passWord));
            jsonObject.put("email", signUpInfo.mailBox);
            jsonObject.put("gender", signUpInfo.sex);

            jsonObject.put("country", country);
            jsonObject.put("lang", language);
            jsonObject.put("timeZone", timeZone);

            jsonObject.put("pushKey", "xxxxxxxxxxxx");

            String result = DoPost.doPost(registerURL, jsonObject.toString());
            JSONObject retJson = new JSONObject(result);
            // Logs the full request and reply bodies, not just the key names as the login screen
            // does.
            LogUtil.e(TAG, "sent json ret :" + jsonObject);
            LogUtil.e(TAG, "receive json ret :" + result);

            stat = retJson.getInt("stat");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stat;
    }

    /**
     * Reads the current field values into a new SignUpInfo. sex is 1 only when rb_male is checked;
     * any other choice, or no choice (-1), gives 0.
     */
    private SignUpInfo getInputData() {

        SignUpInfo signUpInfo = new SignUpInfo();
        int checkedID = rgSex.getCheckedRadioButtonId();
        signUpInfo.sex = R.id.rb_male == checkedID ? 1 : 0;

        signUpInfo.mailBox = etEmail.getText().toString();
        signUpInfo.nickName = etNickName.getText().toString();
        signUpInfo.passWord = etPwd.getText().toString();

        return signUpInfo;
    }

    /**
     * A plain holder built fresh on each register click and then read on the worker thread.
     */
    private class SignUpInfo {
        public String nickName;
        public String mailBox;
        public String passWord;
        public int sex;

        public void debug_show_content() {
            String text = "sex: " + sex + " mailBox  " + mailBox + "  " + nickName;

            Log.e(TAG, "get sign up info: " + text);
        }
    }
}
