/*
 * Adds ExploreFragment to a plain activity and checks its child tabs, which it finds by tag. The
 * hot list shows first, and switching tabs hides the other tab rather than removing it. The upload
 * button calls whatever listener was set.
 */
package com.nordetix.livewp.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The old Hot/New switcher: one tab's list at a time, and the upload button handed to its listener. */
@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void showsOneTabAtATimeAndPassesUploadOn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExploreFragment explore = new ExploreFragment();
        // A one-element array lets the lambda record the call, because a captured local boolean
        // could not be reassigned.
        boolean[] upload = {false};
        explore.setListener(() -> upload[0] = true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, explore).commitNow();
        FragmentManager tabs = explore.getChildFragmentManager();
        tabs.executePendingTransactions();
        assertTrue(tabs.findFragmentByTag("hot") instanceof HotExploreFragment_new);

        activity.findViewById(R.id.explore_new).performClick();
        // Going to new and back leaves both tabs added, so the hidden state of the new tab can be
        // read afterwards.
        activity.findViewById(R.id.explore_hot).performClick();
        // Lets any work the clicks posted to the main thread run before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.findFragmentByTag("new").isHidden());
        assertTrue(tabs.findFragmentByTag("hot").isVisible());

        activity.findViewById(R.id.upload).performClick();
        assertTrue(upload[0]);
    }
}
