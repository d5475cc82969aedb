package com.meldarix.wlhy.vhc.entity;

import java.io.Serializable;

/**
 * 运单的装卸货地址。type 0 为提货（装货）点，其他为卸货点；gpsx 为经度，gpsy 为纬度。
 */
public class OrderAddress implements Serializable {
    private int type;
    private String deli_time;
    private String address;
    private double gpsx;
    private double gpsy;
    private String linkman;
    private String tel;

    public int getType() {
        return type;
    }

    public String getDeli_time() {
        return deli_time;
    }

    public String getAddress() {
        return address;
    }

    public double getGpsx() {
        return gpsx;
    }

    public double getGpsy() {
        return gpsy;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getTel() {
        return tel;
    }
}
