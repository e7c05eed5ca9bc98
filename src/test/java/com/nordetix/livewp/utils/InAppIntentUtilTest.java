package com.nordetix.livewp.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.nordetix.livewp.activitys.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push hooks: a push message becomes a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class InAppIntentUtilTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * An 8x8 bitmap is enough for the icon arguments; its pixels are never checked.
     */
    private final Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

    @Test
    public void aBigPicturePushIsShownUnderItsTypeAndOpensTheApp() throws Exception {
        new InAppIntentUtil().receiveBigNotify(app, icon, icon, push().put("banner", "http://example/b.jpg"));

        // Looked up under id 7, the same number as the payload's type; the small push below, with
        // the same type, is looked up under 10.
        Notification notification = shadowOf(manager()).getNotification(7);
        assertEquals("New wallpapers", shadowOf(notification).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aSmallPushForAnotherAppOpensItsStorePage() throws Exception {
        new InAppIntentUtil().receiveSmallNotify(app, icon, push().put("packageName", "com.nordetix.heart3dlivewp"));

        Notification notification = shadowOf(manager()).getNotification(10);
        assertEquals("market://details?id=com.nordetix.heart3dlivewp",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    /**
     * Both tests extend this payload by one key: banner for the big picture, packageName for the
     * small one.
     */
    private static JSONObject push() throws Exception {
        return new JSONObject().put("type", 7).put("Icon", "http://example/i.png").put("title", "New wallpapers")
                .put("desc", "Three new 3D wallpapers");
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
