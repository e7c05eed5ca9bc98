/*
 * Logs in a test account, opens the message screen and checks the list the server seeds. It reads
 * a header row plus two messages, the new-request count, and the detail intent a gift message
 * opens. A second test calls DatabaseHelpher directly to check that saving a list again keeps the
 * stored request and adds the newer one.
 */
package com.nordetix.livewp.fragment;

import static com.nordetix.livewp.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetix.livewp.LoggedIn;
import com.nordetix.livewp.R;
import com.nordetix.livewp.ServerRule;
import com.nordetix.livewp.activitys.ExplorePreviewActivity;
import com.nordetix.livewp.activitys.MessageActivity;
import com.nordetix.livewp.bean.Request;
import com.nordetix.livewp.bean.RequestDetail;
import com.nordetix.livewp.db.DatabaseHelpher;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Lily's messages: the server seeds Leo's gift to her and the friendship it made. */
@RunWith(RobolectricTestRunner.class)
public class RequestsFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void theMessagesLoadAndAGiftMessageOpensItsDetail() throws Exception {
        // Logging in needs an activity as context, and the message screen then starts under that
        // account.
        LoggedIn.as(Robolectric.setupActivity(android.app.Activity.class), "lily@example.com");
        MessageActivity activity = Robolectric.setupActivity(MessageActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.lv_request);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // the header and two messages
        assertEquals("2 new requests", ((TextView) activity.findViewById(R.id.tv_num)).getText().toString());

        // The two messages may come in either order, so the gift (type 1) is located from row 1:
        // if row 1 is not the gift, row 2 is.
        int gift = ((Request) list.getAdapter().getItem(1)).getType() == 1 ? 1 : 2;
        list.performItemClick(null, gift, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExplorePreviewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("type", -1));
        RequestDetail request = (RequestDetail) detail.getSerializableExtra("extra_explore");
        assertEquals("Leo", request.nick);
        assertTrue(request.getGifUrl().endsWith(".gif"));
    }

    @Test
    public void theNewRequestsAfterAStoredOneAreStoredToo() {
        DatabaseHelpher db = DatabaseHelpher.getInstance(RuntimeEnvironment.getApplication());
        // The third argument is the key that getRequests reads back by. The two requests differ in
        // their first field and their last two values.
        Request stored = new Request(901, 3, "-9", "leo", "Leo", "p", 1, "u", 10, 1L, 5);
        Request next = new Request(902, 3, "-9", "leo", "Leo", "p", 1, "u", 10, 2L, 6);
        db.saveRequests(new ArrayList<>(Arrays.asList(stored)));
        // The repeated entry must not be stored twice, so saving both yields two rows, not three.
        db.saveRequests(new ArrayList<>(Arrays.asList(stored, next)));
        assertEquals(2, db.getRequests("-9").size());
    }
}
