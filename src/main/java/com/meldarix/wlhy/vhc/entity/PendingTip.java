package com.meldarix.wlhy.vhc.entity;

/**
 * 待处理提示：推荐货源数与待处理运单数
 */
public class PendingTip {
    private int recommand;
    private int order;

    public int getRecommand() {
        return recommand;
    }

    public int getOrder() {
        return order;
    }
}
