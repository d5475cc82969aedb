package com.meldarix.wlhy.vhc.common.http.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 取司机的证件照（加密接口 driverService.getDriverPics）：回复 data 为 PictureItem 列表。
 */
public class DriverCarCardGetRequest {
    private final int driverId;

    public DriverCarCardGetRequest(int driverId) {
        this.driverId = driverId;
    }

    public Map<String, Object> getMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("methodIdentifier", "driverService.getDriverPics");
        map.put("driverId", driverId);
        return map;
    }
}
