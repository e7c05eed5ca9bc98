/*
 * Adds a title bar fragment inside the home tab of MainActivity and checks its title there. It
 * then presses the menu button and checks that the left drawer slides in.
 */
package com.nordetix.livewp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;
import com.nordetix.livewp.activitys.MainActivity;
import com.nordetix.livewp.utils.FragmentUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The old title bar: its title names the tab it sits in, and its menu button opens the side drawer. */
@RunWith(RobolectricTestRunner.class)
public class TitlebarFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void inTheHomeTabItSaysLiveWallpaperAndOpensTheDrawer() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        HomeMainFragment home = (HomeMainFragment) activity.getSupportFragmentManager().findFragmentByTag(FragmentUtil.TAG_HOME);
        TitlebarFragment titlebar = new TitlebarFragment();
        // Adding through the child manager of the home fragment makes the home tab the parent of
        // the bar.
        home.getChildFragmentManager().beginTransaction().add(R.id.ll_home_frame, titlebar).commitNow();
        assertEquals("LiveWallpaper", ((TextView) titlebar.getView().findViewById(R.id.tv_title_name)).getText().toString());

        titlebar.getView().findViewById(R.id.iv_sidebar).performClick();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // A second of idle time lets the posted click work and the animation clock of the drawer
        // advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // Robolectric draws nothing, so the drawer's slide is moved on by hand
        // Visible rather than open: a drawer counts as visible once any part of it has slid in.
        assertTrue(drawer.isDrawerVisible(Gravity.LEFT));
    }
}
