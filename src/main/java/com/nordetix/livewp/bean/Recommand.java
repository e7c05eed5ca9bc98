/*
 * A mutable holder filled through its setters, with each one storing its value as given. Int
 * fields start at 0 and string fields at null until they are set. Only some fields have a getter,
 * so a value passed to a setter can be read back only where a matching getter exists.
 */
package com.nordetix.livewp.bean;

/** a row of recommand_wallpaper */
public class Recommand {

	private int appId;
	private String appName;
	private String appDesc;
	private String previewUrl;
	private String zipUrl;
	private String url;
	private String packageName;
	/**
	 * Stored as a plain string; nothing in this class compares it with a downloaded file.
	 */
	private String md5;
	private String backColor;
	private String fontColor;
	/**
	 * Kept as an int, so it cannot hold a value above Integer.MAX_VALUE.
	 */
	private int zipSize;
	private String shortUrl;
	/**
	 * A path on the device; null until setLocalDir is called.
	 */
	private String localDir;
	/**
	 * An int flag rather than a boolean; it reads 0 until set.
	 */
	private int isClick;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public String getZipUrl() {
		return zipUrl;
	}

	public void setZipUrl(String zipUrl) {
		this.zipUrl = zipUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setBackColor(String backColor) {
		this.backColor = backColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public int getZipSize() {
		return zipSize;
	}

	public void setZipSize(int zipSize) {
		this.zipSize = zipSize;
	}

	public String getShortUrl() {
		return shortUrl;
	}

	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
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
}
