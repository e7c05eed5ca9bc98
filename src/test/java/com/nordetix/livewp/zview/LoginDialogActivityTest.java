/*
 * Opens LoginDialogActivity under Robolectric. One test clicks the Facebook button, waits for the
 * dialog to finish, reads the platform id kept in the ThridPartLoginClient preferences and asserts
 * that no log line holds that id or the word accessToken. The other passes a cancelled result
 * before any platform is chosen and checks that the dialog stays open.
 */
package com.nordetix.livewp.zview;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The login dialog: a third-party sign-in through the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void aThirdPartyLoginWritesNoLoginInfoToTheLog() throws Exception {
        LoginDialogActivity dialog = Robolectric.setupActivity(LoginDialogActivity.class);
        dialog.findViewById(R.id.ll_facebook).performClick();
        waitFor(dialog::isFinishing);
        String platformId = dialog.getSharedPreferences("ThridPartLoginClient", 0).getString("platform_Facebook", null);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Passing item.msg as the assertion message makes a failing run show the log line that
            // leaked.
            assertFalse(item.msg, item.msg.contains(platformId) || item.msg.contains("accessToken"));
        }
    }

    @Test
    public void aResultBeforeAnyPlatformIsChosenIsIgnored() {
        LoginDialogActivity dialog = Robolectric.setupActivity(LoginDialogActivity.class);
        dialog.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertFalse(dialog.isFinishing());
    }
}
