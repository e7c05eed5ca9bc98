package com.NordeTixSDK.ThridPartLoginClient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's third-party login SDK (ClientStandard of com.NordeTixSDK.ThridPartLoginClient):
 * the login record and the login client types, with only the members the app uses.
 */
public class ClientStandard {

    /** What a login gives: the account on the app's server, or a third-party identity before tLogin.do. */
    public static class LoginInfo {
        public boolean isLoginSuccess;
        public String userID;
        public String accessToken;
        public String userName;
        public String userImageURL;
        public Bitmap userImage;
        public int coin;
        public int upload;
        public int friend;
        public int like;
        public int sex;

        public LoginInfo() {
        }

        /** The fields as JSON text (the app logs it). */
        public String formatField2Json(Context context) {
            JSONObject json = new JSONObject();
            try {
                json.put("isLoginSuccess", isLoginSuccess);
                json.put("userID", userID);
                json.put("accessToken", accessToken);
                json.put("userName", userName);
                json.put("userImageURL", userImageURL);
                json.put("coin", coin);
                json.put("upload", upload);
                json.put("friend", friend);
                json.put("like", like);
                json.put("sex", sex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }

    public interface OnLoginResultListener {
        void onLoginResultListener(LoginInfo loginInfo);
    }

    /** A sign-in with one platform (Facebook, Instagram, Google+). */
    public interface LoginClient {
        void setOnLoginResultListener(OnLoginResultListener listener);

        void showLoginWindow();

        void loginOut();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void closeClient();
    }
}
