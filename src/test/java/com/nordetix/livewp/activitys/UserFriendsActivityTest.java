/*
 * Robolectric tests for the friends list and another user's page, against the seeded server where
 * Leo and Lily are friends. They follow Leo's friends list to Lily's page and check its name,
 * upload count, gift strip and wallpaper grid. Two tests check that the wallpaper and gift lists
 * change only together with the notice posted to the main thread. One test checks that a failed
 * request ends the refresh.
 */
package com.nordetix.livewp.activitys;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.nordetix.livewp.Await;
import com.nordetix.livewp.LoggedIn;
import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;
import com.nordetix.livewp.Workers;
import com.nordetix.livewp.fragment.OtherWallpaprShowFragment;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Leo's friends (the server seeds Leo's gift to Lily, which made them friends), then Lily's page. */
@RunWith(RobolectricTestRunner.class)
public class UserFriendsActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void theFriendsListLoadsAndAFriendsPhotoOpensTheirPage() throws Exception {
        // Any activity works as the context for logging in as Leo.
        LoggedIn.as(Robolectric.setupActivity(android.app.Activity.class), "leo@example.com");
        UserFriendsActivity friends = Robolectric.setupActivity(UserFriendsActivity.class);
        RecyclerView list = (RecyclerView) friends.findViewById(R.id.rv_friends);
        // Leo's only friend is Lily, so the list must settle at one row.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Lily", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // Clicking the friend's photo starts the intent that builds the real
        // OtherHomePageActivity.
        list.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        Intent page = shadowOf(friends).getNextStartedActivity();
        OtherHomePageActivity lily = Robolectric.buildActivity(OtherHomePageActivity.class, page).setup().get();
        waitFor(() -> "Lily".equals(((TextView) lily.findViewById(R.id.tv_name)).getText().toString()));
        // The upload count "3" matches the three wallpapers the grid must load below.
        assertEquals("3", ((TextView) lily.findViewById(R.id.tv_upload2)).getText().toString());
        HListView gifts = (HListView) lily.findViewById(R.id.edit_hl_part);
        waitFor(() -> gifts.getAdapter().getCount() == 1);
        GridView wallpapers = (GridView) lily.findViewById(R.id.swipe_target);
        waitFor(() -> wallpapers.getAdapter().getCount() == 3);
    }

    @Test
    public void aUsersWallpapersChangeTheListOnlyWithTheGridsNotice() throws Exception {
        OtherWallpaprShowFragment page = showLilysWallpapers();
        GridView wallpapers = (GridView) page.getView().findViewById(R.id.swipe_target);
        ((SwipeToLoadLayout) wallpapers.getParent()).setRefreshing(false); // the test starts the first request itself
        page.onRefresh();
        Workers.join(OtherWallpaprShowFragment.class);
        assertEquals(wallpapers.getCount(), wallpapers.getAdapter().getCount());
        waitFor(() -> wallpapers.getAdapter().getCount() == 3);
    }

    @Test
    public void aFailedRequestStopsTheRefresh() throws Exception {
        // A loopback port that refuses connections makes the request fail. The property stays set
        // for the rest of the run.
        System.setProperty("livewp.server", "http://127.0.0.1:1");
        GridView wallpapers = (GridView) showLilysWallpapers().getView().findViewById(R.id.swipe_target);
        // the refresh moves the grid down by the header's height until it stops
        waitFor(() -> wallpapers.getHeight() > 0 && wallpapers.getTop() == 0);
    }

    /**
     * The uid is set before commitNow, so the fragment loads Lily's wallpapers as soon as it is
     * attached.
     */
    private static OtherWallpaprShowFragment showLilysWallpapers() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OtherWallpaprShowFragment page = new OtherWallpaprShowFragment();
        page.setPersonUid(1); // Lily, the first seeded user
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void theGiftListChangesOnlyTogetherWithItsNotice() throws Exception {
        ClientStandard.LoginInfo lily = LoggedIn.as(RuntimeEnvironment.getApplication(), "lily@example.com");
        OtherHomePageActivity page = Robolectric.buildActivity(OtherHomePageActivity.class, new Intent()
                .putExtra(OtherHomePageActivity.PEOPLE_UID, Integer.parseInt(lily.userID))).create().get();
        // The fragment is only read by reflection, so Object is enough.
        Object shown = page.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // the reply is read once the page's worker has handed the name on; the main thread has not run since
        Await.waitWithoutLooper(() -> ReflectionHelpers.getField(shown, "userName") != null);
        HListView gifts = (HListView) page.findViewById(R.id.edit_hl_part);
        // The worker has set the name, but the gift strip must stay empty until the main thread
        // handles the notice.
        assertEquals(0, gifts.getAdapter().getCount());
        waitFor(() -> gifts.getAdapter().getCount() == 1);
    }
}
