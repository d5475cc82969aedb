// Stand-in for the e-sign SDK core's WebHelper (not served by any registry): the page's file chooser.
package esign.sdk.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets a web page pick a file: asks for storage access first where it isn't granted, opens the
 * system picker, and hands the picked file (or none) to the page's callback.
 */
public class WebHelper {

    private static final int REQUEST_FILE = 0x7e51;
    private static final int REQUEST_PERMISSION = 0x7e52;
    private static final WebHelper INSTANCE = new WebHelper();

    private Context context;
    private ValueCallback<Uri[]> filesCallback;
    private ValueCallback<Uri> fileCallback;
    private Intent pendingChooser;

    public static WebHelper getInstance() {
        return INSTANCE;
    }

    public void init(WebView webView, Context context) {
        this.context = context;
    }

    /** A page's file input (Android 5+). */
    public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, Activity activity,
                                  WebChromeClient.FileChooserParams params) {
        cancel();
        filesCallback = callback;
        open(activity, params.createIntent());
    }

    /** A page's file input (before Android 5). */
    public boolean openFileChooser(ValueCallback<Uri> callback, String acceptType, Activity activity) {
        cancel();
        fileCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        open(activity, intent);
        return true;
    }

    /** True when the result was the picker's, now handed to the page. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE) return false;
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        deliver(uri);
        return true;
    }

    /** After the storage request: opens the waiting picker if access was granted, else gives the page nothing. */
    public void onRequestPermissionsResult(Activity activity) {
        if (pendingChooser == null) return;
        Intent chooser = pendingChooser;
        pendingChooser = null;
        if (granted()) {
            activity.startActivityForResult(chooser, REQUEST_FILE);
        } else {
            deliver(null);
        }
    }

    private void open(Activity activity, Intent chooser) {
        if (granted()) {
            activity.startActivityForResult(chooser, REQUEST_FILE);
        } else {
            pendingChooser = chooser;
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }
    }

    private boolean granted() {
        return Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void cancel() {
        pendingChooser = null;
        deliver(null);
    }

    private void deliver(Uri uri) {
        if (filesCallback != null) filesCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        if (fileCallback != null) fileCallback.onReceiveValue(uri);
        filesCallback = null;
        fileCallback = null;
    }
}
