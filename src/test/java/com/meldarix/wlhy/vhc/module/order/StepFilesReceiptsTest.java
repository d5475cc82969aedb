package com.meldarix.wlhy.vhc.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.meldarix.wlhy.server.CoreApi;
import com.meldarix.wlhy.server.Orders2Api;
import com.meldarix.wlhy.server.StartApi;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.engine.MyLocationManager;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

/** Custom-step files and receipt confirmation; the electronic receipt (order 1003);
 * the finished order's receipts (1004). */
@RunWith(RobolectricTestRunner.class)
public class StepFilesReceiptsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private DriverPhone driver;
    private File photo;

    @Before
    public void setUp() throws Exception {
        driver = new DriverPhone();
        photo = Pictures.jpeg(driver.phone.app, "photo.jpg", 640, 480);
        driver.run("start OrderTranActivity orderid:s=1003", "wait");
    }

    @After
    public void quit() {
        driver.quit();
    }

    private Orders2Api api() {
        return server.server().module(Orders2Api.class);
    }

    @Test
    public void aPoundStepNeedsWeightAndFileThenKeepsThemForTheNextVisit() {
        // the loading steps' last one is the pound note (DELI_POUND, one file)
        driver.run("touch steps_deli 10000 10", "wait", "allow", "tap btn_send");
        assertEquals("装货磅单", driver.text("tv_title_bar_title"));
        driver.run("type et_weight 31.5", "wait 1", "tap btn_send");
        driver.run("tap 添加", "wait", "allow", "tap Shot", "allow", "tap picture_tv_photo", "answer " + photo, "wait", "tap picture_right",
                "wait 1", "tap btn_send");
        assertTrue(driver.printed(), driver.waitFor("→ toast 提交成功"));
        assertTrue(driver.printed().contains("→ toast 请输入提货吨位\n→ toast 请选择上传图片或视频\n"));
        assertEquals("31.5", api().poundNote("1003").get("deliWeight"));

        driver.run("tap iv_title_bar_cancel", "wait", "touch steps_deli 10000 10", "wait");
        assertEquals("31.5", driver.text("et_weight"));
        // the saved file fills the step's one place
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) driver.phone.find("recyclerView")).getAdapter().getItemCount());
        assertFalse(driver.phone.screen().contains("添加"));
        Map<?, ?> step = (Map<?, ?>) ((List<?>) ((Map<?, ?>) server.server().module(StartApi.class).order("1003")
                .get("steps")).get("deli_steps")).get(1);
        assertEquals(1, ((Number) ((Map<?, ?>) step.get("status")).get("value")).intValue());
    }

    @Test
    public void aLoneDecimalPointAsPoundWeightIsAskedForAgain() {
        driver.run("touch steps_deli 10000 10", "wait", "type et_weight .", "tap btn_send");
        assertTrue(driver.printed(), driver.printed().contains("→ toast 请输入提货吨位"));
        assertTrue(driver.phone.top() instanceof StepFileUploadAct);
    }

    @Test
    public void aFileOverTenMegabytesFailsAndTheStepKeepsNothing() throws Exception {
        File video = new File(driver.phone.app.getCacheDir(), "long.mp4");
        try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
            out.setLength(11 * 1024 * 1024);
        }
        driver.run("touch steps_deli 0 10", "wait", "allow", "tap 添加", "wait", "allow", "tap Shot", "allow",
                "tap picture_tv_video", "answer " + video, "wait", "tap picture_right", "wait", "tap btn_send");
        // the size is refused before sending; the save that follows has no file left and is refused too
        assertTrue(driver.printed(), driver.waitFor("→ toast 请选择上传图片或视频"));
        assertTrue(ShadowToast.showedToast("文件1上传失败,上传文件大小不能超过10M，请重新上传"));
        driver.run("tap iv_title_bar_cancel", "wait", "touch steps_deli 0 10", "wait");
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) driver.phone.find("recyclerView")).getAdapter().getItemCount());
    }

    @Test
    public void aReceiptIsUploadedUnderItsGuidThenRejectedAndDeleted() {
        driver.run("tap receiptupload", "wait");
        assertTrue(driver.text("tv_address").startsWith("回单地址：河南省郑州市金水区经三路68号"));
        assertEquals("回单需收货人签字并加盖公章，拍照上传后原件寄回货主", driver.text("remark"));
        driver.run("item gdv_pic 0", "tap 拍照", "answer " + photo, "wait 1", "tap btn_send");
        List<Map<String, Object>> receipts = api().pictures("receipts", "1003");
        CoreApi files = server.server().module(CoreApi.class);
        assertTrue(driver.waitUntil(() -> receipts.size() == 1 && files.file((String) receipts.get(0).get("guid")) != null));
        // the arrival was reported to the freight monitor and the server
        assertTrue(String.valueOf(server.server().module(StartApi.class).order("1003").get("feedbacks")).contains("type=1"));

        // the shipper rejects it: it can be deleted now
        receipts.get(0).put("status", -1);
        driver.run("tap iv_title_bar_cancel", "wait 1", "tap receiptupload", "wait");
        assertTrue(driver.phone.screen(), driver.phone.screen().contains("0: 回单1(不通过) × 回单1(不通过)"));
        driver.run("item gdv_pic 0 ×", "wait");
        assertTrue(driver.printed(), driver.printed().contains("→ toast 删除成功"));
        assertTrue(receipts.isEmpty());
        // each reply restarted the screen's location: away from the app no earlier client takes a fix
        driver.run("home", "gps 31.2304,121.4737,上海市,上海市,黄浦区,中国上海市黄浦区人民大道", "wait 10");
        assertEquals(34.7466, MyLocationManager.getInstance(driver.phone.app).getLocation().getLatitude(), 1e-9);
    }

    @Test
    public void aFinishedOrdersReceiptsAreOnlyLookedAt() {
        // order 1004 is finished: its driver sent two receipts, the shipper passed one
        driver.run("start OrderTranActivity orderid:s=1004", "wait", "tap btn_receipt_look", "wait");
        assertEquals("电子回单查看", driver.text("tv_title_bar_title"));
        String screen = driver.phone.screen();
        assertTrue(screen, screen.contains("0: 回单1(已审核) 回单1(已审核)\n") && screen.contains("1: 回单2(待审核) 回单2(待审核)\n"));
        // opened for a look only: no delete, neither in the grid (×) nor on the picture
        driver.run("item gdv_pic 1", "wait");
        assertTrue(driver.phone.top() instanceof com.meldarix.wlhy.vhc.module.photo.PickPhotoActivity);
        assertFalse(driver.phone.screen().contains("photo_delete"));
        // the server's picture itself, not the "uploaded" placeholder
        android.app.Activity preview = driver.phone.top();
        assertNotNull(((android.widget.ImageView) preview.findViewById(R.id.photo_image)).getDrawable());
        assertEquals(android.view.View.GONE, preview.findViewById(R.id.photo_remote).getVisibility());
    }
}
