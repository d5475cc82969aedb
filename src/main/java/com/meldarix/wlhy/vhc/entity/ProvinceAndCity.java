package com.meldarix.wlhy.vhc.entity;

/**
 * 常跑城市：城市 id、编码、名称
 */
public class ProvinceAndCity {
    private String id;
    private String code;
    private String name;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
