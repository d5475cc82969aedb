package com.pelmelix.majorcstm.sdk.auth.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.pelmelix.majorcstm.sdk.auth.constant.UCenterConstant;
import com.pelmelix.majorcstm.sdk.auth.manager.UCenterImageProcessor;
import com.pelmelix.majorcstm.sdk.auth.utils.UCenterPhotoAlbumUtils;
import com.pelmelix.majorcstm.sdk.auth.utils.UCenterUtils;
import com.pelmelix.majorcstm.sdk.auth.utils.UserCenterPermissionsChecker;

import java.io.File;

/**
 * Takes the picture of an ID card side (PARAM_TYPE "0" front, "1" back) with the camera app and
 * answers RESULT_OK with its file under IMAGE_FILE_PATH.
 */
public class UCenterOCRActivity extends UCenterBaseActivity {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PERMISSION = 2;
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private File photoFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(UCenterConstant.PARAM_TITLE));
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        } else if (new UserCenterPermissionsChecker(this).lacksPermissions(CAMERA)) {
            UserCenterPermissionsActivity.startActivityForResult(this, REQUEST_PERMISSION, CAMERA);
        } else {
            takePicture();
        }
    }

    private void takePicture() {
        File dir = new File(getCacheDir(), "ocr");
        dir.mkdirs();
        photoFile = new File(dir, "idcard_" + getIntent().getStringExtra(UCenterConstant.PARAM_TYPE) + "_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".ucenter.fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photoFile", photoFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION && resultCode == Activity.RESULT_OK) {
            takePicture();
            return;
        }
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // the camera app wrote EXTRA_OUTPUT, or answered with the picture's own Uri
            String path = data != null && data.getData() != null
                    ? UCenterPhotoAlbumUtils.getRealPathFromUri(this, data.getData()) : photoFile.getPath();
            String upright = UCenterImageProcessor.processRotatedCameraPic(path);
            if (!UCenterUtils.isEmpty(upright) && new File(upright).length() > 0) {
                setResult(RESULT_OK, new Intent().putExtra(UCenterConstant.IMAGE_FILE_PATH, upright));
            }
        }
        finish();
    }
}
