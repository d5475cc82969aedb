package com.meldarix.wlhy.vhc.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TelephonyUtils {

    /** 打开系统拨号界面并填入号码 */
    public static void CallSysDial(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
