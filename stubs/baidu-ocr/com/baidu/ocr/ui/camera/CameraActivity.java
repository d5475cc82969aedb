// Stand-in for the Baidu OCR SDK's camera screen (com.baidu.ocr.ui.camera): takes the picture with the phone's camera app.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Extras: "outputFilePath", where the JPEG goes, and "contentType" (e.g. "bankCard"). The shot is
 * taken by the camera app into the host's files/Pictures (shared through its FileProvider,
 * "&lt;package&gt;.fileprovider") and then moved to outputFilePath; answers RESULT_OK, or
 * RESULT_CANCELED when no picture was taken.
 */
public class CameraActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;
    private File shot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        shot = new File(dir, "ocr_camera.jpg");
        if (savedInstanceState == null) {
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", shot);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int result = RESULT_CANCELED;
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && shot.length() > 0) {
            try {
                Files.move(shot.toPath(), new File(getIntent().getStringExtra("outputFilePath")).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                result = RESULT_OK;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setResult(result);
        finish();
    }
}
