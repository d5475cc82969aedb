package com.meldarix.wlhy.vhc.entity.oms;

/**
 * 城配运单。
 */
public class OmsOrder {
    private String id;

    public String getId() {
        return id;
    }
}
