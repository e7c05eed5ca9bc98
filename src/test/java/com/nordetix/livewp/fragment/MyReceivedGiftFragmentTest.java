/*
 * Shows the received-gift fragment under different test accounts and reads its grid, empty view
 * and refresh state. One test switches accounts to see a filled list and then an empty one.
 * Another checks that a refresh reply changes the adapter only when the main looper runs. The last
 * points the server at an address with no listener and checks the refresh indicator afterwards.
 */
package com.nordetix.livewp.fragment;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nordetix.livewp.Await;
import com.nordetix.livewp.LoggedIn;
import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Mine ▸ My Gift: the gifts the logged-in user received (the server seeds one from Leo to Lily). */
@RunWith(RobolectricTestRunner.class)
public class MyReceivedGiftFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void listsTheGiftsReceivedAndShowsTheEmptyViewWithoutAny() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        LoggedIn.as(activity, "lily@example.com");
        View lily = show(activity);
        GridView grid = (GridView) lily.findViewById(R.id.swipe_target);
        // Both a count and a laid-out child are needed before the text views of the cell can be
        // read.
        waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
        assertEquals("X1", ((TextView) grid.getChildAt(0).findViewById(R.id.iv_giftNum)).getText().toString());
        assertEquals("10", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_coins)).getText().toString());

        LoggedIn.as(activity, "mia@example.com"); // Mia got an emoji, no gift: stat 10004
        // show replaces the fragment, so this reads a new one that loads under the second account.
        View mia = show(activity);
        waitFor(() -> mia.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aReplyChangesTheGridsListOnlyOnTheMainThread() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        LoggedIn.as(activity, "mia@example.com");
        MyReceivedGiftFragment fragment = new MyReceivedGiftFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        View mia = fragment.getView();
        waitFor(() -> mia.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        // Idling settles the first load, so only the refresh reply is pending later.
        shadowOf(Looper.getMainLooper()).idle();

        LoggedIn.as(activity, "lily@example.com");
        fragment.onRefresh(); // Lily's gift arrives on the request thread
        GridView grid = (GridView) mia.findViewById(R.id.swipe_target);
        // A queued main-thread task signals that the reply is back. Waiting without running it
        // keeps the adapter at its old count for the assert below.
        Await.waitWithoutLooper(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(0, grid.getAdapter().getCount());
        waitFor(() -> grid.getAdapter().getCount() == 1);
    }

    @Test
    public void aFailedRequestClearsTheRefreshIndicator() throws Exception {
        // The property redirects the server address the app uses, so the request fails instead of
        // returning data.
        System.setProperty("livewp.server", "http://127.0.0.1:1"); // nothing listens there
        GridView grid = (GridView) show(Robolectric.setupActivity(FragmentActivity.class)).findViewById(R.id.swipe_target);
        // isLaidOut guards against a top of 0 read before any layout has happened.
        waitFor(() -> grid.isLaidOut() && grid.getTop() == 0); // the refresh header no longer pushes the grid down
    }

    private static View show(FragmentActivity activity) {
        MyReceivedGiftFragment fragment = new MyReceivedGiftFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }
}
