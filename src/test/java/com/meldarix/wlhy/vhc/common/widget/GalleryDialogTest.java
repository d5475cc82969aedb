package com.meldarix.wlhy.vhc.common.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.common.util.ActivitysUtil;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoActivity;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** The 201 / 202 (2021, 2023) photo contract the picture screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDialogTest {

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final GalleryDialog dialog = new GalleryDialog(host);
    private final PictureButton button = new PictureButton(host);

    @Test
    public void cameraOutputIsCurrentPhotoPath() {
        ActivitysUtil.setPicture(dialog, button, 0, 0);
        dialog.findViewById(R.id.gallery_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(201, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(FileProvider.getUriForFile(host, host.getPackageName() + ".fileprovider",
                new File(dialog.getCurrentPhotoPath())), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void albumReturnsALocalPathAndPreviewDeletes() throws Exception {
        button.setPicId("57");
        button.setIntState(1);
        ActivitysUtil.setPicture(dialog, button, 0, 0);
        dialog.findViewById(R.id.gallery_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(202, album.requestCode);

        File chosen = PickPhotoUtil.createImageFile(host, "SRC_");
        try (OutputStream os = new FileOutputStream(chosen)) {
            os.write(new byte[]{7, 8});
        }
        PickPhotoActivity picker = Robolectric.buildActivity(PickPhotoActivity.class, album.intent).setup().get();
        Intent get = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(picker).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertTrue(picker.isFinishing());
        assertEquals(2021, shadowOf(picker).getResultCode());
        String path = shadowOf(picker).getResultIntent().getStringExtra("pickphoto_local_tag");
        assertArrayEquals(new byte[]{7, 8}, Files.readAllBytes(new File(path).toPath()));

        dialog.setImageView(path);
        assertEquals(path, button.getValue());
        assertEquals("", button.getPicId());
        assertEquals(0, button.getIntState());

        // a picture that can't be changed opens a preview without delete
        ActivitysUtil.setPicture(dialog, button, 0, 0, false);
        PickPhotoActivity locked = Robolectric.buildActivity(PickPhotoActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(View.GONE, locked.findViewById(R.id.photo_delete).getVisibility());

        ActivitysUtil.setPicture(dialog, button, 0, 0);
        ShadowActivity.IntentForResult preview = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(202, preview.requestCode);
        PickPhotoActivity viewer = Robolectric.buildActivity(PickPhotoActivity.class, preview.intent).setup().get();
        viewer.findViewById(R.id.photo_delete).performClick();
        assertEquals(2023, shadowOf(viewer).getResultCode());
        dialog.setImageView("");
        assertEquals("", button.getValue());
    }
}
