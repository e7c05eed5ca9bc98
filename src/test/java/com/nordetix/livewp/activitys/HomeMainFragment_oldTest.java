/*
 * Covers the old home fragment and the list fragment that fills its second page. The first test
 * hosts HomeMainFragment_old and taps the More tab to move the pager. It waits for five grid
 * cells, checks their labels and that a promoted cell starts PreviewActivity with that item's id.
 * The second test rebuilds the view and checks the tab count stays two. The third shows
 * RecommandListFragment twice, so the second instance shows a cached list while it reloads, then
 * taps a cell after the reload.
 */
package com.nordetix.livewp.activitys;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;
import com.nordetix.livewp.bean.WallpaperBean;
import com.nordetix.livewp.fragment.RecommandListFragment;
import com.nordetix.livewp.utils.ZipThreadPool;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

import it.sephiroth.android.library.widget.HListView;

/** The old home: a two-page pager whose "More" page lists the server's promoted wallpapers. */
@RunWith(RobolectricTestRunner.class)
public class HomeMainFragment_oldTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void theMorePageListsThePromotedWallpapersAndATapOpensThePreview() throws Exception {
        // A bare FragmentActivity hosts the fragment; commitNow makes its view and tabs readable
        // right after the transaction.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HomeMainFragment_old()).commitNow();
        HListView tabs = (HListView) activity.findViewById(R.id.hl_navigate);
        assertEquals("More", tabs.getAdapter().getItem(1));
        // Clicking tab position 1 is what moves the pager; the next line checks the pager
        // followed.
        tabs.performItemClick(null, 1, 0);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_wallpaper)).getCurrentItem());

        // The grid belongs to the second page, so it may not exist yet; the null check guards the
        // cast until the page and its server data have arrived.
        waitFor(() -> activity.findViewById(R.id.gv_gridview) != null
                && ((GridView) activity.findViewById(R.id.gv_gridview)).getAdapter().getCount() == 5);
        GridView grid = (GridView) activity.findViewById(R.id.gv_gridview); // two plain wallpapers, then three promoted
        assertEquals("NEW", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_lableview)).getText().toString());
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals("HOT", ((TextView) cell.findViewById(R.id.item_lableview)).getText().toString());
        grid.performItemClick(cell, 2, 0);

        // The item is read from the same adapter position that was clicked, so the intent must
        // carry that wallpaper's id and a source_type of 1.
        WallpaperBean first = (WallpaperBean) grid.getAdapter().getItem(2);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(first.getId(), preview.getIntExtra("wallpaper_Id", 0));
        assertEquals(1, preview.getIntExtra("source_type", 0));
    }

    @Test
    public void theTabsStayTwoWhenTheViewIsRebuilt() {
        // Detaching then attaching destroys and recreates the fragment's view on the same
        // instance. A count of two afterwards shows the tab adapter is refilled rather than
        // appended to.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeMainFragment_old home = new HomeMainFragment_old();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        activity.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        assertEquals(2, ((HListView) home.getView().findViewById(R.id.hl_navigate)).getAdapter().getCount());
    }

    @Test
    public void aTapWhileTheListReloadsOpensTheWallpaperItsCellShows() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The first instance loads the list from the server; waiting for five cells ensures a
        // cached copy exists before the second instance is shown.
        View first = show(activity, new RecommandListFragment());
        waitFor(() -> ((GridView) first.findViewById(R.id.gv_gridview)).getAdapter().getCount() == 5);

        // This second instance shows the cached list at once and starts its own reload on
        // ZipThreadPool.
        GridView grid = (GridView) show(activity, new RecommandListFragment()).findViewById(R.id.gv_gridview);
        CountDownLatch reloaded = new CountDownLatch(1); // the pool runs one task at a time: the reload, then this
        ZipThreadPool.getInstance().addTask(reloaded::countDown);
        // Blocks the test thread until the latch task has run, which per the comment above comes
        // after the reload.
        reloaded.await();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // the cell still shows the cached list
        // The cell was built before the tap, yet the started intent must match whatever the
        // adapter now holds at position 0.
        assertEquals(((WallpaperBean) grid.getAdapter().getItem(0)).getId(),
                shadowOf(activity).getNextStartedActivity().getIntExtra("wallpaper_Id", 0));
    }

    /**
     * replace leaves only this fragment in the content view, and commitNow makes getView non-null
     * on return.
     */
    private static View show(FragmentActivity activity, RecommandListFragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }
}
