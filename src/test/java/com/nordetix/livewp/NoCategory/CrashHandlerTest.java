/*
 * Checks that once CrashHandler is installed, an uncaught exception starts CrashTextShowActivity
 * in a new task, and that this screen shows the exception's message and a stack trace. The default
 * handler in place before the test is put back afterwards, so later tests do not inherit the crash
 * handler.
 */
package com.nordetix.livewp.NoCategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;


import com.nordetix.livewp.R;
import com.nordetix.livewp.activitys.CrashTextShowActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * Captured when JUnit creates the test instance, before init replaces the default handler.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void crashOpensCrashScreenWithStackTrace() {
        Application app = RuntimeEnvironment.getApplication();
        CrashHandler.getInstance().init(app);

        // Calls the installed handler directly instead of throwing, so the test thread keeps
        // running while the handler reacts as it would to a real crash.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom in job"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashTextShowActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from the Application context, not an Activity, needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        CrashTextShowActivity screen = Robolectric.buildActivity(CrashTextShowActivity.class, started).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.tv_crash_text_wall)).getText().toString();
        assertTrue(shown.contains("IllegalStateException: boom in job"));
        // The test class's name only appears if the shown text includes the stack frames, not just
        // the message.
        assertTrue(shown.contains("CrashHandlerTest"));
    }
}
