/*
 * Sends analytics events through UMeng's MobclickAgent, grouped by screen. Each nested class fixes
 * one event id in EVENT_NAME and routes every public method through its private onEvent, which
 * passes that id and a fixed or composed label. The labels are the strings that get reported, so
 * renaming a method changes nothing in the data, while editing a label splits the reports. Callers
 * only supply a Context, and no state is kept.
 */
package com.nordetix.livewp.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMengUtil {

	// Home
	
	public static class Home {
		/**
		 * The event id for every Home label.
		 */
		private static final String EVENT_NAME = "Home";

		/**
		 * Passes the context, the Home event id and the label straight to MobclickAgent.onEvent.
		 */
		private static void onEvent(Context ctx, String label) {
			MobclickAgent.onEvent(ctx, EVENT_NAME, label);
		}

		public static void home_coins(Context context) {
			onEvent(context, "Home_Coins");
		}

		public static void home_coins_ok(Context context) {
			onEvent(context, "Home_Coins_OK");
		}

		public static void home_ad(Context context, String packagename) {
			// The label carries the package name, so package x.y gives Home_AD_x.y and each
			// advertised app is counted on its own.
			onEvent(context, "Home_AD_"+packagename);
		}

		public static void home_hot(Context context) {
			onEvent(context, "Home_Hot");
		}

		public static void home_new(Context context) {
			onEvent(context, "Home_New");
		}

		public static void home_boys(Context context) {
			onEvent(context, "Home_Boys");
		}

		public static void home_girls(Context context) {
			onEvent(context, "Home_Girls");
		}

	}

	// Diy 统计

	public static class Diy {
		/**
		 * The event id is DIY; its labels mix Diy_ and DIY_ prefixes and are sent exactly as
		 * written.
		 */
		private static final String EVENT_NAME = "DIY";

		private static void onEvent(Context ctx, String label) {
			MobclickAgent.onEvent(ctx, EVENT_NAME, label);
		}
		public static void diy_camera(Context context) {
			onEvent(context, "Diy_camera");
		}

		public static void diy_gallery(Context context) {
			onEvent(context, "DIY_Gallery");
		}
		
		public static void diy_3deffect_id(Context context,int id) {
			// Effect id 7 gives the label DIY_3Deffect_7.
			onEvent(context, "DIY_3Deffect_"+id);
		}
		
		public static void diy_3deffect_id_unlock(Context context,int id) {
			// Id 7 gives the label DIY_3Deffect_7_Unlock.
			onEvent(context, "DIY_3Deffect_"+id+"_Unlock");
		}
	}

	// Explore统计

	public static class Explore {
		/**
		 * The event id shared by all Explore labels, which start with Explore_Hot, Explore_New or
		 * Explore_Shuffle.
		 */
		private static final String EVENT_NAME = "Explore";

		private static void onEvent(Context ctx, String label) {
			MobclickAgent.onEvent(ctx, EVENT_NAME, label);
		}
		
		public static void explore_hot(Context context) {
			onEvent(context, "Explore_Hot");
		}

		public static void explore_hot_setwallpaper(Context context) {
			onEvent(context, "Explore_Hot_setwallpaper");
		}
		

		public static void explore_new(Context context) {
			onEvent(context, "Explore_New");
		}

		public static void explore_new_upload(Context context) {
			onEvent(context, "Explore_New_upload");
		}
		
		public static void explore_new_download(Context context) {
			onEvent(context, "Explore_New_download");
		}
		
		public static void explore_new_emoji(Context context) {
			onEvent(context, "Explore_New_emoji");
		}
		
		public static void explore_new_gift(Context context) {
			onEvent(context, "Explore_New_gift");
		}
		
		public static void explore_new_setwallpaper(Context context) {
			onEvent(context, "Explore_New_setwallpaper");
		}
		

		

		public static void explore_shuffle(Context context) {
			onEvent(context, "Explore_Shuffle");
		}
		
		public static void explore_shuffle_id(Context context,int id) {
			// Id 3 gives the label Explore_Shuffle_3.
			onEvent(context, "Explore_Shuffle_"+id);
		}
		
		

		public static void explore_shuffle_3Defftect(Context context) {
			onEvent(context, "Explore_Shuffle_3Deffect");
		}
		

		public static void explore_shuffle_3Defftect_id(Context context,int id) {
			// Id 3 gives Explore_Shuffle_3Deffect_3; the spelling in the method name does not
			// affect the label.
			onEvent(context, "Explore_Shuffle_3Deffect_"+id);
		}
		
		

		public static void explore_shuffle_3Defftect_id_unlockad(Context context,int id) {
			// Id 3 gives the label Explore_Shuffle_3Deffect_3_UnlockAD.
			onEvent(context, "Explore_Shuffle_3Deffect_"+id+"_UnlockAD");
		}
		
		public static void explore_shuffle_shuffle(Context context) {
			onEvent(context, "Explore_Shuffle_shuffle");
		}
		
		

		
		public static void explore_shuffle_upload(Context context) {
			onEvent(context, "Explore_Shuffle_upload");
		}
		
		
		public static void explore_shuffle_download(Context context) {
			onEvent(context, "Explore_Shuffle_download");
		}
		

		
		public static void explore_shuffle_emoji(Context context) {
			onEvent(context, "Explore_Shuffle_emoji");
		}
		
		

		
		public static void explore_shuffle_gift(Context context) {
			onEvent(context, "Explore_Shuffle_gift");
		}


	}

	public static class Message {
		/**
		 * The event id for the five Message labels.
		 */
		private static final String EVENT_NAME = "Message";

		private static void onEvent(Context ctx, String label) {
			MobclickAgent.onEvent(ctx, EVENT_NAME, label);
		}
		public static void message_click(Context context) {
			onEvent(context, "Message_Click");
		}

		public static void message_click_like(Context context) {
			onEvent(context, "Message_Click_Like");
		}

		public static void message_click_emoji(Context context) {
			onEvent(context, "Message_Click_Emoji");
		}
		
		public static void message_click_gift(Context context) {
			onEvent(context, "Message_Click_Gift");
		}
		
		public static void message_click_userphoto(Context context) {
			onEvent(context, "Message_Click_UserPhoto");
		}

	}

	public static class Charming {
		/**
		 * The event id for the Charming labels.
		 */
		private static final String EVENT_NAME = "Charming";

		private static void onEvent(Context ctx, String label) {
			MobclickAgent.onEvent(ctx, EVENT_NAME, label);
		}
		public static void charming_bogys(Context context) {
			// Sends Charming_boys; the reports show the label, not the method name.
			onEvent(context, "Charming_boys");
		}

		public static void charming_girls(Context context) {
			onEvent(context, "Charming_girls");
		}

		public static void charming_upload(Context context) {
			onEvent(context, "Charming_upload");
		}

		public static void charming_setwallpaper(Context context) {
			onEvent(context, "Charming_setwallpaper");
		}

		public static void charming_download(Context context) {
			onEvent(context, "Charming_download");
		}
		
		public static void charming_emoji(Context context) {
			onEvent(context, "Charming_emoji");
		}
		

		
		public static void charming_gift(Context context) {
			onEvent(context, "Charming_gift");
		}
	}

	public static class Mine {
		/**
		 * The event id for Mine; its labels begin with either Login_setting_ or Mine_.
		 */
		private static final String EVENT_NAME = "Mine";
		private static void onEvent(Context ctx, String label) {
			MobclickAgent.onEvent(ctx, EVENT_NAME, label);
		}
		
		public static void login_setting_facebook(Context context) {
			onEvent(context, "Login_setting_facebook");
		}
		
		public static void login_setting_instagram(Context context) {
			onEvent(context, "Login_setting_instagram");
		}
		
		public static void login_setting_google(Context context) {
			// The label ends in a literal plus sign.
			onEvent(context, "Login_setting_google+");
		}
		
		
		public static void login_setting(Context context) {
			// Although these methods start with login_, the setting methods from here on send
			// Mine_setting labels.
			onEvent(context, "Mine_setting");
		}

		public static void login_setting_edit_photo(Context context) {
			onEvent(context, "Mine_setting_edit_photo");
		}

		public static void login_setting_edit_name(Context context) {
			onEvent(context, "Mine_setting_edit_name");
		}

		public static void login_setting_edit_gender(Context context) {
			onEvent(context, "Mine_setting_edit_gender");
		}

		public static void login_setting_logout(Context context) {
			onEvent(context, "Mine_setting_logout");
		}

		public static void mine_friend(Context context) {
			onEvent(context, "Mine_friend");
		}

		public static void mine_my3D(Context context) {
			onEvent(context, "Mine_My3D");
		}

		public static void mine_download(Context context) {
			onEvent(context, "Mine_Download");
		}

		public static void mine_mygift(Context context) {
			onEvent(context, "Mine_Mygift");
		}

	}


}
