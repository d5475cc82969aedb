package com.meldarix.wlhy.vhc.pictureSelector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PictureSelector 的图片加载引擎。在后台线程读出本地文件、content:// 或 http 地址的图片，
 * 用平台自带的 BitmapFactory 缩小解码后显示。
 */
public class GlideEngine implements ImageEngine {
    private static final int MAX_SIZE = 1024;
    private static GlideEngine instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView, null);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        load(context, url, imageView, callback);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView, null);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView, null);
    }

    private void load(final Context context, final String url, final ImageView imageView,
                      final OnImageCompleteCallback callback) {
        if (callback != null) {
            callback.onShowLoading();
        }
        imageView.setTag(url);
        if (url == null || url.isEmpty()) {
            imageView.setImageDrawable(null);
            done(callback);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(context, url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 控件已换成别的图片时不再设置
                        if (url.equals(imageView.getTag()) && bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        done(callback);
                    }
                });
            }
        });
    }

    private static void done(OnImageCompleteCallback callback) {
        if (callback != null) {
            callback.onHideLoading();
        }
    }

    private static Bitmap decode(Context context, String url) {
        byte[] data;
        try {
            if (url.startsWith("http")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try (InputStream in = connection.getInputStream()) {
                    data = in.readAllBytes();
                } finally {
                    connection.disconnect();
                }
            } else if (PictureMimeType.isContent(url)) {
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(url))) {
                    data = in.readAllBytes();
                }
            } else {
                data = Files.readAllBytes(new File(url.startsWith("file://") ? url.substring(7) : url).toPath());
            }
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int sampleSize(BitmapFactory.Options options) {
        int sample = 1;
        while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        return sample;
    }
}
