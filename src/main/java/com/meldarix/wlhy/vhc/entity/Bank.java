package com.meldarix.wlhy.vhc.entity;

/**
 * 银行
 */
public class Bank {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
