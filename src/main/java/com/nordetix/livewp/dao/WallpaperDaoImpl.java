/*
 * Stores and reads the home grid's server wallpaper rows through DatabaseHelpher. The reads hand
 * back the helper's beans, saveWallpaperList rewrites the whole table, and the update methods
 * change only the columns they are given in the row whose wallpaper id matches. delWallpaperInfo
 * removes every row of one source type, the value saveWallpaperList took from each bean's type.
 */
package com.nordetix.livewp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nordetix.livewp.bean.WallpaperBean;
import com.nordetix.livewp.db.DatabaseHelpher;
import com.nordetix.livewp.db.DatabaseHelpher.Wallpaper;

import java.util.List;

/**
 * The server wallpapers of the home grid, kept in wallpaper_table. Each call opens and closes the
 * shared connection, as DatabaseHelpher's own methods do, under the helper's lock.
 */
public class WallpaperDaoImpl {

	/**
	 * Helper from getInstance; it is also the monitor that every method here synchronizes on.
	 */
	private DatabaseHelpher helper;

	public WallpaperDaoImpl(Context context) {
		helper = DatabaseHelpher.getInstance(context);
	}

	public List<WallpaperBean> getNetAppList(Context context) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			try {
				return helper.getWallpaperList(db);
			} finally {
				// The finally block runs after the return value is computed, so the database is
				// closed on both the normal and the exception path.
				db.close();
			}
		}
	}

	public WallpaperBean getWallpaperInfo(int wallpaperId) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			try {
				// Whatever the helper returns for an id with no row is passed on unchanged.
				return helper.getWallpaperInfo(db, wallpaperId);
			} finally {
				db.close();
			}
		}
	}

	/** replaces the whole table with the list, in its order */
	public void saveWallpaperList(List<WallpaperBean> list) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// The delete and all inserts share one transaction: if anything in the loop throws,
			// setTransactionSuccessful is never reached and endTransaction rolls the delete back,
			// so the old rows survive.
			db.beginTransaction();
			try {
				// A null where clause deletes every row; with an empty list the table ends up
				// empty.
				db.delete(Wallpaper.TABLE_NAME, null, null);
				for (WallpaperBean wb : list) {
					ContentValues values = new ContentValues();
					values.put(Wallpaper.COLUMN_WALLPAPER_ID, wb.getId());
					values.put(Wallpaper.COLUMN_PREVIEW_URL, wb.getPreviewUrl());
					values.put(Wallpaper.COLUMN_DOWNLOAD_URL, wb.getDownloadUrl());
					values.put(Wallpaper.COLUMN_MD5, wb.getMd5());
					values.put(Wallpaper.COLUMN_SHORT_URL, wb.getShortUrl());
					values.put(Wallpaper.COLUMN_LOCAL_DIR, wb.getLocalDir());
					values.put(Wallpaper.COLUMN_SIZE, wb.getSize());
					values.put(Wallpaper.COLUMN_IS_CLICK, wb.getIsClick());
					// The bean's type goes into the source type column, which delWallpaperInfo
					// later filters on.
					values.put(Wallpaper.COLUMN_SOURCE_TYPE, wb.getType());
					values.put(Wallpaper.COLUMN_PACKAGE_NAME, wb.getPackageName());
					db.insert(Wallpaper.TABLE_NAME, null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/** marks the wallpaper as opened */
	public void updateWallpaperInfo(int wallpaperId) {
		// Only the click column is set; the other columns of the row keep their values.
		ContentValues values = new ContentValues();
		values.put(Wallpaper.COLUMN_IS_CLICK, 1);
		update(wallpaperId, values);
	}

	public void updateWallpaperInfo(int wallpaperId, String localDir) {
		ContentValues values = new ContentValues();
		values.put(Wallpaper.COLUMN_LOCAL_DIR, localDir);
		update(wallpaperId, values);
	}

	/**
	 * Overwrites the five download-related columns in one update; isClick, short URL, source type
	 * and package name stay as they were.
	 */
	public void updateWallpaperInfo(int wallpaperId, String localDir, String md5, int size, String downloadUrl,
			String previewUrl) {
		ContentValues values = new ContentValues();
		values.put(Wallpaper.COLUMN_LOCAL_DIR, localDir);
		values.put(Wallpaper.COLUMN_MD5, md5);
		values.put(Wallpaper.COLUMN_SIZE, size);
		values.put(Wallpaper.COLUMN_DOWNLOAD_URL, downloadUrl);
		values.put(Wallpaper.COLUMN_PREVIEW_URL, previewUrl);
		update(wallpaperId, values);
	}

	/** deletes the rows of one source type (1 = promoted) */
	public void delWallpaperInfo(int sourceType) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				// For sourceType 1 the clause becomes COLUMN_SOURCE_TYPE=? with the argument "1",
				// so only the promoted rows go and the rest stay.
				db.delete(Wallpaper.TABLE_NAME, Wallpaper.COLUMN_SOURCE_TYPE + "=?",
						new String[]{String.valueOf(sourceType)});
			} finally {
				db.close();
			}
		}
	}

	private void update(int wallpaperId, ContentValues values) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				// Rows are matched on the wallpaper id column; an id with no row updates nothing
				// and raises no error.
				db.update(Wallpaper.TABLE_NAME, values, Wallpaper.COLUMN_WALLPAPER_ID + "=?",
						new String[]{String.valueOf(wallpaperId)});
			} finally {
				db.close();
			}
		}
	}
}
