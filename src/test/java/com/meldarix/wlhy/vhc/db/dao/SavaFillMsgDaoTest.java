package com.meldarix.wlhy.vhc.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SavaFillMsgDaoTest {

    private final SavaFillMsgDao dao = new SavaFillMsgDao(RuntimeEnvironment.getApplication());

    @Test
    public void saveOverwritesAndRestoresPerGroup() throws Exception {
        Thread worker = new Thread(() -> {
            dao.save("regist_carcard", "iv_vhcLicence", "/a.jpg");
            dao.save("regist_carcard", "iv_vhcLicence", "/b.jpg");
            dao.save("regist_carcard", "iv_sweep", null);
            dao.save("regist_submit", "iv_vhcLicence", "57");
        });
        worker.start();
        worker.join();
        HashMap<String, String> map = new SavaFillMsgDao(RuntimeEnvironment.getApplication())
                .getWidgetValue("regist_carcard");
        assertEquals(2, map.size());
        assertEquals("/b.jpg", map.get("iv_vhcLicence"));
        assertEquals("", map.get("iv_sweep"));

        dao.delWidget("regist_carcard", "iv_sweep");
        assertEquals(1, dao.getWidgetValue("regist_carcard").size());
        assertTrue(dao.getWidgetValue("nothing").isEmpty());
    }

    @Test
    public void delWidgetsTakesTheGroupAndItsSubGroupsOnly() {
        dao.save("regist_carcard", "k", "1");
        dao.save("regist_submit", "k", "2");
        dao.save("registx", "k", "3");
        dao.save("feed_back1_2", "k", "4");
        dao.save("feed_back1_23", "k", "5");
        dao.delWidgets("regist");
        dao.delWidgets("feed_back1_2");
        assertTrue(dao.getWidgetValue("regist_carcard").isEmpty());
        assertTrue(dao.getWidgetValue("regist_submit").isEmpty());
        assertEquals("3", dao.getWidgetValue("registx").get("k"));
        assertTrue(dao.getWidgetValue("feed_back1_2").isEmpty());
        assertEquals("5", dao.getWidgetValue("feed_back1_23").get("k"));
    }
}
