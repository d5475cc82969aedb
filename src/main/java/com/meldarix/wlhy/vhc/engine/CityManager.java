package com.meldarix.wlhy.vhc.engine;

import android.content.Context;

import com.meldarix.wlhy.vhc.entity.DriverRegion;

/**
 * 城市查询：在基础数据的省市区（BaseInfoManager.getDriverRegion）中查找
 */
public class CityManager {

    /** 城市所在省份的简称；找不到时为 "" */
    public static String getProvinceByCityId(Context context, String cityId) {
        for (DriverRegion province : BaseInfoManager.getDriverRegion(context)) {
            if (province.getCitys() == null) {
                continue;
            }
            for (DriverRegion.DriverCity city : province.getCitys()) {
                if (city.getId().equals(cityId)) {
                    return province.getShort_name();
                }
            }
        }
        return "";
    }
}
