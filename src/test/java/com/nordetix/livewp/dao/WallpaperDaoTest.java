/*
 * Exercises the two wallpaper tables through their DAOs on the Robolectric application context:
 * saving lists, saving rows again, updating download state and server fields, and deleting. The
 * second test shows that the recommend table is separate, because nothing saved there turns up in
 * the main table.
 */
package com.nordetix.livewp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.nordetix.livewp.bean.WallpaperBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * URLs and size derive from the id, so the asserts can predict them: id 6 gives size 106 and a
     * download URL ending in wp6.zip.
     */
    private static WallpaperBean wallpaper(int id, int type, String md5) {
        WallpaperBean wb = new WallpaperBean();
        wb.setId(id);
        wb.setType(type);
        wb.setMd5(md5);
        wb.setDownloadUrl("http://host/zip/wp" + id + ".zip");
        wb.setPreviewUrl("http://host/pic/wp" + id + ".jpg");
        wb.setSize(100 + id);
        return wb;
    }

    @Test
    public void wallpaperTableSaveReplacesUpdatesAndDeletesBySource() {
        WallpaperDaoImpl dao = new WallpaperDaoImpl(context);
        dao.saveWallpaperList(Arrays.asList(wallpaper(1, 0, "a"), wallpaper(2, 1, "b")));
        // callers hand back the stored rows plus the new ones: no row may appear twice
        List<WallpaperBean> again = dao.getNetAppList(context);
        again.add(0, wallpaper(3, 0, "c"));
        dao.saveWallpaperList(again);
        List<WallpaperBean> rows = dao.getNetAppList(context);
        assertEquals(3, rows.size());
        // The new row was put at index 0 and comes back first, so the stored order follows the
        // list as saved.
        assertEquals(3, rows.get(0).getId());

        dao.updateWallpaperInfo(1, "/sd/download/wp1/");
        // The two-argument update records the download folder and the one-argument one marks the
        // row clicked, and md5 stays untouched by both.
        dao.updateWallpaperInfo(1);
        dao.updateWallpaperInfo(2, "/sd/download/wp2/", "b2", 7, "http://host/zip/wp2b.zip", "http://host/p2b.jpg");
        WallpaperBean one = dao.getWallpaperInfo(1);
        assertEquals("/sd/download/wp1/", one.getLocalDir());
        assertEquals(1, one.getIsClick());
        assertEquals("a", one.getMd5());
        WallpaperBean two = dao.getWallpaperInfo(2);
        assertEquals("b2", two.getMd5());
        assertEquals(7, two.getSize());
        assertEquals("http://host/zip/wp2b.zip", two.getDownloadUrl());
        assertEquals("http://host/p2b.jpg", two.getPreviewUrl());

        // The argument is matched against the type set by the helper, not the id. Only row 2 has
        // type 1, so it alone is removed and two rows remain.
        dao.delWallpaperInfo(1);
        assertNull(dao.getWallpaperInfo(2));
        assertEquals(2, dao.getNetAppList(context).size());
        // An unknown id gives null rather than an exception.
        assertNull(dao.getWallpaperInfo(99));
    }

    @Test
    public void recommendTableKeepsPromotedWallpapersApart() {
        WallpaperListRecommendDaoImpl dao = new WallpaperListRecommendDaoImpl(context);
        dao.saveWallpaperList(Arrays.asList(wallpaper(5, 1, "e"), wallpaper(6, 1, "f")));
        // The second save replaces what the recommend table held, so id 5 is gone and only id 6 is
        // left.
        dao.saveWallpaperList(Arrays.asList(wallpaper(6, 1, "f")));
        dao.updateWallpaperInfo(6, "/sd/download/wp6/");

        List<WallpaperBean> rows = dao.getNetAppList(context);
        assertEquals(1, rows.size());
        WallpaperBean six = dao.getWallpaperInfo(6);
        assertEquals("/sd/download/wp6/", six.getLocalDir());
        assertEquals("http://host/zip/wp6.zip", six.getDownloadUrl());
        assertEquals(106, six.getSize());
        assertEquals(1, six.getType());
        // Setting the folder makes isDownload true, while the fields from the earlier save remain.
        assertTrue(six.isDownload());
        assertNull(dao.getWallpaperInfo(5));
        assertTrue(new WallpaperDaoImpl(context).getNetAppList(context).isEmpty());
    }
}
