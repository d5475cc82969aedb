package com.meldarix.wlhy.vhc.common.widget.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 选择地图应用导航到某一点：系统的选择框列出能打开 geo 地址的地图应用。
 */
public class MapChooseDialog {
    private final Context context;

    public MapChooseDialog(Context context) {
        this.context = context;
    }

    /** @param lngLat "经度,纬度" */
    public void show(String lngLat) {
        if (TextUtils.isEmpty(lngLat) || !lngLat.contains(",")) {
            return;
        }
        String[] p = lngLat.split(",");
        Uri uri = Uri.parse("geo:" + p[1] + "," + p[0] + "?q=" + p[1] + "," + p[0]);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                throw new ActivityNotFoundException();
            }
            context.startActivity(Intent.createChooser(intent, "选择地图导航"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "您暂未安装地图服务,请安装百度地图或高德地图", Toast.LENGTH_SHORT).show();
        }
    }
}
