/*
 * Fetches the first wallpaper's zip URL from the test server, then runs ZipUtils.downloadZipFile
 * with an MD5 that does not match it. The test waits until the unzip Handler has a message and the
 * DownloadCallback has reported success or failure. It then checks that the outcome is a failure
 * with no success along the way, that the zip file is gone and that FileUtil does not see a
 * downloaded wallpaper folder.
 */
package com.nordetix.livewp.utils;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nordetix.livewp.Constant;
import com.nordetix.livewp.ServerRule;
import com.nordetix.livewp.bean.DownloadCallback;
import com.nordetix.moreapp.util.DoPost;

import net.tsz.afinal.FinalHttp;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final List<Integer> messages = new ArrayList<>();
    /**
     * A CopyOnWriteArrayList lets waitFor read the events while callbacks add to them from another
     * thread; messages is only touched by the main-looper handler.
     */
    private final List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final Handler unzipHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };

    private final DownloadCallback callback = new DownloadCallback() {
        public void onStart() { events.add("start"); }
        public void onLoading(long count, long current) { events.add("loading"); }
        public void onFailure(Throwable t, int errorNo, String strMsg) { events.add("failure"); }
        public void onSuccess() { events.add("success"); }
    };

    /** the first wallpaper of the home grid's list: its zip URL and MD5 */
    private static JSONObject wallpaper() throws Exception {
        String reply = DoPost.doPost("https://wallpaper.api.example/StickerWeb/wallpaper/getWallPapers.do",
                new JSONObject().put("appId", 16062).toString());
        return new JSONObject(reply).getJSONArray("list").getJSONObject(0);
    }

    private void download(String md5, String url, String zipPath) throws Exception {
        ZipUtils.downloadZipFile(new FinalHttp(), md5, url, zipPath, unzipHandler, callback);
        // Both conditions are needed because the handler message and the callback's final event
        // can come in either order. Asserting after only one of them could find the other still
        // missing.
        waitFor(() -> !messages.isEmpty() && (events.contains("success") || events.contains("failure")));
    }

    @Test
    public void wrongMd5GivesFailureAndLeavesNothing() throws Exception {
        JSONObject wp = wallpaper();
        String zipPath = Constant.ZIP_CACHE_DIR + "/bad.zip";
        download("00000000000000000000000000000000", wp.getString("zipUrl"), zipPath);

        // Only the first message is checked; any later ones are not.
        assertEquals(4354, (int) messages.get(0));
        // The last event must be failure and success must never appear, so a success followed by a
        // failure also fails the test.
        assertEquals("failure", events.get(events.size() - 1));
        assertFalse(events.contains("success"));
        assertFalse(new File(zipPath).exists());
        // The folder is the zip's name without .zip (bad.zip gives bad/), and it must not count as
        // a downloaded wallpaper either.
        assertFalse(FileUtil.isWallpaperDownload(Constant.ZIP_CACHE_DIR + "/bad/"));
    }
}
