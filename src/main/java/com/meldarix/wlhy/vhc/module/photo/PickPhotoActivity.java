package com.meldarix.wlhy.vhc.module.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.pictureSelector.GlideEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 相册选图 / 图片预览（GalleryDialog 以请求码 202 启动）。
 * 不带 EXTRA_PATH：直接打开系统相册，选中后返回 RESULT_PICKED + EXTRA_LOCAL_TAG（本地路径）。
 * 带 EXTRA_PATH：全屏预览该图片；可编辑时可"删除"（返回 RESULT_DELETED）或"重新选择"。
 */
public class PickPhotoActivity extends Activity implements View.OnClickListener {

    public static final String EXTRA_PATH = "pickphoto_path";
    public static final String EXTRA_EDITABLE = "pickphoto_editable";
    public static final String EXTRA_LOCAL_TAG = "pickphoto_local_tag";
    public static final int RESULT_PICKED = 2021;
    public static final int RESULT_DELETED = 2023;

    private static final int REQUEST_PICK = 1;

    private boolean previewing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        previewing = !TextUtils.isEmpty(path);
        if (!previewing) {
            if (savedInstanceState == null) {
                pick();
            }
            return;
        }
        setContentView(R.layout.activity_pick_photo);
        boolean editable = getIntent().getBooleanExtra(EXTRA_EDITABLE, true);
        findViewById(R.id.photo_back).setOnClickListener(this);
        findViewById(R.id.photo_repick).setOnClickListener(this);
        findViewById(R.id.photo_delete).setOnClickListener(this);
        findViewById(R.id.photo_repick).setVisibility(editable ? View.VISIBLE : View.GONE);
        findViewById(R.id.photo_delete).setVisibility(editable ? View.VISIBLE : View.GONE);
        Bitmap bitmap = PickPhotoUtil.decodeBitmap(path, 1280);
        ImageView image = findViewById(R.id.photo_image);
        image.setImageBitmap(bitmap);
        boolean remote = path.startsWith("http://") || path.startsWith("https://");
        if (remote) {
            GlideEngine.createGlideEngine().loadImage(this, path, image);
        }
        findViewById(R.id.photo_remote).setVisibility(bitmap == null && !remote ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photo_delete) {
            setResult(RESULT_DELETED);
            finish();
        } else if (id == R.id.photo_repick) {
            pick();
        } else if (id == R.id.photo_back) {
            finish();
        }
    }

    /** 系统相册：先 GET_CONTENT，没有则 PICK */
    private void pick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(this, R.string.shared_gallery_no_app, Toast.LENGTH_SHORT).show();
                if (!previewing) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = toLocalPath(data.getData());
        }
        if (path != null) {
            setResult(RESULT_PICKED, new Intent().putExtra(EXTRA_LOCAL_TAG, path));
            finish();
        } else if (!previewing) {
            finish();
        }
    }

    /** file: 直接用其路径；content: 复制到应用的 Pictures 目录（上传和显示都要本地文件） */
    private String toLocalPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).isFile() ? uri.getPath() : null;
        }
        File file = PickPhotoUtil.createImageFile(this, "PICK_");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        }
    }
}
