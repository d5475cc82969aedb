package com.meldarix.wlhy.vhc.common.http;

import android.content.Context;
import android.os.Looper;

import com.meldarix.wlhy.vhc.common.util.L;
import com.meldarix.wlhy.vhc.safe.AES;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.Header;

/**
 * Transport of {@link ClientAPI}: form posts through the shared loopj client. Each callback method
 * runs on the main thread, in the order onStart, onSuccess or onFailure, onFinish.
 */
public abstract class ClientAPIAbstract {

    public interface MyHttpRequestCallback {
        void onStart();

        void onSuccess(String body);

        void onFailure(int code, String msg);

        void onFinish();
    }

    /**
     * Posts params as form fields; a File value goes as a file part (the request is then multipart).
     */
    public static void requestServer(Context context, String url, Map params, MyHttpRequestCallback callback) {
        post(context, url, params, new MainThreadHandler(callback, null));
    }

    /**
     * Posts the encrypted SD field. The server answers plain JSON when it can't use the key (token
     * errors), else the JSON encrypted with aesKey, which is decrypted here.
     */
    public static void requestEncryptServer(Context context, String url, Map params, MyHttpRequestCallback callback, String aesKey) {
        post(context, url, params, new MainThreadHandler(callback, aesKey));
    }

    private static void post(Context context, String url, Map<?, ?> params, MainThreadHandler handler) {
        RequestParams requestParams = toParams(params);
        if (requestParams == null) {
            handler.sendStartMessage();
            handler.sendFailureMessage(0, null, null, new FileNotFoundException("文件不存在"));
            handler.sendFinishMessage();
            return;
        }
        AsyncHttpUtils.post(context, url, requestParams, handler);
    }

    public static void uploadFileAPI(Context context, String url, Map<String, Object> params, MyHttpRequestCallback callback) {
        requestServer(context, url, params, callback);
    }

    private static RequestParams toParams(Map<?, ?> map) {
        RequestParams params = new RequestParams();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof File) {
                try {
                    params.put(key, (File) value);
                } catch (FileNotFoundException e) {
                    L.w("文件不存在：" + value);
                    return null;
                }
            } else if (value != null) {
                params.put(key, String.valueOf(value));
            }
        }
        return params;
    }

    private static class MainThreadHandler extends AsyncHttpResponseHandler {
        private final MyHttpRequestCallback callback;
        private final String aesKey;

        MainThreadHandler(MyHttpRequestCallback callback, String aesKey) {
            super(Looper.getMainLooper());
            this.callback = callback;
            this.aesKey = aesKey;
        }

        @Override
        public void onStart() {
            callback.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String body = text(responseBody).trim();
            if (aesKey != null && !body.startsWith("{")) {
                try {
                    body = AES.decrypt(body, aesKey);
                } catch (Exception e) {
                    callback.onFailure(statusCode, body);
                    return;
                }
            }
            callback.onSuccess(body);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            String body = responseBody != null ? text(responseBody) : error != null ? String.valueOf(error.getMessage()) : "";
            callback.onFailure(statusCode, body);
        }

        @Override
        public void onFinish() {
            callback.onFinish();
        }

        private static String text(byte[] bytes) {
            return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
