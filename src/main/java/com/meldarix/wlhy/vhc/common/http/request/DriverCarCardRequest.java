package com.meldarix.wlhy.vhc.common.http.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 为车辆登记新司机（加密接口 driverService.addDriver）：司机手机号和证件照的文件 id（没有的为 0）。
 * 回复 data 为 true 表示登记成功。
 */
public class DriverCarCardRequest {
    private final int vhcId;
    private final String mobile;
    private final String driverLicenceId, driverLicenceReId, roadLicenceId, driverHeaderId, driverIdcardId, driverIdcardReId;

    public DriverCarCardRequest(int vhcId, String mobile, String driverLicenceId, String driverLicenceReId,
                                String roadLicenceId, String driverHeaderId, String driverIdcardId, String driverIdcardReId) {
        this.vhcId = vhcId;
        this.mobile = mobile;
        this.driverLicenceId = driverLicenceId;
        this.driverLicenceReId = driverLicenceReId;
        this.roadLicenceId = roadLicenceId;
        this.driverHeaderId = driverHeaderId;
        this.driverIdcardId = driverIdcardId;
        this.driverIdcardReId = driverIdcardReId;
    }

    public Map<String, Object> getMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("methodIdentifier", "driverService.addDriver");
        map.put("vhcId", vhcId);
        map.put("mobile", mobile);
        map.put("driverLicenceId", DriverCardPicsModRequest.id(driverLicenceId));
        map.put("driverLicenceReId", DriverCardPicsModRequest.id(driverLicenceReId));
        map.put("roadLicenceId", DriverCardPicsModRequest.id(roadLicenceId));
        map.put("driverHeaderId", DriverCardPicsModRequest.id(driverHeaderId));
        map.put("driverIdcardId", DriverCardPicsModRequest.id(driverIdcardId));
        map.put("driverIdcardReId", DriverCardPicsModRequest.id(driverIdcardReId));
        return map;
    }
}
