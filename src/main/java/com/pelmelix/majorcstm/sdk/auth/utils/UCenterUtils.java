package com.pelmelix.majorcstm.sdk.auth.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Pattern;

/**
 * Small helpers of the SDK.
 */
public class UCenterUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    /** The file's bytes in Base64; flag "1" on one line, else wrapped. Null if unreadable. */
    public static String getImageStr(String path, String flag) {
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            return Base64.encodeToString(bytes, "1".equals(flag) ? Base64.NO_WRAP : Base64.DEFAULT);
        } catch (IOException e) {
            ALog.e("UCenterUtils", "getImageStr " + e);
            return null;
        }
    }

    /** Lets the media store see a new picture. */
    public static void refreshPIC(File file, Context context) {
        if (context != null && file != null && file.exists()) {
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        }
    }

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
