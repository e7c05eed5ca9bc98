/*
 * Runs the two Mine lists in one host activity and builds their input first. The input is DIY
 * folders under Constant.DIY_CACHE_DIR with a config file and preview, and a downloaded wallpaper
 * registered through GlobalData. The tests cover listing and deleting a DIY folder, when a reload
 * reaches the grid, a late thumbnail against a reused cell, and the download list. show swaps each
 * fragment into the same content frame.
 */
package com.nordetix.livewp.fragment;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.nordetix.livewp.Await;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.NoCategory.GlobalData;
import com.nordetix.livewp.R;
import com.nordetix.livewp.utils.BitmapCache;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Mine ▸ My 3D (the user's DIY folders) and Mine ▸ Download (the saved wallpapers). */
@RunWith(RobolectricTestRunner.class)
public class MineListsTest {

    /**
     * JUnit makes a new test instance for each method, so every test gets its own host activity.
     */
    private final FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);

    @Test
    public void my3dListsASavedDiyAndDeletesIt() throws Exception {
        File diy = new File(Constant.DIY_CACHE_DIR, "1500000000000");
        diy.mkdirs();
        new File(diy, "com_nordetix_wallpaper_config_1500000000000.cfg").createNewFile();
        new File(diy.getParentFile(), "notadiy").mkdirs(); // no config index: not listed
        picture(new File(diy, "local_diy_preview.jpg"));

        View root = show(new My3DdiyFragment());
        GridView grid = (GridView) root.findViewById(R.id.gv_diylist);
        // Waiting for a child view as well as the count makes sure a real cell exists to
        // long-press.
        waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);

        // The long press goes straight through the listener and puts the grid into select mode,
        // which the visible delete bar shows.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_delete_bar).getVisibility());
        root.findViewById(R.id.ib_select_all).performClick();
        root.findViewById(R.id.ib_delete_confirm).performClick();
        // Nothing is deleted until the alert is confirmed, and after that both the list entry and
        // the folder on disk go.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 0);
        assertFalse(diy.exists());
    }

    @Test
    public void my3dTellsItsGridOfANewSaveBeforeItListsIt() throws Exception {
        My3DdiyFragment fragment = new My3DdiyFragment();
        View root = show(fragment);
        waitFor(() -> root.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        // Idling lets the first, empty load settle, so the later checks see only the reload.
        shadowOf(Looper.getMainLooper()).idle();
        File diy = new File(Constant.DIY_CACHE_DIR, "1600000000000");
        diy.mkdirs();
        new File(diy, "com_nordetix_wallpaper_config_1600000000000.cfg").createNewFile();
        // Setting the flag is what makes the onResume call below read the disk again.
        Constant.hasDiySave = true;

        ShadowLog.clear();
        fragment.onResume(); // back from the editor: the disk is read on a thread, which logs what it read
        GridView grid = (GridView) root.findViewById(R.id.gv_diylist);
        // The wait must not drain the main looper. Otherwise the posted update would run and the
        // zero count below would prove nothing.
        Await.waitWithoutLooper(() -> !ShadowLog.getLogsForTag("yang").isEmpty());
        assertEquals(0, grid.getAdapter().getCount()); // until the main thread takes the new list
        waitFor(() -> grid.getAdapter().getCount() == 1);
        new File(diy, "com_nordetix_wallpaper_config_1600000000000.cfg").delete();
        diy.delete();
    }

    @Test
    public void my3dShowsALateThumbnailOnlyInTheCellStillShowingIt() throws Exception {
        My3DdiyFragment fragment = new My3DdiyFragment();
        show(fragment);
        String late = picture(new File(Constant.DIY_CACHE_DIR, "1700000000000/local_diy_preview.jpg")).getPath();
        Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        BitmapCache.getInstance().addCacheBitmap(cached, "/cached/local_diy_preview.jpg");
        ImageView cell = new ImageView(host);

        fragment.setImageViewBitmap(late, cell); // decoded on a pool thread
        // The second call gives the cell a cached image while the first decode is still running.
        fragment.setImageViewBitmap("/cached/local_diy_preview.jpg", cell); // the cell is reused at once
        waitFor(() -> BitmapCache.getInstance().getBitmap(late) != null);
        // Once the late path is in the cache the decode is done, and idling runs anything it
        // posted. The cell must still hold the cached bitmap, not the late one.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(cached, ((BitmapDrawable) cell.getDrawable()).getBitmap());
    }

    @Test
    public void downloadListsASavedWallpaper() throws Exception {
        File wallpaper = picture(new File(Constant.ZIP_CACHE_DIR, "wp1.jpg"));
        // Only paths are registered here, and the zip file itself is never written.
        GlobalData.getInstance().setDownloadWPList(host, wallpaper.getPath(), new File(Constant.ZIP_CACHE_DIR, "wp1.zip").getPath());
        View root = show(new ExploreDiyFragment());
        GridView grid = (GridView) root.findViewById(R.id.gv_explorediy);
        // The count is checked with no wait, so the list is filled while the fragment is being
        // created.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, root.findViewById(R.id.diy_layout).getVisibility());
    }

    /**
     * Writes a small real JPEG so decoding works, creating missing parent folders, and returns the
     * same file.
     */
    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private View show(Fragment fragment) {
        // replace rather than add, so a second show in the same test takes the place of the first
        // fragment.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }
}
