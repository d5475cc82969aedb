package com.meldarix.wlhy.vhc.common.http.request;

import android.text.TextUtils;

import com.meldarix.wlhy.vhc.entity.DriveCardPics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 修改司机的证件照（加密接口 driverService.modDriverPics）：未修改的证件 id 为 0。
 */
public class DriverCardPicsModRequest {
    private final int vhcId;
    private final int driverId;
    private final DriveCardPics pics;

    public DriverCardPicsModRequest(int vhcId, int driverId, DriveCardPics pics) {
        this.vhcId = vhcId;
        this.driverId = driverId;
        this.pics = pics;
    }

    public Map<String, Object> getMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("methodIdentifier", "driverService.modDriverPics");
        map.put("vhcId", vhcId);
        map.put("driverId", driverId);
        map.put("driverLicenceId", id(pics.getDriverLicenceId()));
        map.put("driverLicIdReId", id(pics.getDriverLicIdReId()));
        map.put("driverHeaderId", id(pics.getDriverHeaderId()));
        map.put("driverIdcardId", id(pics.getDriverIdcardId()));
        map.put("driverIdcardReId", id(pics.getDriverIdcardReId()));
        return map;
    }

    static Object id(String picId) {
        return TextUtils.isEmpty(picId) ? (Object) 0 : picId;
    }
}
