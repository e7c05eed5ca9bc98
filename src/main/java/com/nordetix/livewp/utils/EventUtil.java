/*
 * Sends analytics events through Umeng's MobclickAgent, grouped into static nested classes, one
 * per screen or feature. Each nested class holds a fixed event name and a private onEvent that
 * forwards that name plus a label, so every public method records one event of its class's name
 * with its own label. Some labels end in a numeric id, a position or a package name after an
 * underscore. Inside and Home first look up a wallpaper's position by its name. No method returns
 * a value or keeps state.
 */
package com.nordetix.livewp.utils;

import android.content.Context;

import com.nordetix.livewp.manager.WallpaperInfoManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@Deprecated
public class EventUtil {

    /**
     * Ad display and click events, with one label per ad network and placement. The label string,
     * not the method name, is what gets recorded, so renaming a method leaves the recorded text
     * unchanged while editing a label changes it.
     */
    public static class NewAd {

        private static final String EVENT_NAME = "NewAd";

        /**
         * Records EVENT_NAME with the label as its value. Each nested class repeats this helper
         * with its own EVENT_NAME, so moving a method to another class changes the event it is
         * filed under.
         */
        private static void onEvent(Context ctx, String label) {
            MobclickAgent.onEvent(ctx, EVENT_NAME, label);
        }

        public static void Display_smaato_homepage(Context context) {
            onEvent(context, "Display_smaato_homepage");
        }

        public static void Click_smaato_homepage(Context context) {
            onEvent(context, "Click_smaato_homepage");
        }

        public static void Display_smaato_back(Context context) {
            onEvent(context, "Display_smaato_back");
        }

        public static void Click_smaato_back(Context context) {
            onEvent(context, "Click_smaato_back");
        }

        public static void Display_smaato_getmore(Context context) {
            onEvent(context, "Display_smaato_getmore");
        }

        public static void Click_smaato_getmore(Context context) {
            onEvent(context, "Click_smaato_getmore");
        }

        public static void Display_smaato_unclock(Context context) {
            onEvent(context, "Display_smaato_unclock");
        }

        public static void Click_smaato_unclock(Context context) {
            onEvent(context, "Click_smaato_unclock");
        }

        public static void Display_heyzap_getmore(Context context) {
            onEvent(context, "Display_heyzap_getmore");
        }

        public static void Click_heyzap_getmore(Context context) {
            onEvent(context, "Click_heyzap_getmore");
        }

        public static void Display_heyzap_unclock(Context context) {
            onEvent(context, "Display_heyzap_unclock");
        }

        public static void Click_heyzap_unclock(Context context) {
            onEvent(context, "Click_heyzap_unclock");
        }
    }

    /**
     * Taps on the third-party sign-in buttons. The recorded labels start with a capital C even
     * where the method name does not, and the Google label ends with a plus sign.
     */
    public static class Login {

        private static final String EVENT_NAME = "Login";

        private static void onEvent(Context ctx, String label) {
            MobclickAgent.onEvent(ctx, EVENT_NAME, label);
        }

        /**
         * facebook登录
         *
         * @param context
         */
        public static void click_facebook(Context context) {
            onEvent(context, "Click_facebook");
        }

        /**
         * instagram 登录
         *
         * @param context
         */
        public static void Click_instagram(Context context) {
            onEvent(context, "Click_instagram");
        }

        /**
         * google+ 登录
         *
         * @param context
         */
        public static void click_google(Context context) {
            onEvent(context, "Click_google+");
        }
    }

    /**
     * Events of the do-it-yourself wallpaper flow, from choosing a source picture to saving,
     * setting and sharing the result. Several labels use an upper-case DIY prefix unlike their
     * method names, so search for the label text when matching recorded events to code.
     */
    public static class Diy {

        private static final String EVENT_NAME = "Diy";

        private static void onEvent(Context ctx, String label) {
            MobclickAgent.onEvent(ctx, EVENT_NAME, label);
        }

        /**
         * 从相机获取图片
         *
         * @param context
         */
        public static void Diy_camera(Context context) {
            onEvent(context, "Diy_camera");
        }

        /**
         * 从相册获取图片
         *
         * @param context
         */
        public static void Diy_gallary(Context context) {
            onEvent(context, "Diy_gallary");
        }

        /**
         * 保存图片
         *
         * @param context
         */
        public static void Diy_save(Context context) {
            onEvent(context, "Diy_save");

        }

        /**
         * 设置壁纸
         *
         * @param context
         */
        public static void Diy_SetWallpaper(Context context) {
            onEvent(context, "Diy_SetWallpaper");
        }

        /**
         * 立刻开始(Diy首页)
         *
         * @param context
         */
        public static void Diy_Startnow(Context context) {
            onEvent(context, "Diy_Startnow");
        }

        /**
         * diy全屏预览壁纸
         *
         * @param context
         */
        public static void DiY_full(Context context) {
            onEvent(context, "DIY_full");
        }

        /**
         * diy点击图片
         *
         * @param context
         */
        public static void Diy_click(Context context) {
            onEvent(context, "DIY_click");
        }

        /**
         * 分享diy出来的图片
         *
         * @param context
         */
        public static void Diy_share(Context context) {
            onEvent(context, "DIY_share");
        }

        /**
         * 分享diy出来的图片点击取消按钮
         *
         * @param context
         */
        public static void Diy_share_cancel(Context context) {
            onEvent(context, "DIY_ share_cancel");
        }
    }

    /**
     * Rating dialog events: the dialog being shown, and which path the user took. The labels split
     * that path at a score of three, at most three for sendEmail and above three for score.
     */
    public static class RATE {

        private static final String EVENT_NAME = "Rate";

        private static void onEvent(Context ctx, String label) {
            MobclickAgent.onEvent(ctx, EVENT_NAME, label);
        }

        /**
         * Rate弹框显示
         *
         * @param context
         */
        public static void rateShow(Context context) {
            onEvent(context, "Rate_show");
        }

        /**
         * rate发送邮件
         *
         * @param context
         */
        public static void sendEmail(Context context) {
            onEvent(context, "Rate≤3");
        }

        /**
         * rate 打分
         *
         * @param context
         */
        public static void score(Context context) {
            onEvent(context, "Rate＞3");
        }
    }

    /**
     * Events keyed by a number the caller already has. Each label is a fixed prefix, an underscore
     * and the number, so setwallpaper(ctx, 4) records setwallpaper_4 under NEW.
     */
    public static class NEW {

        private static final String EVENT_NAME = "NEW";

        private static void onEvent(Context ctx, String label) {
            MobclickAgent.onEvent(ctx, EVENT_NAME, label);
        }

        /**
         * 设置壁纸 setwallpaper_position
         *
         * @param context
         * @param position
         */
        public static void setwallpaper(Context context, int position) {
            onEvent(context, "setwallpaper_" + position);
        }

        /**
         * 解锁壁纸 unlockthiswallpaper_id
         *
         * @param context
         * @param id      壁纸序号
         */
        public static void unlockthiswallpaper(Context context, int id) {
            onEvent(context, "unlockthiswallpaper_" + id);

        }

        /**
         * 点击获得金币视频 videoAD_id
         *
         * @param context
         * @param id
         */
        public static void getCoinsByRewarded(Context context, int id) {
            onEvent(context, "videoAD_" + id);
        }

        /**
         * 点击获得金币全屏广告 fullscreenAD_id
         *
         * @param context
         * @param id
         */
        public static void getCoinsByFullscreenAd(Context context, int id) {
            onEvent(context, "fullscreenAD_" + id);
        }

        /**
         * 下载壁纸 download_id
         *
         * @param context
         * @param wpId
         */
        public static void downloadWallpaperId(Context context, int wpId) {
            onEvent(context, "download_" + wpId);
        }

        /**
         * 推广app点击
         *
         * @param context
         */
        public static void promote_click(Context context, String packageName) {
            // The package name is appended as it is, so a null name records promote_click_null by
            // Java string concatenation.
            onEvent(context, "promote_click_" + packageName);
        }
    }

    /**
     * Events of the list of other apps. More_get takes a numeric app id and More_get_package takes
     * a package name, but both labels start with More_get_, so the two kinds differ only in their
     * suffix.
     */
    public static class More {

        private static final String EVENT_NAME = "More";

        private static void onEvent(Context ctx, String label) {
            MobclickAgent.onEvent(ctx, EVENT_NAME, label);
        }

        /**
         * More下载
         *
         * @param context
         * @param appId
         */
        public static void More_get(Context context, int appId) {
            onEvent(context, "More_get_" + appId);
        }

        /**
         * Home页面more模块显示
         *
         * @param context
         * @param packageName
         */
        public static void More_package(Context context, String packageName) {
            onEvent(context, "More_" + packageName);
        }

        /**
         * Home页面more下载app
         *
         * @param context
         * @param packageName
         */
        public static void More_get_package(Context context, String packageName) {
            onEvent(context, "More_get_" + packageName);
        }
    }

    /**
     * Uses the same label prefixes as NEW but records them under Inside. Each method takes a
     * wallpaper name, which getLocalWallpaperIndex turns into a list position before it goes into
     * the label.
     */
    public static class Inside {

        private static final String EVENT_NAME = "Inside";

        private static void onEvent(Context ctx, String label) {
            MobclickAgent.onEvent(ctx, EVENT_NAME, label);
        }

        /**
         * 设置壁纸 setwallpaper_position
         *
         * @param context
         * @param wallpaperName
         */
        public static void setwallpaper(Context context, String wallpaperName) {
            int position = getLocalWallpaperIndex(wallpaperName);
            onEvent(context, "setwallpaper_" + position);

        }

        /**
         * 解锁壁纸 unlockthiswallpaper_position
         *
         * @param context
         * @param wallpaperName
         */
        public static void unlockthiswallpaper(Context context, String wallpaperName) {
            int position = getLocalWallpaperIndex(wallpaperName);
            onEvent(context, "unlockthiswallpaper_" + position);
        }

        /**
         * 点击获得金币视频 videoAD_position
         *
         * @param context
         * @param wallpaperName
         */
        public static void getCoinsByRewarded(Context context, String wallpaperName) {
            int position = getLocalWallpaperIndex(wallpaperName);
            onEvent(context, "videoAD_" + position);
        }

        /**
         * 点击获得金币全屏广告 fullscreenAD_position
         *
         * @param context
         * @param wallpaperName
         */
        public static void getCoinsByFullscreenAd(Context context, String wallpaperName) {
            int position = getLocalWallpaperIndex(wallpaperName);
            onEvent(context, "fullscreenAD_" + position);
        }

        // Index of the wallpaper in the local list, 0 if not found.
        public static int getLocalWallpaperIndex(String wallpaperName) {
            if (wallpaperName != null) {
                ArrayList<WallpaperInfoManager.WallpaperDetail> localList = WallpaperInfoManager.getInstance().getWpList();
                // Scans the list held by WallpaperInfoManager in order and returns the first
                // match, so duplicate names report the earlier position. With names [a, b, c], c
                // gives 2, while both a and an unknown name give 0, so position 0 in a label can
                // mean either.
                for (int n = 0; n < localList.size(); n++) {
                    if (wallpaperName.equals(localList.get(n).getWpName())) {
                        return n;
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Home screen events. The two coin-earning methods add a suffix to the Home_Getmore label, so
     * each ad kind is counted apart from the plain module tap.
     */
    public static class Home {

        private static final String EVENT_NAME = "Home";

        private static void onEvent(Context ctx, String label) {
            MobclickAgent.onEvent(ctx, EVENT_NAME, label);
        }

        /**
         * home页面模块
         *
         * @param context
         */
        public static void Home_Getmore(Context context) {
            onEvent(context, "Home_Getmore");
        }

        public static void getMoreCoinsByRewarded(Context context) {
            onEvent(context, "Home_Getmore_videoAD");
        }

        public static void getMoreCoinsByFullscreenAd(Context context) {
            onEvent(context, "Home_Getmore_fullscreenAD");
        }

        /**
         * home page score index
         *
         * @param context
         */
        public static void Home_Score(Context context) {
            onEvent(context, "Home_Score");
        }

        /**
         * home page share index
         *
         * @param context
         */
        public static void Home_Share(Context context) {
            onEvent(context, "Home_Share");
        }

        /**
         * home页面直播壁纸
         *
         * @param context
         * @param id      壁纸id
         */
        public static void Home_Wallpaper(Context context, int id) {
            // Id form: the caller's number goes straight into the label, e.g. Home_7.
            onEvent(context, "Home_" + id);
        }

        /**
         * Name form: the name is resolved through Inside.getLocalWallpaperIndex, so an unknown or
         * null name records Home_0, the same label as the first wallpaper in the list.
         */
        public static void Home_Wallpaper(Context context, String wallpaperName) {

            int id = Inside.getLocalWallpaperIndex(wallpaperName);
            onEvent(context, "Home_" + id);
        }

        /**
         * Home页面预览获取
         *
         * @param context
         */
        public static void Home_preview_get(Context context, String packageName) {
            onEvent(context, "Home_preview_get_" + packageName);
        }
    }

    /**
     * Actions inside an opened community item, each label carrying the item id. The Like_ label
     * has the same text ExploreHome sends, so the two can be told apart only by their event names,
     * Explore_Inside and Explore_Home.
     */
    public static class ExploreInside {

        private static final String EVENT_NAME = "Explore_Inside";

        private static void onEvent(Context ctx, String label) {
            MobclickAgent.onEvent(ctx, EVENT_NAME, label);
        }

        /**
         * Explore_Inside内部分享
         *
         * @param context
         * @param id      Explore_Inside内部分享Share_id
         */
        public static void share(Context context, int id) {
            onEvent(context, "Share_" + id);
        }

        /**
         * Explore_Inside内部举报
         *
         * @param context
         * @param id      Explore_Inside内部举报Report_id
         */
        public static void report(Context context, int id) {
            onEvent(context, "Report_" + id);
        }

        /**
         * Explore_Inside内部点赞
         *
         * @param context
         * @param id      Explore_Inside内部点赞Like_id
         */
        public static void like(Context context, int id) {
            onEvent(context, "Like_" + id);
        }

        /**
         * Explore_Inside内部设置壁纸
         *
         * @param context
         * @param id      Explore_Inside内部设置壁纸Setwallpaper_id
         */
        public static void setWallpaper(Context context, int id) {
            onEvent(context, "Setwallpaper_" + id);
        }

    }

    /**
     * Explore list events: plain counts for the hot tab, the new tab and uploads, plus
     * set-wallpaper events that name the tab in the label and end with the item id.
     */
    public static class Explore {

        private static final String EVENT_NAME = "Explore";

        private static void onEvent(Context ctx, String label) {
            MobclickAgent.onEvent(ctx, EVENT_NAME, label);
        }

        /**
         * explore页面浏览量
         *
         * @param context
         */
        public static void Explore_hot(Context context) {
            onEvent(context, "Explore_hot");
        }

        /**
         * explore页面浏览量
         *
         * @param context
         */
        public static void Explore_new(Context context) {
            onEvent(context, "Explore_new");
        }

        /**
         * explore page's upload amount
         *
         * @param context
         */
        public static void Explore_upload(Context context) {
            onEvent(context, "Explore_upload");
        }

        public static void Explore_hot_setWallpaper(Context context, int explorId) {
            onEvent(context, "Explore_hot_setWallpaper_" + explorId);
        }

        public static void Explore_new_setWallpaper(Context context, int explorId) {
            onEvent(context, "Explore_new_setWallpaper_" + explorId);
        }
    }

    /**
     * Events from the explore home grid. Each label carries the id of the tapped item.
     */
    public static class ExploreHome {
        private static final String EVENT_NAME = "Explore_Home";

        private static void onEvent(Context ctx, String label) {
            MobclickAgent.onEvent(ctx, EVENT_NAME, label);
        }

        /**
         * Explore_Home页面点击图片
         *
         * @param context
         * @param id      Explore_Home页面点击图片Clike_id
         */
        public static void itemClick(Context context, int id) {
            onEvent(context, "Clike_" + id);
        }

        /**
         * Explore_Home页面点击点赞
         *
         * @param context
         * @param id      Explore_Home页面点赞Like_id
         */
        public static void like(Context context, int id) {
            onEvent(context, "Like_" + id);
        }
    }

    /**
     * Events of the Mine page, recorded under Mine, with one fixed label per entry point. None of
     * them take an id.
     */
    public static class Mine {
        private static final String EVENT_NAME = "Mine";

        private static void onEvent(Context ctx, String label) {
            MobclickAgent.onEvent(ctx, EVENT_NAME, label);
        }

        public static void Mine_my3d(Context context) {
            onEvent(context, "Mine_my3d");
        }

        public static void Mine_my3d_startnow(Context context) {
            onEvent(context, "Mine_my3d_startnow");
        }

        public static void Mine_explore(Context context) {
            onEvent(context, "Mine_explore");
        }

        public static void Mine_explore_upload(Context context) {
            onEvent(context, "Mine_explore_upload");
        }

        public static void Mine_uploadbutton(Context context) {
            onEvent(context, "Mine_uploadbutton");
        }

        public static void Mine_upload_login(Context context) {
            onEvent(context, "Mine_upload_login");
        }

        public static void Mine_upload_anonymous(Context context) {
            onEvent(context, "Mine_upload_anonymous");
        }
    }

}
