/*
 * Checks that profile edits reach the server. The logged-in account's name and sex go into a
 * UserInfo extra, and the name and sex dialogs change both values. Submit sends them, and the
 * account is then reloaded from the server to read what was stored.
 */
package com.nordetix.livewp.activitys;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.nordetix.livewp.LoggedIn;
import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;
import com.nordetix.livewp.bean.UserInfo;
import com.nordetix.livewp.net.SimpleNetTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void anEditedNameAndSexReachTheServer() throws Exception {
        // Logging in needs some Activity as context, so a throwaway one is set up before the
        // screen under test exists.
        ClientStandard.LoginInfo login = LoggedIn.as(Robolectric.setupActivity(android.app.Activity.class), "lily@example.com");
        UserInfo userInfo = new UserInfo(); // as MineMainFragment hands it on
        userInfo.setName(login.userName);
        userInfo.setSex(login.sex);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("extra_user_info", userInfo)).setup().get();
        assertEquals("Female", ((TextView) activity.findViewById(R.id.tv_sex)).getText().toString());

        activity.findViewById(R.id.iv_modify_name).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_name)).setText("Lily Rose");
        nameDialog.findViewById(R.id.tv_ok).performClick();
        activity.findViewById(R.id.iv_modify_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_male).performClick();
        assertEquals("Male", ((TextView) activity.findViewById(R.id.tv_sex)).getText().toString());

        activity.findViewById(R.id.iv_submit).performClick();
        // Submitting finishes the screen. Waiting on isFinishing keeps the server read below from
        // racing the upload.
        waitFor(activity::isFinishing);
        SimpleNetTask.updateUserInfo(activity, login); // what the server now holds
        assertEquals("Lily Rose", login.userName);
        // Sex is held as an int, and after the male button is picked the server reports 1.
        assertEquals(1, login.sex);
    }
}
