/*
 * Bridges actions sent from a web page into native calls on an IUCenterWebViewView. exec
 * Base64-decodes a JSON payload, stores the caller's plugin id and posts a Runnable to the shared
 * WebViewHandler, which dispatches on the action name to view methods or to the share flow. Image
 * work runs on plain threads: compressImage and handleFile prepare a picture and post a success or
 * failure message, and the handler then encodes the file and answers the stored plugin id.
 * returnBitMap downloads a share thumbnail and posts it back so sharing finishes on the handler
 * thread. onDestroy drops anything still queued.
 */
package com.pelmelix.majorcstm.sdk.auth.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.pelmelix.majorcstm.sdk.auth.R;
import com.pelmelix.majorcstm.sdk.auth.constant.UCenterConstant;
import com.pelmelix.majorcstm.sdk.auth.manager.UCenterImageProcessor;
import com.pelmelix.majorcstm.sdk.auth.utils.ALog;
import com.pelmelix.majorcstm.sdk.auth.utils.UCenterSPUtils;
import com.pelmelix.majorcstm.sdk.auth.utils.UCenterUtils;
import com.pelmelix.majorcstm.sdk.auth.utils.UserCenterConfig;
import com.pelmelix.majorcstm.sdk.auth.view.IUCenterWebViewView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UCenterWebViewPresenter {

    public static String TAG = "UCenter" + ".UCenterWebViewPresenter";
    /**
     * Bundle key under which handleFile hands the processed image path to the handler.
     */
    public static String FILE_PATH = "filepath";
    /**
     * 保存文件调用者id
     */
    public String mPluginId;
    /**
     * Message codes understood by WebViewHandler; worker threads send them so that view calls
     * happen on the handler's thread.
     */
    public static int WHAT_VERIFY_ORC_SUCCESS = 3;
    public static int WHAT_VERIFY_ORC_FAILED = 4;
    public static int WHAT_SHARE_IMAGE_SUCCESS = 5;
    IUCenterWebViewView mView;

    public UCenterWebViewPresenter(IUCenterWebViewView view) {
        this.mView = view;
    }

    /**
     * Runs before the constructor body; the no-argument Handler constructor binds to the Looper of
     * the constructing thread, so the presenter must be created on a thread that has one, and
     * every posted action and message runs there.
     */
    WebViewHandler mHandler = new WebViewHandler(this);

    static class WebViewHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep a discarded presenter, and its view,
         * reachable.
         */
        WeakReference<UCenterWebViewPresenter> weak;

        public WebViewHandler(UCenterWebViewPresenter presenter) {
            this.weak = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the presenter has been collected the message is silently dropped.
            UCenterWebViewPresenter presenter = weak.get();
            if (presenter != null) {
                ALog.e(TAG, "WebViewHandler msg.what  -- " + msg.what + "  ");
                ALog.e(TAG, "OcrHandler msg.what  -- " + msg.what + "  ");
                if (msg.what == WHAT_VERIFY_ORC_SUCCESS) {
                    Bundle bundle = msg.getData();
                    String filePath = bundle.getString(FILE_PATH);
                    // The path may be empty or null when rotation processing produced nothing;
                    // startChangeBase64 catches whatever that causes and then sends no reply.
                    presenter.startChangeBase64(filePath);
                } else if (msg.what == WHAT_VERIFY_ORC_FAILED) {
                    presenter.mView.showToast(R.string.user_center_operation_failed);
                } else if (msg.what == WHAT_SHARE_IMAGE_SUCCESS) {
                    ALog.e(TAG, "下载图片成功。。。。。");
                    // Reached on both the download success and failure paths, so the waiting
                    // dialog shown by returnBitMap is always closed here.
                    presenter.mView.hideDialog();
                    // The download thread puts the 100x100 Bitmap, or null when no image could be
                    // loaded, in obj and the original json in the data bundle.
                    Bitmap image = (Bitmap) msg.obj;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        ALog.e(TAG, "开始分享。。。。");
                        String json = bundle.getString("json");
                        ALog.e(TAG, "json的值" + json);
                        // On the failure path obj was never set, so image is null and the share
                        // goes ahead without a thumbnail.
                        presenter.shareImmdiately(json, image);
                    }
                }
            }
        }
    }

    public void startChangeBase64(String filePath) {
        try {
            String meStr = "";
            meStr = UCenterUtils.getImageStr(filePath, "1");
            // Backslashes are escaped before quotes so the backslash added for a quote is not
            // doubled; for example a file named it's.jpg becomes it\'s.jpg and stays inside the
            // single-quoted value below.
            String fileName = new File(filePath).getName().replace("\\", "\\\\").replace("'", "\\'");
            // Replies to whichever plugin id the most recent exec stored, using a single-quoted
            // JSON-like string with the encoded image and its file name.
            mView.callBackPluginId(mPluginId, "{'data':" + "'" + meStr + "'," + "'fileName':" + "'" + fileName + "'}");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callBackCancel() {
        try {
            // Tells the current plugin the operation was cancelled with code -1.
            mView.callBackPluginId(mPluginId, "{" + "'code':" + -1 + "}");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void realPersonActivityCallBack(String pluginId, String value) {

    }

    public void exec(final String action, String pluginId, final String jsonStr) {
        try {
            ALog.e(TAG, "exec" + " action:" + action + " plugid:" + pluginId + " jsonStr:" + jsonStr);
            // Shared with every later callback; a newer exec call replaces it before an earlier
            // asynchronous reply is sent.
            mPluginId = pluginId;
            final String json;
            if (!TextUtils.isEmpty(jsonStr)) {
                // The payload arrives Base64-encoded; decoding uses the platform default charset,
                // which is UTF-8 on Android, and an empty input leaves json as an empty string.
                json = new String(Base64.decode(jsonStr, Base64.DEFAULT));
                ALog.e(TAG, "要解析的json字段 ===" + json);
            } else {
                json = "";
            }
            // Posting keeps the view calls on the handler's thread even when exec is invoked from
            // another thread, such as a JavaScript bridge.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        /**
                         * @Description 进入新的WebView界面
                         */
                        if ("openNewWebView".equals(action)) {
                            // A missing or malformed payload makes parsing or getString throw, and
                            // the outer catch swallows it.
                            JSONObject jsonObject = JSONObject.parseObject(json);
                            String url = jsonObject.getString("urlString");
                            mView.startNewWebViewActivity(url);

                            return;
                        }
                        /**
                         * @Description 隐藏标题
                         */
                        if ("hideTitle".equals(action)) {
                            mView.hideTitle(true);
                            return;
                        }

                        /**
                         * @Description 显示标题
                         */
                        if ("showTitle".equals(action)) {
                            mView.hideTitle(false);
                            return;
                        }
                        /**
                         * @Description 显示加载圈
                         */
                        if ("showWaitDialog".equals(action)) {
                            mView.showWaitingDialog();
                            return;
                        }

                        /**
                         * @Description 隐藏加载圈
                         */
                        if ("hideWaitDialog".equals(action)) {
                            mView.hideDialog();
                            return;
                        }

                        /**
                         * @Description 关闭当前界面
                         */
                        if ("closeWindow".equals(action)) {
                            // Plain substring matching on the raw text, so any key whose value is
                            // "quit" or "resetPwd" clears both saved third-party login entries.
                            if (json.contains(":\"quit\"") || json.contains(":\"resetPwd\"")) {
                                UCenterSPUtils.getInstance().saveData(UCenterConstant.TYPE_LOGIN_WX_THIRD, null);
                                UCenterSPUtils.getInstance().saveData(UCenterConstant.TYPE_LOGIN_ALIPAY_THIRD, null);
                            }
                            if(TextUtils.isEmpty(json)){
                                // Without a payload the view still receives a closeWindow message
                                // with cb set to 0.
                                mView.finishWebView("{\"action\":\"closeWindow\",\"cb\":\"0\"}");
                            } else {
                                mView.finishWebView(json);
                            }
                            return;
                        }
                        /**
                         * @Description 打开ocr拍照或者上传图片的界面
                         */
                        if ("openOcrPage".equals(action)) {
                            JSONObject jsonObject = JSONObject.parseObject(json);
                            String pageType = jsonObject.getString("pageType");
                            mView.choosePic(pageType);
                            return;
                        }
                        /**
                         * @Description 获取微信登录授权
                         */
                        if ("authWx".equals(action)) {
                            // The view is told about authWx before the authorisation call runs;
                            // the Alipay branch sends no such message.
                            mView.transferAction("{\"action\":\"authWx\",\"cb\":\"0\"}");
                            thridAuth(UCenterConstant.TYPE_LOGIN_WX_THIRD);
                            return;
                        }
                        /**
                         * @Description 获取支付宝登录授权
                         */
                        if ("authAlipay".equals(action)) {
                            thridAuth(UCenterConstant.TYPE_LOGIN_ALIPAY_THIRD);
                            return;
                        }
                        /**
                         * @Description 个人认证接口
                         */
                        if ("personalAuth".equals(action)) {
                            if(!TextUtils.isEmpty(json)){
                                JSONObject jsonObject = JSONObject.parseObject(json);
                                String token = jsonObject.getString("token");
                                String useNatvieNotiServer = jsonObject.getString("useNatvieNotiServer");
                                personalAuth(token, useNatvieNotiServer);
                            } else {
                                // An absent payload is answered with status -2 instead of starting
                                // authentication.
                                mView.callBackPluginId(mPluginId, "{'status':'-2'}");
                            }
                            return;
                        }

                        /**
                         * @Description 回传登录
                         */
                        if ("transferAction".equals(action)) {
                            ALog.e(TAG, "transferAction设置。。。");
                            mView.transferAction(json);
                            return;
                        }

                        /**
                         * @Description 分享
                         */
                        if ("share".equals(action)) {
                            // Any action name not matched above falls through and does nothing.
                            showShare(json);
                            return;
                        }

                    } catch (Exception e) {
                        // Failures inside an action are printed only; the web page gets no reply.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description 微信、支付宝第三方登录授权
     * @Param type
     */
    public void thridAuth(final String type) throws Exception {

    }

    /**
     * @Description 个人认证
     */
    public void personalAuth(final String token, final String useNatvieNotiServer) {

    }

    private String getOpenId() {
        String openid = "";
        return openid;
    }

    /**
     * @Description 分享
     */
    private void showShare(String json) {
        // Sharing needs a payload; empty text or text that fastjson parses to null ends the call
        // quietly.
        if (TextUtils.isEmpty(json)) return;

        JSONObject jsonObject = JSONObject.parseObject(json);
        if (jsonObject == null) return;

        String imgUrl = jsonObject.getString("imgUrl");
        if (!TextUtils.isEmpty(imgUrl)) {
            // With an image URL the share completes later, after the download thread posts
            // WHAT_SHARE_IMAGE_SUCCESS back to the handler.
            returnBitMap(imgUrl, json);
            return;
        }
        // Without an image URL the share runs at once with no thumbnail.
        shareImmdiately(json, null);
    }

    private void shareImmdiately(String json, Bitmap image) {
        if (TextUtils.isEmpty(json)) return;

        JSONObject jsonObject = JSONObject.parseObject(json);
        if (jsonObject == null) return;

        String title = jsonObject.getString("title");
        String desc = jsonObject.getString("desc");
        String url = jsonObject.getString("url");
        String category = jsonObject.getString("category");
        String imgUrl = jsonObject.getString("imgUrl");

        List<String> categoryList = new ArrayList<String>();
        if (!TextUtils.isEmpty(category)) {
            // A comma-separated value is split, so "wx,qq" gives two entries and "wx" gives one;
            // String.split drops trailing empty pieces, so "wx," also gives one.
            if (category.contains(",")) {
                String[] arr = category.split(",");
                if (arr != null) {
                    for (int i = 0; i < arr.length; i++) {
                        categoryList.add(arr[i]);
                    }
                }
            } else {
                categoryList.add(category);
            }
        }

        // Only title, description, url and the optional thumbnail are passed on.
        ucenterShare(title, desc, url, image);
    }

    public void ucenterShare(String title, String desc, String url, Bitmap image) {

    }

    /**
     * 获取Transaction标识
     */
    private String buildTransaction(final String type) {
        // A null type yields the current millisecond time alone, otherwise the type followed by
        // that time.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void compressImage(final String savePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fallback name, used only when taking the name from savePath throws, for
                    // example when it is null.
                    String filePathNew = System.currentTimeMillis() + ".jpg";
                    try {
                        // Keeps the part after the last slash; with no slash, lastIndexOf returns
                        // -1 and the whole string is kept.
                        filePathNew = savePath.substring(savePath.lastIndexOf("/") + 1);
                    } catch (Exception e) {

                    }
                    // The compressed copy goes into the app's external cache under the same file
                    // name, leaving the original file untouched.
                    String cachePhotoPath = UserCenterConfig.app.getExternalCacheDir() + UCenterConstant.IMAGE_CACHE_PATH + filePathNew;
                    File file = new File(cachePhotoPath);
                    File file1 = new File(savePath);
                    UCenterImageProcessor.compressImageTo200KB(file1, file);
                    // handleFile runs on this worker thread and reports through a handler message.
                    handleFile(file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in compression or processing becomes a toast on the handler
                    // thread.
                    mHandler.sendEmptyMessage(WHAT_VERIFY_ORC_FAILED);
                }
            }
        }).start();
    }

    public void returnBitMap(final String url, final String json) {
        // Called on the caller's thread; the handler hides this dialog once the download ends
        // either way.
        mView.showWaitingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL imageUrl = null;
                try {
                    imageUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    // If the URL failed to parse, imageUrl is still null here, and the resulting
                    // exception takes the catch path below.
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    // Scaled to exactly 100 by 100 pixels without keeping the aspect ratio;
                    // decodeStream returns null for data it cannot decode, and that null is passed
                    // on as is.
                    Bitmap scaled = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                    // createScaledBitmap may hand back the source itself when it already has the target size
                    if (bitmap != null && scaled != bitmap) {
                        bitmap.recycle();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("json", json);
                    Message msg = new Message();
                    msg.what = WHAT_SHARE_IMAGE_SUCCESS;
                    msg.obj = scaled;
                    msg.setData(bundle);
                    // The original json travels in the bundle so the handler can rebuild the share
                    // request.
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putString("json", json);
                    // Sends the same success code with no bitmap, so the share still happens, just
                    // without an image.
                    Message msg = mHandler.obtainMessage(WHAT_SHARE_IMAGE_SUCCESS);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * @Description 拍摄完成之后执行，包括压缩等等
     */
    public void handleFile(String filePath) {
        // Returns the path of the corrected image; the broadcast and message below both use it.
        String path = UCenterImageProcessor.processRotatedCameraPic(filePath);
        ALog.e(TAG, "handleFile 压缩图片的路径 -- " + path);
        if (!TextUtils.isEmpty(path)) {
            // Asks the system to rescan the file so it shows up in the gallery.
            UCenterUtils.refreshPIC(new File(path), UserCenterConfig.app);
        }
        Bundle bundle = new Bundle();
        bundle.putString(FILE_PATH, path);
        Message msg = new Message();
        msg.what = WHAT_VERIFY_ORC_SUCCESS;
        msg.setData(bundle);
        // The handler takes this path to startChangeBase64, which replies to the stored plugin id.
        mHandler.sendMessage(msg);
    }

    /**
     * 界面销毁
     */
    public void onDestroy() {
        try {
            // A null token removes every pending message and posted Runnable, so queued actions
            // never reach a destroyed view.
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
