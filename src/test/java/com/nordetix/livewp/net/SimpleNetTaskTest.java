/*
 * Registers an account on the test server, logs in with it and checks that
 * SimpleNetTask.updateUserInfo fills the LoginInfo from the server and that checkCoin reports the
 * same coin count. A second login then replaces the stored token, and updateUserInfo must mark as
 * logged out both the LoginInfo passed in and the one ClientManager has stored.
 */
package com.nordetix.livewp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.nordetix.livewp.ServerRule;
import com.nordetix.livewp.utils.Md5Util;
import com.nordetix.moreapp.util.DoPost;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleNetTaskTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userInfoComesFromTheServerAndATokenReplacedByALaterLoginLogsOut() throws Exception {
        // The password is sent as the MD5 of the plain text both here and in login(), so the two
        // hashes must match for the later login to pass its stat check.
        DoPost.doPost("https://api.wallpaper.example/RcStickerWeb/rose/register.do", new JSONObject()
                .put("name", "Ann").put("email", "ann@example.org").put("pass", Md5Util.stringToMD5("secret"))
                .put("gender", 0).toString());
        ClientStandard.LoginInfo loginInfo = login();
        // Storing the login before updateUserInfo matters for the last assertion, which reads the
        // stored copy back.
        ClientManager.getInstance(context).setLoginInfo(loginInfo);

        SimpleNetTask.updateUserInfo(context, loginInfo);
        assertEquals("Ann", loginInfo.userName);
        assertEquals(100, loginInfo.coin); // the first login's coins
        assertEquals(100, SimpleNetTask.checkCoin(context));

        login(); // on another device: the stored token is no longer valid
        SimpleNetTask.updateUserInfo(context, loginInfo);
        assertFalse(loginInfo.isLoginSuccess);
        // getLoginInfo builds a new LoginInfo from what is stored, so this checks that the
        // logged-out state was written back and not only set on the passed object.
        assertFalse(ClientManager.getInstance(context).getLoginInfo().isLoginSuccess);
    }

    private static ClientStandard.LoginInfo login() throws Exception {
        JSONObject reply = new JSONObject(DoPost.doPost("https://api.wallpaper.example/RcStickerWeb/rose/login.do",
                new JSONObject().put("email", "ann@example.org").put("pass", Md5Util.stringToMD5("secret")).toString()));
        // Any stat other than 10000 fails the test here, before a LoginInfo is built.
        assertEquals(10000, reply.getInt("stat"));
        ClientStandard.LoginInfo loginInfo = new ClientStandard.LoginInfo();
        loginInfo.isLoginSuccess = true;
        // The id arrives as a JSON number and becomes the String that userID holds; an id of 42
        // becomes "42".
        loginInfo.userID = reply.getInt("id") + "";
        loginInfo.accessToken = reply.getString("token");
        return loginInfo;
    }
}
