package com.meldarix.wlhy.vhc.engine;

import android.app.Activity;
import android.content.Intent;

import com.meldarix.wlhy.vhc.entity.VhcStatus;

/**
 * 车辆资料完善状态：打开第一个未完成的设置界面
 */
public class VhcStatusManager {
    private static VhcStatus vs;

    public static void setVs(VhcStatus vhcStatus) {
        vs = vhcStatus;
    }

    public static VhcStatus getVs() {
        return vs;
    }

    /** 未设置常跑城市时打开常跑城市 */
    public static void openActivity(Activity activity) {
        if (vs != null && vs.getCity_status() == 0) {
            activity.startActivity(new Intent().setClassName(activity,
                    "com.meldarix.wlhy.vhc.module.carordriver.DriverCityActivity"));
        }
    }
}
