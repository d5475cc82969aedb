package com.pelmelix.majorcstm.sdk.auth.utils;

import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts on the SDK's application context.
 */
public class ToastUtils {

    public static void showLong(String msg) {
        if (UserCenterConfig.app != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(UserCenterConfig.app, msg, Toast.LENGTH_LONG).show();
        }
    }
}
