/*
 * Walks the DIY wallpaper flow one screen at a time: unlocking an effect in the picker strip,
 * taking a photo, cropping, adding effects and saving, setting the saved wallpaper, and uploading
 * it. Each test builds its own activity with Robolectric and hands it the intent extras and files
 * the earlier screen would leave: pictures under Constant's folders, effect configs, and bitmaps
 * in BitmapLruCache. Tests that talk to the server log in through LoggedIn against ServerRule's
 * server. They then read the results back as coin counts, shared preferences, saved config files
 * or the server's lists.
 */
package com.nordetix.livewp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.nordetix.livewp.Await;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.LoggedIn;
import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;
import com.nordetix.livewp.bean.EditEffectData;
import com.nordetix.livewp.manager.Peltal3DEffectInfoManager;
import com.nordetix.livewp.net.SimpleNetTask;
import com.nordetix.livewp.renderer.LiveWallRenderer;
import com.nordetix.livewp.utils.BitmapLruCache;
import com.nordetix.livewp.utils.FileUtil;
import com.nordetix.livewp.utils.Md5Util;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.utils.ZipThreadPool;
import com.nordetix.livewp.zview.PreviewGLSurfaceView;
import com.nordetix.moreapp.util.DoPost;

import it.sephiroth.android.library.widget.HListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

/** The DIY flow: pick a 3D effect, crop, add effects and save, set, upload. */
@RunWith(RobolectricTestRunner.class)
public class DiyTest {

    /**
     * Only the upload test uses this, to read newList.do directly.
     */
    private static final String API = "https://api.wallpaper.example/RcStickerWeb/rose/";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The Robolectric application of the current test, taken when JUnit creates the instance.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theStripListsTheServersEffectsAndALockedOneUnlocksForCoins() throws Exception {
        LoggedIn.as(context, "lily@example.com");
        // The coin balance before the unlock, so the 50-coin charge can be checked afterwards.
        int coins = SimpleNetTask.checkCoin(context);
        DiyPetalSelectActivity activity = Robolectric.buildActivity(DiyPetalSelectActivity.class).setup().get();
        final HListView strip = (HListView) activity.findViewById(R.id.edit_hl_part);
        Await.waitFor(() -> strip.getAdapter().getCount() == 4); // "none" and the server's three

        Peltal3DEffectInfoManager effects = Peltal3DEffectInfoManager.getInstance(context);
        // Index 2 is the effect unlocked below. Its folder is recorded once its zip has been
        // unpacked.
        Await.waitFor(() -> effects.getPeltalEffectList().get(2).effectFilePath != null); // its zip is unzipped
        String folder = effects.getPeltalEffectList().get(2).effectFilePath;

        // the unlock re-reads the catalogue, whose fresh entries have no path until their zips are unpacked again:
        // the unpacking waits until the unlocked effect's path is handed on
        CountDownLatch unpacking = new CountDownLatch(1);
        ZipThreadPool.getInstance().addTask(() -> {
            try {
                unpacking.await();
            } catch (InterruptedException e) {
                // Puts the interrupt flag back so the pool thread can see it.
                Thread.currentThread().interrupt();
            }
        });
        // The finally block always opens the latch, even when an assertion fails. Otherwise the
        // blocking task would hold its pool thread forever, and later unpacking would stall.
        try {
            strip.performItemClick(null, 2, 0); // locked, not bought
            Await.waitFor(() -> activity.SelectedEffectFilePath != null);
            assertEquals(folder, activity.SelectedEffectFilePath);
        } finally {
            unpacking.countDown();
        }
        // The unlock costs 50 coins, charged on the server.
        assertEquals(coins - 50, SimpleNetTask.checkCoin(context));
        // The bought flag is set asynchronously, after the path has been handed on.
        Await.waitFor(() -> effects.getPeltalEffectList().get(2).buy);

        // The list is cleared on a separate thread, which is joined, so the change is certain to
        // happen off the UI thread.
        Thread worker = new Thread(effects::clearPeltalEffectList); // the manager changes its list and reports it
        worker.start();
        worker.join();
        assertEquals(4, strip.getAdapter().getCount()); // off the UI thread: the strip keeps its list until the notice
        Await.waitFor(() -> strip.getAdapter().getCount() == 0);
    }

    @Test
    public void aPhotoTakenWhileThePanelWasRecreatedReachesTheCropper() {
        // Starts with no external storage mounted.
        ActivityController<DiyPetalSelectActivity> panel = Robolectric.buildActivity(DiyPetalSelectActivity.class).setup();
        panel.get().findViewById(R.id.iv_open_camera).performClick(); // no external storage: no camera
        assertNull(shadowOf(panel.get()).getNextStartedActivity());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the storage the app's folders were fixed in when its classes loaded (an earlier test's)
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.TEMP_PATH).getParentFile().getParentFile().toPath());
        panel.get().findViewById(R.id.iv_open_camera).performClick();
        Intent camera = shadowOf(panel.get()).getNextStartedActivity();
        // Android 7 and later refuse a file link handed to another app
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());

        // The camera result must reach the new activity instance, so the photo's path has to
        // survive the recreate.
        panel.recreate(); // while the camera is in front
        // Returns the camera's own intent as the result, with no data, as a camera does when it
        // writes to EXTRA_OUTPUT.
        shadowOf(panel.get()).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(panel.get()).getNextStartedActivity();
        assertEquals(CropperActivity.class.getName(), crop.getComponent().getClassName());
        // The photo passed on to the cropper lies under TEMP_PATH.
        assertTrue(crop.getStringExtra("imagePath").startsWith(Constant.TEMP_PATH));
    }

    @Test
    public void aCroppedPictureReachesTheEditor() throws Exception {
        // The picture the cropper loads from imagePath.
        File picture = picture(new File(Constant.TEMP_PATH, "photo.jpg"));
        CropperActivity activity = Robolectric.buildActivity(CropperActivity.class,
                new Intent().putExtra("imagePath", picture.getPath()).putExtra("effectPath", "fx")).setup().visible().get();

        shadowOf(activity).clickMenuItem(R.id.cropper_ok);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fx", next.getStringExtra("effectPath"));
        // The cropped bitmap travels through the shared BitmapLruCache, keyed by the imagePath
        // extra, not inside the intent.
        assertNotNull(BitmapLruCache.getInstance().getBitmapFromMemCache(next.getStringExtra("imagePath")));
    }

    @Test
    public void effectsAddedInTheEditorAreSavedAsAWallpaperThatLoads() throws Exception {
        // Builds an effect folder by hand: a texture plus a MOVECONTROL_TYPE_1.cfg whose
        // programType is 8, the 3D effect counted in the saved types below.
        File effect = new File(Constant.EFFECT3D_CACHE_DIR, "petals");
        picture(new File(effect, "petal.png"));
        FileUtil.writeSdcardFile(new File(effect, "MOVECONTROL_TYPE_1.cfg").getPath(), "{\"programType\":8,\"moveControlData\":"
                + "{\"texture\":[\"petal.png\"],\"width\":64,\"height\":64,\"maxSize\":5,\"moveHorizontalA\":400,\"moveVerticalA\":600}}");
        // Puts the crop result in the cache under the key that the editor's imagePath extra names,
        // as the cropper leaves it.
        BitmapLruCache.getInstance().addBitmapToCache("/crop.jpg", Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888));
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, new Intent()
                .putExtra("imagePath", "/crop.jpg").putExtra("effectPath", effect.getPath())).setup().get();
        // The renderer belongs to the preview surface, the first child of the editor's frame.
        LiveWallRenderer renderer = ((PreviewGLSurfaceView) ((ViewGroup) activity.findViewById(R.id.edit_frame_surface))
                .getChildAt(0)).getRender();
        // Runs the GL callbacks by hand. There is no GL thread, so the renderer only sets up and
        // draws when these calls are made.
        draw(renderer);

        tapLastEffect(activity); // Full
        ((HListView) activity.findViewById(R.id.edit_hl_buttom)).performItemClick(null, 1, 1);
        // Idling lets the strip switch chosen at position 1 of the bottom list take effect before
        // the next tap.
        shadowOf(activity.getMainLooper()).idle();
        tapLastEffect(activity); // Click
        // Draws a frame so the renderer applies the added effects before the save.
        renderer.onDrawFrame(null);
        shadowOf(activity).clickMenuItem(R.id.diy_ok);
        // The save finishes in the background and then starts the next screen, so the test polls
        // the queue without taking from it.
        Await.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // A further frame, for the renderer work that the save leaves behind.
        renderer.onDrawFrame(null);

        String name = shadowOf(activity).getNextStartedActivity().getStringExtra("localDir");
        File dir = new File(Constant.DIY_CACHE_DIR, name);
        assertTrue(new File(dir, "local_diy_preview.jpg").exists());
        assertEquals("[0,8,6,100]", types(dir)); // background, one 3D effect, full-screen, touch
        // The full-screen and touch effects each write their particle texture into the saved
        // folder.
        assertTrue(new File(dir, "particle_full_4.png").exists() && new File(dir, "particle_click_4.png").exists());
        SharePrefUtil.setString(context, "whichWpNew20160623", name);
        // The same two preferences that setting a DIY wallpaper writes, as settingADiyWritesType2
        // checks. They make a new LiveWallRenderer load the saved folder.
        SharePrefUtil.setInt(context, "isdownload20160623", 2);
        LiveWallRenderer wallpaper = new LiveWallRenderer(context);
        draw(wallpaper);
        File again = new File(Constant.DIY_CACHE_DIR, "again");
        // Saving the loaded wallpaper again must give the same program types, so the saved form is
        // complete.
        wallpaper.saveZip(again.getPath());
        assertEquals("[0,8,6,100]", types(again));
    }

    @Test
    public void aClickEffectPickedBeforeThePreviewHasARendererIsDropped() {
        EditEffectData effect = new EditEffectData();
        effect.setProgramType(-1);
        // The test passes if no exception is thrown.
        new PreviewGLSurfaceView(context).OnTouchItemClick(effect); // no initData yet
    }

    @Test
    public void settingADiyWritesType2() {
        LocalDiyPreviewActivity activity = Robolectric.buildActivity(LocalDiyPreviewActivity.class,
                new Intent().putExtra("localDir", "mine")).setup().get();

        activity.findViewById(R.id.tv_setting_wallpaper).performClick();

        // The preview screen's localDir extra becomes the selected wallpaper.
        assertEquals("mine", SharePrefUtil.getString(context, "whichWpNew20160623"));
        assertEquals(2, SharePrefUtil.getInt(context, "isdownload20160623"));
    }

    @Test
    public void anUploadReachesTheServersNewList() throws Exception {
        LoggedIn.as(context, "mia@example.com");
        UploadDiyActivity activity = uploadScreen();

        activity.findViewById(R.id.iv_upload).performClick();

        String uid = ClientManager.getInstance(context).getLoginInfo().userID;
        // The upload state for "mine.zip" becomes true once the app records a successful upload.
        Await.waitFor(() -> SharePrefUtil.getWallpaperUploadState(context, "mine.zip"));
        // count 1 with minId 0 returns only the newest wallpaper, which must be the one this user
        // just uploaded.
        JSONObject newest = new JSONObject(DoPost.doPost(API + "newList.do", "{\"minId\":0,\"count\":1}"))
                .getJSONArray("list").getJSONObject(0);
        assertEquals(uid, newest.getString("uid"));
    }

    @Test
    public void anUploadTheServerRefusesCanBeTriedAgain() throws Exception {
        // LoginInfo for the same user is fetched twice. Only the second token stays valid, and the
        // first is put back as the app's login.
        ClientStandard.LoginInfo stale = LoggedIn.as(context, "mia@example.com");
        LoggedIn.as(context, "mia@example.com"); // a login elsewhere: the first token stops working
        ClientManager.getInstance(context).setLoginInfo(stale);
        UploadDiyActivity activity = uploadScreen();

        activity.findViewById(R.id.iv_upload).performClick();

        // Waits for either toast, so a wrong outcome shows up as a failed assertion rather than a
        // timeout.
        Await.waitFor(() -> ShadowToast.showedToast("upload failed") || ShadowToast.showedToast("upload success"));
        assertTrue(ShadowToast.showedToast("upload failed"));
        // Because the upload state stays false, the upload can be attempted again.
        assertFalse(SharePrefUtil.getWallpaperUploadState(context, "mine.zip"));
    }

    /** The upload screen of a saved DIY wallpaper, "mine". */
    private static UploadDiyActivity uploadScreen() throws Exception {
        // The files a saved DIY folder needs for the upload screen: a preview picture and a config
        // with an empty program list.
        File dir = new File(Constant.DIY_CACHE_DIR, "mine");
        picture(new File(dir, "local_diy_preview.jpg"));
        FileUtil.writeSdcardFile(new File(dir, "com_nordetix_wallpaper_config_mine.cfg").getPath(), "{\"programConfigList\":[]}");
        return Robolectric.buildActivity(UploadDiyActivity.class,
                new Intent().putExtra("localDir", "mine")).setup().get();
    }

    /**
     * Writes a 90×160 JPEG, creating the parent folders first.
     */
    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the last entry of the shown effect strip. */
    private static void tapLastEffect(EditActivity activity) {
        HListView strip = (HListView) activity.findViewById(R.id.edit_hl_part);
        // The last entry is at position count − 1.
        strip.performItemClick(null, strip.getAdapter().getCount() - 1, 0);
    }

    /** Runs the renderer as the GL thread would. */
    private static void draw(LiveWallRenderer renderer) {
        renderer.onSurfaceCreated(null, null);
        // A 90×160 surface, matching the test pictures.
        renderer.onSurfaceChanged(null, 90, 160);
        renderer.onDrawFrame(null);
    }

    /** The program types of a saved wallpaper's index, in order. */
    private static String types(File dir) throws Exception {
        // The index file is named after the folder, for example
        // com_nordetix_wallpaper_config_mine.cfg for "mine".
        JSONArray list = new JSONObject(FileUtil.readSdcardFile(new File(dir, "com_nordetix_wallpaper_config_"
                + dir.getName() + ".cfg").getPath())).getJSONArray("programConfigList");
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            // For types 0, 8 and 6 this builds "[0", then ",8" and ",6", and the closing bracket
            // below gives "[0,8,6]".
            types.append(i == 0 ? "[" : ",").append(list.getJSONObject(i).getInt("programType"));
        }
        return types.append("]").toString();
    }
}
