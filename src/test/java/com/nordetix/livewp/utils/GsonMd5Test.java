package com.nordetix.livewp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GsonMd5Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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

    @Test
    public void md5OfTextAndOfFileAreLowerCaseHex() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.stringToMD5("abc"));
        File file = new File(tmp.getRoot(), "a.zip");
        FileUtil.writeSdcardFile(file.getAbsolutePath(), "abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.getMd5(file.getAbsolutePath()));
        assertNull(Md5Util.getMd5(new File(tmp.getRoot(), "missing.zip").getAbsolutePath()));
    }
}
