/*
 * Drives the older explore preview end to end against the server rule. The test fetches one
 * discovery item from the server and copies its id, user name, url and md5 into an Explore. It
 * opens the activity with that Explore and a type extra of 1. Once the download shows as a GL
 * preview and the setting label, it taps set and checks the two wallpaper preferences, the live
 * wallpaper request and that the screen closes.
 */
package com.nordetix.livewp.activitys;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;
import com.nordetix.livewp.bean.Explore;
import com.nordetix.livewp.utils.SharePrefUtil;
import com.nordetix.livewp.zview.PreviewGLSurfaceView;
import com.nordetix.moreapp.util.DoPost;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older explore preview: downloads the wallpaper, shows it, and sets it as the live wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class ExplorePreviewActivity_bakTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void downloadsShowsAndSetsTheWallpaper() throws Exception {
        // Asks the server for one item (minId 0, count 1) and takes the first list entry, so the
        // Explore is built from the same data the activity will download.
        JSONObject item = new JSONObject(DoPost.doPost("http://api.example/RcStickerWeb/discovery/getStickerNew.do",
                new JSONObject().put("minId", 0).put("count", 1).toString())).getJSONArray("list").getJSONObject(0);
        Explore explore = new Explore();
        explore.setId(item.getInt("did"));
        explore.setUserName(item.getString("uname"));
        explore.setDownloadUrl(item.getString("url"));
        explore.setMd5(item.getString("md5"));
        // Strips everything through the last slash and a trailing .zip, so a url ending in
        // /abc.zip gives abc, the name the activity is expected to store once set.
        String name = item.getString("url").replaceAll(".*/|\\.zip$", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExplorePreviewActivity_bak.class)
                .putExtra(ExplorePreviewActivity_bak.EXTRA_EXPLORE, explore).putExtra("type", 1);
        ExplorePreviewActivity_bak activity = Robolectric.buildActivity(ExplorePreviewActivity_bak.class, intent).setup().get();
        RelativeLayout surfaceRoot = (RelativeLayout) activity.findViewById(R.id.rl_surfaceView_root);
        TextView set = (TextView) activity.findViewById(R.id.tv_setting_wallpaper);

        // Both conditions mark the end of the download: the root gains its one preview child and
        // the button switches to the setting label. Tapping earlier would act on a wallpaper not
        // yet on disk.
        waitFor(() -> surfaceRoot.getChildCount() == 1 && set.getText().toString().equals(activity.getString(R.string.pre_setting)));
        assertTrue(surfaceRoot.getChildAt(0) instanceof PreviewGLSurfaceView);
        set.performClick();

        // These checks follow the click with no wait, so they rely on the activity saving the
        // choice during the click itself.
        assertEquals(name, SharePrefUtil.getString(activity, "whichWpNew20160623"));
        assertEquals(1, SharePrefUtil.getInt(activity, "isdownload20160623"));
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(activity.isFinishing());
    }
}
