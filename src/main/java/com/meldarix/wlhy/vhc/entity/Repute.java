package com.meldarix.wlhy.vhc.entity;

import java.io.Serializable;

/**
 * 货主（托运人）信誉：名称与评分。
 */
public class Repute implements Serializable {
    private String shipperName;
    private float rate;

    public String getShipperName() {
        return shipperName;
    }

    public float getRate() {
        return rate;
    }
}
