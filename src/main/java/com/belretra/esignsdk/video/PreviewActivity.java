package com.belretra.esignsdk.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.belretra.esignsdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the video the signing page asks for (extra "actionList": the actions to show on it)
 * through the device's camera app, and returns RESULT_OK with extra "fileName", the path of the
 * recorded mp4 in the app's cache.
 */
public class PreviewActivity extends Activity {

    private static final int REQUEST_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        String actionList = getIntent().getStringExtra("actionList");
        if (!TextUtils.isEmpty(actionList)) {
            Toast.makeText(this, getString(R.string.esign_record_actions, actionList), Toast.LENGTH_LONG).show();
        }
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.esign_record_failed, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VIDEO) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = new File(getCacheDir(), "esign_record_" + System.currentTimeMillis() + ".mp4");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                setResult(RESULT_OK, new Intent().putExtra("fileName", file.getAbsolutePath()));
            } catch (IOException e) {
                Toast.makeText(this, R.string.esign_record_failed, Toast.LENGTH_LONG).show();
            }
        }
        finish();
    }
}
