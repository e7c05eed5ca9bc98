/*
 * Holds a fixed catalogue of bundled wallpapers, each pairing a name, a preview drawable id and a
 * share address. A single instance is created when the class loads, and its constructor fills the
 * list, so getInstance always returns it already populated.
 */
package com.nordetix.livewp.manager;

import com.nordetix.livewp.R;

import java.util.ArrayList;

public class WallpaperInfoManager {

	private static final String SHARE_URI = "https://play.google.com/store/apps/details?id=com.nordetix.livewp";
	private ArrayList<WallpaperDetail> wpList = new ArrayList<WallpaperInfoManager.WallpaperDetail>();
	public static WallpaperInfoManager wallpaperInfoManager=new WallpaperInfoManager();
	private WallpaperInfoManager(){
		initData();
	}
	public static WallpaperInfoManager getInstance() {
		return wallpaperInfoManager;
	}
	/*
	 * the wallpapers bundled in assets/<wpName>/
	 */
	private void initData() {
		// List order fixes the position index: 0 is rose and 1 is starry.
		wpList.add(new WallpaperDetail("rose", R.drawable.wp_rose_pre, SHARE_URI));
		wpList.add(new WallpaperDetail("starry", R.drawable.wp_starry_pre, SHARE_URI));
	}

	/*
	 * 获取当前position的壁纸信息
	 */
	public WallpaperDetail getWallpaperDetail(int position) {
		// position must lie in 0..size-1, otherwise ArrayList throws IndexOutOfBoundsException.
		return wpList.get(position);
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes affect the shared instance.
	 */
	public ArrayList<WallpaperDetail> getWpList() {
		return wpList;
	}

	/*
	 * wallpaper的详细信息
	 */
	public static class WallpaperDetail {
		public String wpName;
		public int wpPreviewPhotoID;
		public String wpShareUri;
		public String packageName;


		/**
		 * This constructor sets packageName to an empty string rather than leaving it null.
		 */
		public WallpaperDetail(String wpName, int wpPreviewPhotoID,
				String wpShareUri) {
			packageName="";
			this.wpName = wpName;
			this.wpPreviewPhotoID = wpPreviewPhotoID;
			this.wpShareUri = wpShareUri;
		}

		public WallpaperDetail(String wpName, int wpPreviewPhotoID,
				String wpShareUri, String packageName) {
			this.wpName = wpName;
			this.wpPreviewPhotoID = wpPreviewPhotoID;
			this.wpShareUri = wpShareUri;
			this.packageName = packageName;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getWpName() {
			return wpName;
		}

		public String getWpShareUri() {
			return wpShareUri;
		}

		public int getWpPreviewPhotoID() {
			return wpPreviewPhotoID;
		}
	}
}
