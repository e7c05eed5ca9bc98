/*
 * Starts MainActivity with the server rule and checks its parts in turn. The four bottom tabs
 * switch which tagged fragment is visible and what the title reads. Home rows and the charming
 * screen open preview activities with a wallpaper kind, and the sidebar slides out the drawer with
 * its side menu. Coins and messages lead to login when logged out and to the server when logged
 * in, and back must be pressed twice to leave. start builds a fully set-up activity; next pops the
 * next started intent and checks its target.
 */
package com.nordetix.livewp.activitys;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.NordeTixSDK.ThridPartLoginClient.ClientManager;
import com.NordeTixSDK.ThridPartLoginClient.ClientStandard;
import com.nordetix.livewp.Constant;
import com.nordetix.livewp.LoggedIn;
import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.fragment.CharmingFragment;
import com.nordetix.livewp.fragment.HomeMainFragment;
import com.nordetix.livewp.fragment.homeItemView;
import com.nordetix.livewp.utils.GsonUtil;
import com.nordetix.moreapp.util.DoPost;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity: its tabs, the drawer, the coins and messages of the title bar, and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * setup runs create, start and resume, so each test gets a shown activity with its fragments
	 * attached.
	 */
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Home and explore both exist at start, with explore hidden. Charming and mine are looked up
	 * inside the waits, where the instanceof check also covers their not being added yet.
	 */
	@Test
	public void eachTabShowsItsFragmentAndTitle() throws Exception {
		MainActivity main = start();
		Fragment home = main.getSupportFragmentManager().findFragmentByTag("tag_home");
		Fragment explore = main.getSupportFragmentManager().findFragmentByTag("tag_explore");
		assertTrue(home.isVisible());
		assertTrue("Explore is hidden under Home at start", explore.isHidden());

		main.findViewById(R.id.rb_tab_explore).performClick();
		waitFor(() -> explore.isVisible() && home.isHidden());
		assertEquals("Explore", text(main, R.id.tv_title_name));
		assertTrue(main.findViewById(R.id.rb_tab_explore).isSelected());

		main.findViewById(R.id.rb_tab_random).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tag_charming") instanceof CharmingFragment
				&& main.getSupportFragmentManager().findFragmentByTag("tag_charming").isVisible() && explore.isHidden());
		assertEquals("Charming", text(main, R.id.tv_title_name));

		main.findViewById(R.id.rb_tab_me).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tag_mine") instanceof MineMainFragment
				&& main.getSupportFragmentManager().findFragmentByTag("tag_mine").isVisible());
		// The mine fragment sits in frame_menu2, a container apart from the other tabs, and the
		// title keeps Charming, so the me tab leaves the title as it was.
		assertEquals(R.id.frame_menu2, ((View) main.getSupportFragmentManager().findFragmentByTag("tag_mine").getView().getParent()).getId());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_charming").isHidden());
		assertEquals("Charming", text(main, R.id.tv_title_name));

		main.findViewById(R.id.rb_tab_wallpaper).performClick();
		waitFor(() -> home.isVisible());
		assertEquals("Live Wallpaper", text(main, R.id.tv_title_name));
		// Returning to the wallpaper tab clears the me tab's selection as well as setting its own.
		assertFalse(main.findViewById(R.id.rb_tab_me).isSelected());
	}

	/**
	 * Passing null skips the class check, for intents with no component such as the share chooser.
	 */
	private static Intent next(MainActivity main, Class<?> expected) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		if (expected != null) {
			assertEquals(expected.getName(), intent.getComponent().getClassName());
		}
		return intent;
	}

	@Test
	public void homeAndCharmingOpenTheirWallpapers() throws Exception {
		MainActivity main = start();
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.ll_home_frame);
		// Waits for the server-filled rows; the child indexes used below depend on all five being
		// present.
		waitFor(() -> frame.getChildCount() == 5);
		// rows: the banner, then Hot, New, Girls, Boys
		frame.getChildAt(1).findViewById(R.id.iv_img2).performClick();
		// A Hot row picture opens ExplorePreviewActivity, while a Boys row picture opens
		// PreviewOneByOneActivity, each passing the row's kind on the Explore in extra_explore.
		Explore hot = (Explore) next(main, ExplorePreviewActivity.class).getSerializableExtra("extra_explore");
		assertEquals(Constant.WP_TYPE.HOT, hot.wallpaperType);
		frame.getChildAt(4).findViewById(R.id.iv_img1).performClick();
		Explore boy = (Explore) next(main, PreviewOneByOneActivity.class).getSerializableExtra("extra_explore");
		assertEquals(Constant.WP_TYPE.BOY, boy.wallpaperType);

		// See all on the New row switches to the explore tab inside this activity rather than
		// starting a new screen.
		frame.getChildAt(2).findViewById(R.id.tv_see_all).performClick();
		Fragment explore = main.getSupportFragmentManager().findFragmentByTag("tag_explore");
		waitFor(() -> explore.isVisible());
		assertEquals("Explore", text(main, R.id.tv_title_name));

		main.findViewById(R.id.rb_tab_random).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tag_charming") != null
				&& main.getSupportFragmentManager().findFragmentByTag("tag_charming").isVisible());
		// The girls picture on the charming screen opens the one-by-one preview with the GIRL
		// kind.
		main.findViewById(R.id.iv_girls).performClick();
		Explore girls = (Explore) next(main, PreviewOneByOneActivity.class).getSerializableExtra("extra_explore");
		assertEquals(Constant.WP_TYPE.GIRL, girls.wallpaperType);
	}

	@Test
	public void seeAllOfAnEmptyGirlsRowOpensNothing() {
		// A plain activity is enough, because the row view is built alone from a category parsed
		// from JSON with cType 2 and an empty list.
		android.app.Activity main = Robolectric.setupActivity(android.app.Activity.class);
		homeItemView girls = new homeItemView(main).setCategoryInfo(GsonUtil.jsonToBean("{\"cType\":2,\"cName\":\"Girls\",\"list\":[]}",
				HomeMainFragment.NetRequsetion.Result.Category.class));
		girls.findViewById(R.id.tv_see_all).performClick();
		// With no wallpapers in the row, see all starts nothing at all.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void sidebarOpensTheDrawerWithTheSideMenu() throws Exception {
		MainActivity main = start();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		main.findViewById(R.id.iv_sidebar).performClick();
		// the drawer slides in as frames are drawn
		Canvas frame = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
		waitFor(() -> {
			main.getWindow().getDecorView().draw(frame);
			return drawer.isDrawerOpen(Gravity.LEFT);
		});
		// The side menu fragment is found by its side_menu tag; with no login set up its name
		// field reads user name.
		View menu = main.getSupportFragmentManager().findFragmentByTag("side_menu").getView();
		assertEquals("user name", ((TextView) menu.findViewById(R.id.tv_username)).getText().toString());
		menu.findViewById(R.id.ll_share).performClick();
		// Share starts a chooser, so the real share intent is the EXTRA_INTENT inside it, and its
		// text must begin with share_text.
		Intent share = (Intent) next(main, null).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.share_text)));
		menu.findViewById(R.id.ll_home).performClick();
		// The wait uses isDrawerVisible, so the closing slide must finish, not merely start.
		waitFor(() -> {
			main.getWindow().getDecorView().draw(frame);
			return !drawer.isDrawerVisible(Gravity.LEFT);
		});
	}

	@Test
	public void loggedOutCoinsAndMessagesOpenTheLogin() {
		MainActivity main = start();
		// With no login the coins read 0, and both the score and the news areas start
		// UserLoginActivity.
		assertEquals("0", text(main, R.id.tv_coins));
		main.findViewById(R.id.ll_score).performClick();
		next(main, UserLoginActivity.class);
		main.findViewById(R.id.ll_news).performClick();
		next(main, UserLoginActivity.class);
	}

	@Test
	public void loggedInCoinsShowAndAWatchedAdRaisesThemThroughTheServer() throws Exception {
		// The login is set up before the activity starts, so it reads the seeded 500 coins from
		// the server.
		LoggedIn.as(RuntimeEnvironment.getApplication(), "lily@example.com");
		MainActivity main = start();
		waitFor(() -> text(main, R.id.tv_coins).equals("500"));

		main.findViewById(R.id.ll_score).performClick();
		// The dialog's ok button watches an ad. The coins then rise from 500 to 550 both on screen
		// and in the client's stored login info.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		waitFor(() -> text(main, R.id.tv_coins).equals("550"));
		assertEquals(550, ClientManager.getInstance(main).getLoginInfo().coin);
	}

	@Test
	public void unreadBadgeShowsTheServersCount() throws Exception {
		ClientStandard.LoginInfo lily = LoggedIn.as(RuntimeEnvironment.getApplication(), "lily@example.com");
		// The expected count comes straight from the server with the user's id and token. It must
		// be above zero, or the badge check would prove nothing.
		int unread = new JSONObject(DoPost.doPost("https://api.wallpaper.example/RcStickerWeb/rose/user/unReadMessageCount.do",
				new JSONObject().put("uid", lily.userID).put("token", lily.accessToken).toString())).getInt("unRead");
		assertTrue(unread > 0);
		MainActivity main = start();
		waitFor(() -> main.findViewById(R.id.tv_msg_count).getVisibility() == View.VISIBLE);
		assertEquals(unread + "", text(main, R.id.tv_msg_count));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_msg_new).getVisibility());

		// Opening the messages hides the count with INVISIBLE, not GONE.
		main.findViewById(R.id.ll_news).performClick();
		next(main, MessageActivity.class);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_msg_count).getVisibility());
	}

	@Test
	public void waitingDialogShowsUntilDismissed() {
		MainActivity main = start();
		// The dialog taken as the latest shown must be the same one dismissWaitingDialog closes.
		main.showWaitingDialog();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		main.dismissWaitingDialog();
		assertFalse(waiting.isShowing());
	}

	@Test
	public void backTwiceLeaves() {
		MainActivity main = start();
		// The first back does not finish the activity; only the second does.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
