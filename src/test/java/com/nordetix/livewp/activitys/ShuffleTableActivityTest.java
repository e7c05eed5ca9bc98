/*
 * Robolectric tests for the shuffle screens, run against the server that ServerRule sets up. Each
 * test drives the real fragment, row view or activity, then compares what it shows with what the
 * test reads from the server itself through post(), list() and usingCount(). Several tests check
 * that new data reaches an adapter only when a notice is processed on the main thread. They do
 * this by joining the background work or by waiting without running the looper, and only then
 * letting the looper run.
 */
package com.nordetix.livewp.activitys;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.nordetix.livewp.Await;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.LoggedIn;
import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;
import com.nordetix.livewp.Workers;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.fragment.ShuffleItemFragment;
import com.nordetix.livewp.fragment.ShuffleItemView;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.moreapp.util.DoPost;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shuffle: the categories and their pictures, setting a category as the wallpaper, and adding a picture to it. */
@RunWith(RobolectricTestRunner.class)
public class ShuffleTableActivityTest {

    /**
     * post() puts an endpoint name after this base, e.g. API + "shuffleList.do".
     */
    private static final String API = "http://api.example/RcStickerWeb/rose/";

    /**
     * JUnit applies this rule around every test method in the class.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * There is one row per category from shuffleCategory.do. Each row's title and strip follow the
     * server, and a strip click opens that category's grid with the same pictures.
     */
    @Test
    public void listsTheCategoriesAndACategorysPictures() throws Exception {
        JSONArray categories = post("shuffleCategory.do", new JSONObject()).getJSONArray("cList");
        // A bare FragmentActivity hosts the fragment. commitNow attaches it at once, so getView()
        // below is not null.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShuffleItemFragment fragment = new ShuffleItemFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        LinearLayout frame = (LinearLayout) fragment.getView().findViewById(R.id.ll_shuffle_frame);
        // Rows arrive asynchronously, so the test waits for one per category.
        waitFor(() -> frame.getChildCount() == categories.length());

        // Index 1 checks that rows follow the order of cList and not only its first entry.
        ShuffleItemView row = (ShuffleItemView) frame.getChildAt(1);
        JSONObject category = categories.getJSONObject(1);
        assertEquals(category.getString("cName"), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // the strip holds the category's first pictures and pages in the rest when its end is shown
        HListView strip = (HListView) row.findViewById(R.id.edit_hl_part);
        // The expected count is the server's first page (minId 0, count 10).
        int pictures = list(category.getInt("cId"), 0).length();
        waitFor(() -> strip.getAdapter().getCount() == pictures);

        strip.performItemClick(null, 0, 0);
        // The intent the click started is used to build the real ShuffleTableActivity, and its cId
        // is checked first.
        Intent table = shadowOf(activity).getNextStartedActivity();
        assertEquals(category.getInt("cId"), table.getIntExtra("type_id", 0));
        ShuffleTableActivity tableActivity = Robolectric.buildActivity(ShuffleTableActivity.class, table).setup().get();
        assertEquals(category.getString("cName"), ((TextView) tableActivity.findViewById(R.id.tv_title)).getText().toString());
        GridView grid = (GridView) tableActivity.findViewById(R.id.swipe_target);
        waitFor(() -> grid.getAdapter().getCount() == pictures);
    }

    /**
     * The row is bound to the first listed category. The test expects that category to have cId 1,
     * as the last assertion reads list(1, 0).
     */
    @Test
    public void aStripPagesInItsRestOnceAndOnlyWithItsNotice() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The server's first cList entry is converted to the nested Category bean through
        // GsonUtil. setCategory returns the view, so the call can be chained.
        ShuffleItemView row = new ShuffleItemView(activity).setCategory(GsonUtil.jsonToBean(post("shuffleCategory.do",
                new JSONObject()).getJSONArray("cList").getJSONObject(0).toString(), ShuffleItemFragment.NetRequsetion.Result.Category.class));
        HListView strip = (HListView) row.findViewById(R.id.edit_hl_part);
        int shown = strip.getAdapter().getCount();
        // a layout binds the last picture twice in a row
        strip.getAdapter().getView(shown - 1, null, strip);
        strip.getAdapter().getView(shown - 1, null, strip);
        // Even after the view's background work is joined, the count must be unchanged, because
        // the fetched rest may only reach the adapter through a main-thread notice.
        Workers.join(ShuffleItemView.class);
        assertEquals(shown, strip.getAdapter().getCount());
        // Attaching the row and idling the main looper delivers the notice. The total must equal
        // one server page, so a second fetch caused by the duplicate bind would push it past that.
        activity.setContentView(row);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list(1, 0).length(), strip.getAdapter().getCount());
    }

    /**
     * create() alone is enough here, because the first idle below triggers the refresh.
     */
    @Test
    public void aPageReachesTheGridOnlyTogetherWithItsNotice() throws Exception {
        ShuffleTableActivity activity = Robolectric.buildActivity(ShuffleTableActivity.class,
                new Intent().putExtra(ShuffleTableActivity.TYPE_ID, 1)).create().get();
        shadowOf(Looper.getMainLooper()).idle(); // the refresh asks for the first page
        // the reply is read once its notice waits for the main thread, which has not run since
        Await.waitWithoutLooper(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        GridView grid = (GridView) activity.findViewById(R.id.swipe_target);
        // The reply has been read, but the grid must still be empty until the posted notice runs.
        assertEquals(0, grid.getAdapter().getCount());
        waitFor(() -> grid.getAdapter().getCount() == list(1, 0).length());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shuffleSetsTheCategorysPicturesAsTheWallpaper() throws Exception {
        ShuffleTableActivity activity = openCategory(1);
        JSONArray pictures = list(1, 0);
        waitFor(() -> ((GridView) activity.findViewById(R.id.swipe_target)).getAdapter().getCount() == pictures.length());
        // The private list behind the grid is reached by reflection so that an item the server
        // never sent can be added.
        Field items = ShuffleTableActivity.class.getDeclaredField("explores");
        items.setAccessible(true);
        ((List<Explore>) items.get(activity)).add(new Explore()); // a listed item without a picture is left out

        activity.findViewById(R.id.ib_shuffle).performClick();
        waitFor(activity::isFinishing);
        // Each picture adds ":" + SHUFFLE_CACHE_DIR + its file name. The slash is kept, so a
        // previewUrl ending in "/b.jpg" adds ":" + SHUFFLE_CACHE_DIR + "/b.jpg". The item without
        // a picture adds nothing.
        StringBuilder value = new StringBuilder("null"); // no effect picked
        for (int i = 0; i < pictures.length(); i++) {
            String url = pictures.getJSONObject(i).getString("previewUrl");
            value.append(':').append(Constant.SHUFFLE_CACHE_DIR).append(url.substring(url.lastIndexOf('/')));
        }
        // WHICHWP must list exactly the grid's pictures in order, and IS_DOWNLOAD must be 1.
        assertEquals(value.toString(), SharePrefUtil.getString(activity, SharePrefUtil.Key.WHICHWP));
        assertEquals(1, SharePrefUtil.getInt(activity, SharePrefUtil.Key.IS_DOWNLOAD));
        // Index 0 of the split is "null", so index 1 is the first cached path.
        String first = value.toString().split(":")[1];
        waitFor(() -> new File(first).isFile());
        // The server's "using" counter for category 1 must reach 1.
        waitFor(() -> usingCount(1) == 1);
    }

    /**
     * The upload path starts from the grid's upload button and goes through the gallery pick, the
     * cropper, UploadShuffleActivity and the server. A newly opened grid must then show one more
     * picture.
     */
    @Test
    public void anUploadedPictureAppearsInItsCategory() throws Exception {
        LoggedIn.as(RuntimeEnvironment.getApplication(), "lily@example.com");
        ShuffleTableActivity table = openCategory(2);
        int before = list(2, 0).length();
        // the gallery's picture, then the cropper's full and small copies
        shadowOf(table.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        table.findViewById(R.id.ib_upload).performClick();
        // The file contents only need to exist and differ in size. Their bytes carry no meaning.
        File picked = File.createTempFile("picked", ".jpg"), small = File.createTempFile("small", ".jpg");
        Files.write(picked.toPath(), new byte[] {1, 2, 3, 4});
        Files.write(small.toPath(), new byte[] {1, 2});
        // The first started intent is the gallery pick, and answering it with the picked file's
        // Uri makes the activity start the cropper.
        shadowOf(table).receiveResult(shadowOf(table).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(table).getNextStartedActivity();
        assertEquals(2, crop.getIntExtra("extra_where_from", 0));
        shadowOf(table).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("imagePath", picked.getPath()).putExtra("imagePath2", small.getPath()));

        // The cropper's result makes the table start UploadShuffleActivity, which is built from
        // that intent.
        UploadShuffleActivity upload = Robolectric.buildActivity(UploadShuffleActivity.class,
                shadowOf(table).getNextStartedActivity()).setup().get();
        upload.findViewById(R.id.iv_upload).performClick();
        waitFor(upload::isFinishing);
        waitFor(() -> list(2, 0).length() == before + 1);
        // A fresh activity is opened so that its grid loads from the server instead of reusing the
        // first table's list.
        GridView grid = (GridView) openCategory(2).findViewById(R.id.swipe_target);
        waitFor(() -> grid.getAdapter().getCount() == before + 1);
    }

    /**
     * An upload sent with a token the server no longer accepts must show "upload failed" and leave
     * the activity open.
     */
    @Test
    public void anUploadTheServerRefusesKeepsTheScreenOpen() throws Exception {
        ClientStandard.LoginInfo stale = LoggedIn.as(RuntimeEnvironment.getApplication(), "lily@example.com");
        LoggedIn.as(RuntimeEnvironment.getApplication(), "lily@example.com"); // a login elsewhere: the first token stops working
        // The first token is put back as the current login, so the upload is sent with it.
        ClientManager.getInstance(RuntimeEnvironment.getApplication()).setLoginInfo(stale);
        File picked = File.createTempFile("picked", ".jpg"), small = File.createTempFile("small", ".jpg");
        Files.write(picked.toPath(), new byte[] {1, 2, 3, 4});
        Files.write(small.toPath(), new byte[] {1, 2});
        UploadShuffleActivity upload = Robolectric.buildActivity(UploadShuffleActivity.class, new Intent().putExtra("id", 2)
                .putExtra("imagePath", picked.getPath()).putExtra("imagePath2", small.getPath())).setup().get();

        upload.findViewById(R.id.iv_upload).performClick();

        // The wait ends on either toast, so an unexpected success fails the assertion below
        // instead of timing out.
        waitFor(() -> ShadowToast.showedToast("upload failed") || ShadowToast.showedToast("upload success"));
        assertTrue(ShadowToast.showedToast("upload failed"));
        assertFalse(upload.isFinishing());
    }

    /**
     * setup() creates, starts and resumes the activity. The category comes in through TYPE_ID.
     */
    private static ShuffleTableActivity openCategory(int cId) {
        return Robolectric.buildActivity(ShuffleTableActivity.class,
                new Intent().putExtra(ShuffleTableActivity.TYPE_ID, cId)).setup().get();
    }

    /**
     * Fetches the first page of ten for a category. Checked exceptions are turned into
     * AssertionError so that this can be called inside waitFor lambdas.
     */
    private static JSONArray list(int cId, int minId) {
        try {
            return post("shuffleList.do", new JSONObject().put("cId", cId).put("minId", minId).put("count", 10))
                    .getJSONArray("list");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a category's "using" counter from shuffleCategory.do. It returns -1 when the cId is
     * not listed.
     */
    private static int usingCount(int cId) {
        try {
            JSONArray categories = post("shuffleCategory.do", new JSONObject()).getJSONArray("cList");
            for (int i = 0; i < categories.length(); i++) {
                if (categories.getJSONObject(i).getInt("cId") == cId) {
                    return categories.getJSONObject(i).getInt("using");
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return -1;
    }

    /**
     * Every request gets uid 0 and an empty token, and put() changes the caller's object. The
     * reply body is parsed as one JSON object.
     */
    private static JSONObject post(String path, JSONObject request) throws Exception {
        return new JSONObject(DoPost.doPost(API + path, request.put("uid", 0).put("token", "").toString()));
    }
}
