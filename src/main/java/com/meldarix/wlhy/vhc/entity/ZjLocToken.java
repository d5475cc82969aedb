package com.meldarix.wlhy.vhc.entity;

/**
 * 实名与车辆授权状态
 */
public class ZjLocToken {
    private String appId;
    /** 授权的车牌 */
    private String name;
    private boolean valid;

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return valid;
    }
}
