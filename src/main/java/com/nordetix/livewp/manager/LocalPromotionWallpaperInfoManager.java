/*
 * Keeps a fixed, in-memory catalogue of five promoted wallpapers, built once when the class loads
 * and shared through one static instance. Each entry pairs a name, a drawable preview id, a share
 * link and an app package name, and callers read entries by position or take the whole list.
 */
package com.nordetix.livewp.manager;

import com.nordetix.lib.rose.R;

import java.util.ArrayList;

public class LocalPromotionWallpaperInfoManager {


    /**
     * Created eagerly during class initialisation, so the constructor and initData have run before
     * any caller reaches getInstance.
     */
    public static LocalPromotionWallpaperInfoManager wallpaperInfoManager = new LocalPromotionWallpaperInfoManager();
    private ArrayList<WallpaperDetail> wpList;
    private LocalPromotionWallpaperInfoManager (){
        wpList = new ArrayList<WallpaperDetail>();
        initData();
    }

    public static LocalPromotionWallpaperInfoManager getInstance(){

        return wallpaperInfoManager;
    }

    /**
     * Insertion order fixes the indexes used by getWallpaperDetail: index 0 is the heart entry and
     * index 4 the supercool one.
     */
    private void initData(){

        wpList.add(new WallpaperDetail("HeartPromotion", R.drawable.heart_push_pre, "http://bit.ly/1O13vmm", "com.nordetix.heart3dlivewp"));
        wpList.add(new WallpaperDetail("LightningWP20160630i", R.drawable.lightning_push_pre, "http://bit.ly/2983KtR", "com.nordetix.lightninglivewp"));
        wpList.add(new WallpaperDetail("LeafPromotion", R.drawable.leave_push_pre, "http://bit.ly/1WxV2to", "com.nordetix.leaf3dlivewp"));
        wpList.add(new WallpaperDetail("FantasyWP20160622h", R.drawable.magiclight_push_pre, "http://bit.ly/291h6Ji", "com.nordetix.magiclightlivewp"));
        wpList.add(new WallpaperDetail("SupercoolWP20160530m", R.drawable.surpercool_push_pre, "http://bit.ly/2474TYe", "com.nordetix.livewp"));
        }

        /**
         * Throws IndexOutOfBoundsException for an index outside the list, which holds the five
         * entries from initData unless a caller changes the list returned by getWpList.
         */
        public WallpaperDetail getWallpaperDetail(int index){

            return wpList.get(index);
        }

        /**
         * Returns the live list rather than a copy, so a caller's changes are seen by every later
         * getWallpaperDetail call.
         */
        public ArrayList<WallpaperDetail> getWpList(){

            return wpList;
        }



    public static class WallpaperDetail {

        public String wpName;
        public int wpPreviewPhotoID;
        public String wpShareUri;
        /**
         * Entries built with the three-argument constructor keep this empty string, so
         * getPackageName returns "" for them instead of null.
         */
        public String packageName = "";;

        public WallpaperDetail(String name, int photoID, String uri) {
            this.wpName = name;
            this.wpPreviewPhotoID = photoID;
            this.wpShareUri = uri;
        }

        public WallpaperDetail(String name, int photoID, String uri,String packageName) {
            this.wpName = name;
            this.wpPreviewPhotoID = photoID;
            this.wpShareUri = uri;
            this.packageName = packageName ;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getWpName() {
            return this.wpName;
        }

        public String getWpShareUri() {
            return this.wpShareUri;
        }

        public int getWpPreviewPhotoID() {
            return this.wpPreviewPhotoID;
        }
    }

}
