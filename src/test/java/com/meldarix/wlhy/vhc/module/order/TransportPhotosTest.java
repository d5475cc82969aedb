package com.meldarix.wlhy.vhc.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldarix.wlhy.server.CoreApi;
import com.meldarix.wlhy.server.Orders2Api;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

/**
 * Loading/unloading photos of the transport order a scanned dispatch order became (its
 * loading point 6 km from the phone, within the order's 10 km; its unloading point in Wuhan).
 */
@RunWith(RobolectricTestRunner.class)
public class TransportPhotosTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private DriverPhone driver;

    @After
    public void quit() {
        driver.quit();
        System.clearProperty("app.uploadVideo");
    }

    /** Scans and accepts the dispatch order, then opens the transport photos; the order's id. */
    private String photosOfANewOrder(String location) {
        driver = new DriverPhone(location);
        driver.run("start ScanOrderActivity order_no:s=DZ202612180001", "wait", "tap btn_ok", "wait", "tap 确认", "wait");
        String id = driver.phone.top().getIntent().getStringExtra("orderid");
        driver.run("tap usercamera", "wait");
        return id;
    }

    private List<Map<String, Object>> runPics(String order) {
        return server.server().module(Orders2Api.class).pictures("runPics", order);
    }

    @Test
    public void aLoadingPhotoTakenNearTheLoadingPointIsUploadedThenDeletedWhileUnloadingIsRefused() throws Exception {
        String order = photosOfANewOrder(DriverPhone.ZHENGZHOU);
        File photo = Pictures.jpeg(driver.phone.app, "load.jpg", 640, 480);
        driver.run("item unload_pic 0");
        assertTrue(driver.printed().contains("→ toast 您的位置距离卸货地较远，请在卸货地附近操作系统"));
        driver.run("item load_pic 0", "tap 拍照", "answer " + photo, "tap btn_send");
        assertTrue(driver.printed(), driver.waitFor("→ toast 上传成功"));
        assertEquals(1, runPics(order).size());
        assertEquals("TD_ATTA_DELI", runPics(order).get(0).get("type"));

        driver.run("tap iv_title_bar_cancel", "tap usercamera", "wait");
        assertTrue(driver.phone.screen().contains("0: 照片1"));
        driver.run("item load_pic 0", "tap photo_delete", "wait");
        assertTrue(driver.printed().contains("→ toast 删除成功"));
        assertTrue(runPics(order).isEmpty());
    }

    @Test
    public void beforeTheFirstFixAPhotoIsRefusedNotCrashed() {
        photosOfANewOrder("off");
        driver.run("item load_pic 0");
        assertTrue(driver.printed(), driver.printed().contains("→ toast 您的位置距离提货地较远，请在提货地附近操作系统"));
        assertTrue(driver.phone.top() instanceof OrderTranPhotoActivity2);
    }

    @Test
    public void withVideosTheShownFileIsTheOneDeletedAndTheVideoIsUploadedOnce() throws Exception {
        System.setProperty("app.uploadVideo", "true");
        String order = photosOfANewOrder(DriverPhone.ZHENGZHOU);
        driver.run("allow", "tap unload_recycler/添加");
        assertTrue(driver.printed(), driver.printed().contains("→ toast 您的位置距离卸货地较远，请在卸货地附近操作系统"));
        loadVideoThenPhoto(200 * 1024);
        // the photo, taken last, shows first: its delete leaves the video
        driver.run("tap load_recycler/×", "tap btn_send");
        assertTrue(driver.printed(), driver.waitFor("→ toast 上传成功"));
        assertEquals(1, runPics(order).size());
        Map<String, Object> file = server.server().module(CoreApi.class).file((String) runPics(order).get(0).get("guid"));
        assertTrue(String.valueOf(file.get("fileName")).endsWith(".mp4"));

        // sent again with nothing new: no id is sent twice
        driver.run("tap iv_title_bar_cancel", "tap usercamera", "wait");
        assertTrue(driver.phone.screen().contains("tv_state AppCompatTextView \"视频 待审核\""));
        driver.printed.reset();
        driver.run("tap btn_send");
        assertTrue(driver.waitFor("→ toast 上传成功"));
        assertEquals(1, runPics(order).size());
    }

    @Test
    public void aVideoRefusedForItsSizeIsMarkedFailedAndThePhotoSentWithItIsAttached() throws Exception {
        System.setProperty("app.uploadVideo", "true");
        String order = photosOfANewOrder(DriverPhone.ZHENGZHOU);
        // the photo, taken last, shows first: the failed video is the section's last file
        loadVideoThenPhoto(11 * 1024 * 1024); // FileUploadManager refuses 11M and more
        driver.run("tap btn_send");
        assertTrue(driver.printed(), driver.waitFor("→ toast 上传成功"));
        assertTrue(driver.phone.screen().contains("tv_state AppCompatTextView \"视频 上传失败\""));
        assertEquals(1, runPics(order).size());
    }

    @Test
    public void aFailedVideoIsReportedThoughTheRoundsLastUploadSucceeds() throws Exception {
        System.setProperty("app.uploadVideo", "true");
        photosOfANewOrder(DriverPhone.ZHENGZHOU);
        loadVideoThenPhoto(11 * 1024 * 1024);
        // the delivery photo, uploaded after the load section's refused video, is the round's last
        File photo = Pictures.jpeg(driver.phone.app, "deli.jpg", 640, 480);
        driver.run("tap deli_recycler/添加", "wait", "tap Shot", "tap picture_tv_photo", "answer " + photo, "wait",
                "tap picture_right", "wait", "tap btn_send");
        assertTrue(driver.printed(), driver.waitFor("→ toast 上传成功"));
        assertTrue(ShadowToast.showedToast("上传失败，请重新上传"));
    }

    /** Adds to the load section in the picture selector a video of that many bytes, then a photo. */
    private void loadVideoThenPhoto(long videoBytes) throws Exception {
        File photo = Pictures.jpeg(driver.phone.app, "load.jpg", 640, 480);
        File video = new File(driver.phone.app.getCacheDir(), "load.mp4");
        try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
            out.setLength(videoBytes);
        }
        driver.run("tap load_recycler/添加", "wait", "allow", "tap Shot", "allow", "tap picture_tv_video", "answer " + video, "wait",
                "tap Shot", "tap picture_tv_photo", "answer " + photo, "wait", "tap picture_right", "wait");
    }
}
