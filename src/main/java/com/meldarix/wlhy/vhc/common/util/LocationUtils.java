package com.meldarix.wlhy.vhc.common.util;

import com.baidu.location.BDLocation;

/**
 * 定位工具
 */
public class LocationUtils {

    /**
     * 百度定位是否有效：定位类型162~167为失败，经纬度为0视为无定位
     */
    public static boolean locationIsValid(BDLocation location) {
        if (location == null) {
            return false;
        }
        if (location.getLocType() >= 162 && location.getLocType() <= 167) {
            return false;
        }
        return Math.abs(location.getLatitude()) >= 1e-20 && Math.abs(location.getLongitude()) >= 1e-20;
    }
}
