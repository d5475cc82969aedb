package com.meldarix.wlhy.vhc.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoActivity;
import com.meldarix.wlhy.vhc.module.photo.PickPhotoUtil;

import java.io.File;

/**
 * 为一个 PictureButton 取图：拍照（startActivityForResult 201，照片写到 getCurrentPhotoPath()），
 * 相册或预览（PickPhotoActivity，202：返回 2021 + "pickphoto_local_tag" 为选中的路径，2023 为删除）。
 * 结果到达宿主 Activity 的 onActivityResult，再由宿主调 setImageView。
 */
public class GalleryDialog extends Dialog implements View.OnClickListener {

    public static final int REQUEST_CAMERA = 201;
    public static final int REQUEST_GALLERY = 202;

    private final Activity activity;
    private final ImageView ivSample;
    private final TextView tvTip;
    private PictureButton pictureButton;
    private String currentPhotoPath = "";

    public GalleryDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gallery);
        ivSample = (ImageView) findViewById(R.id.gallery_sample);
        tvTip = (TextView) findViewById(R.id.gallery_tip);
        findViewById(R.id.gallery_camera).setOnClickListener(this);
        findViewById(R.id.gallery_album).setOnClickListener(this);
        findViewById(R.id.gallery_cancel).setOnClickListener(this);
    }

    /** 选择框里显示的示例图和说明（0 = 不显示） */
    public void setSample(int drawableRes, int tipRes) {
        ivSample.setVisibility(drawableRes == 0 ? View.GONE : View.VISIBLE);
        if (drawableRes != 0) {
            ivSample.setImageResource(drawableRes);
        }
        tvTip.setVisibility(tipRes == 0 ? View.GONE : View.VISIBLE);
        if (tipRes != 0) {
            tvTip.setText(tipRes);
        }
    }

    /** 为 pictureButton 打开"拍照 / 相册"选择框 */
    public void show(PictureButton pictureButton) {
        this.pictureButton = pictureButton;
        show();
    }

    /** 预览 path，可删除或重新选择 */
    public void startGalleryActivity(PictureButton pictureButton, String path) {
        startGalleryActivity(pictureButton, path, true);
    }

    /** 预览 path；editable 为 false 时只能查看 */
    public void startGalleryActivity(PictureButton pictureButton, String path, boolean editable) {
        this.pictureButton = pictureButton;
        Intent intent = new Intent(activity, PickPhotoActivity.class);
        intent.putExtra(PickPhotoActivity.EXTRA_PATH, path);
        intent.putExtra(PickPhotoActivity.EXTRA_EDITABLE, editable);
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (id == R.id.gallery_camera) {
            takePhoto();
        } else if (id == R.id.gallery_album) {
            activity.startActivityForResult(new Intent(activity, PickPhotoActivity.class), REQUEST_GALLERY);
        }
    }

    private void takePhoto() {
        File file = PickPhotoUtil.createImageFile(activity, "IMG_");
        currentPhotoPath = file.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.shared_gallery_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    /** 最近一次拍照的文件路径 */
    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    /**
     * 把取到的图片放到当前的 PictureButton 上；新图片还没上传，所以清掉 picId 和上传状态。"" 清空图片。
     */
    public void setImageView(String path) {
        if (pictureButton == null) {
            return;
        }
        pictureButton.setPicture(path);
        if (!TextUtils.isEmpty(path)) {
            pictureButton.setPicId("");
            pictureButton.setIntState(0);
        }
    }

    /** 图片删除后，名称恢复为不带审核状态的原名 */
    public void resetText() {
        if (pictureButton != null) {
            pictureButton.resetText();
        }
    }

    public PictureButton getPictureButton() {
        return pictureButton;
    }
}
