/*
 * Keeps the promoted wallpapers in their own table and converts between its Recommand rows and the
 * WallpaperBean the grid uses. saveWallpaperList maps bean fields onto that table's columns, the
 * reads map them back through toWallpaper, and updateWallpaperInfo changes only the local folder
 * of one row. Each method locks the shared helper and closes the database it opened in a finally
 * block.
 */
package com.nordetix.livewp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nordetix.livewp.bean.Recommand;
import com.nordetix.livewp.bean.WallpaperBean;
import com.nordetix.livewp.db.DatabaseHelpher;
import com.nordetix.livewp.db.DatabaseHelpher.RecommandWallpaper;

import java.util.ArrayList;
import java.util.List;

/**
 * The promoted wallpapers (type 1) of the home grid, kept apart in recommand_wallpaper: app_id
 * holds the wallpaper id, zip_url and zip_size the zip.
 */
public class WallpaperListRecommendDaoImpl {

	/**
	 * Helper from getInstance; every method synchronizes on it before touching the database.
	 */
	private DatabaseHelpher helper;

	public WallpaperListRecommendDaoImpl(Context context) {
		helper = DatabaseHelpher.getInstance(context);
	}

	public List<WallpaperBean> getNetAppList(Context context) {
		// An empty table gives an empty list, not null; the list is returned only after the
		// database is closed.
		List<WallpaperBean> list = new ArrayList<WallpaperBean>();
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			try {
				for (Recommand rc : helper.getRecommandList(db)) {
					list.add(toWallpaper(rc));
				}
			} finally {
				db.close();
			}
		}
		return list;
	}

	public WallpaperBean getWallpaperInfo(int wallpaperId) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			try {
				Recommand rc = helper.getRecommandInfo(db, wallpaperId);
				// No matching row gives null instead of a bean.
				return rc == null ? null : toWallpaper(rc);
			} finally {
				db.close();
			}
		}
	}

	/** replaces the whole table with the list, in its order */
	public void saveWallpaperList(List<WallpaperBean> list) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// The delete and the inserts commit together: if the loop throws, endTransaction runs
			// without setTransactionSuccessful and rolls back, leaving the previous rows.
			db.beginTransaction();
			try {
				db.delete(RecommandWallpaper.TABLE_NAME, null, null);
				for (WallpaperBean wb : list) {
					ContentValues values = new ContentValues();
					// The bean's type has no column in this table; toWallpaper sets every row it
					// reads back to type 1.
					values.put(RecommandWallpaper.COLUMN_APP_ID, wb.getId());
					values.put(RecommandWallpaper.COLUMN_PREVIEW_URL, wb.getPreviewUrl());
					values.put(RecommandWallpaper.COLUMN_ZIP_URL, wb.getDownloadUrl());
					values.put(RecommandWallpaper.COLUMN_ZIP_SIZE, wb.getSize());
					values.put(RecommandWallpaper.COLUMN_MD5, wb.getMd5());
					values.put(RecommandWallpaper.COLUMN_SHORT_URL, wb.getShortUrl());
					values.put(RecommandWallpaper.COLUMN_PACKAGE_NAME, wb.getPackageName());
					values.put(RecommandWallpaper.COLUMN_LOCAL_DIR, wb.getLocalDir());
					values.put(RecommandWallpaper.COLUMN_IS_CLICK, wb.getIsClick());
					db.insert(RecommandWallpaper.TABLE_NAME, null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	public void updateWallpaperInfo(int wallpaperId, String localDir) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put(RecommandWallpaper.COLUMN_LOCAL_DIR, localDir);
				// Rows are matched on app_id, so wallpaperId is the bean id that saveWallpaperList
				// stored; an id with no row updates nothing.
				db.update(RecommandWallpaper.TABLE_NAME, values, RecommandWallpaper.COLUMN_APP_ID + "=?",
						new String[]{String.valueOf(wallpaperId)});
			} finally {
				db.close();
			}
		}
	}

	private WallpaperBean toWallpaper(Recommand rc) {
		WallpaperBean wb = new WallpaperBean();
		wb.setId(rc.getAppId());
		wb.setPreviewUrl(rc.getPreviewUrl());
		wb.setDownloadUrl(rc.getZipUrl());
		wb.setSize(rc.getZipSize());
		wb.setMd5(rc.getMd5());
		wb.setShortUrl(rc.getShortUrl());
		wb.setPackageName(rc.getPackageName());
		wb.setLocalDir(rc.getLocalDir());
		wb.setIsClick(rc.getIsClick());
		// Every promoted entry comes back flagged downloaded and of type 1 whatever was saved: a
		// bean saved with type 0 is read back as type 1.
		wb.setDownload(true);
		wb.setType(1);
		return wb;
	}
}
