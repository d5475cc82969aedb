package com.meldarix.wlhy.vhc.entity;

/**
 * 接单时展示的收款账户：银行卡与油卡信息。
 */
public class VhcAccountInfo {
    private String ebank_info;
    private String card_info;

    public String getEbank_info() {
        return ebank_info;
    }

    public String getCard_info() {
        return card_info;
    }
}
