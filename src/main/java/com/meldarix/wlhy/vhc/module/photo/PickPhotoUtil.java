package com.meldarix.wlhy.vhc.module.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照 / 选图用到的文件工具
 */
public class PickPhotoUtil {

    /** 让系统图库收录新拍的照片 */
    public static void galleryAddPic(Context context, String path) {
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
        }
    }

    /** 删除取消拍照后留下的临时文件 */
    public static void deleteTempFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 照片文件名（应用自己的 files/Pictures 目录，FileProvider 的 shared_file_paths 覆盖它）
     */
    public static File createImageFile(Context context, String prefix) {
        File dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
        return new File(dir, prefix + time + ".jpg");
    }

    /** 按最长边 maxSide 缩小解码本地图片；文件不存在或无法解码时为 null */
    public static Bitmap decodeBitmap(String path, int maxSide) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
