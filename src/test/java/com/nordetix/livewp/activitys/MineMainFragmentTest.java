/*
 * Hosts MineMainFragment in a plain FragmentActivity and checks that its header follows the login
 * state. Logged out, the header shows Login and zero counts. A login through UserLoginActivity or
 * LoggedIn.as fills in the name and the upload, friend, like and coin counts from the server, and
 * logging out in UserInfoActivity clears them. Two other tests check that an ad watched from the
 * header raises the coins, and that the tab strip does not grow when the view is rebuilt.
 */
package com.nordetix.livewp.activitys;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.nordetix.livewp.LoggedIn;
import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;
import com.nordetix.livewp.coins.RcAd;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Mine tab's header: the login's name and the server's counts (seeded Lily: 3 uploads, 1 friend, 2 likes, 500 coins). */
@RunWith(RobolectricTestRunner.class)
public class MineMainFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * JUnit makes a new instance per test method, so each test gets a fresh host that all its
     * fragments share.
     */
    private final FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);

    @Test
    public void aLoginFillsTheHeaderWithTheServersCounts() throws Exception {
        View mine = showMine();
        assertEquals("Login", text(mine, R.id.tv_name));

        // The login runs in a separate activity while the header stays shown, so the header must
        // pick up the new login without being reattached.
        UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
        ((EditText) login.findViewById(R.id.et_email)).setText("lily@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("password");
        login.findViewById(R.id.iv_login).performClick();

        waitFor(() -> text(mine, R.id.tv_name).equals("Lily"));
        // Each label and its count are separated by two spaces.
        assertEquals("Upload  3", text(mine, R.id.tv_upload));
        assertEquals("Friend  1", text(mine, R.id.tv_friend));
        assertEquals("Like  2", text(mine, R.id.tv_like));
        assertEquals("500", text(mine, R.id.tv_coins));
    }

    @Test
    public void loggingOutInTheProfileClearsTheHeader() throws Exception {
        LoggedIn.as(host, "lily@example.com");
        View mine = showMine();
        waitFor(() -> text(mine, R.id.tv_name).equals("Lily"));

        // Settings starts the profile screen, and the test builds that screen from the very intent
        // the fragment started.
        mine.findViewById(R.id.iv_settings).performClick();
        Intent profile = shadowOf(host).getNextStartedActivity();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
        assertEquals("Lily", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        info.findViewById(R.id.iv_logout).performClick();

        // Logging out in the profile brings the header back to Login with zero counts and marks
        // the stored login as not successful.
        waitFor(() -> text(mine, R.id.tv_name).equals("Login"));
        assertEquals("Upload  0", text(mine, R.id.tv_upload));
        assertEquals("0", text(mine, R.id.tv_coins));
        assertFalse(ClientManager.getInstance(host).getLoginInfo().isLoginSuccess);
    }

    @Test
    public void theCoinsButtonWatchesAnAdAndShowsTheServersNewCount() throws Exception {
        LoggedIn.as(host, "lily@example.com");
        RcAd.getInstance(host); // as MainActivity makes it at start
        View mine = showMine();
        waitFor(() -> text(mine, R.id.tv_coins).equals("500"));

        // Tapping the coins opens a dialog whose ok button watches an ad.
        mine.findViewById(R.id.tv_coins).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitFor(() -> text(mine, R.id.tv_coins).equals("550")); // a video gives 50
    }

    @Test
    public void theTabsStayThreeWhenTheViewIsRebuilt() {
        // Detach and attach recreate the view on the same fragment; three tabs afterwards shows
        // the adapter is refilled, not added to.
        MineMainFragment fragment = new MineMainFragment();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(3, ((HListView) fragment.getView().findViewById(R.id.hl_navigate)).getAdapter().getCount());
    }

    /**
     * replace with commitNow leaves one fragment in the content and its view ready to read at
     * once.
     */
    private View showMine() {
        MineMainFragment fragment = new MineMainFragment();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
