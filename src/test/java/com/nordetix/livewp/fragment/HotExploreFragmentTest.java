/*
 * Shows the hot and new grid fragments in a bare activity and compares them with what the test
 * server returns for the same endpoints. One tap on like is checked in three places: the count in
 * the cell, the local like record read back through DatabaseHelpher, and the count the server
 * reports. The pull test feeds a synthetic drag to the refresh view, then waits for the refresh to
 * end.
 */
package com.nordetix.livewp.fragment;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.db.DatabaseHelpher;
import com.nordetix.moreapp.util.DoPost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The old (deprecated) Hot and New grids: the server's lists, and a like kept on the device and sent. */
@RunWith(RobolectricTestRunner.class)
public class HotExploreFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void listsTheHotWallpapersAndALikeIsKeptAndReachesTheServer() throws Exception {
        GridView grid = show(new HotExploreFragment());
        waitFor(() -> grid.getAdapter().getCount() > 0);
        Explore first = (Explore) grid.getAdapter().getItem(0);
        // Hot entries are keyed by sid and new ones by did, so each test reads the field its own
        // endpoint uses.
        assertEquals(list("getStickerHot.do").getJSONObject(0).getInt("sid"), first.getId());
        int likes = first.getLikeNum();

        // A cell built with no view to reuse can be clicked and read without any layout pass.
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R.id.rl_like).performClick();

        assertEquals(String.valueOf(likes + 1), ((TextView) cell.findViewById(R.id.tv_like)).getText().toString());
        Explore stored = new Explore();
        stored.setId(first.getId());
        // The lookup fills the passed bean in place, so a bean holding only the id is enough.
        DatabaseHelpher.getInstance(grid.getContext()).getExploreLikeInfo(stored, 0);
        assertEquals(1, stored.getLikeStatus());
        // The server count is only visible by listing the hot page again, so it is polled until
        // the like request lands.
        waitFor(() -> likesOnServer(first.getId()) == likes + 1);
    }

    @Test
    public void pullingTheHotGridDownEndsItsRefresh() throws Exception {
        GridView grid = show(new HotExploreFragment());
        waitFor(() -> grid.getAdapter().getCount() > 0);
        PullToRefreshGridView pull = (PullToRefreshGridView) ((FragmentActivity) grid.getContext()).findViewById(R.id.gv_yh_fragment_wp_hot);
        long now = SystemClock.uptimeMillis();
        // Each row is an action and a y coordinate: a press at 10, small moves to 60 and 62, then
        // a long drag to 1000 with the release there. x stays at 100 throughout.
        int[][] gesture = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 62}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}};
        for (int[] step : gesture) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 100, step[1], 0));
        }
        // Refreshing must already be on right after the release, before the wait for it to clear.
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());
    }

    @Test
    public void theNewGridListsTheNewestWallpapers() throws Exception {
        GridView grid = show(new NewExploreFragment());
        waitFor(() -> grid.getAdapter().getCount() > 0);
        assertEquals(list("getStickerNew.do").getJSONObject(0).getInt("did"), ((Explore) grid.getAdapter().getItem(0)).getId());
    }

    private static GridView show(android.support.v4.app.Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The pull view wraps the real GridView, which is the view that carries the adapter.
        return ((PullToRefreshGridView) activity.findViewById(R.id.gv_yh_fragment_wp_hot)).getRefreshableView();
    }

    /** The first page of an old grid's list, as the server gives it. */
    private static JSONArray list(String path) throws Exception {
        // Asks for the first page, starting at id 0 with ten items, and returns its list array.
        return new JSONObject(DoPost.doPost("http://api.example/RcStickerWeb/sticker/" + path,
                new JSONObject().put("minId", 0).put("count", 10).toString())).getJSONArray("list");
    }

    private static int likesOnServer(int id) {
        try {
            JSONArray list = list("getStickerHot.do");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getInt("sid") == id) {
                    return list.getJSONObject(i).getInt("likes");
                }
            }
            // -1 means the id is not on the first page and never equals a real count, so a poll on
            // it keeps waiting.
            return -1;
        } catch (Exception e) {
            // Network or JSON failures become assertion errors, because this method declares no
            // checked exceptions and is used inside a poll condition.
            throw new AssertionError(e);
        }
    }
}
