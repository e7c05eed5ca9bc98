package com.NordeTixSDK.ThridPartLoginClient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the maker's third-party login SDK (ClientManager of com.NordeTixSDK.ThridPartLoginClient).
 * Sign-in services are not rebuilt: it keeps the LoginInfo on the device (SharedPreferences), and its
 * Facebook/Instagram/Google+ clients answer showLoginWindow with a signed-in local identity for that
 * platform (one id per device and platform, a new token each time), so that the app's own login to its
 * server (tLogin.do) runs.
 */
public class ClientManager {

    private static final String PREFS = "ThridPartLoginClient";

    private static ClientManager instance;

    private final Context context;

    private final SharedPreferences prefs;

    /** A Bitmap is not stored: it lives as long as the process. */
    private Bitmap userImage;

    private ClientManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** One manager for the application (a new one when the application is another). */
    public static synchronized ClientManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new ClientManager(app);
        }
        return instance;
    }

    /** SDK initialisation: nothing to set up here. */
    public void loginInit() {
    }

    /** The stored login; a logged-out one (never null) when none is stored. */
    public synchronized ClientStandard.LoginInfo getLoginInfo() {
        ClientStandard.LoginInfo info = new ClientStandard.LoginInfo();
        info.isLoginSuccess = prefs.getBoolean("isLoginSuccess", false);
        info.userID = prefs.getString("userID", null);
        info.accessToken = prefs.getString("accessToken", null);
        info.userName = prefs.getString("userName", null);
        info.userImageURL = prefs.getString("userImageURL", null);
        info.coin = prefs.getInt("coin", 0);
        info.upload = prefs.getInt("upload", 0);
        info.friend = prefs.getInt("friend", 0);
        info.like = prefs.getInt("like", 0);
        info.sex = prefs.getInt("sex", 0);
        info.userImage = userImage;
        return info;
    }

    /** Stores the login; null clears it. */
    public synchronized void setLoginInfo(ClientStandard.LoginInfo info) {
        if (info == null) {
            loginOut();
            return;
        }
        userImage = info.userImage;
        prefs.edit()
                .putBoolean("isLoginSuccess", info.isLoginSuccess)
                .putString("userID", info.userID)
                .putString("accessToken", info.accessToken)
                .putString("userName", info.userName)
                .putString("userImageURL", info.userImageURL)
                .putInt("coin", info.coin)
                .putInt("upload", info.upload)
                .putInt("friend", info.friend)
                .putInt("like", info.like)
                .putInt("sex", info.sex)
                .commit();
    }

    public synchronized void setLoginState(boolean isLoginSuccess) {
        prefs.edit().putBoolean("isLoginSuccess", isLoginSuccess).commit();
    }

    /** Forgets the stored login (the platform ids stay, as a device keeps its accounts). */
    public synchronized void loginOut() {
        userImage = null;
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (!key.startsWith("platform_")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    public ClientStandard.LoginClient getFacebookLoginClient() {
        return new LocalLoginClient("Facebook");
    }

    public ClientStandard.LoginClient getInstagramLoginClient() {
        return new LocalLoginClient("Instagram");
    }

    public ClientStandard.LoginClient getGooglePlusLoginClient() {
        return new LocalLoginClient("GooglePlus");
    }

    /** The device's identity on a platform, made on first use. */
    private synchronized String platformUserId(String platform) {
        String key = "platform_" + platform;
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }

    private class LocalLoginClient implements ClientStandard.LoginClient {

        private final String platform;

        private ClientStandard.OnLoginResultListener listener;

        LocalLoginClient(String platform) {
            this.platform = platform;
        }

        @Override
        public void setOnLoginResultListener(ClientStandard.OnLoginResultListener listener) {
            this.listener = listener;
        }

        /** The login window closes at once, signed in; the answer comes on the main thread. */
        @Override
        public void showLoginWindow() {
            final ClientStandard.LoginInfo info = new ClientStandard.LoginInfo();
            info.isLoginSuccess = true;
            info.userID = platformUserId(platform);
            info.accessToken = UUID.randomUUID().toString();
            info.userName = platform + " user";
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoginResultListener(info);
                    }
                }
            });
        }

        /** Signs out of the platform: this client holds no session. */
        @Override
        public void loginOut() {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void closeClient() {
            listener = null;
        }
    }
}
