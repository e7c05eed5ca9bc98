/*
 * Checks that GsonUtil.jsonToBean fills a plain class's fields from well-formed JSON and returns
 * null, without throwing, for cut-off JSON, a non-JSON body, an empty string and null.
 */
package com.nordetix.livewp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsonMd5Test {

    static class Item {
        int id;
        String name;
    }

    @Test
    public void jsonToBeanReadsGoodJsonAndGivesNullForBadOrMissing() {
        Item item = GsonUtil.jsonToBean("{\"id\":7,\"name\":\"rose\"}", Item.class);
        assertEquals(7, item.id);
        assertEquals("rose", item.name);
        assertNull(GsonUtil.jsonToBean("{\"id\":", Item.class));
        assertNull(GsonUtil.jsonToBean("<html>502</html>", Item.class));
        assertNull(GsonUtil.jsonToBean("", Item.class));
        assertNull(GsonUtil.jsonToBean(null, Item.class));
    }
}
