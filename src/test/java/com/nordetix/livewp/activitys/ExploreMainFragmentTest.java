/*
 * Checks the Explore tab against the ServerRule server. Each test first uploads wallpapers and
 * builds ExploreMainFragment in a bare FragmentActivity. It then finds the Hot or New child page
 * and compares its grid with the server's own pages, fetched directly through DoPost. Taps are
 * checked through the intent they start, and likes through the server's newList.do. Further tests
 * check that the page lists change only through the grid's notice, and that the tab strip stays at
 * three entries when the view is rebuilt. The activity and explore fields are filled in by the
 * helper that shows a page and read by the later checks.
 */
package com.nordetix.livewp.activitys;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nordetix.livewp.NoCategory.MessageDeliverHelper;
import com.nordetix.livewp.LoggedIn;
import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;
import com.nordetix.livewp.Workers;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.fragment.HotExploreFragment_new;
import com.nordetix.livewp.fragment.NewExploreFragment_new;
import com.nordetix.moreapp.util.DoPost;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Explore tab: Hot and New list the server's pages (10 a page) in its order; a like on New counts on the server. */
@RunWith(RobolectricTestRunner.class)
public class ExploreMainFragmentTest {

    /**
     * ServerRule's server receives requests to this host.
     */
    private static final String API = "http://api.example/RcStickerWeb/rose/";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The activity most recently built by a test or helper, where assertOpens looks for started
     * intents.
     */
    private FragmentActivity activity;
    private ExploreMainFragment explore;

    @Test
    public void hotListsTheServersFirstPageAndTheNextOnLoadMore() throws Exception {
        GridView grid = showPage(null, HotExploreFragment_new.class);
        assertListsTheServersPages(grid, "hotList.do");
    }

    @Test
    public void newListsTheServersPagesAndALikeTogglesItsCountOnTheServer() throws Exception {
        // Home's "see all" of New: the pager turns to page 1
        GridView grid = showPage(MessageDeliverHelper.LabelTag.NEW, NewExploreFragment_new.class);
        // The "see all" message for New turns the pager to index 1.
        assertEquals(1, ((ViewPager) explore.getView().findViewById(R.id.vp_wallpaper)).getCurrentItem());
        JSONObject first = assertListsTheServersPages(grid, "newList.do").getJSONObject(0);
        // The first wallpaper of New's first page, and its like count before the taps.
        int id = first.getInt("id"), likes = first.getInt("likes");

        TextView count = (TextView) grid.getChildAt(0).findViewById(R.id.tv_like);
        grid.getChildAt(0).findViewById(R.id.rl_like).performClick();
        // The count on screen changes at once when tapped. The server catches up asynchronously,
        // so it is polled.
        assertEquals(likes + 1 + "", count.getText().toString());
        waitFor(() -> likesOnServer(id) == likes + 1);
        // A second tap takes the like back, on screen and on the server.
        grid.getChildAt(0).findViewById(R.id.rl_like).performClick();
        assertEquals(likes + "", count.getText().toString());
        waitFor(() -> likesOnServer(id) == likes);
    }

    @Test
    public void hotAndNewChangeTheirListsOnlyWithTheGridsNotice() throws Exception {
        // Each page is tested on its own, in a fresh activity without the Explore tab.
        for (Fragment page : new Fragment[] {new HotExploreFragment_new(), new NewExploreFragment_new()}) {
            activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            GridView grid = (GridView) page.getView().findViewById(R.id.swipe_target);
            ((SwipeToLoadLayout) grid.getParent()).setRefreshing(false); // the test starts the first request itself
            ((OnRefreshListener) page).onRefresh();
            // Waits until the page's own request threads have ended, without running the main
            // looper, so their results are still waiting to be delivered.
            Workers.join(page.getClass());
            // the page is in, the main thread has not run yet: the grid's count and its list's still agree
            assertEquals(grid.getCount(), grid.getAdapter().getCount());
            // The list fills once the main looper delivers the grid's notice.
            waitFor(() -> grid.getAdapter().getCount() > 0);
        }
    }

    @Test
    public void theTabsStayThreeWhenTheViewIsRebuilt() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        explore = new ExploreMainFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, explore).commitNow();
        // Detaching and attaching again destroys and rebuilds the fragment's view. The tab strip
        // must not add its three tabs a second time.
        activity.getSupportFragmentManager().beginTransaction().detach(explore).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(explore).commitNow();
        assertEquals(3, ((HListView) explore.getView().findViewById(R.id.hl_navigate)).getAdapter().getCount());
    }

    /** Logs in, gives the server 11 wallpapers, shows the Explore tab and the grid of the given page. */
    private GridView showPage(MessageDeliverHelper.LabelTag tag, Class<? extends Fragment> page) throws Exception {
        ClientStandard.LoginInfo login = LoggedIn.as(RuntimeEnvironment.getApplication(), "lily@example.com");
        File picture = File.createTempFile("wallpaper", ".jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        int[] uploaded = {0};
        // Six uploads, added to what the server already holds, make the lists run past one page of
        // 10.
        for (int i = 0; i < 6; i++) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", login.userID);
            params.addBodyParameter("token", login.accessToken);
            params.addBodyParameter("type", "-1");
            params.addBodyParameter("imgB", picture);
            params.addBodyParameter("resource", picture);
            // Uploads run asynchronously. Only successes are counted, so a failed upload makes the
            // wait below time out.
            new HttpUtils().send(HttpRequest.HttpMethod.POST, API + "uploadWp.do", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    uploaded[0]++;
                }

                @Override
                public void onFailure(HttpException e, String s) {
                }
            });
        }
        waitFor(() -> uploaded[0] == 6);

        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        explore = new ExploreMainFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, explore).commitNow();
        if (tag != null) {
            // The same message Home's "see all" sends.
            MessageDeliverHelper.getInstance().messageGo(tag);
        }
        Fragment[] found = {null};
        waitFor(() -> {
            List<Fragment> pages = explore.getChildFragmentManager().getFragments();
            // getFragments() may return null before any child has been added.
            for (Fragment child : pages == null ? new ArrayList<Fragment>() : pages) {
                // A page counts as found only once it has a view, because its grid is read from
                // that view.
                if (page.isInstance(child) && child.getView() != null) {
                    found[0] = child;
                }
            }
            return found[0] != null;
        });
        return (GridView) found[0].getView().findViewById(R.id.swipe_target);
    }

    /** The grid shows the server's first page, then with a load-more its next one; a tap opens the item at its place. */
    private JSONArray assertListsTheServersPages(GridView grid, String list) throws Exception {
        // The second page starts at the minId cursor that the first page returned.
        JSONObject first = page(list, 0), next = page(list, first.getInt("minId"));
        JSONArray firstList = first.getJSONArray("list"), nextList = next.getJSONArray("list");
        assertEquals(10, firstList.length());
        waitFor(() -> grid.getAdapter().getCount() == 10);
        // Position 9 is the last item of the first page.
        assertOpens(grid, 9, firstList.getJSONObject(9).getInt("id"));

        // a load-more is refused while the first page's refresh is still winding down: ask until one runs
        SwipeToLoadLayout layout = (SwipeToLoadLayout) grid.getParent();
        waitFor(() -> {
            // Asks for a load-more on every poll until the grid grows by the second page's length.
            layout.setLoadingMore(true);
            return grid.getAdapter().getCount() == 10 + nextList.length();
        });
        // Position 10 is the first item of the second page.
        assertOpens(grid, 10, nextList.getJSONObject(0).getInt("id"));
        return firstList;
    }

    private void assertOpens(GridView grid, int position, int id) {
        grid.performItemClick(null, position, 0);
        // The tap starts an activity with the tapped wallpaper as the extra_explore extra.
        Explore opened = (Explore) shadowOf(activity).getNextStartedActivity().getSerializableExtra("extra_explore");
        assertEquals(id, opened.id);
    }

    private JSONObject page(String list, int minId) throws Exception {
        ClientStandard.LoginInfo login = ClientManager.getInstance(RuntimeEnvironment.getApplication()).getLoginInfo();
        // Fetches the page the way the app does: this user's uid and token, the minId cursor, and
        // a count of 10.
        return new JSONObject(DoPost.doPost(API + list, new JSONObject().put("uid", login.userID)
                .put("token", login.accessToken).put("minId", minId).put("count", 10).toString()));
    }

    private int likesOnServer(int id) {
        try {
            JSONArray list = page("newList.do", 0).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getInt("id") == id) {
                    return list.getJSONObject(i).getInt("likes");
                }
            }
        } catch (Exception e) {
            // Wrapped in AssertionError so this method can be used inside the waitFor lambdas,
            // which cannot throw checked exceptions.
            throw new AssertionError(e);
        }
        // −1 means the wallpaper is not on New's first page, which never matches a like count.
        return -1;
    }
}
