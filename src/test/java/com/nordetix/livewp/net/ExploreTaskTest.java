/*
 * Calls the two senders in ExploreTask and checks what reached a server. The download test reads
 * the count of a wallpaper from the hot list and polls until it has gone up by one. The report
 * test starts a JDK HttpServer on a free loopback port, points the app at it through a system
 * property, and reads the JSON body it receives.
 */
package com.nordetix.livewp.net;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;

import com.nordetix.livewp.LoggedIn;

import com.nordetix.livewp.ServerRule;
import com.nordetix.moreapp.util.DoPost;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExploreTaskTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void aDownloadIsCountedByTheServer() throws Exception {
        JSONObject wallpaper = hotList().getJSONObject(0);
        int id = wallpaper.getInt("sid");
        // The count before the call is the baseline, and only a rise of exactly one passes.
        int before = wallpaper.getInt("down");

        ExploreTask.sendDownload(RuntimeEnvironment.getApplication(), id);

        waitFor(() -> downloads(id) == before + 1);
    }

    @Test
    public void aReportCarriesTheReportersId() throws Exception {
        String lily = LoggedIn.as(RuntimeEnvironment.getApplication(), "lily@example.com").userID;
        BlockingQueue<String> sent = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, and the real one is read back through
        // getAddress.
        HttpServer capture = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        capture.createContext("/", exchange -> {
            // Each body goes into a queue, so the test thread can wait for a request handled on
            // the server thread.
            sent.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        capture.start();
        System.setProperty("livewp.server", "http://127.0.0.1:" + capture.getAddress().getPort());
        try {
            ExploreTask.sendReport(RuntimeEnvironment.getApplication(), 0, 5, 2);
            // poll returns null after 20 seconds with nothing received, which fails the test.
            assertEquals(lily, new JSONObject(sent.poll(20, TimeUnit.SECONDS)).getString("uid"));
        } finally {
            // Stopping in finally frees the port even when the assert fails.
            capture.stop(0);
        }
    }

    /** The old hot grid's list, which shows each wallpaper's download count. */
    private static JSONArray hotList() throws Exception {
        String reply = DoPost.doPost("http://api.wallpaper-server.example/RcStickerWeb/sticker/getStickerHot.do",
                new JSONObject().put("minId", 0).put("count", 10).toString());
        return new JSONObject(reply).getJSONArray("list");
    }

    private static int downloads(int id) {
        try {
            JSONArray list = hotList();
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getInt("sid") == id) {
                    return list.getJSONObject(i).getInt("down");
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // -1 for an id missing from the first page never equals a count, so the wait keeps
        // polling.
        return -1;
    }
}
