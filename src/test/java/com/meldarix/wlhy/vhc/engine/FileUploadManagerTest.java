package com.meldarix.wlhy.vhc.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.meldarix.wlhy.server.CoreApi;
import com.meldarix.wlhy.vhc.common.http.ClientAPI;
import com.meldarix.wlhy.vhc.entity.SysFile;
import com.meldarix.wlhy.vhc.testing.MainLooper;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** FileUploadManager's uploads against the stand-in server's file store. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadManagerTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();

    private final FileUploadManager.FileUploadProgressCB callback = new FileUploadManager.FileUploadProgressCB() {
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object key, SysFile sysFile) {
            results.add(sysFile);
        }

        @Override
        public void onFailure(Object key, String message) {
            results.add(message);
        }
    };

    private final FileUploadManager.FileUploadCallBack plainCallback = new FileUploadManager.FileUploadCallBack() {
        @Override
        public void onSuccess(Object key, SysFile sysFile) {
            callback.onSuccess(key, sysFile);
        }

        @Override
        public void onFailure(Object key, String message) {
            callback.onFailure(key, message);
        }
    };

    @Test
    public void aPhotoIsStoredAndCanBeDownloadedById() throws IOException {
        File photo = new File(context.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);

        FileUploadManager.upload(context, "front", photo.getPath(), plainCallback);
        MainLooper.idleUntil(() -> !results.isEmpty());

        SysFile file = (SysFile) results.get(0);
        Map<String, Object> stored = server.server().module(CoreApi.class).file(file.getGuid());
        assertEquals(file.getId(), stored.get("id"));
        assertEquals("small_photo.png", stored.get("fileName"));
        try (InputStream in = new URL(ClientAPI.URL_IMG_DOWN + file.getGuid()).openStream()) {
            assertEquals(stored.get("fileSize"), in.readAllBytes().length);
        }
        assertEquals(false, new File(photo.getParentFile(), "small_photo.png").exists());
    }

    @Test
    public void missingAndOversizedFilesAreRefusedBeforeUpload() throws IOException {
        FileUploadManager.uploadMP3(context, "voice", new File(context.getCacheDir(), "none.mp3").getPath(), plainCallback);
        FileUploadManager.upload(context, "front", new File(context.getCacheDir(), "none.png").getPath(), plainCallback);
        MainLooper.idleUntil(() -> results.size() == 2);
        assertEquals(List.of("文件不存在", "文件不存在"), results);

        results.clear();
        File video = new File(context.getCacheDir(), "load.mp4");
        try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
            out.setLength(11 * 1024 * 1024);
        }
        FileUploadManager.uploadVideoPro(context, "video", video.getPath(), callback);
        MainLooper.idleUntil(() -> !results.isEmpty());
        assertEquals(List.of("上传文件大小不能超过10M"), results);
        assertNull(server.server().module(CoreApi.class).file("1"));
    }
}
