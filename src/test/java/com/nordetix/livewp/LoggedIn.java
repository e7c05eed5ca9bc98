/*
 * Logs a server-seeded test user in by posting its email and the MD5 of "password" to login.do. It
 * builds a LoginInfo from the JSON reply and stores it with both SimpleNetTask and ClientManager,
 * so the app's later calls run as that user.
 */
package com.nordetix.livewp;

import android.content.Context;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.nordetix.livewp.net.SimpleNetTask;
import com.nordetix.livewp.utils.Md5Util;
import com.nordetix.moreapp.util.DoPost;

import org.json.JSONObject;

/** Test support: logs a user seeded by the server replacement (password "password") in, as UserLoginActivity stores it. */
public final class LoggedIn {

    private LoggedIn() {
    }

    public static ClientStandard.LoginInfo as(Context context, String email) throws Exception {
        JSONObject reply = new JSONObject(DoPost.doPost("https://api.wallpaper.example/RcStickerWeb/rose/login.do",
                new JSONObject().put("email", email).put("pass", Md5Util.stringToMD5("password")).toString()));
        ClientStandard.LoginInfo info = new ClientStandard.LoginInfo();
        // Only a stat of exactly 10000 counts as success, but id and token are read either way; a
        // reply without them throws JSONException here, before anything is stored.
        info.isLoginSuccess = reply.getInt("stat") == 10000;
        info.userID = reply.getInt("id") + "";
        info.accessToken = reply.getString("token");
        // Both stores get the same LoginInfo object, and the caller gets it too.
        SimpleNetTask.updateUserInfo(context, info);
        ClientManager.getInstance(context).setLoginInfo(info);
        return info;
    }
}
