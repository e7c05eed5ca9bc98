package com.nordetix.livewp.fragment;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.NoCategory.GlobalData;
import com.nordetix.livewp.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Mine ▸ My 3D (the user's DIY folders) and Mine ▸ Download (the saved wallpapers). */
@RunWith(RobolectricTestRunner.class)
public class MineListsTest {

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
        waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);

        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_delete_bar).getVisibility());
        root.findViewById(R.id.ib_select_all).performClick();
        root.findViewById(R.id.ib_delete_confirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 0);
        assertFalse(diy.exists());
    }

    @Test
    public void downloadListsASavedWallpaper() throws Exception {
        File wallpaper = picture(new File(Constant.ZIP_CACHE_DIR, "wp1.jpg"));
        GlobalData.getInstance().setDownloadWPList(host, wallpaper.getPath(), new File(Constant.ZIP_CACHE_DIR, "wp1.zip").getPath());
        View root = show(new ExploreDiyFragment());
        GridView grid = (GridView) root.findViewById(R.id.gv_explorediy);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, root.findViewById(R.id.diy_layout).getVisibility());
    }

    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private View show(Fragment fragment) {
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }
}
