/*
 * Public fields are read and written directly, while the private ones go through getters and
 * setters. Java serialization writes both kinds. Every field is a primitive, a String or an enum,
 * so the whole bean serializes without further work.
 */
package com.nordetix.livewp.bean;

import com.nordetix.livewp.Constant;

import java.io.Serializable;

/**
 * One wallpaper: a row of wallpaper_table, a server list item (field names are the JSON keys), and
 * through Explore an intent extra.
 */
public class WallpaperBean implements Serializable {

	/**
	 * The same field that getId and setId use, so both ways of access see one value.
	 */
	public int id;
	public String previewUrl;
	/** the hot/new lists' spelling; read as a fallback of previewUrl */
	public String preivewUrl;
	public boolean liked;
	public int likes;
	public int uid;
	public String nick;
	public String pic;
	public String resourceUrl;
	public String resourceMd5;
	public String shuffleBGPath;
	public String shuffleEffectPath;
	/**
	 * Null unless assigned. As an enum it is serialized by its constant name, so it survives being
	 * passed as an intent extra.
	 */
	public Constant.WP_TYPE wallpaperType;

	private String md5;
	private String downloadUrl;
	private String shortUrl;
	private int size;
	/**
	 * Backs isDownload and setDownload; it has no public counterpart, unlike id and previewUrl.
	 */
	private boolean download;
	/** 1 = a promoted wallpaper */
	private int type;
	private String packageName;
	private String localDir;
	private int isClick;
	/** name of a bundled wallpaper's asset folder */
	private String assertFileName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns only previewUrl. A caller that wants the preivewUrl fallback has to check that field
	 * itself when this returns null.
	 */
	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getShortUrl() {
		return shortUrl;
	}

	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getLocalDir() {
		return localDir;
	}

	public void setLocalDir(String localDir) {
		this.localDir = localDir;
	}

	public int getIsClick() {
		return isClick;
	}

	public void setIsClick(int isClick) {
		this.isClick = isClick;
	}

	public String getAssertFileName() {
		return assertFileName;
	}

	public void setAssertFileName(String assertFileName) {
		this.assertFileName = assertFileName;
	}
}
