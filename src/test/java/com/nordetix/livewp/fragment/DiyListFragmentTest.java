/*
 * Hosts DiyListFragment in the second menu frame of MainActivity and follows its child fragments.
 * The 3D list is shown first, and a tap on the download tab swaps in ExploreDiyFragment, whose
 * back handler the host then takes over.
 */
package com.nordetix.livewp.fragment;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;
import com.nordetix.livewp.activitys.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The old My-DIY host: the 3D tab first, the Download tab on a tap, the back handler following the tab shown. */
@RunWith(RobolectricTestRunner.class)
public class DiyListFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void switchesBetweenTheTwoTabsAndTheirBackHandlers() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        DiyListFragment diy = new DiyListFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_menu2, diy).commitNow();
        // commitNow runs only the outer transaction. The child transactions the fragment queues
        // while starting must also run before the content frame is read.
        diy.getChildFragmentManager().executePendingTransactions();
        assertTrue(diy.getChildFragmentManager().findFragmentById(R.id.layout_content) instanceof My3DdiyFragment);

        diy.getView().findViewById(R.id.explore_diy).performClick();
        diy.getChildFragmentManager().executePendingTransactions();

        ExploreDiyFragment download = (ExploreDiyFragment) diy.getChildFragmentManager().findFragmentById(R.id.layout_content);
        // assertSame proves that the host holds the very handler object of the shown tab.
        assertSame(download.onBackPressedProcess, diy.onBackPressedProcess);
        assertTrue(diy.getView().findViewById(R.id.explore_diy).isSelected());
    }
}
