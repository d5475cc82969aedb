package com.pelmelix.majorcstm.sdk.auth.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import com.pelmelix.majorcstm.sdk.auth.utils.ALog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Picture work before an upload: turning a camera picture upright and shrinking a picture to 200 KB.
 */
public class UCenterImageProcessor {

    private static final String TAG = "UCenterImageProcessor";
    private static final int MAX_SIDE = 1600;
    private static final long MAX_BYTES = 200 * 1024;

    /**
     * A picture the camera saved turned (EXIF orientation) is written upright beside it and that
     * copy's path returned; an upright picture keeps its path. Empty when there is no file.
     */
    public static String processRotatedCameraPic(String path) {
        if (path == null || !new File(path).isFile()) {
            return "";
        }
        int degree;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            degree = 0;
        }
        if (degree == 0) {
            return path;
        }
        Bitmap source = decodeSampled(path);
        if (source == null) {
            return path;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        File file = new File(path);
        File out = new File(file.getParentFile(), "upright_" + file.getName());
        try (OutputStream stream = new FileOutputStream(out)) {
            upright.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return out.getPath();
        } catch (IOException e) {
            ALog.e(TAG, "rotate " + e);
            return path;
        }
    }

    /**
     * Writes src to dest at 200 KB or less: copied when small enough, else scaled down and saved
     * as JPEG at the best quality that fits.
     */
    public static void compressImageTo200KB(File src, File dest) throws IOException {
        File dir = dest.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        if (src.length() <= MAX_BYTES) {
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        Bitmap bitmap = decodeSampled(src.getPath());
        if (bitmap == null) {
            throw new IOException("not a picture: " + src);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > MAX_BYTES && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        try (OutputStream out = new FileOutputStream(dest)) {
            bytes.writeTo(out);
        }
    }

    /** The picture with its longer side at most MAX_SIDE; null if it can't be read. */
    static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
