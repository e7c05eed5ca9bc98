/*
 * Drives the app start the way a launcher tap does. It resolves the launcher intent to
 * SplashActivity, waits for the splash's worker to start the next activity, then builds that
 * MainActivity by hand, because Robolectric records started intents without launching them. It
 * then waits for Home to fill from the ServerRule server and for its banner GIF, and checks the
 * visible texts. It saves a native-graphics screenshot and checks that no crash screen was
 * started. A second test checks that a pause and resume during the splash still yields exactly one
 * start.
 */
package com.nordetix.livewp;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetix.livewp.activitys.CrashTextShowActivity;
import com.nordetix.livewp.activitys.MainActivity;
import com.nordetix.livewp.activitys.SplashActivity;
import com.nordetix.livewp.fragment.HomeMainFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The start, as a launcher tap does it: SplashActivity from its launcher intent, then the activity it
 * starts (MainActivity on Home). Prints that screen's class and texts and writes target/start.png.
 * Run alone with: mvn -B test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Each test gets a fresh server, which supplies Home's categories and the banner GIF.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void launcherTapEndsOnMainActivityShowingHomeWithTheServersCategories() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ImageView bg = (ImageView) splash.findViewById(R.id.iv_bg);
        assertEquals(R.drawable.start_bg, shadowOf(bg.getDrawable()).getCreatedFromResId());

        // the splash's worker thread starts the next activity from the main looper
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, because a lambda cannot
        // assign a local variable.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertTrue(splash.isFinishing());
        // The intent the splash started is replayed by hand. Robolectric only records it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();

        HomeMainFragment home = (HomeMainFragment) main.getSupportFragmentManager().findFragmentByTag("tag_home");
        assertTrue(home.isVisible());
        // Home lists the server's categories below its banner, one row each
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.ll_home_frame);
        // Five rows are expected: the banner row at index 0 plus one row for each of the four
        // categories.
        waitFor(() -> frame.getChildCount() == 5);
        List<String> categories = new ArrayList<String>();
        // Starts at 1 to skip the banner row.
        for (int i = 1; i < frame.getChildCount(); i++) {
            categories.add(((TextView) frame.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Hot", "New", "Girls", "Boys"), categories);
        // the banner's GIF page shows the downloaded GIF in place of its loading picture
        ViewPager pager = (ViewPager) frame.getChildAt(0).findViewById(R.id.viewpager);
        // Page 1 of the banner pager is the GIF page. Its drawable changes from the loading
        // picture to a GifDrawable once the download is decoded.
        waitFor(() -> pager.getChildCount() > 1 && ((ImageView) pager.getChildAt(1)).getDrawable() instanceof GifDrawable);

        List<String> texts = new ArrayList<String>();
        collectTexts(main.getWindow().getDecorView(), texts);
        System.out.println("Start screen: " + main.getClass().getName());
        System.out.println("Texts on it: " + texts);
        assertTrue(texts.containsAll(Arrays.asList("Live Wallpaper", "Home", "Hot")));

        View decor = main.getWindow().getDecorView();
        // The decor view already has its size from setup(). With GraphicsMode NATIVE, draw paints
        // real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // Creates target/ if a plain test run has not made it yet.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        // the app's CrashHandler opened no crash screen on the way
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Drains every activity the application started. None of them may be the crash screen.
            assertNotEquals(new ComponentName(main, CrashTextShowActivity.class), started.getComponent());
        }
    }

    @Test
    public void aPauseAndResumeDuringTheSplashStartsMainActivityOnce() throws Exception {
        // The pause and resume happen while the first splash worker may still be running.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().resume().get();
        // each splash worker hands MainActivity's start to the main looper when it ends
        Workers.join(SplashActivity.class);
        // The workers post MainActivity's start to the main looper, so the looper must be idled
        // after the join before the starts are counted.
        shadowOf(Looper.getMainLooper()).idle();
        int started = 0;
        // Each call takes one recorded start from the queue, so the loop counts every start the
        // splash made.
        while (shadowOf(splash).getNextStartedActivity() != null) {
            started++;
        }
        assertEquals(1, started);
    }

    private static void collectTexts(View view, List<String> texts) {
        // Stops at views that are not shown or that have no visible rectangle. Their whole subtree
        // is skipped.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return; // hidden, or off the screen (the closed drawer)
        }
        // Empty texts are left out, so only text a user would see ends up in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
