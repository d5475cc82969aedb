package com.meldarix.wlhy.vhc.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldarix.wlhy.server.Orders2Api;
import com.meldarix.wlhy.server.StartApi;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

/** The pound notes of a bulk order (the transport order a scanned dispatch order became). */
@RunWith(RobolectricTestRunner.class)
public class BulkPoundNotesTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private DriverPhone driver;
    private String order;

    @Before
    public void acceptADispatchOrder() {
        driver = new DriverPhone();
        driver.run("start ScanOrderActivity order_no:s=DZ202612180001", "wait", "tap btn_ok", "wait", "tap 确认", "wait");
        order = driver.phone.top().getIntent().getStringExtra("orderid");
    }

    @After
    public void quit() {
        driver.quit();
    }

    @Test
    public void weightsAndSlipsAreCheckedUploadedAndShownAgainThenOnlyLookedAtWhenDone() throws Exception {
        File slip = Pictures.jpeg(driver.phone.app, "slip.jpg", 480, 640);
        driver.run("tap receiptupload", "wait", "allow", "tap btn_send", "type load_weight 30.5", "tap btn_send");
        driver.run("tap deli_recycler/添加", "wait", "allow", "tap Shot", "allow", "tap picture_tv_photo", "answer " + slip, "wait",
                "tap picture_right", "wait", "type unload_weight 30.2", "tap btn_send");
        assertTrue(driver.printed(), driver.printed().contains("→ toast 请输入提货吨位\n→ toast 请上传提货磅单图片\n"));
        assertTrue(driver.printed(), driver.printed().endsWith("→ toast 请上传卸货磅单图片\n"));
        driver.run("type unload_weight 0", "tap btn_send");
        assertTrue(driver.printed(), driver.waitFor("→ toast 磅单上传成功"));
        Map<String, Object> note = server.server().module(Orders2Api.class).poundNote(order);
        assertEquals("30.5", note.get("deliWeight"));
        assertEquals(1, ((List<?>) note.get("deli")).size());

        driver.run("tap iv_title_bar_cancel", "tap receiptupload", "wait");
        assertEquals("30.5", driver.text("load_weight"));
        assertTrue(driver.phone.screen().contains("tv_state AppCompatTextView \"待审核\""));

        // the shipper settles the order: the notes can only be looked at
        server.server().module(StartApi.class).order(order).put("status", 30);
        driver.run("tap iv_title_bar_cancel", "tap iv_title_bar_cancel", "start OrderTranActivity orderid:s=" + order, "wait",
                "tap btn_receipt_look", "wait");
        assertEquals("查看磅单", driver.text("tv_title_bar_title"));
        assertFalse(driver.phone.screen().contains("btn_send"));
        assertFalse(driver.phone.find("load_weight").isEnabled());
    }

    @Test
    public void aSlipDeselectedInThePickerIsNotSent() throws Exception {
        File first = Pictures.jpeg(driver.phone.app, "first.jpg", 480, 640);
        File second = Pictures.jpeg(driver.phone.app, "second.jpg", 480, 640);
        driver.run("tap receiptupload", "wait", "tap deli_recycler/添加", "wait", "tap Shot", "tap picture_tv_photo", "answer " + first,
                "wait", "tap picture_right", "wait");
        // reopened: the first slip is taken out in the preview, a second one is shot
        driver.run("tap deli_recycler/添加", "wait", "tap picture_id_preview", "wait", "tap btnCheck", "tap pictureLeftBack", "wait",
                "tap Shot", "tap picture_tv_photo", "answer " + second, "wait", "tap picture_right", "wait",
                "type load_weight 30.5", "tap btn_send");
        assertTrue(driver.printed(), driver.waitFor("→ toast 磅单上传成功"));
        assertEquals(1, ((List<?>) server.server().module(Orders2Api.class).poundNote(order).get("deli")).size());
    }
}
