package com.meldarix.wlhy.vhc.common.util;

import android.text.TextUtils;

import com.meldarix.wlhy.vhc.common.widget.GalleryDialog;
import com.meldarix.wlhy.vhc.common.widget.PictureButton;

/**
 * 点击图片位时打开 GalleryDialog：没有图片时选择"拍照 / 相册"，已有图片时预览。
 * editable 为 false 时已有的图片只能查看（审核中、已通过、已锁定），不能删除或更换。
 */
public class ActivitysUtil {

    /** 带示例图和说明，可编辑 */
    public static void setPicture(GalleryDialog dialog, PictureButton pictureButton, int sampleDrawable, int tipString) {
        setPicture(dialog, pictureButton, sampleDrawable, tipString, true);
    }

    public static void setPicture(GalleryDialog dialog, PictureButton pictureButton, int sampleDrawable, int tipString,
                                  boolean editable) {
        dialog.setSample(sampleDrawable, tipString);
        open(dialog, pictureButton, editable);
    }

    /** 不带示例图，可编辑 */
    public static void setPicture(GalleryDialog dialog, PictureButton pictureButton) {
        setPicture2(dialog, pictureButton, true);
    }

    /** 不带示例图 */
    public static void setPicture2(GalleryDialog dialog, PictureButton pictureButton, boolean editable) {
        dialog.setSample(0, 0);
        open(dialog, pictureButton, editable);
    }

    private static void open(GalleryDialog dialog, PictureButton pictureButton, boolean editable) {
        String path = pictureButton.getValue();
        if (TextUtils.isEmpty(path)) {
            dialog.show(pictureButton);
        } else {
            dialog.startGalleryActivity(pictureButton, path, editable);
        }
    }
}
