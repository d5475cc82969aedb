package com.meldarix.wlhy.vhc.entity;

/**
 * 车辆未补单的异常交易数
 */
public class BankOrderUnusual {
    private int num;

    public int getNum() {
        return num;
    }
}
