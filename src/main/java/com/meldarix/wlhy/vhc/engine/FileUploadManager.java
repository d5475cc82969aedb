/*
 * Uploads files to the server: an AsyncTask shrinks the source image on a worker thread into a
 * "small_" sibling file via compressImage, then onPostExecute posts that file and reports the
 * result through a caller callback tagged with the caller's key. The background step signals its
 * outcome through its return string: empty means the source was missing or undecodable, COMERROR
 * means compression ran out of memory or failed on I/O, and anything else is the path to upload.
 * uploadPro also sends mp4 videos after compressing them, uploadFilePro sends several images in
 * one request behind a progress dialog, and uploadMP3 sends a file unchanged. Uploads with
 * showLoading set share one static PopDialog.
 */
package com.meldarix.wlhy.vhc.engine;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.meldarix.wlhy.vhc.common.http.AsyncHttpUtils;
import com.meldarix.wlhy.vhc.common.http.ClientAPI;
import com.meldarix.wlhy.vhc.common.http.ClientAPIAbstract;
import com.meldarix.wlhy.vhc.common.util.BitmapUtil;
import com.meldarix.wlhy.vhc.common.util.FileUtils;
import com.meldarix.wlhy.vhc.common.util.L;
import com.meldarix.wlhy.vhc.common.util.date.DateUtil;
import com.meldarix.wlhy.vhc.common.widget.dialog.PopDialog;
import com.meldarix.wlhy.vhc.entity.SysFile;
import com.meldarix.wlhy.vhc.entity.UploadResponse;
import com.iceteck.silicompressorr.SiliCompressor;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * Has no instance state; every entry point is static, and the only shared mutable field is
 * popDialog.
 */
public class FileUploadManager {
    /**
     * Sentinel returned by compressImage and passed on by doInBackground, so onPostExecute can
     * tell a compression failure apart from a missing file.
     */
    private static final String COMERROR = "COMERROR";
    /**
     * Created lazily by the first upload that has showLoading set and reused by later ones, so it
     * stays bound to the Context of that first caller.
     */
    private static PopDialog popDialog;

    /**
     * Default form fields ask for a 185x111 thumbnail with a watermark; they go through
     * ClientAPI.uploadFile with showLoading off.
     */
    public static void upload(Context context, Object key, String path, final FileUploadCallBack callback) {
        Map<String,Object> map = new HashMap();
        map.put("width",185);
        map.put("height",111);
        map.put("thumb",true);
        map.put("waterMark",true);
        upload(context, key, path, callback, false,map);
    }

    /**
     * The caller's maps are applied after the defaults, so equal keys override them; waterMark is
     * not added here, and maps must be non-null because HashMap.putAll throws NullPointerException
     * on null.
     */
    public static void upload(Context context, Object key, String path, Map<String,Object> maps, final FileUploadCallBack callback) {
        Map<String,Object> map = new HashMap();
        map.put("width",185);
        map.put("height",111);
        map.put("thumb",true);
        map.putAll(maps);
        upload(context, key, path, callback, false,map);
    }

    /**
     * Same defaults as the plain upload, but routed through the progress-reporting path that posts
     * with AsyncHttpUtils.
     */
    public static void uploadPro(Context context, Object key, String path,FileUploadProgressCB cb) {
        Map<String,Object> map = new HashMap();
        map.put("width",185);
        map.put("height",111);
        map.put("thumb",true);
        map.put("waterMark",true);
        uploadPro(context, key, path,cb, false,map);
    }

    /**
     * Caller entries override width, height and thumb; maps must be non-null for putAll.
     */
    public static void uploadPro(Context context, Object key, String path,Map<String,Object> maps,FileUploadProgressCB cb) {
        Map<String,Object> map = new HashMap();
        map.put("width",185);
        map.put("height",111);
        map.put("thumb",true);
        map.putAll(maps);
        uploadPro(context, key, path,cb, false,map);
    }

    /**
     * A null map means only the "filedata" part is sent; mp4 input takes the video compression
     * branch in uploadPro.
     */
    public static void uploadVideoPro(Context context, Object key, String path,FileUploadProgressCB cb) {
        uploadPro(context, key, path,cb, false,null);
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static void uploadPro(final Context context, final Object key, String path, final FileUploadProgressCB callback, final boolean showLoading, Map<String,Object> maps) {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // An empty return is reported by onPostExecute as a missing file.
                if (params[0] == null) {
                    return "";
                }

                File file = new File(params[0]);

                // A missing or zero-length source is treated the same as a null path.
                if (!file.exists() || file.length() <= 0) {
                    return "";
                }
                // Video is detected by MIME type and compressed into the public Pictures
                // directory; if compressVideo throws, desFile stays null, TextUtils.isEmpty(null)
                // is true, and the caller gets the missing-file failure.
                if(FileUtils.getMIMEType(file).contains("mp4")){
                    String desFile = null;
                    try {
                        desFile = SiliCompressor.with(context).compressVideo(file.getPath(),
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    return desFile;
                }
                // Start time is used only for the compression timing in the log line.
                long baseTime = System.currentTimeMillis();
                DateUtil.getNowTime();
                // Decode bounds passed to getSmallBitmap, so the bitmap fed to compressImage is
                // scaled against 720x1280.
                int needwidth = 720, need_height = 1280;
                Bitmap bitmap = null;
                bitmap = BitmapUtil.getSmallBitmap(params[0], needwidth, need_height);
                // A null bitmap (source not decodable as an image) is reported as a missing file.
                if (bitmap == null) {
                    return "";
                }
                // The output sits beside the source, e.g. /x/a.jpg becomes /x/small_a.jpg, and an
                // existing file of that name is overwritten because FileOutputStream truncates it.
                File tempfile = new File(file.getParentFile(), "small_" + file.getName());
                // compressImage returns "" on success and COMERROR on failure, so any non-empty
                // value is returned as the failure code instead of a path.
                String s = compressImage(bitmap, tempfile);
                if (!TextUtils.isEmpty(s)) {
                    return s;
                }

                long afterTime = System.currentTimeMillis();
                // Sizes are in whole kilobytes (integer division) and feed only the log line.
                long p1 = file.length() / 1024;
                long p2 = tempfile.length() / 1024;
                L.i("压缩 :" + p1 + "K----到" + p2 + ";时间：" + ((afterTime - baseTime) / 1000.0));
                return tempfile.getPath();
            }

            @Override
            protected void onPostExecute(final String resultPath) {
                // Order matters: empty is checked before COMERROR, and any other string is treated
                // as the path of the file to upload.
                if (TextUtils.isEmpty(resultPath)) {
                    callback.onFailure(key, "文件不存在");
                    return;
                } else if (COMERROR.equals(resultPath)) {
                    callback.onFailure(key, "手机内存不足");
                    return;
                }
                final File file = new File(resultPath);
                // If the result path does not exist, no request is made and no callback fires.
                if (file.exists()) {
                    RequestParams params = new RequestParams();
                    // File values become file parts and all others become plain fields; a File
                    // that cannot be opened is skipped after its stack trace is printed.
                    if(maps!=null){
                        for(Map.Entry<String,Object> entry:maps.entrySet()){
                            Object value = entry.getValue();
                            if(value instanceof File){
                                try {
                                    params.put(entry.getKey(), (File) value);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                params.put(entry.getKey(),value);
                            }
                        }
                    }

                    try {
                        // The uploaded file always goes under the part name "filedata".
                        params.put("filedata", file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Size is truncated to whole megabytes, so 10.9 MB gives 10 and passes while
                    // 11 MB gives 11 and is rejected before any request is sent.
                    long length = file.length() / 1024 / 1024;
                    if(length>10){
                        callback.onFailure(key, "上传文件大小不能超过10M");
                        return ;
                    }
                    AsyncHttpUtils.post(context, ClientAPI.PIC_UPLOAD_HOST, params, new TextHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            // The shared dialog is created only once and then reused across
                            // uploads.
                            if (showLoading) {
                                if (popDialog == null) {
                                    popDialog = new PopDialog(context);
                                }
                                popDialog.show(context, 1);

                            }
                            // callback.onStart fires whether or not a dialog is shown.
                            callback.onStart();
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            if (showLoading) {
                                popDialog.hide();
                            }
                            callback.onFailure(key, s);
                            // The uploaded copy is removed after failure, but mp4 output is kept;
                            // for images this deletes only the small_ copy, never the source.
                            if (file.exists() && !(FileUtils.getMIMEType(file).contains("mp4")))
                                file.delete();
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            if (showLoading) {
                                popDialog.hide();
                            }
                            // UploadResponse parses the body; when getFlag is true its SysFile
                            // goes to onSuccess, otherwise the raw body becomes the failure
                            // message.
                            UploadResponse resonse = new UploadResponse(s);
                            if (resonse.getFlag()) {
                                SysFile sysFile = resonse.getObj();
                                callback.onSuccess(key, sysFile);
                            } else {
                                callback.onFailure(key, s);
                            }
                            if (file.exists() && !(FileUtils.getMIMEType(file).contains("mp4")))
                                file.delete();
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                            // Converts bytes sent into a whole percent, e.g. 150 of 600 bytes
                            // gives 0.25 and 25; only values divisible by 3 are forwarded, so 27
                            // reaches the callback and 25 does not.
                            float v = bytesWritten / (float) totalSize;
                            int progress=(int)(v*100);
                            if(progress % 3==0)
                                callback.onProgress(progress);
                        }
                    });
                    long st2 = System.currentTimeMillis();
                }

            }
        }.execute(path);
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static void upload(final Context context, final Object key, String path, final FileUploadCallBack callback, final boolean showLoading, final Map<String,Object> maps) {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                if (params[0] == null) {
                    return "";
                }

                File file = new File(params[0]);
                if (!file.exists() || file.length() <= 0) {
                    return "";
                }
                long baseTime = System.currentTimeMillis();
                DateUtil.getNowTime();
                int needwidth = 720, need_height = 1280;
                Bitmap bitmap = null;
                bitmap = BitmapUtil.getSmallBitmap(params[0], needwidth, need_height);
                if (bitmap == null) {
                    return "";
                }
                File tempfile = new File(file.getParentFile(), "small_" + file.getName());
                String s = compressImage(bitmap, tempfile);
                if (!TextUtils.isEmpty(s)) {
                    return s;
                }

                long afterTime = System.currentTimeMillis();
                long p1 = file.length() / 1024;
                long p2 = tempfile.length() / 1024;
                L.i("压缩 :" + p1 + "K----到" + p2 + ";时间：" + ((afterTime - baseTime) / 1000.0));
                return tempfile.getPath();
            }

            @Override
            protected void onPostExecute(String resultPath) {
                // Same classification as uploadPro: empty means a missing file, COMERROR means low
                // memory, and anything else is a path.
                if (TextUtils.isEmpty(resultPath)) {
                    callback.onFailure(key, "文件不存在");
                    return;
                } else if (COMERROR.equals(resultPath)) {
                    callback.onFailure(key, "手机内存不足");
                    return;
                }
                final File file = new File(resultPath);
                if (file.exists()) {
                    long st2 = System.currentTimeMillis();
                    ClientAPI.uploadFile(context, file, maps, new ClientAPIAbstract.MyHttpRequestCallback() {
                        @Override
                        public void onStart() {
                            // Creates the shared dialog lazily and reuses it, as uploadPro does.
                            if (showLoading) {
                                if (popDialog == null) {
                                    popDialog = new PopDialog(context);
                                }
                                popDialog.show(context, 1);
                            }
                        }

                        @Override
                        public void onSuccess(String responseBody) {
                            if (showLoading) {
                                popDialog.hide();
                            }
                            // A false flag passes the raw response body to the caller as the
                            // failure message.
                            UploadResponse resonse = new UploadResponse(responseBody);
                            if (resonse.getFlag()) {
                                SysFile sysFile = resonse.getObj();
                                callback.onSuccess(key, sysFile);
                            } else {
                                callback.onFailure(key, responseBody);
                            }
                            // Unlike uploadPro, the temporary file is deleted regardless of type,
                            // on both success and failure.
                            if (file.exists())
                                file.delete();
                        }

                        @Override
                        public void onFailure(int statusCode, String responseBody) {
                            if (showLoading) {
                                popDialog.hide();
                            }
                            callback.onFailure(key, responseBody);
                            if (file.exists())
                                file.delete();
                        }

                        @Override
                        public void onFinish() {

                        }
                    });

                }
            }
        }.execute(path);

    }

    /**
     * Compresses every path in map, keyed by caller-chosen integers, and sends all the resulting
     * files in one multipart POST; the horizontal ProgressDialog is shown on the calling thread
     * before the task starts and is driven by upload progress.
     */
    public static void uploadFilePro(final Context context, Map<Integer, String> map, Map<String, Object> maps, final FileUploadCallBack callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            new AsyncTask<Map<Integer, String>, Integer, Map<Integer, String>>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Map<Integer, String> doInBackground(Map<Integer, String>... params) {
                    Map<Integer, String> map = new HashMap<Integer, String>();
                    // A null input yields an empty map, not null, so onPostExecute still runs its
                    // request-building code.
                    if (params[0] == null) {
                        return new HashMap<Integer, String>();
                    }
                    // Entries that are missing, empty, undecodable or fail compression are skipped
                    // silently, so the result can hold fewer keys than the input.
                    for (Integer key : params[0].keySet()) {
                        // Each path value must be non-null, since the File constructor throws
                        // NullPointerException on a null path.
                        File file = new File(params[0].get(key));
                        if (!file.exists() || file.length() <= 0) {
                            continue;
                        }
                        long baseTime = System.currentTimeMillis();
                        DateUtil.getNowTime();
                        int needwidth = 720, need_height = 1280;
                        Bitmap bitmap = null;
                        bitmap = BitmapUtil.getSmallBitmap(params[0].get(key), needwidth, need_height);
                        if (bitmap == null) {
                            continue;
                        }
                        File tempfile = new File(file.getParentFile(), "small_" + file.getName());
                        String s = compressImage(bitmap, tempfile);
                        if (!TextUtils.isEmpty(s)) {
                            continue;
                        }
                        long afterTime = System.currentTimeMillis();
                        long p1 = file.length() / 1024;
                        long p2 = tempfile.length() / 1024;
                        L.i("压缩 :" + p1 + "K----到" + p2 + ";时间：" + ((afterTime - baseTime) / 1000.0));

                        // The value stored is the path of the small_ copy, not the source path
                        // from the input map.
                        map.put(key, tempfile.getPath());
                    }
                    return map;
                }

                @Override
                @TargetApi(Build.VERSION_CODES.CUPCAKE)
                protected void onPostExecute(Map<Integer, String> result) {
                    super.onPostExecute(result);
                    StringBuilder sb = new StringBuilder();
                    if (result == null) {
                        return;
                    }
                    Map<Integer, File> map1 = new HashMap<>();

                    // Existence is checked again before sending; keys are kept in map1, but only
                    // its values reach the request.
                    for (Integer key : result.keySet()) {
                        File file = new File(result.get(key));
                        if (file.exists()) {
                            long st2 = System.currentTimeMillis();
                            map1.put(key, file);
                        }
                    }
                    // A new client per call with 60-second connect and response timeouts and up to
                    // three retries.
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.setTimeout(1000 * 60);
                    client.setConnectTimeout(1000 * 60);
                    client.setMaxRetriesAndTimeout(3, 1000 * 60);
                    client.setResponseTimeout(1000 * 60);
                    RequestParams params = new RequestParams();
                    if(maps!=null){
                        for(Map.Entry<String,Object> entry:maps.entrySet()){
                            Object value = entry.getValue();
                            if(value instanceof File){
                                try {
                                    params.put(entry.getKey(), (File) value);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                params.put(entry.getKey(),value);
                            }
                        }
                    }

                    // The HashMap's value order decides the file order, so the parts are not
                    // sorted by key.
                    final File[] files = map1.values().toArray(new File[0]);
                    try {
                        // All compressed files are sent as an array under the single "filedata"
                        // name.
                        params.put("filedata", files);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    client.post(ClientAPI.PIC_UPLOAD_HOST, params, new TextHttpResponseHandler() {
                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                            float v = bytesWritten / (float) totalSize;
                            // publishProgress is the enclosing AsyncTask's method, so the percent
                            // reaches onProgressUpdate and updates the dialog.
                            publishProgress((int) (v * 100));
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            progressDialog.dismiss();
                            for (File f : files) {
                                if (f.exists())
                                    f.delete();
                            }
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            UploadResponse resonse = new UploadResponse(s);
                            if (resonse.getFlag()) {
                                SysFile sysFile = resonse.getObj();
                            }

                        }

                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                        }
                    });
                }

                @Override
                @TargetApi(Build.VERSION_CODES.CUPCAKE)
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    // Only the first value is used, a percent from 0 to 100 matching setMax(100).
                    progressDialog.setProgress(values[0]);
                }
            }.execute(map);
        }

    }

    /**
     * Sends the file as is, with no compression or size check; path must be non-null, and a
     * missing or empty file fails at once on the calling thread.
     */
    public static void uploadMP3(final Context context, final Object key, String path, final FileUploadCallBack callback) {
        final File file = new File(path);
        if (file.exists() && file.length() > 0) {
            // Uses the ClientAPI.uploadFile overload that takes no extra form fields.
            ClientAPI.uploadFile(context, file, new ClientAPIAbstract.MyHttpRequestCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String responseBody) {
                    UploadResponse resonse = new UploadResponse(responseBody);
                    if (resonse.getFlag()) {
                        SysFile sysFile = resonse.getObj();
                        callback.onSuccess(key, sysFile);
                    } else {
                        callback.onFailure(key, responseBody);
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseBody) {
                    callback.onFailure(key, responseBody);
                }

                @Override
                public void onFinish() {

                }
            });
        } else {
            callback.onFailure(key, "文件不存在");
        }
    }

    /**
     * Writes bitmap to file as PNG if the lossless encoding fits in 500K, otherwise as JPEG at the
     * first quality that brings it under the limit; returns "" on success and COMERROR on any
     * handled error.
     */
    public static String compressImage(Bitmap bitmap, File file) {
        try {
            FileUtils.isPng(file.getName());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;
            // The first pass is lossless PNG, where Android ignores the quality value, so a small
            // image keeps full fidelity.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
            // Re-encode as JPEG with lower quality until the result is at most 500K
            while (baos.toByteArray().length / 1024 > 500) {
                // p is the whole-number ratio of the current size to 500K, e.g. 1600K gives 3, and
                // it picks the quality step below.
                int p = baos.toByteArray().length / 1024 / 500;
                baos.reset();
                // Step bands: p over 10 cuts 5p, p 6 to 10 cuts 3p, p 4 to 5 cuts 2p, and p up to
                // 3 uses countNo; countNo also applies when the band step would reach zero or
                // below, e.g. p 12 takes quality 100 to 40, then 40 is at most 60 so countNo gives
                // 30.
                if (p > 10) {
                    if (quality <= p * 5)
                        quality = countNo(quality, p);
                    else
                        quality -= p * 5;
                } else {
                    if (p > 5) {
                        if (quality <= p * 3)
                            quality = countNo(quality, p);
                        else
                            quality -= p * 3;
                    } else {
                        if (p <= 3) {
                            quality = countNo(quality, p);
                        } else {
                            if (quality <= p * 2)
                                quality = countNo(quality, p);
                            else
                                quality -= p * 2;
                        }
                    }
                }
                // Each pass encodes from the original bitmap into the reset buffer, so losses do
                // not compound between passes; e.g. 1600K PNG with p 3 yields countNo(100,3) = 95
                // for the first JPEG.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            // The final buffer is written in one go, and the stream is closed in finally even when
            // the write fails.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (OutOfMemoryError e) {
            // Out-of-memory and I/O errors all map to COMERROR, which callers report as low phone
            // memory.
            e.printStackTrace();
            return COMERROR;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return COMERROR;
        } catch (IOException e) {
            e.printStackTrace();
            return COMERROR;
        }
        return "";
    }

    /**
     * Returns the pixel buffer size in bytes, using getByteCount on API 12 and later, otherwise
     * rowBytes times height; e.g. a 720x1280 ARGB_8888 bitmap gives 2880 x 1280 = 3,686,400.
     */
    public static long getBitmapsize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public static int compressBitmap(Bitmap bitmap, ByteArrayOutputStream out, boolean isPng) {
        // The division by 1024 is integer before the float conversion, so the size is in whole
        // kilobytes.
        float bitmapsize = getBitmapsize(bitmap) / 1024;
        int quality = 100;
        // Larger bitmaps get lower quality, e.g. 3,686,400 bytes is 3600K, and 3600/1024 is about
        // 3.5, above 3, so quality 70.
        if ((bitmapsize / 1024) > 3) {
            quality = 70;
        } else if ((bitmapsize / 1024) > 2) {
            quality = 75;
        } else if ((bitmapsize / 1024) > 1) {
            quality = 80;
        } else if (bitmapsize > 500) {
            quality = 85;
        } else if (bitmapsize > 300) {
            quality = 90;
        } else if (bitmapsize > 200) {
            quality = 98;
        } else if (bitmapsize > 150) {
            quality = 98;
        } else if (bitmapsize > 100) {
            quality = 98;
        } else {
            quality = 100;
        }
        // For PNG the chosen quality has no effect on the output, but it is still returned.
        if (isPng) {
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        } else {

            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return quality;
    }

    /**
     * Returns the next lower JPEG quality: above 10 it drops by 10 when p is at least 10 and by 5
     * otherwise; 6 to 10 drop by 5, 4 to 5 by 3, 3 by 2, and 2 or less by 1, e.g. 3 goes to 1 and
     * 1 goes to 0.
     */
    public static int countNo(int quality, int p) {
        if (quality > 10) {
            if (p >= 10)
                quality -= 10;
            else
                quality -= 5;

        } else {
            if (quality <= 5) {
                if (quality <= 3) {
                    if (quality <= 2) {
                        quality -= 1;
                    } else {
                        quality -= 2;
                    }
                } else {
                    quality -= 3;
                }
            } else {
                quality -= 5;
            }
        }
        // A negative result becomes 1, e.g. quality 0 minus 1 gives -1 and returns 1; zero is
        // returned as is.
        return quality < 0 ? 1 : quality;

    }

    /**
     * key echoes the caller's key in both methods, so one callback can tell several uploads apart.
     */
    public interface FileUploadCallBack {
        public void onSuccess(Object key, SysFile sysFile);

        public void onFailure(Object key, String message);

    }
    /**
     * For uploadPro, onStart fires when the request begins and onProgress receives whole percents
     * divisible by 3, before onSuccess or onFailure.
     */
    public interface FileUploadProgressCB {
        public void onProgress(int progress);
        public void onStart();
        public void onSuccess(Object key, SysFile sysFile);

        public void onFailure(Object key, String message);

    }

    public static final String MP3 = "mp3";
}
