/*
 * Exercises the preview activities against the server rule. ExplorePreviewActivity is tested for
 * download and set, like, gift, a received gift's animation and reports. PreviewOneByOneActivity
 * is tested for stepping through wallpapers, and PreviewActivity for the bundled wallpaper, a
 * locked listed one and the camera. Each test fetches the data a list screen would pass, opens the
 * screen through open, then polls with waitFor for downloads or server round trips. Two tests
 * reach into the server replacement's private state through field, one to read reports and one to
 * hold its lock.
 */
package com.nordetix.livewp.activitys;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.google.gson.Gson;
import com.nordetix.livewp.Await;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.NoCategory.GlobalData;
import com.nordetix.livewp.LoggedIn;
import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.bean.RequestDetail;
import com.nordetix.livewp.bean.WallpaperBean;
import com.nordetix.livewp.dao.WallpaperDaoImpl;
import com.nordetix.livewp.db.DatabaseHelpher;
import com.nordetix.livewp.fragment.My3DdiyFragment;
import com.nordetix.livewp.manager.LockManager;
import com.nordetix.livewp.manager.WallpaperInfoManager;
import com.nordetix.livewp.utils.FileUtil;
import com.nordetix.livewp.utils.Md5Util;
import com.nordetix.livewp.zview.PreviewGLSurfaceView;
import com.nordetix.moreapp.util.DoPost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/** The preview screens against the server replacement: download and set, like, gift, report, one by one, lock. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivitiesTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void noDownloadsYet() {
        // Without emptying the zip cache, a folder left by an earlier test would let the download
        // checks pass without any download.
        FileUtil.deleteFolder(new File(Constant.ZIP_CACHE_DIR));
    }

    private static JSONObject post(String path, JSONObject request) throws Exception {
        // Sends the request's JSON text to an endpoint under the rose path and parses the reply.
        return new JSONObject(DoPost.doPost("http://api.example/RcStickerWeb/rose/" + path, request.toString()));
    }

    /** a list screen's wallpaper, as the list screens parse it, with the kind they give it */
    private static Explore explore(String path, JSONObject request, int index, Constant.WP_TYPE type) throws Exception {
        // Puts minId 0 and count 10 into the caller's request, changing it in place. It then
        // parses list entry index with Gson, as the list screens do; a null type leaves
        // wallpaperType null.
        Explore explore = new Gson().fromJson(post(path, request.put("minId", 0).put("count", 10))
                .getJSONArray("list").get(index).toString(), Explore.class);
        explore.wallpaperType = type;
        return explore;
    }

    private static String renderName(String url) {
        // Takes the text between the last slash and the last dot, so a url ending in
        // /files/abc.zip gives abc, the name of the unzipped folder. A url with no dot after its
        // last slash would throw.
        return url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
    }

    private <T extends Activity> T open(Class<T> screen, Intent extras) {
        // setClass points the given intent at the screen, so hand-built extras and an intent
        // captured from another screen both work.
        return Robolectric.buildActivity(screen, extras.setClass(context, screen)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject me(ClientStandard.LoginInfo loginInfo) throws Exception {
        // The user id and token pair that the per-user endpoints take.
        return new JSONObject().put("uid", loginInfo.userID).put("token", loginInfo.accessToken);
    }

    @Test
    public void hotWallpaperDownloadsUnzipsAndIsSet() throws Exception {
        Explore hot = explore("hotList.do", new JSONObject(), 0, Constant.WP_TYPE.HOT);
        ExplorePreviewActivity activity = open(ExplorePreviewActivity.class, new Intent().putExtra("extra_explore", hot));

        // The label switching to the setting text marks that the download and unzip have finished.
        waitFor(() -> text(activity, R.id.tv_setting_wallpaper).equals(context.getString(R.string.pre_setting)));
        String name = renderName(hot.resourceUrl);
        assertTrue(FileUtil.isWallpaperDownload(Constant.ZIP_CACHE_DIR + "/" + name + "/"));
        activity.findViewById(R.id.tv_setting_wallpaper).performClick();

        // The preferences are read from the WALLPAPER file directly. wp_save_key holds a JSON map
        // from preview url to resource url.
        SharedPreferences prefs = context.getSharedPreferences("WALLPAPER", Context.MODE_PRIVATE);
        assertEquals(name, prefs.getString("whichWpNew20160623", null));
        assertEquals(1, prefs.getInt("isdownload20160623", -1));
        assertEquals(hot.resourceUrl, new JSONObject(prefs.getString("wp_save_key", "{}")).get(hot.previewUrl));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void likeAndGiftChangeTheServersCountsAndTheCoins() throws Exception {
        ClientStandard.LoginInfo lily = LoggedIn.as(context, "lily@example.com");
        Explore leos = explore("newList.do", me(lily), 0, Constant.WP_TYPE.NEW);
        // Saving the Explore first gives the like a stored row to update, which is read back
        // below.
        DatabaseHelpher.getInstance(context).saveNewExplores(Collections.singletonList(leos)); // as the New list keeps it
        ExplorePreviewActivity activity = open(ExplorePreviewActivity.class, new Intent().putExtra("extra_explore", leos));

        // The like shows locally at once: the label and the stored row both gain one like and the
        // liked status before any server reply is awaited.
        int likes = leos.likes;
        activity.findViewById(R.id.iv_like).performClick();
        assertEquals(likes + 1 + "", text(activity, R.id.tv_like));
        Explore stored = new Explore();
        stored.setId(leos.getId());
        DatabaseHelpher.getInstance(context).getExploreLikeInfo(stored, 1);
        assertEquals(likes + 1, stored.getLikeNum());
        assertEquals(Explore.LIKED, stored.getLikeStatus());
        // The server's count may lag, so the wait refetches the New list until its first entry
        // shows the extra like. A failed fetch ends the test as an error.
        waitFor(() -> {
            try {
                return explore("newList.do", me(lily), 0, null).likes == likes + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        GridView gifts = (GridView) activity.findViewById(R.id.gv_gift);
        // The gifts load from the server before the panel is opened, and the coin check below
        // relies on the price of item 1.
        waitFor(() -> gifts.getAdapter() != null && gifts.getAdapter().getCount() == 3);
        activity.findViewById(R.id.iv_gift).performClick();
        gifts.performItemClick(null, 1, 1); // 20 coins
        activity.findViewById(R.id.iv_gift_send).performClick();
        // The client's stored coins fall by the price and the server agrees. The receiver's page
        // then shows gift id 2 at the top of its gift list.
        waitFor(() -> ClientManager.getInstance(context).getLoginInfo().coin == lily.coin - 20);
        assertEquals(lily.coin - 20, post("coin.do", me(lily)).getInt("coin"));
        JSONObject leo = post("otherIndex.do", me(lily).put("ouid", leos.uid));
        assertEquals(2, leo.getJSONArray("glist").getJSONObject(0).getInt("id"));
    }

    @Test
    public void aReceivedGiftsAnimationPlaysThenTheReplyPanelOpens() throws Exception {
        // The first gift of the server's list supplies both animation urls and the md5 of the
        // second, which is what the screen downloads.
        JSONObject gift = post("giftList.do", new JSONObject()).getJSONArray("list").getJSONObject(0);
        RequestDetail detail = new RequestDetail(); // as the message list hands it on
        detail.setRequestType(1);
        detail.setType(1);
        detail.wallpaperType = Constant.WP_TYPE.OTHER;
        detail.previewUrl = gift.getString("gif1Url");
        detail.setGifUrl(gift.getString("gif2Url"));
        detail.setGifMd5(gift.getString("gif2Md5"));
        ExplorePreviewActivity activity = open(ExplorePreviewActivity.class, new Intent().putExtra("extra_explore", detail));

        ImageView gif = (ImageView) activity.findViewById(R.id.iv_gif);
        // The downloaded gif is stored in Constant.GIF_DIR under its url's last segment. Its md5
        // must match, and while it plays the gif panel is shown and the set button hidden.
        waitFor(() -> gif.getDrawable() instanceof GifDrawable);
        String file = Constant.GIF_DIR + detail.getGifUrl().substring(detail.getGifUrl().lastIndexOf('/') + 1);
        assertEquals(detail.getGifMd5(), Md5Util.getMd5(file));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_gif).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_setting_wallpaper).getVisibility());

        // Advancing the main looper five seconds runs the delayed step that swaps the animation
        // for the reply panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_gif).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_gift).getVisibility());
        assertEquals("Reply a gift", text(activity, R.id.tv_gift_tips));
        activity.findViewById(R.id.iv_gift_send).performClick(); // logged out: to the login, as the gift button does
        assertEquals(UserLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reportsOfTwoWallpapersBothReachTheServer() throws Exception {
        for (int i = 0; i < 2; i++) {
            Explore explore = explore("newList.do", new JSONObject(), i, Constant.WP_TYPE.NEW);
            // Only the first wallpaper is also put in GlobalData, so reports are covered both with
            // and without it.
            if (i == 0) { // the New list hands it on through GlobalData too; another user's page does not
                GlobalData.getInstance().setExplore(explore);
            }
            ExplorePreviewActivity activity = open(ExplorePreviewActivity.class, new Intent().putExtra("extra_explore", explore));
            activity.findViewById(R.id.ib_pre_report).performClick();
            // Report opens a popup, whose report item opens a dialog; checkBox3 and then the
            // dialog's report button send the report.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.tv_report).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.checkBox3).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
            int reports = i + 1;
            // The server's reports are kept in arrival order, so entry i belongs to this screen
            // and must hold its wallpaper id and reason 2.
            waitFor(() -> reports().size() == reports);
            assertEquals(explore.getId(), reports().get(i)[0]);
            assertEquals(2, reports().get(i)[1]);
        }
    }

    /** what the server replacement keeps of the reports it got: {wallpaper id, reason} */
    @SuppressWarnings("unchecked")
    private List<int[]> reports() {
        // Reaches server.server.state by reflection and copies the reports list while synchronized
        // on the state. The caller gets a snapshot that later reports do not change.
        try {
            Object state = field(field(server, "server"), "state");
            synchronized (state) {
                return new java.util.ArrayList<>((List<int[]>) field(state, "reports"));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Looks only at fields declared on the owner's own class; an inherited field raises
     * NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void oneByOneMovesToTheNextGirlsWallpaper() throws Exception {
        JSONObject girls = new JSONObject().put("gender", 0);
        Explore mias = explore("heartList.do", girls, 1, Constant.WP_TYPE.GIRL);
        Explore newest = explore("heartList.do", girls, 0, Constant.WP_TYPE.GIRL);
        // The screen opens on entry 1. After next, the test expects the user name and the preview
        // tag of entry 0.
        PreviewOneByOneActivity activity = open(PreviewOneByOneActivity.class, new Intent().putExtra("extra_explore", mias));
        // The preview view is taken before next, so the tag check shows the same view is reused
        // for the following wallpaper.
        View preview = ((ViewGroup) activity.findViewById(R.id.rl_surfaceView_root)).getChildAt(0);
        waitFor(() -> FileUtil.isWallpaperDownload(Constant.ZIP_CACHE_DIR + "/" + renderName(mias.resourceUrl) + "/"));
        assertEquals("Mia", text(activity, R.id.tv_user_name));

        activity.findViewById(R.id.ib_next).performClick();
        waitFor(() -> "Lily".equals(text(activity, R.id.tv_user_name)));
        assertEquals(renderName(newest.resourceUrl), preview.getTag());
        assertTrue(FileUtil.isWallpaperDownload(Constant.ZIP_CACHE_DIR + "/" + preview.getTag() + "/"));
    }

    @Test
    public void nextTapsWhileThePageLoadsStepOnceThroughIt() throws Exception {
        JSONObject girls = new JSONObject().put("gender", 0); // Lily's, Mia's, Lily's oldest
        Explore mias = explore("heartList.do", girls, 1, Constant.WP_TYPE.GIRL);
        String oldest = renderName(explore("heartList.do", girls, 2, null).resourceUrl);
        View next;
        // The screen is opened and tapped three times while the server state's lock is held, so
        // every tap lands before the page request is answered.
        synchronized (field(field(server, "server"), "state")) { // the server answers nothing meanwhile
            PreviewOneByOneActivity activity = open(PreviewOneByOneActivity.class, new Intent().putExtra("extra_explore", mias));
            View preview = ((ViewGroup) activity.findViewById(R.id.rl_surfaceView_root)).getChildAt(0);
            // Mia's is shown and its page is asked for
            Await.waitWithoutLooper(() -> renderName(mias.resourceUrl).equals(preview.getTag()));
            next = activity.findViewById(R.id.ib_next);
            for (int i = 0; i < 3; i++) {
                next.performClick(); // to the page's last
            }
        }
        // After the lock is released, the three taps must end on the oldest entry, index 2. Once
        // it is downloaded, next is no longer clickable.
        waitFor(() -> FileUtil.isWallpaperDownload(Constant.ZIP_CACHE_DIR + "/" + oldest + "/"));
        assertFalse(next.isClickable()); // the server has no more
    }

    @Test
    public void startNowPreviewsTheBundledWallpaperUnlockedAndSetsAndSharesIt() {
        FragmentActivity mine = Robolectric.setupActivity(FragmentActivity.class);
        mine.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new My3DdiyFragment()).commitNow();
        // The fragment's start button supplies the intent, so PreviewActivity is opened exactly as
        // that fragment starts it.
        mine.findViewById(R.id.tv_start_diy).performClick();
        PreviewActivity activity = open(PreviewActivity.class, shadowOf(mine).getNextStartedActivity());
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.rl_surfaceView_root);
        assertTrue(root.getChildAt(0) instanceof PreviewGLSurfaceView);
        assertEquals(context.getString(R.string.pre_setting), text(activity, R.id.tv_setting_wallpaper));

        activity.findViewById(R.id.tv_setting_wallpaper).performClick();
        SharedPreferences prefs = context.getSharedPreferences("WALLPAPER", Context.MODE_PRIVATE);
        assertEquals("rose", prefs.getString("whichWpNew20160623", null));
        // The bundled wallpaper is stored as rose with isdownload 0, where the downloaded one in
        // the first test stored 1.
        assertEquals(0, prefs.getInt("isdownload20160623", -1));

        activity.findViewById(R.id.ib_pre_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text must end with the share uri of the first bundled wallpaper.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(WallpaperInfoManager.getInstance().getWpList().get(0).getWpShareUri()));
    }

    @Test
    public void aLockedListedWallpaperUnlocksWithFiftyPoints() throws Exception {
        JSONObject listed = new JSONObject(DoPost.doPost("http://wallpaper.api.example/StickerWeb/wallpaper/getWallPapers.do",
                "{}")).getJSONArray("list").getJSONObject(0);
        WallpaperBean wallpaper = new WallpaperBean(); // as the Home list saves it
        wallpaper.setId(listed.getInt("id"));
        wallpaper.setMd5(listed.getString("md5"));
        wallpaper.setDownloadUrl(listed.getString("zipUrl"));
        // Saving through WallpaperDaoImpl, as the Home list does, lets PreviewActivity find the
        // wallpaper by wallpaper_Id.
        new WallpaperDaoImpl(context).saveWallpaperList(Collections.singletonList(wallpaper));
        PreviewActivity activity = open(PreviewActivity.class,
                new Intent().putExtra("wallpaper_Id", wallpaper.getId()).putExtra("isDownload", true));

        // Once loaded, the label shows the locked text.
        waitFor(() -> text(activity, R.id.tv_setting_wallpaper).equals(context.getString(R.string.pre_setting_lock)));
        activity.findViewById(R.id.tv_setting_wallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_yes).performClick();

        // Accepting the dialog switches the label to the setting text and leaves a score of 0. It
        // also records a lock state of true for the name taken from the zip url.
        assertEquals(context.getString(R.string.pre_setting), text(activity, R.id.tv_setting_wallpaper));
        assertEquals(0, LockManager.getScoreValue(context));
        assertTrue(LockManager.getLockState(context, renderName(wallpaper.getDownloadUrl())));
    }

    @Test
    public void theCameraWithoutStorageMountedSaysSoAndWithItGetsAContentLink() {
        PreviewActivity activity = open(PreviewActivity.class, new Intent().putExtra("assertName", "rose"));
        // Storage is unmounted after the screen opens, so only the first camera tap sees it
        // unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        activity.findViewById(R.id.iv_open_camera).performClick();

        assertEquals("No SD card", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the storage the app's folders were fixed in when its classes loaded
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.TEMP_PATH).getParentFile().getParentFile().toPath());
        activity.findViewById(R.id.iv_open_camera).performClick();
        // Android 7 and later refuse a file link handed to another app
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // The output uri must use the content scheme, so the photo location is handed over through
        // a provider rather than as a file path.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }
}
