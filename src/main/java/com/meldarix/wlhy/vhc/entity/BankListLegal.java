package com.meldarix.wlhy.vhc.entity;

/**
 * 银行账户合规校验结果：合规的开户人姓名
 */
public class BankListLegal {
    private String legal_name;

    public String getLegal_name() {
        return legal_name;
    }
}
