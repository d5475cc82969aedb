package com.meldarix.wlhy.vhc.entity;

/**
 * 车辆资料完善状态
 */
public class VhcStatus {
    /** 0：未设置常跑城市 */
    private int city_status;

    public int getCity_status() {
        return city_status;
    }
}
