/*
 * Puts the banner view straight into an activity and waits for the promotions from the test server
 * to become pager pages. One test taps the first page and reads the intent it starts. The other
 * detaches the banner and checks that its slide timer was cancelled by scheduling a task the timer
 * must refuse.
 */
package com.nordetix.livewp.fragment;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;

/** The Home banner: the server's promotions (pictures and a GIF) as pages; a tap opens the store page. */
@RunWith(RobolectricTestRunner.class)
public class RecommendViewTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void showsTheServersPromotionsAndATapOpensTheStorePage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecommendView banner = new RecommendView(activity);
		activity.setContentView(banner);
		ViewPager pager = (ViewPager) banner.findViewById(R.id.viewpager);
		// the second promotion is a GIF: downloaded, then shown through GifDrawable
		waitFor(() -> pager.getChildCount() > 1 && ((ImageView) pager.getChildAt(1)).getDrawable() instanceof GifDrawable);

		// Jumping to page 0 without animation puts child 0 in view. Its click listener may come
		// later than the page itself, so it is waited for before the tap.
		pager.setCurrentItem(0, false);
		waitFor(() -> pager.getChildAt(0).hasOnClickListeners());
		pager.getChildAt(0).performClick();
		// Robolectric records the started intent instead of launching it, so its data can be read
		// back.
		assertEquals("market://details?id=com.nordetix.heart3dlivewp",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void theSlideTimerStopsWhenTheBannerLeavesTheWindow() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecommendView banner = new RecommendView(activity);
		activity.setContentView(banner);
		waitFor(() -> banner.switchPhotoTimer != null); // the promotions arrived

		// Replacing the content view detaches the banner from the window, and that is what should
		// cancel its timer.
		activity.setContentView(new View(activity));
		// a cancelled Timer takes no more tasks
		assertThrows(IllegalStateException.class, () -> banner.switchPhotoTimer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}
}
