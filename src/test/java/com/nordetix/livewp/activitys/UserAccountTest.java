/*
 * Robolectric tests for sign-up, email login, third-party login and the forgotten-password
 * request. Each test types into the EditTexts, clicks the screen's button, and then waits for a
 * toast with an exact text, which is the only sign that the server's reply was handled. Login
 * results are read back from ClientManager's stored login info.
 */
package com.nordetix.livewp.activitys;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, email login and the password mail, against the server replacement (seeded lily@example.com / "password"). */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

    /**
     * JUnit applies this rule around every test method in the class.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void signUpMakesAnAccountThatLogsInAndAnEmailSignsUpOnce() throws Exception {
        UserSignUpActivity signUp = Robolectric.setupActivity(UserSignUpActivity.class);
        type(signUp, R.id.et_nickname, "Zoe");
        type(signUp, R.id.et_email, "zoe@example.org");
        type(signUp, R.id.et_password, "secret1");
        signUp.findViewById(R.id.iv_register).performClick();
        // The toast texts are matched exactly, the double spaces included.
        waitForToast("Sign up  success!");
        assertTrue(signUp.isFinishing());

        // A second sign-up with the same email and a different password must be refused. The login
        // below with "secret1" then shows that the first account was kept.
        UserSignUpActivity again = Robolectric.setupActivity(UserSignUpActivity.class);
        type(again, R.id.et_nickname, "Zoe");
        type(again, R.id.et_email, "zoe@example.org");
        type(again, R.id.et_password, "secret2");
        again.findViewById(R.id.iv_register).performClick();
        waitForToast("This email is used to sign up!");

        UserLoginActivity login = logIn("zoe@example.org", "secret1");
        waitForToast("Login  success!");
        assertTrue(login.isFinishing());
        // The stored user name comes from the nickname given at sign-up.
        assertEquals("Zoe", ClientManager.getInstance(login).getLoginInfo().userName);
    }

    @Test
    public void aWrongPasswordIsToldAndTheRightOneLogsInWithTheServersProfile() throws Exception {
        // A wrong password and an unknown email must give different messages.
        logIn("lily@example.com", "wrong");
        waitForToast("Mailbox or password incorrect!");
        logIn("nobody@example.com", "password");
        waitForToast("User not exist!");

        UserLoginActivity login = logIn("lily@example.com", "password");
        waitForToast("Login  success!");
        ClientStandard.LoginInfo info = ClientManager.getInstance(login).getLoginInfo();
        assertTrue(info.isLoginSuccess);
        assertEquals("Lily", info.userName);
        // The coin and friend counts are the server's seeded values for Lily, copied into the
        // login info.
        assertEquals(500, info.coin);
        assertEquals(1, info.friend);
    }

    @Test
    public void aThirdPartyLoginGoesThroughTheSignInStandInToTheServer() throws Exception {
        UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
        login.findViewById(R.id.btn_facebook).performClick();
        waitForToast("login success!");
        assertTrue(login.isFinishing());
        // showedToast checks every toast shown so far, so the order of these two toasts does not
        // matter.
        assertTrue(ShadowToast.showedToast("   +100 Coins\r\nLogin success")); // the server's first-login coins
    }

    @Test
    public void aThirdPartyLoginWritesNoIdOrTokenToTheLog() throws Exception {
        UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
        login.findViewById(R.id.btn_instagram).performClick();
        waitForToast("login success!");
        // The platform id stored under "platform_Instagram" and the access token must appear in no
        // log message.
        String platformId = login.getSharedPreferences("ThridPartLoginClient", 0).getString("platform_Instagram", null);
        String token = ClientManager.getInstance(login).getLoginInfo().accessToken;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(platformId) || item.msg.contains(token));
        }
    }

    @Test
    public void forgotPasswordAnswersForAKnownAndAnUnknownEmail() throws Exception {
        // The same activity is used for both emails, so the second request follows the first on
        // one screen.
        UserForgetPwdActivity activity = Robolectric.setupActivity(UserForgetPwdActivity.class);
        type(activity, R.id.et_email, "nobody@example.com");
        activity.findViewById(R.id.iv_retrieve_pwd).performClick();
        waitForToast("Email not exist");

        type(activity, R.id.et_email, "lily@example.com");
        activity.findViewById(R.id.iv_retrieve_pwd).performClick();
        waitForToast("Password has been sent to your mailbox, please find");
    }

    /**
     * Only types and clicks, and returns at once. Callers wait for the toast that follows.
     */
    private static UserLoginActivity logIn(String email, String password) {
        UserLoginActivity activity = Robolectric.setupActivity(UserLoginActivity.class);
        type(activity, R.id.et_email, email);
        type(activity, R.id.et_password, password);
        activity.findViewById(R.id.iv_login).performClick();
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Blocks until a toast with exactly this text has been shown.
     */
    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> ShadowToast.showedToast(text));
    }
}
