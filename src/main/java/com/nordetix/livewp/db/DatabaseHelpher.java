/*
 * Stores the wallpaper app's local data in one SQLite file: downloaded wallpapers, recommended
 * apps, four tables of explore entries and a table of requests, turning rows into bean objects and
 * beans back into rows. onCreate builds every table, while onUpgrade only re-runs the IF NOT
 * EXISTS creators for the hot, new, save explore and request tables. The public explore and
 * request methods reach the database through the static instance set by getInstance, so
 * getInstance must run before any of them; each opens a database, does its work and closes it in
 * finally. The wallpaper and recommand readers instead use a database the caller passes in and
 * leave it open. Where the code catches SQLiteException it prints it and carries on, so callers
 * see defaults, unchanged beans or partial lists.
 */
package com.nordetix.livewp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.nordetix.livewp.bean.Recommand;
import com.nordetix.livewp.bean.WallpaperBean;
import com.nordetix.livewp.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Single helper for the whole database. Its nested static classes hold the table and column names
 * that both the CREATE statements and the queries concatenate, so renaming a constant changes the
 * SQL on both sides but not the tables already on disk.
 */
public class DatabaseHelpher extends SQLiteOpenHelper {
	private static final String DB_NAME = "wallpaper.db";
	/**
	 * Stored in the database file; a file written with a lower number gets onUpgrade on its next
	 * open, so a new table needs both a higher number here and a creator call in onUpgrade.
	 */
	private static final int DB_VERSION = 5;
	/**
	 * Created lazily by getInstance and used instead of this by every method that opens its own
	 * database, so those methods depend on getInstance having run first.
	 */
	private static DatabaseHelpher instance;
	/**
	 * Log tag for the insert-or-update messages in the explore save methods.
	 */
	private static final String TAG = "DATABASE";
	
	/**
	 * Passes the fixed file name and DB_VERSION with a null cursor factory, so queries return the
	 * default cursor type. The file is opened, and onCreate or onUpgrade run, only on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public DatabaseHelpher (Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * Runs only when the database file has no version yet. The wallpaper and explore creators use
	 * plain CREATE TABLE, so running them on a database that already has those tables would throw;
	 * only this method calls them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// createWallpaperTable also creates the recommand table and its app_id index.
		createWallpaperTable(db);
		createExploreTable(db);
		createHotExploreTable(db);
		createNewExploreTable(db);
		createSaveExploreTable(db);
		createRequsetTable(db);
	}
	/**
	 * id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid and holds the
	 * explore id the caller supplies; inserting an id already present fails, and saveExplores
	 * checks for the row first and updates instead. Declared types follow SQLite affinity:
	 * previewUrl is INTEGER, but a non-numeric URL string is kept as text and read back with
	 * getString, and the LONG saveTime column gets NUMERIC affinity.
	 */
	private void createSaveExploreTable(SQLiteDatabase db) {
		String exploreSql = "CREATE TABLE IF NOT EXISTS "+SaveExplore.TABLE_NAME+ " ("
				+SaveExplore.ID+" INTEGER PRIMARY KEY,"
				+SaveExplore.PREVIEW_URL+" INTEGER,"
				+SaveExplore.USER_ID+" INTEGER,"
				+SaveExplore.DOWNLOADS+" INTEGER,"
				+SaveExplore.LIKE_STATUS+" INTEGER,"
				+SaveExplore.TYPE+" INTEGER,"
				+SaveExplore.DOWNLOAD_URL+" TEXT,"
				+SaveExplore.MD5+" TEXT,"
				+SaveExplore.SIZE+" INTEGER,"
				+SaveExplore.SAVE_TIME+" LONG,"
				+SaveExplore.SHORT_URL+" TEXT,"
				+SaveExplore.USER_NAME+" TEXT,"
				+SaveExplore.LIKE_NUM+" INTEGER,"
				+SaveExplore.DOWNLOAD_STATUS+" INTEGER,"
				+SaveExplore.LOCK_STATUS+" INTEGER,"
				+SaveExplore.PIC_TYPE+" INTEGER)";
		db.execSQL(exploreSql);
	}
	/**
	 * Same sixteen-column layout as the save table. IF NOT EXISTS lets onUpgrade run it on a
	 * database that already has the table without error.
	 */
	private void createHotExploreTable(SQLiteDatabase db) {
		String exploreSql = "CREATE TABLE IF NOT EXISTS "+HotExplore.TABLE_NAME+ " ("
				+HotExplore.ID+" INTEGER PRIMARY KEY,"
				+HotExplore.PREVIEW_URL+" INTEGER,"
				+HotExplore.USER_ID+" INTEGER,"
				+HotExplore.DOWNLOADS+" INTEGER,"
				+HotExplore.LIKE_STATUS+" INTEGER,"
				+HotExplore.TYPE+" INTEGER,"
				+HotExplore.DOWNLOAD_URL+" TEXT,"
				+HotExplore.MD5+" TEXT,"
				+HotExplore.SIZE+" INTEGER,"
				+HotExplore.SAVE_TIME+" LONG,"
				+HotExplore.SHORT_URL+" TEXT,"
				+HotExplore.USER_NAME+" TEXT,"
				+HotExplore.LIKE_NUM+" INTEGER,"
				+HotExplore.DOWNLOAD_STATUS+" INTEGER,"
				+HotExplore.LOCK_STATUS+" INTEGER,"
				+HotExplore.PIC_TYPE+" INTEGER)";
		db.execSQL(exploreSql);
	}
	/**
	 * Holds rows written by saveNewExplores and read by getNewExplores; its layout and its
	 * handling during upgrade match the hot table.
	 */
	private void createNewExploreTable(SQLiteDatabase db) {
		String exploreSql = "CREATE TABLE IF NOT EXISTS "+NewExplore.TABLE_NAME+ " ("
				+NewExplore.ID+" INTEGER PRIMARY KEY,"
				+NewExplore.PREVIEW_URL+" INTEGER,"
				+NewExplore.USER_ID+" INTEGER,"
				+NewExplore.DOWNLOADS+" INTEGER,"
				+NewExplore.LIKE_STATUS+" INTEGER,"
				+NewExplore.TYPE+" INTEGER,"
				+NewExplore.DOWNLOAD_URL+" TEXT,"
				+NewExplore.MD5+" TEXT,"
				+NewExplore.SIZE+" INTEGER,"
				+NewExplore.SAVE_TIME+" LONG,"
				+NewExplore.SHORT_URL+" TEXT,"
				+NewExplore.USER_NAME+" TEXT,"
				+NewExplore.LIKE_NUM+" INTEGER,"
				+NewExplore.DOWNLOAD_STATUS+" INTEGER,"
				+NewExplore.LOCK_STATUS+" INTEGER,"
				+NewExplore.PIC_TYPE+" INTEGER)";
		db.execSQL(exploreSql);
	}
	/**
	 * VARCHAR columns get TEXT affinity, so loginUserId is compared as a string in getRequests; id
	 * takes the request id supplied in saveRequests rather than a generated one.
	 */
	private void createRequsetTable(SQLiteDatabase db) {
		String requestSql = "CREATE TABLE IF NOT EXISTS "+Request.TABLE_NAME+ "("
				+Request.ID+" INTEGER PRIMARY KEY,"
				+Request.USER_ID+" INTEGER,"
				+Request.LOGIN_USER_ID+" VARCHAR,"
				+Request.USER_NAME+" VARCHAR,"
				+Request.NIKE_NAME+" VARCHAR,"
				+Request.PHOTO_URL+" VARCHAR,"
				+Request.TYPE+" INTEGER,"
				+Request.PIC_URL+" VARCHAR,"
				+Request.COIN+" INTEGER,"
				+Request.TIME+" LONG,"
				+Request.RES_ID+" INTEGER)";
		db.execSQL(requestSql);
	}
	
	/**
	 * Drops and alters nothing. Whatever oldVersion is, it only adds the hot, new, save and
	 * request tables if they are absent, so tables already present keep their columns and rows,
	 * and the wallpaper, recommand and explore tables are left as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createHotExploreTable(db);
		createNewExploreTable(db);
		createSaveExploreTable(db);
		createRequsetTable(db);
	}
	
	/**
	 * Builds two tables and an index in one call. Wallpaper rows get their own AUTOINCREMENT _ID,
	 * which keeps _ID values from being reused after deletes, while the wallpaper's own id lives
	 * in the separate wallpaper_id column that getWallpaperInfo filters on.
	 */
	private void createWallpaperTable (SQLiteDatabase db) {
		String sql = "CREATE TABLE " + Wallpaper.TABLE_NAME + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Wallpaper.COLUMN_PREVIEW_URL + " TEXT,"
				+ Wallpaper.COLUMN_DOWNLOAD_URL + " TEXT,"
				+ Wallpaper.COLUMN_MD5 + " TEXT,"
				+ Wallpaper.COLUMN_SHORT_URL + " TEXT,"
				+ Wallpaper.COLUMN_LOCAL_DIR + " TEXT,"
				+ Wallpaper.COLUMN_SIZE + " INTEGER,"
				+ Wallpaper.COLUMN_WALLPAPER_ID + " INTEGER,"
				+ Wallpaper.COLUMN_IS_CLICK + " INTEGER,"
				+ Wallpaper.COLUMN_SOURCE_TYPE + " INTEGER,"
				+ Wallpaper.COLUMN_PACKAGE_NAME + " TEXT)";
		db.execSQL(sql);
		
		String rcSql = "CREATE TABLE " + RecommandWallpaper.TABLE_NAME + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ RecommandWallpaper.COLUMN_APP_ID + " INTEGER,"
				+ RecommandWallpaper.COLUMN_APP_NAME + " TEXT,"
				+ RecommandWallpaper.COLUMN_APP_DESC + " TEXT,"
				+ RecommandWallpaper.COLUMN_PREVIEW_URL + " TEXT,"
				+ RecommandWallpaper.COLUMN_DOWNLOAD_URL + " TEXT,"
				+ RecommandWallpaper.COLUMN_ZIP_URL + " TEXT,"
				+ RecommandWallpaper.COLUMN_ZIP_SIZE + " INTEGER,"
				+ RecommandWallpaper.COLUMN_PACKAGE_NAME + " TEXT,"
				+ RecommandWallpaper.COLUMN_BACK_COLOR + " TEXT,"
				+ RecommandWallpaper.COLUMN_FONT_COLOR + " TEXT,"
				+ RecommandWallpaper.COLUMN_MD5 + " TEXT,"
				+ RecommandWallpaper.COLUMN_LOCAL_DIR + " TEXT,"
				+ RecommandWallpaper.COLUMN_SHORT_URL + " TEXT,"
				+ RecommandWallpaper.COLUMN_IS_CLICK + " INTEGER)";
		db.execSQL(rcSql);
		
		// Lets the app_id lookup in getRecommandInfo use the index instead of scanning the table;
		// IF NOT EXISTS keeps a second run from failing, unlike the two CREATE TABLE statements
		// above.
		String indexSql = "CREATE INDEX if not exists " + "index_appId" + " ON " + RecommandWallpaper.TABLE_NAME + "("+RecommandWallpaper.COLUMN_APP_ID + ")";
		db.execSQL(indexSql);
	}
	
	/**
	 * Returns every column of every row with no ORDER BY. The caller owns the cursor and must
	 * close it, as both list readers do in finally.
	 */
	private Cursor getInfoListCursor (SQLiteDatabase db, String tableName) {
		String sql = "SELECT * FROM " + tableName;
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}
	
	/**
	 * The null check is not synchronized; later calls return the helper built on the first call,
	 * whatever context they pass.
	 */
	public static DatabaseHelpher getInstance (Context context) {
		if (instance == null) {
			instance = new DatabaseHelpher(context);
		}
		return instance;
	}
	
	/**
	 * explore_table, the table read and written by the download, lock and like status methods.
	 * Because it uses plain CREATE TABLE, only onCreate calls it.
	 */
	private void createExploreTable(SQLiteDatabase db) {
		String exploreSql = "CREATE TABLE "+Explore.TABLE_NAME+ " ("
				+Explore.ID+" INTEGER PRIMARY KEY,"
				+Explore.PREVIEW_URL+" INTEGER,"
				+Explore.USER_ID+" INTEGER,"
				+Explore.DOWNLOADS+" INTEGER,"
				+Explore.LIKE_STATUS+" INTEGER,"
				+Explore.TYPE+" INTEGER,"
				+Explore.DOWNLOAD_URL+" TEXT,"
				+Explore.MD5+" TEXT,"
				+Explore.SIZE+" INTEGER,"
				+Explore.SAVE_TIME+" LONG,"
				+Explore.SHORT_URL+" TEXT,"
				+Explore.USER_NAME+" TEXT,"
				+Explore.LIKE_NUM+" INTEGER,"
				+Explore.DOWNLOAD_STATUS+" INTEGER,"
				+Explore.LOCK_STATUS+" INTEGER,"
				+Explore.PIC_TYPE+" INTEGER)";
		db.execSQL(exploreSql);
	}
	
	/**
	 * Sets downloadStatus on the explore_table row with this id. When no row matches, update
	 * changes nothing and no row is inserted; the database is closed in finally even after an
	 * exception.
	 */
	public synchronized void changeExploreDownloadStatus(int exploreId, int downloadStatus) {
		SQLiteDatabase db = instance.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			String[] args = new String[]{String.valueOf(exploreId)};
			values.put(Explore.DOWNLOAD_STATUS, downloadStatus);
			// The id is bound as a string argument, and SQLite compares it with the integer key by
			// affinity, so "42" matches row 42.
			db.update(Explore.TABLE_NAME, values, Explore.ID+"=?", args);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}
	
	/**
	 * Reads lockStatus for one explore id, returning 1 when no row matches or the query throws.
	 * Example: if explore 42 has lockStatus 0 the result is 0; if 42 is absent the result is 1.
	 */
	public synchronized int getExploreLockStatus(int exploreId){
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor cursor = null;
		int status = 1;
		try {
			String[] args = new String[]{String.valueOf(exploreId)};
			String[] columns = new String[]{Explore.LOCK_STATUS};
			cursor = db.query(Explore.TABLE_NAME, columns, Explore.ID+"=?", args,  null,  null,  null);
			// Only the first matching row is read; id is the primary key, so there is at most one.
			if(cursor.moveToNext()){
				status = cursor.getInt(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){cursor.close();}
			db.close();
		}
		return status;
	}
		
	/**
	 * Same single-column update as changeExploreDownloadStatus, applied to lockStatus; a missing
	 * id changes nothing.
	 */
	public synchronized void changeExploreLockStatus(int exploreId, int status) {
		SQLiteDatabase db = instance.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			String[] args = new String[]{String.valueOf(exploreId)};
			values.put(Explore.LOCK_STATUS, status);
			db.update(Explore.TABLE_NAME, values, Explore.ID+"=?", args);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}

	/**
	 * Works like getExploreLockStatus but reads likeStatus, with the same default of 1 when the id
	 * is missing or the query throws.
	 */
	public synchronized int getExploreLikeStatus(int exploreId){
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor cursor = null;
		int status = 1;
		try {
			String[] args = new String[]{String.valueOf(exploreId)};
			String[] columns = new String[]{Explore.LIKE_STATUS};
			cursor = db.query(Explore.TABLE_NAME, columns, Explore.ID+"=?", args,  null,  null,  null);
			if(cursor.moveToNext()){
				status = cursor.getInt(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){cursor.close();}
			db.close();
		}
		return status;
	}
	
	/**
	 * Writes the bean's like status and like count to the hot table when type is 0 and to the new
	 * table for any other type, matching on the bean's id. Other columns, and the save and explore
	 * tables, are not touched.
	 */
	public synchronized void updateExploreLikeInfo(com.nordetix.livewp.bean.Explore explore, int type){
		// Log.e writes the like count at error level before any database work, whatever the
		// outcome.
		Log.e("updateExploreLikeInfo", explore.getLikeNum()+"");
		SQLiteDatabase db = instance.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			String[] args = new String[]{String.valueOf(explore.getId())};
			if(type == 0){
				values.put(HotExplore.LIKE_STATUS, explore.getLikeStatus());
				values.put(HotExplore.LIKE_NUM, explore.getLikeNum());
				db.update(HotExplore.TABLE_NAME, values, HotExplore.ID+"=?", args);
			}else {
				values.put(NewExplore.LIKE_STATUS, explore.getLikeStatus());
				values.put(NewExplore.LIKE_NUM, explore.getLikeNum());
				db.update(NewExplore.TABLE_NAME, values, NewExplore.ID+"=?", args);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}
	
	/**
	 * Copies likeNum and likeStatus from the hot table (type 0) or the new table (any other type)
	 * into the given bean. Nothing is returned; when no row matches, the bean keeps its current
	 * values.
	 */
	public synchronized void getExploreLikeInfo(com.nordetix.livewp.bean.Explore explore, int type){
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor cursor = null;
		try {
			String[] args = new String[]{String.valueOf(explore.getId())};
			if(type == 0){//hot
				String[] columns = new String[]{HotExplore.LIKE_NUM, HotExplore.LIKE_STATUS};
				cursor = db.query(HotExplore.TABLE_NAME, columns, HotExplore.ID+"=?", args,  null,  null,  null);
				if(cursor.moveToNext()){
					// Columns are found by name, so reordering the columns array above does not
					// change which value reaches which setter.
					int likeNum = cursor.getInt(cursor.getColumnIndex(HotExplore.LIKE_NUM));
					int likeStatus = cursor.getInt(cursor.getColumnIndex(HotExplore.LIKE_STATUS));
					explore.setLikeNum(likeNum);
					explore.setLikeStatus(likeStatus);
				}
			}else {//new
				String[] columns = new String[]{NewExplore.LIKE_NUM, NewExplore.LIKE_STATUS};
				cursor = db.query(NewExplore.TABLE_NAME, columns, NewExplore.ID+"=?", args,  null,  null,  null);
				if(cursor.moveToNext()){
					int likeNum = cursor.getInt(cursor.getColumnIndex(NewExplore.LIKE_NUM));
					int likeStatus = cursor.getInt(cursor.getColumnIndex(NewExplore.LIKE_STATUS));
					explore.setLikeNum(likeNum);
					explore.setLikeStatus(likeStatus);
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){cursor.close();}
			db.close();
		}
	}
	
	
	/**
	 * Builds a bean from each hot-table row, newest saveTime first, so a row with saveTime 200
	 * comes before one with 100. The saveTime, type, downloadStatus and lockStatus columns are not
	 * read into the bean. An empty table gives an empty list; a SQLiteException midway returns the
	 * beans built so far.
	 */
	public synchronized ArrayList<com.nordetix.livewp.bean.Explore> getHotExplores() {
		SQLiteDatabase db = instance.getReadableDatabase();
		ArrayList<com.nordetix.livewp.bean.Explore> explores = new ArrayList<com.nordetix.livewp.bean.Explore>();
		Cursor cursor = null;
		try {
			// Null columns selects all of them, which the getColumnIndex lookups below rely on.
			cursor = db.query(HotExplore.TABLE_NAME, null, null,
					null, null, null, HotExplore.SAVE_TIME + " DESC");
			while(cursor.moveToNext()){
				int id = cursor.getInt(cursor.getColumnIndex(HotExplore.ID));
				int userId = cursor.getInt(cursor.getColumnIndex(HotExplore.USER_ID));
				String preUrl = cursor.getString(cursor.getColumnIndex(HotExplore.PREVIEW_URL));
				String downloadUrl = cursor.getString(cursor.getColumnIndex(HotExplore.DOWNLOAD_URL));
				String md5 = cursor.getString(cursor.getColumnIndex(HotExplore.MD5));
				int size = cursor.getInt(cursor.getColumnIndex(HotExplore.SIZE));
				String shortUrl = cursor.getString(cursor.getColumnIndex(HotExplore.SHORT_URL));
				String userName = cursor.getString(cursor.getColumnIndex(HotExplore.USER_NAME));
				int likeNum = cursor.getInt(cursor.getColumnIndex(HotExplore.LIKE_NUM));
				int downloads = cursor.getInt(cursor.getColumnIndex(HotExplore.DOWNLOADS));
				int picType = cursor.getInt(cursor.getColumnIndex(HotExplore.PIC_TYPE));
				int likeStatus = cursor.getInt(cursor.getColumnIndex(HotExplore.LIKE_STATUS));
				com.nordetix.livewp.bean.Explore explore = new com.nordetix.livewp.bean.Explore();
				explore.setId(id);
				explore.setUserId(userId);
				explore.setSize(size);
				explore.setUserName(userName);
				explore.setDownloadUrl(downloadUrl);
				explore.setLikeNum(likeNum);
				explore.setDownloads(downloads);
				explore.setPreviewUrl(preUrl);
				explore.setShortUrl(shortUrl);
				explore.setPicType(picType);
				explore.setMd5(md5);
				explore.setLikeStatus(likeStatus);
				explores.add(explore);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){cursor.close();}
			db.close();
		}
		return explores;
	}
	
	/**
	 * Same mapping and newest-first order as getHotExplores, read from the new table.
	 */
	public synchronized ArrayList<com.nordetix.livewp.bean.Explore> getNewExplores() {
		SQLiteDatabase db = instance.getReadableDatabase();
		ArrayList<com.nordetix.livewp.bean.Explore> explores = new ArrayList<com.nordetix.livewp.bean.Explore>();
		Cursor cursor = null;
		try {
			cursor = db.query(NewExplore.TABLE_NAME, null, null,
					null, null, null, NewExplore.SAVE_TIME + " DESC");
			while(cursor.moveToNext()){
				int id = cursor.getInt(cursor.getColumnIndex(NewExplore.ID));
				int userId = cursor.getInt(cursor.getColumnIndex(NewExplore.USER_ID));
				String preUrl = cursor.getString(cursor.getColumnIndex(NewExplore.PREVIEW_URL));
				String downloadUrl = cursor.getString(cursor.getColumnIndex(NewExplore.DOWNLOAD_URL));
				String md5 = cursor.getString(cursor.getColumnIndex(NewExplore.MD5));
				int size = cursor.getInt(cursor.getColumnIndex(NewExplore.SIZE));
				String shortUrl = cursor.getString(cursor.getColumnIndex(NewExplore.SHORT_URL));
				String userName = cursor.getString(cursor.getColumnIndex(NewExplore.USER_NAME));
				int likeNum = cursor.getInt(cursor.getColumnIndex(NewExplore.LIKE_NUM));
				int downloads = cursor.getInt(cursor.getColumnIndex(NewExplore.DOWNLOADS));
				int picType = cursor.getInt(cursor.getColumnIndex(NewExplore.PIC_TYPE));
				int likeStatus = cursor.getInt(cursor.getColumnIndex(NewExplore.LIKE_STATUS));
				com.nordetix.livewp.bean.Explore explore = new com.nordetix.livewp.bean.Explore();
				explore.setId(id);
				explore.setUserId(userId);
				explore.setSize(size);
				explore.setUserName(userName);
				explore.setDownloadUrl(downloadUrl);
				explore.setLikeNum(likeNum);
				explore.setDownloads(downloads);
				explore.setPreviewUrl(preUrl);
				explore.setShortUrl(shortUrl);
				explore.setPicType(picType);
				explore.setMd5(md5);
				explore.setLikeStatus(likeStatus);
				explores.add(explore);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){cursor.close();}
			db.close();
		}
		return explores;
	}
	
	/**
	 * Same mapping again, read from the save table; a row removed by deteleExplores no longer
	 * appears here.
	 */
	public synchronized ArrayList<com.nordetix.livewp.bean.Explore> getSaveExplores() {
		SQLiteDatabase db = instance.getReadableDatabase();
		ArrayList<com.nordetix.livewp.bean.Explore> explores = new ArrayList<com.nordetix.livewp.bean.Explore>();
		Cursor cursor = null;
		try {
			cursor = db.query(SaveExplore.TABLE_NAME, null, null,
					null, null, null, SaveExplore.SAVE_TIME + " DESC");
			while(cursor.moveToNext()){
				int id = cursor.getInt(cursor.getColumnIndex(SaveExplore.ID));
				int userId = cursor.getInt(cursor.getColumnIndex(SaveExplore.USER_ID));
				String preUrl = cursor.getString(cursor.getColumnIndex(SaveExplore.PREVIEW_URL));
				String downloadUrl = cursor.getString(cursor.getColumnIndex(SaveExplore.DOWNLOAD_URL));
				String md5 = cursor.getString(cursor.getColumnIndex(SaveExplore.MD5));
				int size = cursor.getInt(cursor.getColumnIndex(SaveExplore.SIZE));
				String shortUrl = cursor.getString(cursor.getColumnIndex(SaveExplore.SHORT_URL));
				String userName = cursor.getString(cursor.getColumnIndex(SaveExplore.USER_NAME));
				int likeNum = cursor.getInt(cursor.getColumnIndex(SaveExplore.LIKE_NUM));
				int downloads = cursor.getInt(cursor.getColumnIndex(SaveExplore.DOWNLOADS));
				int picType = cursor.getInt(cursor.getColumnIndex(SaveExplore.PIC_TYPE));
				int likeStatus = cursor.getInt(cursor.getColumnIndex(SaveExplore.LIKE_STATUS));
				com.nordetix.livewp.bean.Explore explore = new com.nordetix.livewp.bean.Explore();
				explore.setId(id);
				explore.setUserId(userId);
				explore.setSize(size);
				explore.setUserName(userName);
				explore.setDownloadUrl(downloadUrl);
				explore.setLikeNum(likeNum);
				explore.setDownloads(downloads);
				explore.setPreviewUrl(preUrl);
				explore.setShortUrl(shortUrl);
				explore.setPicType(picType);
				explore.setMd5(md5);
				explore.setLikeStatus(likeStatus);
				explores.add(explore);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){cursor.close();}
			db.close();
		}
		return explores;
	}
	
	/**
	 * Inserts or updates each bean in the hot table by id. An existing row gets only likeNum,
	 * downloads, saveTime and type 0, so its like, download and lock status survive a refresh; a
	 * new row starts as Explore.UNDOWNLOADED and Explore.UNLIKED with the bean's lock status. If
	 * the list repeats an id, the first copy inserts and the second takes the update path. No
	 * transaction wraps the loop, so an exception stops it with the earlier rows already written.
	 */
	public synchronized void saveHotExplores(List<com.nordetix.livewp.bean.Explore> explores) {
		SQLiteDatabase db = instance.getWritableDatabase();
		try {
			for (com.nordetix.livewp.bean.Explore explore : explores) {
				int id = explore.getId();
				boolean isExist = false;
				String[] arg = new String[]{String.valueOf(id)};
				// Fetches all columns just to test whether a row exists; the cursor is closed
				// before the write, so it is not held open across the update or insert.
				Cursor cursor = db.query(HotExplore.TABLE_NAME, null, HotExplore.ID+"=?", arg, null, null,null);
				if(cursor.moveToNext()){
					isExist = true;
				}
				cursor.close();
				if(isExist){
					LogUtil.i(TAG,"Explore:"+id+" 已存在,更新数据:");
					ContentValues values = new ContentValues();
					String[] args = new String[]{String.valueOf(id)};
					values.put(HotExplore.LIKE_NUM, explore.getLikeNum());
					values.put(HotExplore.DOWNLOADS, explore.getDownloads());
					values.put(HotExplore.SAVE_TIME, explore.getSaveTime());
					// type is set to 0 on both paths in all three explore save methods.
					values.put(HotExplore.TYPE, 0);
					db.update(HotExplore.TABLE_NAME, values, HotExplore.ID+"=?", args);
				}else {
					LogUtil.i(TAG,"Explore:"+id+" 不存在,插入数据");
					ContentValues values = new ContentValues();
					values.put(HotExplore.ID, id);
					values.put(HotExplore.USER_ID, explore.getUserId());
					values.put(HotExplore.PREVIEW_URL, explore.getPreviewUrl());
					values.put(HotExplore.DOWNLOAD_URL, explore.getDownloadUrl());
					values.put(HotExplore.MD5, explore.getMd5());
					values.put(HotExplore.SIZE, explore.getSize());
					values.put(HotExplore.SHORT_URL, explore.getShortUrl());
					values.put(HotExplore.USER_NAME, explore.getUserName());
					values.put(HotExplore.LIKE_NUM, explore.getLikeNum());
					values.put(HotExplore.DOWNLOADS, explore.getDownloads());
					values.put(HotExplore.PIC_TYPE, explore.getPicType());
					values.put(HotExplore.SAVE_TIME, explore.getSaveTime());
					// The bean's own download and like status are ignored on insert; each new row
					// starts from these two constants.
					values.put(HotExplore.DOWNLOAD_STATUS, com.nordetix.livewp.bean.Explore.UNDOWNLOADED);
					values.put(HotExplore.LIKE_STATUS, com.nordetix.livewp.bean.Explore.UNLIKED);
					values.put(HotExplore.LOCK_STATUS, explore.getLockStatus());
					values.put(HotExplore.TYPE, 0);
					db.insert(HotExplore.TABLE_NAME, null, values);
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}
	
	/**
	 * Same insert-or-update rules as saveHotExplores, applied to the new table; an empty list
	 * writes nothing.
	 */
	public synchronized void saveNewExplores(List<com.nordetix.livewp.bean.Explore> explores) {
		SQLiteDatabase db = instance.getWritableDatabase();
		// The size check keeps get(1) from throwing on lists of zero or one element; it logs the
		// second bean's like count.
		if (explores.size() > 1) {
			Log.e("saveNewExplores", explores.get(1).getLikeNum()+"");
		}
		try {
			for (com.nordetix.livewp.bean.Explore explore : explores) {
				int id = explore.getId();
				boolean isExist = false;
				String[] arg = new String[]{String.valueOf(id)};
				Cursor cursor = db.query(NewExplore.TABLE_NAME, null, NewExplore.ID+"=?", arg, null, null,null);
				if(cursor.moveToNext()){
					isExist = true;
				}
				cursor.close();
				if(isExist){
					LogUtil.i(TAG,"Explore:"+id+" 已存在,更新数据:");
					ContentValues values = new ContentValues();
					String[] args = new String[]{String.valueOf(id)};
					values.put(NewExplore.LIKE_NUM, explore.getLikeNum());
					values.put(NewExplore.DOWNLOADS, explore.getDownloads());
					values.put(NewExplore.SAVE_TIME, explore.getSaveTime());
					values.put(NewExplore.TYPE, 0);
					db.update(NewExplore.TABLE_NAME, values, NewExplore.ID+"=?", args);
				}else {
					LogUtil.i(TAG,"Explore:"+id+" 不存在,插入数据");
					ContentValues values = new ContentValues();
					values.put(NewExplore.ID, id);
					values.put(NewExplore.USER_ID, explore.getUserId());
					values.put(NewExplore.PREVIEW_URL, explore.getPreviewUrl());
					values.put(NewExplore.DOWNLOAD_URL, explore.getDownloadUrl());
					values.put(NewExplore.MD5, explore.getMd5());
					values.put(NewExplore.SIZE, explore.getSize());
					values.put(NewExplore.SHORT_URL, explore.getShortUrl());
					values.put(NewExplore.USER_NAME, explore.getUserName());
					values.put(NewExplore.LIKE_NUM, explore.getLikeNum());
					values.put(NewExplore.DOWNLOADS, explore.getDownloads());
					values.put(NewExplore.PIC_TYPE, explore.getPicType());
					values.put(NewExplore.SAVE_TIME, explore.getSaveTime());
					values.put(NewExplore.DOWNLOAD_STATUS, com.nordetix.livewp.bean.Explore.UNDOWNLOADED);
					values.put(NewExplore.LIKE_STATUS, com.nordetix.livewp.bean.Explore.UNLIKED);
					values.put(NewExplore.LOCK_STATUS, explore.getLockStatus());
					values.put(NewExplore.TYPE, 0);
					db.insert(NewExplore.TABLE_NAME, null, values);
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}
	
	/**
	 * Single-bean version of the same insert-or-update, on the save table. Saving an explore that
	 * is already saved refreshes its counts and saveTime, which can move it within
	 * getSaveExplores' newest-first order.
	 */
	public synchronized void saveExplores(com.nordetix.livewp.bean.Explore explore) {
		SQLiteDatabase db = instance.getWritableDatabase();
		try {
				int id = explore.getId();
				boolean isExist = false;
				String[] arg = new String[]{String.valueOf(id)};
				Cursor cursor = db.query(SaveExplore.TABLE_NAME, null, SaveExplore.ID+"=?", arg, null, null,null);
				if(cursor.moveToNext()){
					isExist = true;
				}
				cursor.close();
				if(isExist){
					LogUtil.i(TAG,"Explore:"+id+" 已存在,更新数据:");
					ContentValues values = new ContentValues();
					String[] args = new String[]{String.valueOf(id)};
					values.put(SaveExplore.LIKE_NUM, explore.getLikeNum());
					values.put(SaveExplore.DOWNLOADS, explore.getDownloads());
					values.put(SaveExplore.SAVE_TIME, explore.getSaveTime());
					values.put(SaveExplore.TYPE, 0);
					db.update(SaveExplore.TABLE_NAME, values, SaveExplore.ID+"=?", args);
				}else {
					LogUtil.i(TAG,"Explore:"+id+" 不存在,插入数据");
					ContentValues values = new ContentValues();
					values.put(SaveExplore.ID, id);
					values.put(SaveExplore.USER_ID, explore.getUserId());
					values.put(SaveExplore.PREVIEW_URL, explore.getPreviewUrl());
					values.put(SaveExplore.DOWNLOAD_URL, explore.getDownloadUrl());
					values.put(SaveExplore.MD5, explore.getMd5());
					values.put(SaveExplore.SIZE, explore.getSize());
					values.put(SaveExplore.SHORT_URL, explore.getShortUrl());
					values.put(SaveExplore.USER_NAME, explore.getUserName());
					values.put(SaveExplore.LIKE_NUM, explore.getLikeNum());
					values.put(SaveExplore.DOWNLOADS, explore.getDownloads());
					values.put(SaveExplore.PIC_TYPE, explore.getPicType());
					values.put(SaveExplore.SAVE_TIME, explore.getSaveTime());
					values.put(SaveExplore.DOWNLOAD_STATUS, com.nordetix.livewp.bean.Explore.UNDOWNLOADED);
					values.put(SaveExplore.LIKE_STATUS, com.nordetix.livewp.bean.Explore.UNLIKED);
					values.put(SaveExplore.LOCK_STATUS, explore.getLockStatus());
					values.put(SaveExplore.TYPE, 0);
					db.insert(SaveExplore.TABLE_NAME, null, values);
				}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}
	
	/**
	 * Removes the save-table row with the bean's id; when none exists, no delete is issued and
	 * nothing changes. Copies of the same explore in the other explore tables are kept.
	 */
	public synchronized void deteleExplores(com.nordetix.livewp.bean.Explore explore) {
		SQLiteDatabase db = instance.getWritableDatabase();
		try {
			int id = explore.getId();
			boolean isExist = false;
			String[] arg = new String[]{String.valueOf(id)};
			Cursor cursor = db.query(SaveExplore.TABLE_NAME, null, SaveExplore.ID+"=?", arg, null, null,null);
			if(cursor.moveToNext()){
				isExist = true;
			}
			cursor.close();
			if(isExist){
				String[] args = new String[]{String.valueOf(id)};
				// Matches on id only, so at most one row goes, since id is the primary key.
				db.delete(SaveExplore.TABLE_NAME, SaveExplore.ID+"=?", args);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}
	
	/**
	 * Tests for an explore_table row by id in a database the caller already has open; it closes
	 * only its own cursor, never db.
	 */
	private boolean isExploreExist(SQLiteDatabase db, int id) {
		boolean isExist = false;
		String[] args = new String[]{String.valueOf(id)};
		Cursor cursor = db.query(Explore.TABLE_NAME, null, Explore.ID+"=?", args, null, null, null);
		if(cursor.moveToNext()){
			isExist = true;
		}
		cursor.close();
		return isExist;
	}
	
	/**
	 * Reads every recommand row into beans in whatever order SQLite returns, since there is no
	 * ORDER BY. The caller opens and closes db, and only the cursor is closed here. Exceptions are
	 * not caught, so they reach the caller after the cursor is closed.
	 */
	public List<Recommand> getRecommandList (SQLiteDatabase db) {
		Cursor cursor = getInfoListCursor(db, RecommandWallpaper.TABLE_NAME);
		List<Recommand> appInfos = new ArrayList<Recommand>();
		try{
			while(cursor.moveToNext()){
				Recommand info = cursorToRecommandInfo(cursor);
				appInfos.add(info);
			}
		}finally{
			if(cursor != null) cursor.close();
		}
		return appInfos;
	}
	
	/**
	 * Same pattern as getRecommandList, reading the wallpaper table through cursorToWallpaperInfo.
	 */
	public List<WallpaperBean> getWallpaperList (SQLiteDatabase db) {
		Cursor cursor = getInfoListCursor(db, Wallpaper.TABLE_NAME);
		List<WallpaperBean> appInfos = new ArrayList<WallpaperBean>();
		try{
			while(cursor.moveToNext()){
				WallpaperBean info = cursorToWallpaperInfo(cursor);
				appInfos.add(info);
			}
		}finally{
			if(cursor != null) cursor.close();
		}
		return appInfos;
	}
	
	/**
	 * Maps the cursor's current row without moving it, so the caller positions it first. Every
	 * column is found by name, so the cursor must come from SELECT * on the recommand table; _ID
	 * is not read. download_url is passed to setUrl, while zip_url goes to setZipUrl.
	 */
	private Recommand cursorToRecommandInfo (Cursor cursor) {
		int appId = cursor.getInt(cursor.getColumnIndex(RecommandWallpaper.COLUMN_APP_ID));
		String appName = cursor.getString(cursor.getColumnIndex(RecommandWallpaper.COLUMN_APP_NAME));
		String appDesc = cursor.getString(cursor.getColumnIndex(RecommandWallpaper.COLUMN_APP_DESC));
		String packageName = cursor.getString(cursor.getColumnIndex(RecommandWallpaper.COLUMN_PACKAGE_NAME));
		String previewUrl = cursor.getString(cursor.getColumnIndex(RecommandWallpaper.COLUMN_PREVIEW_URL));
		String zipUrl = cursor.getString(cursor.getColumnIndex(RecommandWallpaper.COLUMN_ZIP_URL));
		String md5 = cursor.getString(cursor.getColumnIndex(RecommandWallpaper.COLUMN_MD5));
		int zipSize = cursor.getInt(cursor.getColumnIndex(RecommandWallpaper.COLUMN_ZIP_SIZE));
		String downloadUrl = cursor.getString(cursor.getColumnIndex(RecommandWallpaper.COLUMN_DOWNLOAD_URL));
		String backColor = cursor.getString(cursor.getColumnIndex(RecommandWallpaper.COLUMN_BACK_COLOR));
		String fontColor = cursor.getString(cursor.getColumnIndex(RecommandWallpaper.COLUMN_FONT_COLOR));
		String localDir = cursor.getString(cursor.getColumnIndex(RecommandWallpaper.COLUMN_LOCAL_DIR));
		String shortUrl = cursor.getString(cursor.getColumnIndex(RecommandWallpaper.COLUMN_SHORT_URL));
		int isClick = cursor.getInt(cursor.getColumnIndex(RecommandWallpaper.COLUMN_IS_CLICK));
		Recommand rc = new Recommand();
		rc.setAppId(appId);
		rc.setAppName(appName);
		rc.setAppDesc(appDesc);
		rc.setPreviewUrl(previewUrl);
		rc.setZipUrl(zipUrl);
		rc.setUrl(downloadUrl);
		rc.setPackageName(packageName);
		rc.setMd5(md5);
		rc.setBackColor(backColor);
		rc.setFontColor(fontColor);
		rc.setZipSize(zipSize);
		rc.setShortUrl(shortUrl);
		rc.setLocalDir(localDir);
		rc.setIsClick(isClick);
		return rc;
	}
	
	/**
	 * Maps the current wallpaper row: the bean id comes from wallpaper_id, not _ID, and
	 * source_type goes to setType. setDownload(true) is applied to every row read from this table.
	 */
	private WallpaperBean cursorToWallpaperInfo (Cursor cursor) {
		int wallpaperId = cursor.getInt(cursor.getColumnIndex(Wallpaper.COLUMN_WALLPAPER_ID));
		String previewUrl = cursor.getString(cursor.getColumnIndex(Wallpaper.COLUMN_PREVIEW_URL));
		String zipUrl = cursor.getString(cursor.getColumnIndex(Wallpaper.COLUMN_DOWNLOAD_URL));
		String md5 = cursor.getString(cursor.getColumnIndex(Wallpaper.COLUMN_MD5));
		int size = cursor.getInt(cursor.getColumnIndex(Wallpaper.COLUMN_SIZE));
		String shortUrl = cursor.getString(cursor.getColumnIndex(Wallpaper.COLUMN_SHORT_URL));
		String localDir = cursor.getString(cursor.getColumnIndex(Wallpaper.COLUMN_LOCAL_DIR));
		int isClick = cursor.getInt(cursor.getColumnIndex(Wallpaper.COLUMN_IS_CLICK));
		int sourceType = cursor.getInt(cursor.getColumnIndex(Wallpaper.COLUMN_SOURCE_TYPE));
		String  packageName = cursor.getString(cursor.getColumnIndex(Wallpaper.COLUMN_PACKAGE_NAME));
		WallpaperBean wb = new WallpaperBean();
		wb.setId(wallpaperId);
		wb.setSize(size);
		wb.setMd5(md5);
		wb.setPreviewUrl(previewUrl);
		wb.setDownload(true);
		wb.setDownloadUrl(zipUrl);
		wb.setShortUrl(shortUrl);
		wb.setLocalDir(localDir);
		wb.setIsClick(isClick);
		wb.setType(sourceType);
		wb.setPackageName(packageName);
		return wb;
	}

	/**
	 * Builds the WHERE clause by concatenating the int appId, so no quoting is involved: appId 7
	 * gives "SELECT * FROM recommand_wallpaper where app_id = 7". Only the first match is used,
	 * null comes back when there is none, and the caller's db stays open.
	 */
	public Recommand getRecommandInfo (SQLiteDatabase db, int appId) {
		String sql = "SELECT * FROM " + RecommandWallpaper.TABLE_NAME + " where " + RecommandWallpaper.COLUMN_APP_ID + " = " + appId;
		Cursor cursor = db.rawQuery(sql, null);
		Recommand appInfo = null;
		try{
			// moveToFirst returns false on an empty result, which leaves appInfo null.
			if (cursor.moveToFirst()) {
				appInfo = cursorToRecommandInfo(cursor);
			}
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return appInfo;
	}
	
	/**
	 * Same lookup on wallpaper_id in the wallpaper table, returning the first match or null; the
	 * caller's db stays open.
	 */
	public WallpaperBean getWallpaperInfo (SQLiteDatabase db, int wallpaperId) {
		String sql = "SELECT * FROM " + Wallpaper.TABLE_NAME + " where " + Wallpaper.COLUMN_WALLPAPER_ID + " = " + wallpaperId;
		Cursor cursor = db.rawQuery(sql, null);
		WallpaperBean appInfo = null;
		try{
			if (cursor.moveToFirst()) {
				appInfo = cursorToWallpaperInfo(cursor);
			}
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return appInfo;
	}
	
	/**
	 * Inserts each request whose id is not yet in the table, keeping the id taken from the bean.
	 * The method is not declared synchronized, unlike the explore methods, though its existence
	 * check is. A SQLiteException ends the loop with the earlier inserts kept, and the database is
	 * closed in finally.
	 */
	public void saveRequests(ArrayList<com.nordetix.livewp.bean.Request> requests){
		SQLiteDatabase db = instance.getWritableDatabase();
		try {
			for (com.nordetix.livewp.bean.Request request : requests) {
				int id = request.getId();
				boolean isExist = isRequestExist(db, id);
				// An id already present is skipped; the requests after it in the list are still
				// inserted.
				if(isExist){
					continue;
				}else {
					ContentValues values = new ContentValues();
					values.put(Request.ID, id);
					values.put(Request.USER_ID, request.getUserId());
					values.put(Request.LOGIN_USER_ID, request.getLoginUserId());
					values.put(Request.USER_NAME, request.getUserName());
					values.put(Request.NIKE_NAME, request.getNikeName());
					values.put(Request.PHOTO_URL, request.getPhotoUrl());
					values.put(Request.TYPE, request.getType());
					values.put(Request.PIC_URL, request.getPicUrl());
					values.put(Request.COIN, request.getCoin());
					values.put(Request.TIME, request.getTime());
					values.put(Request.RES_ID, request.getResId());
					db.insert(Request.TABLE_NAME, null, values);
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}
	
	/**
	 * Returns the requests stored for one loginUserId, newest time first. loginId is bound as a
	 * query argument and compared as text; no match gives an empty list, and an exception midway
	 * returns the beans built so far.
	 */
	public ArrayList<com.nordetix.livewp.bean.Request> getRequests(String loginId){
		SQLiteDatabase db = instance.getReadableDatabase();
		ArrayList<com.nordetix.livewp.bean.Request> requests = new ArrayList<com.nordetix.livewp.bean.Request>();
		Cursor cursor = null;
		try {
			String[] args = new String[]{loginId};
			cursor = db.query(Request.TABLE_NAME, null, Request.LOGIN_USER_ID+"=?", args, null,
					null, Request.TIME + " DESC");
			while(cursor.moveToNext()){
				int id = cursor.getInt(cursor.getColumnIndex(Request.ID));
				int userId = cursor.getInt(cursor.getColumnIndex(Request.USER_ID));
				String loginUserId = cursor.getString(cursor.getColumnIndex(Request.LOGIN_USER_ID));
				String userName = cursor.getString(cursor.getColumnIndex(Request.USER_NAME));
				String nikeName = cursor.getString(cursor.getColumnIndex(Request.NIKE_NAME));
				String photoUrl = cursor.getString(cursor.getColumnIndex(Request.PHOTO_URL));
				int type = cursor.getInt(cursor.getColumnIndex(Request.TYPE));
				String picUrl = cursor.getString(cursor.getColumnIndex(Request.PIC_URL));
				int coin = cursor.getInt(cursor.getColumnIndex(Request.COIN));
				long time = cursor.getLong(cursor.getColumnIndex(Request.TIME));
				int resId = cursor.getInt(cursor.getColumnIndex(Request.RES_ID));
				// Values are passed by position, in the order the table declares its columns.
				com.nordetix.livewp.bean.Request request = new com.nordetix.livewp.bean.Request(id, userId, loginUserId, userName, nikeName, 
						photoUrl, type, picUrl, coin, time, resId);
				requests.add(request);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){cursor.close();}
			db.close();
		}
		return requests;
	}
	
	/**
	 * Checks for a request id in the caller's open database and closes only its cursor;
	 * saveRequests calls it once per bean before deciding whether to insert.
	 */
	private synchronized boolean isRequestExist(SQLiteDatabase db, int id) {
		boolean isExist = false;
		String[] args = new String[]{String.valueOf(id)};
		Cursor cursor = db.query(Request.TABLE_NAME, null, Request.ID+"=?", args, null, null, null);
		if(cursor.moveToNext()){
			isExist = true;
		}
		cursor.close();
		return isExist;
	}
	
	/**
	 * Column names for hot_explore_table. The strings match the other three explore holders, so
	 * one column set describes all four explore tables.
	 */
	public static class HotExplore {
		public static final String TABLE_NAME = "hot_explore_table";
		public static final String ID = "id";
		public static final String PREVIEW_URL = "previewUrl";
		public static final String USER_ID = "userId";
		public static final String DOWNLOADS = "downloads";
		public static final String LIKE_STATUS = "likeStatus";
		public static final String TYPE = "type";
		public static final String DOWNLOAD_URL = "downloadUrl";
		public static final String MD5 = "md5";
		public static final String SIZE = "size";
		public static final String SAVE_TIME = "saveTime";
		public static final String SHORT_URL = "shortUrl";
		public static final String USER_NAME = "userName";
		public static final String LIKE_NUM = "likeNum";
		public static final String DOWNLOAD_STATUS = "downloadStatus";
		public static final String LOCK_STATUS = "lockStatus";
		public static final String PIC_TYPE = "picType";
	}
	/**
	 * Column names for new_explore_table, with the same strings as HotExplore.
	 */
	public static class NewExplore {
		public static final String TABLE_NAME = "new_explore_table";
		public static final String ID = "id";
		public static final String PREVIEW_URL = "previewUrl";
		public static final String USER_ID = "userId";
		public static final String DOWNLOADS = "downloads";
		public static final String LIKE_STATUS = "likeStatus";
		public static final String TYPE = "type";
		public static final String DOWNLOAD_URL = "downloadUrl";
		public static final String MD5 = "md5";
		public static final String SIZE = "size";
		public static final String SAVE_TIME = "saveTime";
		public static final String SHORT_URL = "shortUrl";
		public static final String USER_NAME = "userName";
		public static final String LIKE_NUM = "likeNum";
		public static final String DOWNLOAD_STATUS = "downloadStatus";
		public static final String LOCK_STATUS = "lockStatus";
		public static final String PIC_TYPE = "picType";
	}
	
	/**
	 * Column names for explore_table, the table used by the status getters and setters.
	 */
	public static class Explore {
		public static final String TABLE_NAME = "explore_table";
		public static final String ID = "id";
		public static final String PREVIEW_URL = "previewUrl";
		public static final String USER_ID = "userId";
		public static final String DOWNLOADS = "downloads";
		public static final String LIKE_STATUS = "likeStatus";
		public static final String TYPE = "type";
		public static final String DOWNLOAD_URL = "downloadUrl";
		public static final String MD5 = "md5";
		public static final String SIZE = "size";
		public static final String SAVE_TIME = "saveTime";
		public static final String SHORT_URL = "shortUrl";
		public static final String USER_NAME = "userName";
		public static final String LIKE_NUM = "likeNum";
		public static final String DOWNLOAD_STATUS = "downloadStatus";
		public static final String LOCK_STATUS = "lockStatus";
		public static final String PIC_TYPE = "picType";
	}
	/**
	 * Column names for save_explore_table, the table behind saveExplores, deteleExplores and
	 * getSaveExplores.
	 */
	public static class SaveExplore {
		public static final String TABLE_NAME = "save_explore_table";
		public static final String ID = "id";
		public static final String PREVIEW_URL = "previewUrl";
		public static final String USER_ID = "userId";
		public static final String DOWNLOADS = "downloads";
		public static final String LIKE_STATUS = "likeStatus";
		public static final String TYPE = "type";
		public static final String DOWNLOAD_URL = "downloadUrl";
		public static final String MD5 = "md5";
		public static final String SIZE = "size";
		public static final String SAVE_TIME = "saveTime";
		public static final String SHORT_URL = "shortUrl";
		public static final String USER_NAME = "userName";
		public static final String LIKE_NUM = "likeNum";
		public static final String DOWNLOAD_STATUS = "downloadStatus";
		public static final String LOCK_STATUS = "lockStatus";
		public static final String PIC_TYPE = "picType";
	}
	/**
	 * Wallpaper table columns; the primary key comes from BaseColumns._ID rather than from a
	 * constant here.
	 */
	public static class Wallpaper {
		public static final String TABLE_NAME = "wallpaper_table";
		public static final String COLUMN_PREVIEW_URL = "preview_url";
		public static final String COLUMN_DOWNLOAD_URL = "download_url";
		public static final String COLUMN_MD5 = "md5";
		public static final String COLUMN_SHORT_URL = "short_url";
		public static final String COLUMN_LOCAL_DIR = "local_dir";
		public static final String COLUMN_SIZE = "size";
		public static final String COLUMN_WALLPAPER_ID = "wallpaper_id";
		public static final String COLUMN_IS_CLICK = "is_click";
		public static final String COLUMN_SOURCE_TYPE = "source_type";
		public static final String COLUMN_PACKAGE_NAME = "package_name";
	}
	
	/**
	 * Column names for RequestTable, shared by createRequsetTable, saveRequests, getRequests and
	 * isRequestExist.
	 */
	public static class Request {
		public static final String TABLE_NAME = "RequestTable";
		public static final String ID = "id";
		public static final String USER_ID = "userId";
		public static final String LOGIN_USER_ID = "loginUserId";
		public static final String USER_NAME = "userName";
		public static final String NIKE_NAME = "nikeName";
		public static final String PHOTO_URL = "photoUrl";
		public static final String TYPE = "type";
		public static final String PIC_URL = "picUrl";
		public static final String COIN = "coin";
		public static final String TIME = "time";
		public static final String RES_ID = "resId";
	}
	
	/**
	 * Column names for recommand_wallpaper; app_id is the indexed key that getRecommandInfo looks
	 * up.
	 */
	public static class RecommandWallpaper {
		public static final String TABLE_NAME = "recommand_wallpaper";
		public static final String COLUMN_APP_ID = "app_id";
		public static final String COLUMN_APP_NAME = "app_name";
		public static final String COLUMN_APP_DESC = "app_desc";
		public static final String COLUMN_PREVIEW_URL = "preview_url";
		public static final String COLUMN_DOWNLOAD_URL = "download_url";
		public static final String COLUMN_ZIP_URL = "zip_url";
		public static final String COLUMN_ZIP_SIZE = "zip_size";
		public static final String COLUMN_PACKAGE_NAME = "package_name";
		public static final String COLUMN_BACK_COLOR = "back_color";
		public static final String COLUMN_FONT_COLOR = "font_color";
		public static final String COLUMN_MD5 = "md5";
		public static final String COLUMN_LOCAL_DIR = "local_dir";
		public static final String COLUMN_SHORT_URL = "short_url";
		public static final String COLUMN_IS_CLICK = "is_click";
	}
}
